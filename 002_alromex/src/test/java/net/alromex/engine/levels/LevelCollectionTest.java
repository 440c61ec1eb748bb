/*
 * Checks level progress and the text form of level states. The test uses a three-level collection
 * in which the human plays colour 1 and passing level 0 names other collections. The first test
 * records attempts, wins and losses, checks when a level counts as passed and which levels a pass
 * opens, and merges two states of the same level. The second test parses the
 * "attempts-wins-losses" text back into a state and checks that a malformed text throws.
 */
package net.alromex.engine.levels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LevelCollectionTest {

    /** A collection of three levels; passing level 0 also opens the atari collection. */
    static class Levels extends LevelCollection {
        Levels(String id) {
            // Three levels, numbered 0 to 2, so level 2 is the last one.
            super(id, 3);
        }

        @Override
        public LevelCollection getCollectionOld(String name) {
            // "none" yields no collection. The sets checked below hold only the atari entry, so
            // "none" and "" open nothing.
            return name.equals("none") ? null : new Levels(name);
        }

        @Override
        public int getHumanColor(int level) {
            return 1;
        }

        @Override
        public List<String> getEnableAfter(int level) {
            return level == 0 ? List.of(SPECGROUP_ATARI, "none", "") : Collections.emptyList();
        }
    }

    @Test
    void progressByWinsAndLosses() {
        Levels go = new Levels(LevelCollection.SPECGROUP_GO);
        assertEquals(0, go.getGroup());
        assertFalse(go.isAtariGo());
        // The human plays 1, so the engine takes the other colour, 2.
        assertEquals(2, go.getEngineColor(1));

        LevelState ls = new LevelState(go.getLevelSpec(1));
        assertEquals(1, ls.getLevel());
        ls.setAttempts(1);
        ls.setLosses(1);
        // One attempt that was lost does not pass. After two attempts with one win, the level is
        // passed.
        assertFalse(go.isPassed(ls));
        ls.setAttempts(2);
        ls.setWins(1);
        assertTrue(go.isPassed(ls));

        // a pass opens the next level and the collections named for this or a lower level
        Set<LevelSpec> open = go.enableAfter(ls);
        assertEquals(Set.of(new LevelSpec("GO0-09", 2), new LevelSpec(LevelCollection.SPECGROUP_ATARI, 0)), open);
        // the last level has no next one
        assertEquals(Set.of(new LevelSpec(LevelCollection.SPECGROUP_ATARI, 0)), go.enableAfter(2));

        // states of the same level add up
        LevelState other = new LevelState(go.getLevelSpec(1), 3, 0, 3);
        other.setEnabled(false);
        ls.mergeState(other);
        // Merging adds the counts: 2+3=5 attempts, 1+0=1 win and 1+3=4 losses.
        assertEquals("5-1-4", ls.toString());
        // The merged state stays enabled, although the merged-in state is not.
        assertTrue(ls.isEnabled());
    }

    @Test
    void textFormParsesBack() {
        Levels atari = new Levels(LevelCollection.SPECGROUP_ATARI_3);
        assertTrue(atari.isAtariGo());
        assertEquals(3, atari.getAtariCapture());
        assertEquals(1, atari.getGroup());

        LevelState ls = new LevelState(atari.getLevelSpec(2), 7, 2, 5);
        LevelState back = LevelState.parse(atari.getLevelSpec(2), ls.toString());
        assertEquals("7-2-5", back.toString());
        assertEquals(2, back.getLevel());
        assertEquals(7, back.getAttempts());
        assertEquals(2, back.getWins());
        assertEquals(5, back.getLosses());
        assertTrue(atari.isPassed(back));

        assertThrows(RuntimeException.class, () -> LevelState.parse(atari.getLevelSpec(0), "7-2"));
        assertThrows(NumberFormatException.class, () -> LevelState.parse(atari.getLevelSpec(0), "a-2-5"));
    }
}
