package net.alromex.gtp.engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.property.ValueSetup;

/**
 * Implementation of common GTP commands. The default genmove 
 * resigns. 
 */
public class GtpDefaultProcessor extends GtpEngineProcessor {
	
	protected String name, version;
	
	/** 
	 * Board with all moves, including setup 
	 */
	protected GroupBoard board;

	/** 
	 * Number of setup moves, used during printing to subtract them from the move count.
	 */
	protected int setupMoves = 0;

	/** 
	 * Komi, 6.5 by default. 
	 */
	protected double komi = 6.5;
	
	/** 
	 * Rule set, Chinese by default 
	 */
	protected RuleSet rules = RuleSet.GO_CHINESE;
	
	/** 
	 * Board move count after each played or generated move.
	 */
	protected final ArrayList<Integer> movePosList = new ArrayList<Integer>();
	
	/** 
	 * Optional field for KGS rules. 
	 */
	protected String kgsRules;
	
	/** 
	 * Time settings, from time_settings or kgs-time_settings.
	 */
	protected GtpTimeSettings timeSettings;
	
	/** 
	 * Current time left for each color. Updated with 
	 * time_left command.  
	 */
	protected GtpTimeLeft timeLeft[] = new GtpTimeLeft[3];
	
	public GtpDefaultProcessor(String name, String version) {
		this.name = name;
		this.version = version;
	}
	
	@Override
	protected String getName() {
		return name;
	}

	@Override
	protected String getVersion() {
		return version;
	}
	
	public GtpTimeLeft getTimeLeft(int color) {
		return timeLeft[color];
	}

	public void setTimeLeft(int color, GtpTimeLeft tl) {
		timeLeft[color] = tl;
	}

	public GtpTimeSettings getTimeSettings() {
		return timeSettings;
	}

	/**
	 * Setting the initial time settings also sets the 
	 * initial time for each color.
	 */
	public void setTimeSettings(GtpTimeSettings settings) {
		this.timeSettings = settings;
		GtpTimeLeft tleft = settings != null ? settings.getInitialTime() : null;
		setTimeLeft(GameConf.BLACK, tleft);
		setTimeLeft(GameConf.WHITE, tleft);
	}
	
	public int getMoveNro() {
		if (board == null) return 0;
		return board.moves - setupMoves;
	}

	public double getKomi() {
		return komi;
	}

	public int getKomi2() {
		return (int) Math.round(2d * komi);
	}
	
	protected void playEngineMove(BoardPosition pos, int color) {
	}
	
	protected void putEngineHandicap(List<BoardPosition> pos, int color) {
	}
	
	protected void resetEngine() {
	}

	/**
	 * Disables the loadsgf command, needed when there is no file system
	 * support.
	 */
	public void disableLoadsgf() {
		disableCommands.add("loadsgf");
	}

	/**
	 * Called from boardsize. The default implementation does not
	 * take any action.
	 * 
	 * @param s 
	 *   board size (for both x and y).
	 */
	protected void checkBoardsize(int s) {
	}

	/**
	 * Create a new board as a result of the GTP boardsize or 
	 * clear_board. This will also delete all previous moves from 
	 * the board.
	 * 
	 * @param xsize board size in x direction
	 * @param ysize board size in y direction
	 */
	protected void createBoard(int xsize, int ysize) {
		board = new GroupBoard(rules, xsize, ysize);
		board.setKomi2(getKomi2());
		setupMoves = 0;
		movePosList.clear();
		
		resetEngine();
	}
	
	protected void verifyDefaultBoard() {
		if (board == null) createBoard(19, 19);
	}

	/**
	 * This command sets the size of the board to be used for subsequent 
	 * commands, and clears the board. 
	 * <p>
	 * Command: <syntax>boardsize INTEGER</syntax>
	 */
	public void gtp_boardsize(String cmd, GtpParameters args, StringBuilder out) {
		int bs = args.nextInt();
		checkBoardsize(bs);
		createBoard(bs, bs);
	}

	/**
	 * This command removes all the stones from the board.
	 * The board size stays the same.
	 * Command: <syntax>clear_board</syntax>
	 */
	public void gtp_clear_board(String cmd, GtpParameters args, StringBuilder out) {
		verifyDefaultBoard();
		createBoard(board.getXSize(), board.getYSize());
	}

	/**
	 * This command sets the current komi value. This is the points added to the 
	 * score of the white player at the end of the game.
	 * Command: <syntax>komi FLOAT</syntax>
	 */
	public void gtp_komi(String cmd, GtpParameters args, StringBuilder out) {
		komi = args.nextDouble();
		if (board != null) {
			board.setKomi2(getKomi2());
			resetEngine();
		}
	}

	private void printPosList(List<BoardPosition> pos, StringBuilder out) {
		for (BoardPosition p : pos) {
			out.append (p.toGtpPos(board));
			out.append(" ");
		}
	}
	
	private void addHc (List<BoardPosition> pos, int x, int y) {
		pos.add(BoardPosition.getPosition(x, y));	
	}
	
	protected List<BoardPosition> setHandicaps(int count, List<BoardPosition> pos) {
		if (setupMoves > 0) return Collections.emptyList();
		
		if (pos == null) pos = new ArrayList<BoardPosition>();
		
		if (pos.isEmpty()) {
			int ylim = board.getYSize() - 1;
			int edge = board.getYSize() > 12 ? 3 : 2;
			int mid = board.getXSize() / 2;	

			addHc(pos, edge, ylim-edge);
			addHc(pos, ylim-edge, edge);
			if (count >= 3) addHc(pos, edge, edge);
			if (count >= 4) addHc(pos, ylim-edge, ylim-edge);
	
			if (count >= 5) {
				if ((count & 1) != 0) addHc(pos, mid, mid);
				count &= ~1;
				if (count >= 5) addHc(pos, ylim-edge, mid);
				if (count >= 6) addHc(pos, edge, mid); 
				if (count >= 7) addHc(pos, mid, edge);
				if (count >= 8) addHc(pos, mid, ylim-edge);
			}
		}
		
		for (BoardPosition p : pos) {
			board.makeMove(p, GameConf.BLACK);
		}
		
		// handicap stones are black (color 1)
		putEngineHandicap(pos, GameConf.BLACK);
		
		setupMoves = board.moves;
		return pos;
	}

	/**
	 * The fixed_handicap command places fixed handicap stones at commonly used 
	 * points on the board.
	 * 
	 * Command: <syntax>fixed_handicap INTEGER</syntax>
	 */
	public void gtp_fixed_handicap(String cmd, GtpParameters args, StringBuilder out) {
		verifyDefaultBoard();
		int hc = args.nextInt();
		printPosList(setHandicaps(hc, null), out);
	}

	/**
	 * The set_free_handicap command places handicap stones on the given
	 * vertices.
	 * 
	 * Command: <syntax>set_free_handicap VERTEX...</syntax>
	 */
	public void gtp_set_free_handicap(String cmd, GtpParameters args, StringBuilder out) {
		verifyDefaultBoard();
		printPosList(setHandicaps(0, args.nextPositionList(board)), out);
	}

	/**
	 * Platform specific method to filter filenames, such as disc 
	 * root mapping for sandboxes. No filtering by default. 
	 * 
	 * @param name
	 *   the file name given to loadsgf.
	 * @return
	 *   the file name to read.
	 */
	protected String filterFilename(String name) {
		return name;
	}

	/**
	 * Loads the game stored in the file with name filename and plays 
	 * through it up to the move before move number movenum.
	 * 
	 * Command: <syntax>loadsgf STRING INTEGER</syntax>
	 * <p>This command may be disabled with {@link #disableLoadsgf()}.
	 */
	public void gtp_loadsgf(String cmd, GtpParameters args, 
			StringBuilder out) throws EngineError {
		verifyDefaultBoard();
		try {
			String fileName = args.nextString();
			int movePos = args.nextInt();
			SGFFile f = new SGFFile();
			f.readFile(new File(filterFilename(fileName)));
			Game g = f.getGame(0);
			setupMoves = 0;
			int moves = 0;
			
			board.setSize(g.getXSize(), g.getYSize());
			
			Variation root = g.getRoot();
			for (int ct=0; ct < root.getChildCount(); ct++) {
				Node n = root.getNodeAt(ct);
				if (board.moves == 0) {
					ValueSetup vs = n.getValueSetup();
					if (vs != null) {
						board.replaySetup(vs);
						setupMoves = board.moves;
					}
				}
				BoardMove bm = n.getBoardMove();
				if (bm != null) {
					if (movePos == moves + 1) break;
					board.replayMove(bm);
					moves++;
				}
			}
			resetEngine();
		} catch (IOException ex) {
			throw new EngineError("Cannot read file");
		} catch (SGFReadError ex) {
			throw new EngineError("Cannot parse sgf file");
		}
	}

	protected boolean play(BoardPosition pos, int color) {
		if (!pos.isPass() && !board.isValidMoveColor(color, board.getIndex(pos))) return false;
		board.makeMove(pos, color);
		playEngineMove(pos, color);
		return true;
	}
	
	/**
	 * The play command is used to change the board by 
	 * putting a stone on a vertex. The response is the vertex played.
	 * 
	 * <p>Command: <syntax>play COLOR VERTEX</syntax>
	 */
	public void gtp_play(String cmd, GtpParameters args, StringBuilder out) {
		verifyDefaultBoard();
		int color = args.nextColor();
		BoardPosition pos = args.nextPosition(board);
		if (play(pos, color)) {
			movePosList.add(board.moves);
			out.append(pos.toGtpPos(board));
		} else {
			throw new GtpParameterError("illegal move");
		}
	}
	
	/**
	 * Called from genmove. Should return the move to play. The
	 * default implementation return null (resign). 
	 * 
	 * @param color
	 *   the color to move.
	 * @param out
	 *   an optional message that will be appended to the output response
	 *   (useful for e.g. debugging). 
	 * @param captureDead
	 *   true when called from kgs-genmove_cleanup.
	 * 
	 * @return a move, or null (implies resign).
	 */
	protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
		return null;
	}
	
	/**
	 * The genmove command is used to generate moves from the engine. The color 
	 * parameter tells whose turn it is to play. The response is the 
	 * vertex where the engine has decided to put a stone, and the stone is 
	 * also put on the board. The used time is consumed from the color's 
	 * time left.
	 * 
	 * <br />Command: <syntax>genmove COLOR</syntax>
	 */
	protected void genmove(String cmd, GtpParameters args, StringBuilder out, 
			boolean captureDead) {
		int color = args.nextColor();
		long startTime = System.currentTimeMillis();
		BoardPosition pos = genmove(color, out, captureDead); 
		long usedTime = System.currentTimeMillis() - startTime;
		consumeTime(color, usedTime/1000f);
		if (pos != null) {
			board.makeMove(pos, color);
			movePosList.add(board.moves);
			out.append(pos.toGtpPos(board));
		} else {
			out.append("resign");
		}
	}	
	
	public void gtp_genmove(String cmd, GtpParameters args, StringBuilder out) {
		verifyDefaultBoard();
		genmove(cmd, args, out, false);
	}	
	
	/**
	 * Sets the time settings: main time in seconds, byo-yomi time and 
	 * the number of byo-yomi stones.
	 * 
	 * Command: <syntax>time_settings INTEGER INTEGER INTEGER</syntax>
	 */
	public void gtp_time_settings(String cmd, GtpParameters args, StringBuilder out) {
		int main = args.nextInt();
		int btime = args.nextInt();
		int bstones = args.nextInt();
		setTimeSettings(new GtpTimeSettings(main, btime, bstones));
	}

	/**
	 * The time_left color time stones parameters inform the engine about the 
	 * remaining available time in the game.
	 * The color parameter indicates to which player's time these values refer,
	 * the time parameter indicates the remaining time in seconds. The stones 
	 * parameter is the number of moves remaining in byo-yomi period. 
	 * <p>Command: <syntax>time_left COLOR INTEGER INTEGER</syntax>
	 */
	public void gtp_time_left(String cmd, GtpParameters args, StringBuilder out) {
		int color = args.nextColor();
		int time = args.nextInt();
		int stones = args.nextInt();
		setTimeLeft(color, new GtpTimeLeft(time, stones));
	}
	
	/**
	 * Reduce the time left of a color by <tt>time</tt> seconds. 
	 * Nothing is done without time settings or time left. 
	 * 
	 * @param color
	 *   the color to update time left to.
	 * @param time
	 *   seconds to reduce.
	 */
	public void consumeTime(int color, float time) {
		GtpTimeLeft left = getTimeLeft(color);
		if (left == null || timeSettings == null) return;
		
		setTimeLeft(color, timeSettings.consumeTime(left, time));
	}

	/**
	 * This command sets the time settings. It is like the normal 
	 * time_settings command, but has an additional system parameter.
	 * The system parameter is none (for no timing), absolute 
	 * (for absolute per game timing), byoyomi, canadian or another system. 
	 * 
	 * Command: <syntax>kgs-time_settings SYSTEM INTEGER INTEGER INTEGER</syntax>
	 * 
	 * e.g. <tt>kgs-time_settings absolute 1500 0 0</tt>
	 */
	public void gtp_kgs__time_settings(String cmd, GtpParameters args, StringBuilder out) {
		String system = args.nextString();
		int main = 0, btime = 0, bstones = 0, bcount = 1;
		GtpTimeSettings ts;
		if (system.equalsIgnoreCase("none")) {
			ts = null;
		} else {
			main = args.nextInt();
			if (!system.equalsIgnoreCase("absolute")) {
				btime = args.nextInt();
				if (system.equalsIgnoreCase("canadian")) {
					bstones = args.nextInt();
				} else if (system.equalsIgnoreCase("byoyomi")) {
					bstones = 1; // one move per period
					bcount = args.nextInt();
				}
			}
			ts = new GtpTimeSettings(main, btime, bstones, bcount);
		}
		setTimeSettings(ts);
	}

	protected void gameOver() {
		System.err.println("KGS: Game over");
	}


	public void gtp_kgs__game_over(String cmd, GtpParameters args, StringBuilder out) {
		gameOver();
	}	
	
	/**
	 * This command is sent by KGS when starting a new game to specify 
	 * the rule set to be used. 
	 * 
	 * Command: <syntax>kgs-rules STRING</syntax>
	 */
	public void gtp_kgs__rules(String cmd, GtpParameters args, StringBuilder out) { 
		kgsRules = args.nextString();
	}	

	/**
	 * Generates a move like genmove, with dead stones to be captured. 
	 * 
	 * Command: <syntax>kgs-genmove_cleanup COLOR</syntax>
	 */
	public void gtp_kgs__genmove_cleanup(String cmd, GtpParameters args, StringBuilder out) {
		genmove(cmd, args, out, true);
	}	
	
}
