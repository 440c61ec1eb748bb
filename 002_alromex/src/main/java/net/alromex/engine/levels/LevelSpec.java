package net.alromex.engine.levels;

import java.io.Serializable;

/**
 * Names one level: the id of its collection and the level number within it, e.g. level 3 of
 * "GO0-09". Specs are equal when both parts are.
 */
public class LevelSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    final String collection;
    final int level;

    public LevelSpec(String collection, int level) {
        this.collection = collection;
        this.level = level;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LevelSpec)) {
            return false;
        }
        LevelSpec ls = (LevelSpec) obj;
        return level == ls.level && (collection == null ? ls.collection == null : collection.equals(ls.collection));
    }

    @Override
    public int hashCode() {
        return 31 * (collection != null ? collection.hashCode() : 0) + level;
    }

    @Override
    public String toString() {
        return "LevelSpec[" + collection + "/" + level + "]";
    }
}
