package net.alromex.engine.levels;

/**
 * Base of the per-level records: the level they belong to.
 */
public class LevelBase {

    private final LevelSpec spec;

    public LevelBase(LevelSpec spec) {
        this.spec = spec;
    }

    public int getLevel() {
        return spec.level;
    }
}
