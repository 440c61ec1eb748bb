package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

/**
 * SyncEngine, the blocking wrapper EngineAutoGame drives each player through.
 */
class SyncEngineTest {

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void answerGivenBeforeTheWaitIsNotLost() throws Exception {
        // answers inside the request call, before SyncEngine starts waiting
        AbstractLocalEngine engine = new AbstractLocalEngine() {
            @Override
            protected void initGameCurrentState(Game game) {
            }

            @Override
            public void sessionMoveRequest(EngineMoveRequestInfo move) {
                computerPlay(new EngineMoveResponseInfo(new BoardMove(move.getColor(), BoardPosition.getPassPosition())));
            }

            @Override
            public void sessionResultRequest() {
                computerScore("B+1.5", null, null);
            }
        };
        SyncEngine sync = new SyncEngine(engine);
        assertTrue(sync.sessionMoveRequest(new EngineMoveRequestInfo(1)).move.getPosition().isPass());
        assertEquals("B+1.5", sync.sessionResultRequest().res);
    }
}
