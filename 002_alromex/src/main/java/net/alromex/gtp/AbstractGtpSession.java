/*
 * Drives a Go engine over GTP. It replays the game to the engine, sending board size, clear, komi,
 * time settings, setup stones, moves and saved engine state. It then sends move, score, state and
 * tree requests, and turns the asynchronous replies in gtpComputerResponse into listener calls and
 * computerPlay. Setup is lazy: most request methods call initEngine first, which rebuilds the
 * engine only when initEngineNeeded says so. A genmove or hactar_search reply is held in lastState
 * while the state and tree replies fill it in. It goes to computerPlay at the reply flagged as
 * ending the sequence.
 */
package net.alromex.gtp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.AbstractEngine;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.engine.MoveEstimate;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.levels.AttemptGameState;
import net.alromex.gtp.engine.GtpTimeSettings;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;

public abstract class AbstractGtpSession extends AbstractEngine implements GtpListener {

	private static final Logger log = Logger.getLogger(AbstractGtpSession.class.getName());

	public static final String GTP_RESPONSE = "GtpSession.GTP_RESPONSE";

	/**
	 * Parsed from the game's last stored engine state in initGameCurrentState; sent to the engine
	 * after the replay in engineInitGameEnd.
	 */
	private EngineState savedState;
	/**
	 * Filled by the final_status_list dead and seki replies and handed to the listener with the
	 * final_score reply, which sendResultRequest queues after them.
	 */
	private ArrayList<BoardPosition> dead;
	private ArrayList<BoardPosition> seki;
	/**
	 * Move from the latest genmove or hactar_search reply, waiting for its state and tree replies;
	 * cleared once passed to computerPlay.
	 */
	private EngineMoveResponseInfo lastState;
	
	protected EngineGtp econf;
	
	/**
	 * Replies to these setup commands are neither handled nor passed to the listener as other
	 * responses.
	 */
	private Set<String> noResponseCommands = new HashSet<String>(Arrays.asList("boardsize", "clear_board", "komi", "kgs-time_settings",
			"time_settings", "set_free_handicap"));

	
	public abstract GtpChannel getChannel();
	
	/**
	 * Collects positions from every data line; a null param ends a line. Positions for which
	 * isBoard is false, such as a pass, are dropped.
	 */
	private static ArrayList<BoardPosition> parsePositions(GtpChannel.Response resp) {
		ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
		for (int ct = 0; ct < resp.getDataLines(); ct++) {
			for (int cc = 0; ; cc++) {
				String p = resp.getDataParam(ct, cc);
				if (p == null) {
					break;
				}
				BoardPosition pp = GtpChannel.getPosition(p);
				if (pp.isBoard()) {
					pos.add(pp);
				}
			}
		}
		return pos;
	}

	@Override
	protected void initGameCurrentState(Game game) {
		savedState = null;
		String engineState = AttemptGameState.getLastEngineState(game);
		// A missing or empty state string leaves savedState null, so no state is restored later.
		if (engineState != null && engineState.length() != 0) {
			savedState = EngineMoveResponseInfo.parseStateString(engineState);
		}
	}

	protected void engineInitGameStart(GroupBoard start, GroupBoard current) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) {
			return;
		}
		cc.sendAsynchronous(false, null, "boardsize", Integer.toString(start.getXSize()));
		cc.sendAsynchronous(false, null, "clear_board");
		cc.sendAsynchronous(false, null, "komi", Double.toString(currentKomi));
		// Time settings go only when some are set and econf claims timing support. The KGS bit
		// picks kgs-time_settings over plain time_settings.
		if (engineTimeSettings != null && econf.getTimingSupport() != 0) {
			GtpTimeSettings tset = engineTimeSettings;
			// bit 2: engine understands kgs-time_settings
			if ((econf.getTimingSupport() & EngineGtp.GTP_TIME_KGS) != 0) {
				cc.sendAsynchronous(false, null, "kgs-time_settings", tset.kgsTimeSettings());
			} else {
				cc.sendAsynchronous(false, null, "time_settings", tset.gtpTimeSettings());
			}
		}
	}

	protected void engineSendHandicap(Collection<BoardPosition> v) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) {
			return;
		}
		if (v.isEmpty()) {
			return;
		}
		ArrayList<String> vec = new ArrayList<String>();
		for (BoardPosition pos : v) {
			vec.add(GtpChannel.getPosition(pos));
		}
		cc.sendAsynchronous(false, null, "set_free_handicap", vec.toArray(new String[vec.size()]));
	}

	protected void engineSendMove(int col, BoardPosition pos) throws IOException {
		GtpChannel cc = getChannel();
		if (cc == null) {
			return;
		}
		cc.sendAsynchronous(false, null, "play", GtpChannel.getColorCoding(col), GtpChannel.getPosition(pos));
	}

	protected void engineInitGameEnd(GroupBoard start, GroupBoard current) throws IOException {
		sendStateToEngine(null, savedState);
	}

	protected void initEngine() throws IOException {
		if (initEngineNeeded()) {
			initEngineState();
		}
	}
	
	protected void opponentMove(int color, BoardPosition pos, int nro) throws IOException {
		// Sets up the engine first. Only a move that isNextMove accepts is played locally,
		// numbered and sent.
		initEngine();
		if (isNextMove(color, pos, nro)) {
			moveToBoard(color, pos);
			lastMoveNro = nro;
			engineSendMove(color, pos);
		}
	}

	protected void computerMove(int color, BoardPosition pos, int nro) throws IOException {
		// Unlike opponentMove this does not call initEngine. The accepted move is also handed to
		// computerPlay.
		if (isNextMove(color, pos, nro)) {
			moveToBoard(color, pos);
			lastMoveNro = nro;
			engineSendMove(color, pos);
			computerPlay(new EngineMoveResponseInfo(new BoardMove(color, pos)));
		}
	}

	protected void sendEngineHandicapMoves() throws IOException {
		ArrayList<BoardPosition> black = new ArrayList<BoardPosition>();
		ArrayList<BoardPosition> white = new ArrayList<BoardPosition>();
		for (int ct = 0; ct < startBoard.moves; ct++) {
			int color = GroupBoard.getHistoryColor(ct);
			BoardPosition pos = startBoard.getHistoryPosition(ct);
			// 1 = black, 2 = white
			if (color == GameConf.BLACK) {
				if (pos.isBoard()) {
					black.add(pos);
				}
			} else
				if (color == GameConf.WHITE) {
					if (pos.isBoard()) {
						white.add(pos);
					}
				}
		}
		// Only black setup stones can go as free handicap. If any white setup stone exists, the
		// whole setup history is sent as plain play commands instead, non-board moves included.
		if (black.isEmpty() && white.isEmpty()) {
			return;
		}
		if (white.isEmpty()) {
			engineSendHandicap(black);
		} else {
			for (int ct = 0; ct < startBoard.moves; ct++) {
				int color = GroupBoard.getHistoryColor(ct);
				BoardPosition pos = startBoard.getHistoryPosition(ct);
				engineSendMove(color, pos);
			}
		}
	}

	protected void sendEngineMoves() throws IOException {
		// Replays only the moves after the setup, that is history indexes from startBoard.moves up
		// to board.moves.
		for (int ct = startBoard.moves; ct < board.moves; ct++) {
			int color = GroupBoard.getHistoryColor(ct);
			BoardPosition pos = board.getHistoryPosition(ct);
			engineSendMove(color, pos);
		}
	}

	public void initEngineState() throws IOException {
		// Cleared first. The order is board setup, setup stones, moves, then the saved engine
		// state.
		engineInitNeeded = false;
		engineInitGameStart(startBoard, board);
		sendEngineHandicapMoves();
		sendEngineMoves();
		engineInitGameEnd(startBoard, board);
	}

	public String getEngineCommand(int inx) {
		// inx is one of the EngineInstance.ENGINE_CMD_* indexes into econf's command table.
		return econf.getGtpCmd()[inx];
	}
	
	public GtpChannel.Command sendEngineCommand(boolean sequence, EngineSessionListener listener, GtpChannel gc, int inx, String... args) {
		return gc.sendAsynchronous(sequence, listener, getEngineCommand(inx), args);
	}
	
	public GtpChannel.Command sendEngineCommand(boolean sequence, EngineSessionListener listener, GtpChannel gc, int inx) {
		return gc.sendAsynchronous(sequence, listener, getEngineCommand(inx));
	}

	protected void sendResultRequest(EngineSessionListener listener) throws IOException {
		initEngine();
		GtpChannel cc = getChannel();
		if (cc == null) {
			return;
		}
		// Queued in this order so the dead and seki lists are already stored when the final_score
		// reply reports them.
		cc.sendAsynchronous(true, listener, "final_status_list", "dead");
		cc.sendAsynchronous(true, listener, "final_status_list", "seki");
		cc.sendAsynchronous(true, listener, "final_score");
	}
	
	private void sendGetState(EngineSessionListener listener, boolean doState, boolean doTree) throws IOException {
		GtpChannel cc = getChannel();
		if (doState) {
			// The state request ends the sequence only when no tree request follows; the tree
			// request, sent last, always ends it.
			sendEngineCommand(!doTree, listener, cc, EngineInstance.ENGINE_CMD_READ_STATE);
		}
		if (doTree) {
			sendEngineCommand(true, listener, cc, EngineInstance.ENGINE_CMD_READ_TREE);
		}
	}

	protected void sendMoveGeneration(String cmd, EngineSessionListener listener, int color, boolean getState, boolean getTree)
			throws IOException {
		initEngine();
		GtpChannel cc = getChannel();
		if (cc == null) {
			// The engine has gone (its close came before any listener could hear it): no answer
			// would ever come.
			throw new IOException("GTP engine closed");
		}
		// Each extra request is sent only when asked for and enabled in econf. When neither is
		// sent, the move command itself ends the sequence.
		boolean doState = getState && econf.isSaveEngineState();
		boolean doTree = getTree && econf.isReadTree();
		cc.sendAsynchronous(!(doState | doTree), listener, cmd, GtpChannel.getColorCoding(color));
		sendGetState(listener, doState, doTree);
	}

	public void sendGenmove(EngineSessionListener listener, int color, int nro, boolean getState, boolean getTree) throws IOException {
		// Move numbers must follow on from the last one, and a 0 on either side skips the check.
		// For example, lastMoveNro 12 with nro 14 throws.
		if (nro > 0 && lastMoveNro > 0 && lastMoveNro + 1 != nro) {
			throw new IOException("move generation out-of-sync (sendGenmove," + lastMoveNro + "," + nro + ")");
		}
		sendMoveGeneration("genmove", listener, color, getState, getTree);
	}
	
	public void sendGenmove(int color, int nro, boolean getState, boolean getTree) throws IOException {
		sendGenmove(null, color, nro, getState, getTree);
	}

	public void sendGenmove(int color) throws IOException {
		sendGenmove(color, 0, false, false);
	}

	protected void sendBuildTree(EngineSessionListener listener, int color, boolean getState, boolean getTree)
			throws IOException {
		sendMoveGeneration("hactar_search", listener, color, getState, getTree);
	}
	
	protected void sendBuildTree(int color, boolean getState, boolean getTree)
			throws IOException {
		sendBuildTree(null, color, getState, getTree);
	}

	public void sendStateToEngine(EngineSessionListener listener, EngineState state) {
		GtpChannel cc = getChannel();
		if (cc == null) {
			return;
		}
		// A null or empty state sends nothing; econf builds the commands that restore it.
		if (state != null && !state.isEmpty()) {
			econf.restoreEngineState(listener, cc, state);
		}
	}

	@Override
	public void gtpComputerResponse(GtpChannel.Response res) {
		String txt = res.toString();
		// The logged reply is cut to 50 characters plus "...".
		txt = "GTP: " + res.getCommand().getProtocolMessage() + "->" + (txt.length() < 50 ? txt : txt.substring(0, 50) + "...");
		log.log(Level.FINEST, txt);
		boolean sendSequence = res.getCommand().isSendSequence();
		EngineSessionListener currentListener = res.getCommand().getListener();
		// A listener given with the command takes the place of the session's default one.
		if (currentListener == null) {
			currentListener = getListener();
		}
		GtpChannel.Command cmd = res.getCommand();
		String ccmd = cmd.getCmd();
		String resPar1 = res.getDataParam(0, 0);
		if (ccmd.equals("genmove")) {
			int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
			lastState = null;
			// A resign answer, an unreadable vertex or an illegal move each make the engine resign
			// for that color. Only a legal move is played on the local board.
			if (resPar1.equals("resign")) {
				if (currentListener != null) {
					currentListener.engineResign(color);
				}
			} else {
				BoardPosition pos = GtpChannel.getPosition(resPar1);
				if (pos == null) {
					logInvalidMove(resPar1);
					if (currentListener != null) {
						currentListener.engineResign(color);
					}
				} else {
					if (!board.isLegalMove(pos)) {
						log.log(Level.WARNING, "Invalid move {0} {1}", new Object[] { cmd, cmd.getProtocolMessage() });
						board.printBoard(System.err, pos);
						logIllegalMove(pos);
						if (currentListener != null) {
							currentListener.engineResign(color);
						}
					} else {
						moveToBoard(color, pos);
						lastState = new EngineMoveResponseInfo(new BoardMove(color, pos));
						// A move off the board, such as a pass, ends the sequence at once, so
						// computerPlay runs without waiting. The later state and tree replies then
						// find lastState null and are ignored.
						if (!pos.isBoard()) {
							sendSequence = true;
						}
					}
				}
			}
		} else if (ccmd.equals("play")) {
			// nothing
		} else {
			if (cmd.getCmd().equals("final_status_list")) {
				ArrayList<BoardPosition> pos = parsePositions(res);
				if (cmd.getPar()[0].equalsIgnoreCase("dead")) {
					dead = pos;
				} else if (cmd.getPar()[0].equalsIgnoreCase("seki")) {
					seki = pos;
				}
			} else if (cmd.getCmd().equals("final_score")) {
				// board result
				if (currentListener != null) {
					currentListener.engineScore(new EngineResultInfo(resPar1, dead, seki));
				}
			} else if (ccmd.equals("showboard")) {
				System.err.println("board:\n" + res.toString());
			} else if (ccmd.equals("hactar_search")) {
				int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
				lastState = null;
				// hactar_search replies are not checked for legality and are not played on the
				// local board.
				BoardPosition pos = GtpChannel.getPosition(resPar1);
				lastState = new EngineMoveResponseInfo(new BoardMove(color, pos));
			} else if (ccmd.equals(getEngineCommand(EngineInstance.ENGINE_CMD_READ_STATE))) {
				// State and tree replies attach to the waiting move; with none waiting they are
				// dropped.
				if (lastState != null) {
					lastState.lastState = econf.parseState(res);
				}
			} else if (ccmd.equals(getEngineCommand(EngineInstance.ENGINE_CMD_WRITE_STATE))) {
				// nothing
			} else if (ccmd.equals(getEngineCommand(EngineInstance.ENGINE_CMD_READ_TREE))) {
				if (lastState != null) {
					// Sorted by visits, most first, then by packed position. Two estimates tie
					// only at the same position, so the TreeSet drops a second line for that
					// position.
					SortedSet<MoveEstimate> tree = new TreeSet<MoveEstimate>(new Comparator<MoveEstimate>() {
						@Override
						public int compare(MoveEstimate o1, MoveEstimate o2) {
							// reverse sort by visits; ties are never equal
							// since they are different positions (on the board)
							if (o1.visits < o2.visits) {
								return 1;
							}
							if (o1.visits > o2.visits) {
								return -1;
							}
							if (o1.pos.getPackedPosition() > o2.pos.getPackedPosition()) {
								return -1;
							}
							if (o1.pos.getPackedPosition() < o2.pos.getPackedPosition()) {
								return 1;
							}
							return 0;
						}
					});
					for (int ct = 0; ct < res.getDataLines(); ct++) {
						String ptxt = res.getDataParam(ct, 0);
						// Skips lines without a move, and lines missing visits or winrate or
						// holding numbers that fail to parse.
						if (ptxt == null || ptxt.length() <= 0) {
							continue;
						}
						try {
							String visits = res.getDataParam(ct, 1);
							String winrate = res.getDataParam(ct, 2);
							if (visits != null && winrate != null) {
								BoardPosition pos = GtpChannel.getPosition(ptxt);
								tree.add(new MoveEstimate(pos, Integer.parseInt(visits), Float.parseFloat(winrate)));
							}
						} catch (NumberFormatException e) {
							// nothing
						}
					}
					lastState.treeData = tree;
				}

			} else if (noResponseCommands.contains(ccmd)) {
				// nothing
			} else {
				// The reply to any other command goes to the listener as raw text under
				// GTP_RESPONSE.
				if (currentListener != null) {
					Map<String, String> ext = new HashMap<String, String>();
					ext.put(GTP_RESPONSE, res.toString());
					currentListener.engineOther(new EngineExtraResponseInfo(true, ext));
				}
			}
		}
		// Passes the move on only at the reply that ends the sequence, then clears it so a later
		// reply cannot play it twice.
		if (sendSequence && lastState != null) {
			computerPlay(lastState);
			lastState = null;
		}
	}
	
	protected void logInvalidMove(String resPar1) {
		log.log(Level.WARNING, "Invalid move from engine ({0}), resigning.", resPar1);
	}

	protected void logIllegalMove(BoardPosition pos) {
		// Logs the position together with the color, validity and legality that the board reports
		// at its index.
		int inx = board.getIndex(pos);
		int cc = board.getMoveColor(inx);
		boolean valid = board.isValidMove(inx);
		boolean legal = board.isLegalMove(inx);
		log.log(Level.SEVERE, "Illegal move from engine ({0}), {1} {2} {3} resigning.", new Object[] { pos, valid, legal, cc });
	}

}
