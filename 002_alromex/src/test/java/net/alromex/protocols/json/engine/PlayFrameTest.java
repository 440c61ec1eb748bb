/*
 * Drives a remote engine session through a subclass of AbstractRemoteEngineInterface, JsonRemote,
 * that serializes and parses every outgoing PlayFrame and incoming PlayResponse with GsonHelpers,
 * so each check also covers the JSON form. The test calls the session in order: sessionInit with a
 * game and config, a combined set-and-generate request, a count request, then four responses and
 * sessionStop. Outgoing frames are inspected as decoded in JsonRemote.received, and incoming
 * responses are checked by what the registered EngineSessionListener records.
 */
package net.alromex.protocols.json.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.alromex.engine.AbstractRemoteEngineInterface;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineSetRequestInfo;
import net.alromex.engine.EngineState;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.GsonHelpers;

/**
 * A remote engine session (AbstractRemoteEngineInterface) whose PlayFrames and PlayResponses
 * travel as JSON text.
 */
class PlayFrameTest {

    /**
     * The test parses this text with UUID.fromString, so it must stay a valid UUID and appear
     * unchanged in GAME's GWRGUID property.
     */
    static final String GUID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    /**
     * Covers a quoted player name, an escaped ] inside a comment, two variations ending in a pass
     * and a GWRES value, and the private properties GWRGUID and GWRES.
     */
    static final String GAME = "(;GM[1]FF[4]SZ[9]KM[6.5]RU[Japanese]PB[Anna \"A\"]PW[Bo]GWRGUID[" + GUID + "]"
            + "AB[cc][gc]AW[gg];B[ee]C[tenuki? \\] ok];W[ef](;B[df];W[])(;B[fe]GWRES[Dynkomi=5.5;]))";

    /** Sends every frame as JSON; the engine side reads them back. */
    static class JsonRemote extends AbstractRemoteEngineInterface {
        /**
         * Frames as the engine side would decode them, in send order: index 0 is the init frame, 1
         * the move frame, 2 the count request.
         */
        final List<PlayFrame> received = new ArrayList<>();
        /**
         * Set by closeSession; isEngineSetup reports the opposite, so the session reads as set up
         * until it is closed.
         */
        boolean closed;

        @Override
        protected void sendResponse(PlayFrame frame) {
            // Any field Gson cannot write or read back shows up as a difference in the assertions
            // on received.
            received.add(GsonHelpers.fromJson(GsonHelpers.toJson(frame), PlayFrame.class));
        }

        @Override
        protected void closeSession() {
            closed = true;
        }

        @Override
        public boolean isEngineSetup() {
            return !closed;
        }

        boolean answer(PlayResponse r) {
            // Hands the decoded copy to processResponse and returns its result: true for the four
            // responses with content below, false for an empty one.
            return processResponse(GsonHelpers.fromJson(GsonHelpers.toJson(r), PlayResponse.class));
        }
    }

    @Test
    void remoteSessionAsJson() throws Exception {
        Game game = new SGFFile(GAME).getGame(0);
        JsonRemote remote = new JsonRemote();
        List<Object> heard = new ArrayList<>();
        // Records every callback in order; resign and close events become strings so they can be
        // compared directly.
        remote.setSessionListener(new EngineSessionListener() {
            public void engineMove(EngineMoveResponseInfo info) { heard.add(info); }
            public void engineScore(EngineResultInfo resultInfo) { heard.add(resultInfo); }
            public void engineResign(int color) { heard.add("resign " + color); }
            public void engineOther(EngineExtraResponseInfo info) { heard.add(info); }
            public void engineClosed(int exitStatus) { heard.add("closed " + exitStatus); }
        });

        // The session GUID is taken from the game's GWRGUID property, as the next assertion shows.
        remote.sessionInit(game, Map.of("color", "2"));
        assertEquals(UUID.fromString(GUID), remote.getGuid());
        PlayFrame init = remote.received.get(0);
        // The same game: info, setup, escaped comment, variations and unknown properties.
        assertEquals(game.getSGF(), init.getGame().getSGF());
        assertEquals(Map.of("color", "2"), init.getConfig());
        // The init frame carries the game and config but no move.
        assertNull(init.getBoardMove());

        BoardPosition d4 = BoardPosition.getPosition(3, 5);
        // Plays colour 1 at d4 as move 3 and asks for colour 2's move 4; both travel in the one
        // frame, which carries no game.
        remote.sessionSetMoveRequest(new EngineSetRequestInfo(1, d4, 3), new EngineMoveRequestInfo(2, 4));
        PlayFrame move = remote.received.get(1);
        assertNull(move.getGame());
        BoardMove bm = move.getBoardMove();
        assertEquals(List.of(1, d4, 3), List.of(bm.getColor(), bm.getPosition(), bm.getCachedNumber()));
        assertEquals(List.of(2, 4), List.of(move.getGenerateColor(), move.getGenerateNro()));
        remote.sessionResultRequest();
        // A result request is sent as a frame flagged by isCountResult.
        assertTrue(remote.received.get(2).isCountResult());

        // Answers: a move with engine state and legal points, a score, a resignation, an exit.
        PlayResponse r = new PlayResponse();
        // The dynkomi entry must survive the round trip so that lastState compares equal.
        EngineState state = new EngineState();
        state.put(EngineMoveResponseInfo.ENGINE_DYNKOMI, "4.5");
        BoardPosition e7 = BoardPosition.getPosition(4, 2);
        r.setEngineMove(new EngineMoveResponseInfo(new BoardMove(2, e7), state, List.of(d4, e7), null));
        assertTrue(remote.answer(r));
        EngineMoveResponseInfo info = (EngineMoveResponseInfo) heard.get(0);
        assertEquals(List.of(2, e7), List.of(info.move.getColor(), info.move.getPosition()));
        assertEquals(state, info.lastState);
        assertEquals(List.of(d4, e7), info.legal);
        // Hints sent as null arrive as null.
        assertNull(info.hints);

        r = new PlayResponse();
        r.setResult("B+3.5", List.of(BoardPosition.getPosition(1, 4)), List.of());
        assertTrue(remote.answer(r));
        // The result string and both position lists arrive unchanged as an EngineResultInfo.
        assertEquals(new EngineResultInfo("B+3.5", List.of(BoardPosition.getPosition(1, 4)), List.of()), heard.get(1));
        r = new PlayResponse();
        r.setResign(2);
        assertTrue(remote.answer(r));
        r = new PlayResponse();
        r.setExitCode(3);
        assertTrue(remote.answer(r));
        // Indexes 2 and 3 because the move and the score were heard first.
        assertEquals(List.of("resign 2", "closed 3"), heard.subList(2, 4));
        // A response with nothing set is not processed, and answer returns false.
        assertFalse(remote.answer(new PlayResponse()));

        // Stopping the session ends in closeSession.
        remote.sessionStop();
        assertTrue(remote.closed);
    }
}
