package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;

/**
 * The engine state AbstractEngine keeps for a game.
 */
class AbstractEngineTest {

    private static AbstractEngine state(String sgf) throws Exception {
        AbstractEngine e = new AbstractEngine() {
            @Override
            protected void initGameCurrentState(Game game) {
            }
        };
        e.setState(new SGFFile(sgf).getGame(0), Map.of("color", "1"));
        return e;
    }

    /** One ahead: one move more than the other state, after the same setup and moves. */
    @Test
    void oneAheadHasOneMoreMoveOnTheSameHistory() throws Exception {
        AbstractEngine two = state("(;SZ[9]KM[6.5]AB[aa];B[ee];W[ff])");
        assertTrue(state("(;SZ[9]KM[6.5]AB[aa];B[ee];W[ff];B[gg])").isOneAhead(two));
        assertFalse(two.isOneAhead(state("(;SZ[9]KM[6.5]AB[aa];B[ee];W[ff];B[gg])")));
        assertFalse(state("(;SZ[9]KM[6.5]AB[aa];B[ee];W[fg];B[gg])").isOneAhead(two));
    }
}
