/*
 * Mirrors the GTP game state kept by GtpDefaultProcessor into a SyncEngine session. Bulk changes
 * (a new board, komi, handicap, loadsgf, game over) rebuild the session from the current board
 * exported as SGF. A single played move is sent to the engine after the board has made it.
 * IOExceptions are logged and not rethrown, so a failed move request reaches the caller as a
 * resign.
 */
package net.alromex.gtp.engine;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineSetRequestInfo;
import net.alromex.engine.SyncEngine;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.ValueInfo;

public class EngineGtpBridge extends GtpDefaultProcessor {
	private static final Logger log = 
		Logger.getLogger(EngineGtpBridge.class.getName());
	
	private SyncEngine engine;
	/**
	 * Passed unchanged to every sessionInit call.
	 */
	private Map<String, String> settings;

	public EngineGtpBridge(String name, String version,
			SyncEngine engine, Map<String, String> settings) {
		super(name, version);
		this.engine = engine;
		this.settings = settings;
	}

	public SyncEngine getEngine() {
		return engine;
	}

	@Override
	protected void resetEngine() {
		try {
			// The engine reads the komi from the game info.
			ValueInfo info = new ValueInfo();
			info.setKomi(komi);
			engine.sessionInit(board.boardAsSgf(board.getSetupMoves(), info), settings);
			super.resetEngine();
		} catch (IOException ex) {
			log.log(Level.SEVERE, "Engine initialization failed", ex);
		}
	}

	@Override
	protected void playEngineMove(BoardPosition pos, int color) {
		try {
			super.playEngineMove(pos, color);
			engine.sessionSetMove(new EngineSetRequestInfo(color, pos, 0));
		} catch (IOException ex) {
			log.log(Level.SEVERE, null, ex);
		}
	}

	@Override
	protected void putEngineHandicap(List<BoardPosition> pos, int color) {
		// The handicap stones are already on the board, so the whole session is rebuilt instead of
		// sending each stone.
		resetEngine();
	}

	@Override
	protected void gameOver() {
		resetEngine();
	}

	@Override
	protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
		try {
			EngineMoveResponseInfo res =
				engine.sessionMoveRequest
					(new EngineMoveRequestInfo(color, 0, captureDead));
			// No response (null) means the engine resigned.
			return res == null || res.move == null ? null : res.move.getPosition();
		} catch (IOException ex) {
			log.log(Level.SEVERE, null, ex);
			// A null result is printed as "resign" by the caller.
			return null;
		}
	}

}
