/*
 * Describes a named collection of game levels and derives its kind from the id: a first letter c
 * or C marks an atari-go collection whose capture count is parsed from the id, otherwise the
 * parsed number becomes the group. Level specs are created lazily and stored per level number.
 * Subclasses resolve other collections by name and list, per level, which collections a finished
 * level unlocks; enableAfter merges these with the next level of this collection.
 */
package net.alromex.engine.levels;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.alromex.sgf.SGFUtil;

abstract public class LevelCollection implements Serializable, Comparable<LevelCollection> {

    public static final String SPECGROUP_ATARI = "cg1-0";
    public static final String SPECGROUP_ATARI_EXPERT = "cg1-1";
    public static final String SPECGROUP_ATARI_3 = "cg3-0";
    public static final String SPECGROUP_ATARI_5 = "cg5-0";
    public static final String SPECGROUP_GO = "GO0-09";

    @Override
    public int compareTo(LevelCollection arg0) {
        return id.compareTo(arg0.id);
    }
    /**
     * Equality, hashing, ordering and toString all rest on this id; only the no-argument
     * constructor leaves it null.
     */
    private final String id;
    private final ConcurrentHashMap<Integer, LevelSpec> specs = new ConcurrentHashMap<Integer, LevelSpec>();
    private int size;
    private int group;
    private boolean atariGo;
    private int atariCapture = 0;

    protected LevelCollection() {
        id = null;
    }

    protected LevelCollection(String n, int s) {
        super();
        id = n;
        size = s;
        // Precondition: n is non-empty and has a digit at index 2, since the parsed number always
        // starts there. Example: "cg1-0" scans from index 3, stops at '-', parses "1", so
        // atariCapture is 1 and the group is 0 because the id equals SPECGROUP_ATARI; "cg3-0"
        // gives capture 3 and group 1; "GO0-09" is not atari-go and gets group 0.
        atariGo = n.charAt(0) == 'c' || n.charAt(0) == 'C';
        int pos = 3;
        while (pos < n.length() && (n.charAt(pos) >= '0' && n.charAt(pos) <= '9')) {
            pos++;
        }
        int idNumber = Integer.parseInt(n.substring(2, pos));
        if (atariGo) {
            atariCapture = idNumber;
            setGroup(n.equals(LevelCollection.SPECGROUP_ATARI) ? 0 : 1);
        } else {
            setGroup(idNumber);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LevelCollection)) {
            return false;
        }
        LevelCollection lc = (LevelCollection) obj;
        return id.equals(lc.id);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    abstract public LevelCollection getCollectionOld(String name);

    abstract public int getHumanColor(int level);

    /**
     * A lowercase first letter of the id marks the collection as client-local.
     */
    public boolean isClientLocal() {
        return Character.isLowerCase(getId().charAt(0));
    }

    public int getEngineColor(int level) {
        return SGFUtil.getAlternateColor(getHumanColor(level));
    }

    public abstract List<String> getEnableAfter(int level);

    @Override
    public String toString() {
        return "LevelCollection[id=" + getId() + "]";
    }

    /**
     * Passed once the win count reaches getLevelGames, which is one unless a subclass overrides
     * it.
     */
    public boolean isPassed(LevelState ls) {
        return ls.getWins() >= getLevelGames(ls.getLevel());
    }

    public int getLevelGames(int level) {
        return 1;
    }

    public LevelSpec getDefaultLevel() {
        return getLevelSpec(0);
    }

    public int getLevelCount() {
        return size;
    }

    /**
     * Creates the spec on first request; later calls return the one stored in specs.
     */
    public LevelSpec getLevelSpec(int level) {
        LevelSpec ls = specs.get(level);
        if (ls == null) {
            ls = new LevelSpec(getId(), level);
            specs.put(level, ls);
        }
        return ls;
    }

    public Set<LevelSpec> enableAfter(LevelState ls) {
        return enableAfter(ls.getLevel());
    }

    /**
     * Collects the next level of this collection if it exists, plus level 0 of each collection
     * named by getEnableAfter for levels 0 through level. Example: with 5 levels and level 2, spec
     * 3 is added with the first levels of collections listed for levels 0, 1 and 2; at level 4 no
     * next level is added. Null or empty names and names getCollectionOld cannot resolve are
     * skipped.
     */
    public Set<LevelSpec> enableAfter(int level) {
        HashSet<LevelSpec> ena = new HashSet<LevelSpec>();
        int max = getLevelCount();
        if (level + 1 < max) {
            ena.add(getLevelSpec(level + 1));
        }
        for (int ct = 0; ct <= level; ct++) {
            List<String> ea = getEnableAfter(ct);
            if (ea != null) {
                for (String lc : ea) {
                    if (lc != null && lc.length() > 0) {
                        LevelCollection coll = getCollectionOld(lc);
                        if (coll != null) {
                            ena.add(coll.getLevelSpec(0));
                        }
                    }
                }
            }
        }
        return ena;
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public boolean isAtariGo() {
        return atariGo;
    }

    public int getAtariCapture() {
        return atariCapture;
    }
}
