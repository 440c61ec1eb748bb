/*
 * Plays Go on a board that keeps every chain as a Group (stones, liberties, adjacent enemy chains)
 * and updates those groups on each makeMove and reverts them on each undoMove. Before a move
 * changes anything, makeMove saves the ko point, hash and capture counts, plus the captured,
 * merged or joined details, in that move's MovePlayInfo slot, so moves must be undone in exact
 * reverse order. allGroups stays partitioned: the first lib1Count groups have one liberty and the
 * groups up to lib2Count have two, which the atari and ladder readers use while playing and
 * undoing trial moves. A 2-bit-per-point row bitmap feeds the pattern lookups, and an additive
 * hash plus a set of earlier hashes drives superko tests.
 */
package net.alromex.engine.board;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.util.LongHashSet;

public class GroupBoard extends BasicBoard implements Cloneable, PlayConf {
	/**
	 * nextToPlay and opponentToPlay are always swapped together, in makeMoveFinal and
	 * undoMoveFinal, so they always hold the two colours in opposite roles.
	 */
	public int nextToPlay=BLACK;
	public int opponentToPlay=WHITE;
	protected static final int PATTERN_MARGIN = 6;
	/**
	 * Counts every history entry, passes included; the first setupMoves of them came from setup or
	 * handicap placement.
	 */
	public int moves=0;
	
	/**
	 * history[i] is the point index played as move i, or PASSMOVE; moveInfo and hashHistory use
	 * the same index and growHistory resizes all three together.
	 */
	protected short[] history;
	/**
	 * One reusable MovePlayInfo per move slot, reinitialised by makeMove; cMoveInfo is the slot of
	 * the move currently being played or undone.
	 */
	protected MovePlayInfo[] moveInfo;
	protected MovePlayInfo cMoveInfo;
	protected int setupMoves=0;
	protected boolean[] neighborhood; // marked if has stone neigbour until next move
	/**
	 * Maps each stone point to its live Group and is null on empty points, which validateBoard
	 * asserts point by point.
	 */
	protected Group[] moveGroup;
	/**
	 * Entries 0 to groupCount-1 are the live groups, each with index equal to its slot; Group
	 * objects past groupCount are reused by createGroup.
	 */
	protected Group[] allGroups;
	protected int groupCount;
	protected int lib1Count;  //count for one lib only
	protected int lib2Count;  //count for one and two lib
	protected final int captured[] = new int[3];
	/**
	 * Zero (EMPTY) means no ko point and -1 marks a capture that cannot be a simple ko;
	 * isKoRestriction treats only values above 1 as a real point.
	 */
	protected int simpleKoForbidden; // move that is illegal until next move
	/**
	 * Sum of the hashChange terms of the stones on the board; hashHistory[i] holds it right after
	 * move i, and hashValues holds all those values for superko checks.
	 */
	protected long hashValue;
	protected long[] hashHistory;
	protected LongHashSet hashValues = new LongHashSet(50);
	/**
	 * One long per bitmap row with 2 bits per point; PATTERN_MARGIN off-board rows lie above and
	 * below the board and PATTERN_MARGIN off-board points lie left of column 0.
	 */
	private long[] bitPattern;
	protected BitpatternData bitPatternData;
	protected PosData[] posPatternData;
	protected RuleSet rules;
	protected int komi2=13;    // 6.5
	
	/* transient temp variables */
	private final transient Group[] groupWrkOpponent = new Group[4];
	/**
	 * Scratch arrays for up to four distinct neighbour groups, shared across calls, so a caller
	 * must finish reading one before the next call that refills it.
	 */
	private final transient Group[] groupWrkOwn = new Group[4];
	private final transient Group[] libertyWrk = new Group[4];
	
	/**
	 * ladderAttack passes ladderCaptureParams to fixAtari while reading a ladder; ladderFullCheck
	 * is the stricter setting of the same three flags.
	 */
	private static final AtariCheckParams ladderCaptureParams =
		new AtariCheckParams(false, false, false);
	private static final AtariCheckParams ladderFullCheck =
		new AtariCheckParams(true, true, false);
	
	/**
	 * Per-point location in bitPattern: row is the array index, shift the bit offset of the 2-bit
	 * cell, and bitMask is 0x3 at that offset.
	 */
	protected static class PosData {
		long bitMask;
		short shift;
		short row;
	}

	/**
	 * Bitmap layout for one board size, shared by every board of that size through the sizes
	 * cache.
	 */
	protected static class BitpatternData {
		int patternWords;
		long boardMask;
		long emptyWord;
		long outsideEmptyWord;
		PosData[] posData;
	}
	
	/**
	 * Cache keyed by board size; weak references let tables of sizes no longer in use be
	 * collected, and every access is synchronized on the map.
	 */
	private static final HashMap<BoardPosition,WeakReference<BitpatternData>> sizes = new HashMap<BoardPosition,WeakReference<BitpatternData>>();
	
	private static BitpatternData getBitpatternData(int sx,int sy,int arrayLen) {
		BoardPosition pos = BoardPosition.getPosition(sx-1, sy-1);
		synchronized (sizes) {
			WeakReference<BitpatternData> wi = sizes.get(pos);
			BitpatternData ss = (wi != null) ? wi.get() : null;
			if (ss == null) {
				ss = new BitpatternData();
				// Rows: sy board rows plus PATTERN_MARGIN margin rows above and below, e.g.
				// 19+12=31 longs on 19x19.
				ss.patternWords = PATTERN_MARGIN*2 + sy;
				// boardMask covers the 2*sx bits of real points starting at bit 12;
				// outsideEmptyWord sets every bit of the sx+12 cells so all cells read 3;
				// emptyWord clears only the board cells to 0. On 19 columns, board cells are bits
				// 12 to 49 and all-ones covers bits 0 to 61, so the row must fit in 64 bits.
				ss.boardMask =
					(((1L<<(2*sx))-1) << (2*PATTERN_MARGIN));
				ss.outsideEmptyWord =
					((1L<<(2*(sx+PATTERN_MARGIN*2)))-1);
				ss.emptyWord =
					(ss.outsideEmptyWord & ~ss.boardMask);
				ss.posData = new PosData[arrayLen];
				for (int cy=0;cy < sy;cy++) {
					for (int cx=0;cx < sx;cx++) {
						int inx = getIndex(cx,cy,sx,sy);
						PosData pd = new PosData();
						ss.posData[inx] = pd;
						// Example: column 0 gets shift 12 and column 18 shift 48; row 0 maps to
						// bitmap row 6, so at least two margin cells always surround a point for
						// the 5x5 reads.
						pd.shift = (short) ((PATTERN_MARGIN*2) + cx*2);
						pd.bitMask = 0x3L << pd.shift;
						pd.row = (short) (PATTERN_MARGIN + cy);
					}
				}
				sizes.put(pos, new WeakReference<BitpatternData>(ss));
			}
			return ss;
		}
		
	}
	
	private GroupBoard(int xs,int ys,int historyLen) {
		super();
		// initSize must come before clearBoard because clearBoard's clearPattern reads
		// bitPatternData, which initSize sets.
		initSize(xs,ys);
		clearBoard();

		this.history = new short[historyLen];
		this.moveInfo = new MovePlayInfo[historyLen];
		this.hashHistory = new long[historyLen];
		this.hashValue = initHash();
	}
	
	private GroupBoard(int xs,int ys) {
		// Default history length is 2*xs*ys+1, e.g. 723 on 19x19; growHistory doubles it when
		// needed.
		this(xs,ys,2*xs*ys+1);
	}
	
	GroupBoard(RuleSet r,int xs,int ys,int historyLen) {
		this(xs,ys,historyLen);
		this.rules = r;
	}
	
	public GroupBoard(RuleSet r,int xs,int ys) {
		this(r,xs,ys,2*xs*ys+1);
	}
	
	/*
	 * Create board from configuration
	 */
	public GroupBoard(RuleSet r,GameConf conf) {
		// Takes only the size from conf; komi stays at its default.
		this(r,conf.getXSize(),conf.getYSize());
	}
	
	public GroupBoard(PlayConf conf) {
		// The board acts as its own GameConf here, so size, rules and komi all come from conf.
		this(conf.getRuleSet(),conf,conf.getKomi2());
	}
	
	public GroupBoard(RuleSet r,GameConf conf,int k2) {
		this(r,conf.getXSize(),conf.getYSize());
		setKomi2(k2);
	}
	
	public GroupBoard(GroupBoard b) {
		// Builds an empty board with b's size, rules and komi; no stones or history are copied,
		// which clone and copy() add with copyBoard.
		this(b.getRules(),b,b.getKomi2());
	}
	
	public GroupBoard(Game game,RuleSet defaultRules) {
		this(game.getXSize(),game.getYSize());
		ValueInfo info = game.getFirstGameinfo();
		GameRule gr = (info != null) ? info.getRules() : null;
		// Rules come from the first game info when present, else defaultRules; komi becomes half
		// points by rounding, e.g. 6.5 gives 13 and 7.5 gives 15.
		rules = (gr != null)? RuleSet.getRuleSet(gr) : defaultRules;
		if (info != null) setKomi2((int) Math.round(2.0*info.getKomi()));
	}
	
	public GroupBoard(Game game) {
		this(game,RuleSet.GO_JAPANESE);
	}
	
	public GroupBoard(Game game,Node playTo,GroupBoard setup) {
		this(game);
		// Replays the nodes leading to playTo; setup, when given, receives the position before the
		// first real move.
		replayToNode(game,playTo,setup);
	}
	
	public GroupBoard(Game game,Node playTo) {
		this(game,playTo,null);
	}
	
	public GroupBoard(Game game,GroupBoard setup) {
		this(game);
		// Replays the whole main variation; setup, when given, receives the position before the
		// first real move.
		replayMainVariation(game,null,setup);
	}
	
	@Override
	public GroupBoard clone() {
		// copyBoard then copies stones, groups, history, hashes and bitmap into the fresh board.
		GroupBoard b = new GroupBoard(this);
		b.copyBoard(this);
		return b;
		
	}
	
	public int getMoveCount() {
		return moves;
	}
	
	public int getGameMoveCount() {
		// Moves played after the setup or handicap entries.
		return moves - setupMoves;
	}
	
	public RuleSet getRuleSet() {
		return rules;
	}
	
	public void clearBoard(PlayConf conf) {
		// Resizes, then adopts conf's komi and rule set.
		this.setSize(conf.getXSize(),conf.getYSize());
		setKomi2(conf.getKomi2());
		setRules(conf.getRuleSet());
	}
	
	protected void growHistory() {
		// moveInfo and hashHistory take history's new length, so the three arrays stay aligned;
		// new moveInfo slots are null and filled lazily by makeMove.
		history = Arrays.copyOf(history,history.length*2);
		moveInfo = Arrays.copyOf(moveInfo,history.length);
		hashHistory = Arrays.copyOf(hashHistory, history.length);
	}
	
	@Override
	protected void createBoardArray(int arrayLen) {
		super.createBoardArray(arrayLen);
		neighborhood = new boolean[arrayLen];
		// At most one group per board point since every group has a stone; moveGroup and
		// neighborhood span the full array, border cells included.
		allGroups = new Group[sizeX*sizeY];
		moveGroup = new Group[arrayLen];
	}
	
	public BoardPosition getBoardPosition(int p) {
		return BoardPosition.getPosition(getIndexX(p),getIndexY(p));
	}
	
	public final boolean isCloseToNeighborhood(int pos) {
		// Tests the cells at dir offsets 0 to 4 from pos against the neighborhood marks.
		for (int ct=4;ct >= 0;ct--) {
			if (neighborhood[pos+dir[ct]]) return true;
		}
		return false;
	}
	
	public boolean isKoRestriction() {
		// Values 0 and -1 are sentinels, so only values above 1 name a real ko point.
		return simpleKoForbidden > 1;
	} 
	
	public BoardPosition getKoRestriction() {
		if (!isKoRestriction()) return null;
		return getBoardPosition(simpleKoForbidden);
	} 
	
	@Override
	public void clearBoard() {
		super.clearBoard();
		moves=0;
		setupMoves=0;
		// captured and hashValues are filled by field initializers; the null checks let this run
		// even when they are not yet assigned.
		if (captured != null) Arrays.fill(captured, 0);
		groupCount=0;
		lib1Count=0;
		lib2Count=0;
		Arrays.fill(moveGroup,null);
		if (hashValues != null) hashValues.clear();
		nextToPlay=BLACK;
		opponentToPlay=WHITE;
		simpleKoForbidden=0;
		cMoveInfo = null;
		// Only board rows are reset to emptyWord; the margin rows written in initSize stay as they
		// are.
		clearPattern();
		hashValue = initHash();
	}
	
	public int getCaptured(int color) {
		return captured[color];
	}
	
	public int getMoveLiberties(int inx) {
		int c = getMoveColor(inx);
		if (c != BLACK && c != WHITE) return 0;
		// Relies on every stone point having a moveGroup; non-stones return 0.
		return moveGroup[inx].libertyCount;
	}
	
	public int getMoveLiberties(int x, int y) {
		return getMoveLiberties(getIndex(x,y));
	} 
	
	public int getGroupSize(int inx) {
		int c = getMoveColor(inx);
		if (c != BLACK && c != WHITE) return 0;
		return moveGroup[inx].stoneCount;
	}
	
	public int getGroupSize(int x, int y) {
		return getGroupSize(getIndex(x,y));
	} 
	
	public int getGroupNro(int pos) {
		int c = getMoveColor(pos);
		if (c != BLACK && c != WHITE) return -1;
		// Returns the group's current slot in allGroups, which changes as groups are resorted, so
		// it is only valid until the next move or undo.
		return moveGroup[pos].index;
	}
	
	public int getGroupNro(int x, int y) {
		return getGroupNro(getIndex(x,y));
	} 
	
	public int handicapCount() {
		// Reads handicap as black stones separated by white passes in the setup. Example: setup B,
		// pass, B gives hc 2 at ct=1 and stops, since ct=3 is not below 3; B, pass, B, pass, B
		// gives 3.
		int hc=0;
		int ct=1;
		while (ct < setupMoves && getHistory(ct-1) != PASSMOVE &&
			getHistory(ct) == PASSMOVE) {
			hc = 1+((ct+1)/2);
			ct+=2;
		}
		// With no such pattern and zero komi the game counts as handicap 1.
		if (hc == 0 && getKomi2() == 0) return 1;
		return hc;
	}	
	
	public int guessHandicapCount() {
		int hc=0;
		int ct=1;
		// Same pattern test as handicapCount, but scans all moves rather than only setup entries.
		while (ct < moves && getHistory(ct-1) != PASSMOVE &&
			getHistory(ct) == PASSMOVE) {
			hc = 1+((ct+1)/2);
			ct+=2;
		}
		if (hc == 0 && getKomi2() == 0) return 1;
		return hc;
	}	
	
	private void addHc(List<BoardPosition> pos,int x,int y) {
		pos.add(BoardPosition.getPosition(x,y));
	}
	
	public List<BoardPosition> handicapPositions(final int count) {
		if (count < 2) return Collections.emptyList();
		final List<BoardPosition> pos = new ArrayList<BoardPosition>();
		// Uses the 0-based line index edge in from each side. Example, 9 stones on 19x19: edge 3,
		// ylim 18, mid 9 gives four corners (3,15),(15,3),(3,3),(15,15), centre (9,9), sides
		// (15,9),(3,9),(9,3),(9,15).
		final int ylim = getYSize()-1;
		final int edge = (getYSize() > 12) ? 3 : 2;
		final int mid = getXSize() / 2;
		addHc(pos,edge,ylim-edge);
		addHc(pos,ylim-edge,edge);
		if (count >= 3) {
			addHc(pos,edge,edge);
		}
		if (count >= 4) {
			addHc(pos,ylim-edge,ylim-edge);
		}
		if (count >= 5) {
			// Odd counts from 5 up add the centre, so 5 is corners plus centre and 7 is corners,
			// centre and two sides.
			if ((count&0x1) != 0) {
				addHc(pos,mid,mid);
			}
			if (count >= 6) {
				addHc(pos,ylim-edge,mid);
				addHc(pos,edge,mid);
			}
			if (count >= 8) {
				addHc(pos,mid,edge);
				addHc(pos,mid,ylim-edge);
			}
		}
		return pos;
	}
	
	public void addHandicap(int hc) {
		List<BoardPosition> hcPos = handicapPositions(hc);
		for (BoardPosition pos : hcPos) {
			// Passing BLACK makes makeMove insert a white pass before every stone after the first,
			// giving the B, pass, B pattern that handicapCount reads.
			makeMove(pos,BLACK);
		}
	}
	
	private void clearPattern() {
		// Board cells become 0 (empty) while the left and right margin cells of each row stay 3.
		long empty = bitPatternData.emptyWord;
		for (int ct=0;ct < sizeY;ct++) {
			bitPattern[ct+PATTERN_MARGIN] = empty;
		}
	}
	
	@Override
	protected int initSize(int xs, int ys) {
		// Rebuilds the bitmap only on a size change or first use; the array is reused when already
		// long enough.
		if (xs != sizeX || ys != sizeY || bitPattern == null) {
			bitPatternData = getBitpatternData(xs, ys, getArraySize(xs,ys));
			posPatternData = bitPatternData.posData;
			if (bitPattern == null || bitPattern.length < bitPatternData.patternWords) {
				bitPattern = new long[bitPatternData.patternWords];
			}
			long m1 = bitPatternData.outsideEmptyWord;
			// Margin rows above and below the board are all-ones, so every cell in them reads 3.
			for (int ct=0;ct < PATTERN_MARGIN;ct++) {
				bitPattern[ct] = m1;
				bitPattern[ys+ct+PATTERN_MARGIN] = m1;
			}
			clearPattern();

		}
		return super.initSize(xs, ys);
		
	}
	
	private void clearBitPos(int inx) {
		PosData pd = posPatternData[inx];
		// Clears the point's two bits to 0, the empty value.
		bitPattern[pd.row] &= ~pd.bitMask;
	}
	
	private void setBitPos(int inx,int color) {
		PosData pd = posPatternData[inx];
		// Replaces the cell; validateBoard expects the 2 bits to equal the stone's state value.
		bitPattern[pd.row] = (bitPattern[pd.row] & ~pd.bitMask) |
			(((long) color) << pd.shift);
	}
	
	private int getBitPos(int inx) {
		PosData pd = posPatternData[inx];
		return (int) ((bitPattern[pd.row] & pd.bitMask) >>> pd.shift);
	}
	
	/*
	 * 3x3 pattern, pos is center pos
	 */
	private int sft(long v,int s) {
		// A negative shift means a left shift; the result keeps the low 32 bits, which is enough
		// since get3x3 masks to 16 bits.
		if (s > 0) return (int) (v >>> s);
		else if (s < 0) return (int) (v << (-s)); // left shift
		return (int) v;
	}
	
	protected int get3x3(int pos) {
		PosData pd = posPatternData[pos];
		// Packs the 8 neighbours into 16 bits, centre left out: bits 0-5 the row above (left to
		// right), bits 6-7 the left neighbour, bits 8-9 the right neighbour, bits 10-15 the row
		// below. Each term shifts the cell at shift-2 or shift+2 down to its target bit.
		return (0x3f & sft(bitPattern[pd.row-1],pd.shift-2)) |
			(0xc0 & sft(bitPattern[pd.row],pd.shift-2-6)) |
			(0x300 & (sft(bitPattern[pd.row],pd.shift+2-8))) |
			(0xfc00 & (sft(bitPattern[pd.row+1],pd.shift-2-10)));
	}
	
	private long sftl(long v,int s) {
		if (s > 0) return v >>> s;
		else if (s < 0) return v << (-s); // left shift
		else return v;
	}
	
	/*
	 * 5x5 pattern, pos is center pos
	 */
	protected long get5x5(int pos) {
		PosData pd = posPatternData[pos];
		// Packs the 25 cells into 50 bits, 10 per row, from two rows above (bits 0-9) to two rows
		// below (bits 40-49), each row starting two columns left of pos; the centre sits at bits
		// 24-25. Off-board cells read 3.
		return (0x3ffL & sftl(bitPattern[pd.row-2],pd.shift-4)) |
			(0xffc00L & sftl(bitPattern[pd.row-1],pd.shift-4-10)) |
			(0x3ff00000L & sftl(bitPattern[pd.row],pd.shift-4-20)) |
			(0xffc0000000L & sftl(bitPattern[pd.row+1],pd.shift-4-30)) |
			(0x3ff0000000000L & sftl(bitPattern[pd.row+2],pd.shift-4-40));
	}

	private long hash5(long v,int vs,long[] hashTbl,int hs) {
		// Adds hashTbl[hs+i] for each set bit i of the 10 bits starting at vs. Example: bits vs
		// and vs+3 set with hs=20 add hashTbl[20]+hashTbl[23].
		long h = 0;
		long msk = 1L << vs;
		for (int ct=0;ct < 10;ct++) {
			if ((v & msk) != 0) h += hashTbl[hs];
			hs++;
			msk <<= 1;
		}
		return h;
	}
	
	/*
	 * Hash of 5x5 pattern around pos, one table entry per set bit
	 */
	protected long get5x5Hash(int pos,long[] hashTbl) {
		PosData pd = posPatternData[pos];
		// hashTbl needs at least 50 entries; entry k pairs with bit k of get5x5, so equal 5x5
		// patterns give equal hashes.
		final int shift = pd.shift-4;
		return hash5(bitPattern[pd.row-2],shift,hashTbl,0) +
			hash5(bitPattern[pd.row-1],shift,hashTbl,10) +
			hash5(bitPattern[pd.row],shift,hashTbl,20) +
			hash5(bitPattern[pd.row+1],shift,hashTbl,30) +
			hash5(bitPattern[pd.row+2],shift,hashTbl,40);
	}	
	
	/**
	 * Works only through asserts, so it checks nothing when assertions are disabled; it verifies
	 * group slots, stone and liberty colours, two-way enemy links and the three liberty-count
	 * segments.
	 */
	protected void validateLibs() {
		boolean found;
		for (int ct=0;ct < groupCount;ct++) {
			Group g = allGroups[ct];
			assert g.index == ct;
			assert state[g.groupPos] == g.color : (g.groupPos+" : "+state[g.groupPos]+"!="+g.color);
			for (int cc=0;cc < g.stoneCount;cc++) {
				assert state[g.stones[cc]] == g.color;
			}
			for (int cc=0;cc < g.libertyCount;cc++) {
				assert state[g.libs[cc]] == EMPTY : (g.libs[cc]+": "+state[g.libs[cc]]+" ("+g.color+")");
			}
			for (int cc=0;cc < g.stoneCount;cc++) {
				assert state[g.stones[cc]] == g.color : (cc+"/"+g.stoneCount+" "+g.stones[cc]+" : "+state[g.stones[cc]]+"!="+g.color);
			}
			for (int cc=0;cc < g.neighborhoodCount;cc++) {
				Group gg = g.neighborhood[cc];
				found = false;
				for (int cg=0;cg < gg.neighborhoodCount;cg++) {
					if (gg.neighborhood[cg] == g) {
						assert !found;
						assert g.color != gg.color;
						found = true;
					}
				}
				assert found : "Error in neigborhood";
			}
		}
		for (int ct=0;ct < lib1Count;ct++) {
			assert allGroups[ct].libertyCount == 1 : "should 1 libs, was "+allGroups[ct].libertyCount;
		}
		for (int ct=lib1Count;ct < lib2Count;ct++) {
			assert allGroups[ct].libertyCount == 2 : "should 2 libs, was "+allGroups[ct].libertyCount;
		}
		for (int ct=lib2Count;ct < groupCount;ct++) {
			assert allGroups[ct].libertyCount > 2 : "should >2 libs, was "+allGroups[ct].libertyCount;
		}
	}
	
	protected void validateBoard() {
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			int pos = indexList[i];
			// Checks that exactly the stone points have a group, that each group is live, and that
			// the bitmap matches state.
			assert ((state[pos] > 0) ? 1 : 0) ==
				((moveGroup[pos] != null) ? 1 : 0) : "Stones and only stones must have group";
			assert (moveGroup[pos] == null || moveGroup[pos].index < groupCount) : "Unused group in board in "+pos;
			assert state[pos] == getBitPos(pos) : "Presentations not in sync";
		}
	}
	
	public void validateAll() {
		validateBoard();
		validateLibs();
	}
	
	private void removeSortedGroup(Group g) {
		// Moves g to the end of each segment it belongs to before shrinking that segment, so the
		// rest stay packed. Example: a one-liberty g at 0 with lib1Count 2, lib2Count 3,
		// groupCount 5 ends at slot 4 with counts 1, 2 and 4.
		if (g.libertyCount <= 1) {
			lib1Count--;
			if (g.index != lib1Count) {
				// swap with last 1-lib
				Group gg = allGroups[lib1Count];
				allGroups[g.index] = gg;
				allGroups[lib1Count] = g;
				gg.index = g.index;
				g.index = lib1Count;
			}
		} 
		if (g.libertyCount <= 2) {
			lib2Count--;
			if (g.index != lib2Count) {
				// swap with last 2-lib
				Group gg = allGroups[lib2Count];
				allGroups[g.index] = gg;
				allGroups[lib2Count] = g;
				gg.index = g.index;
				g.index = lib2Count;
			}
		}
		groupCount--;
		if (g.index != groupCount) {
			// swap with last group
			Group gg = allGroups[groupCount];
			allGroups[g.index] = gg;
			allGroups[groupCount] = g;
			gg.index = g.index;
			g.index = groupCount;
		}
	}
	
	// reorder group to create one-liberty & two-liberty lists
	private void resortGroup(Group g) {
		// Moves g across segment borders after its liberty count changed by any amount. Example: a
		// group at slot 4 dropping from 3 to 2 liberties with lib2Count 3 swaps with slot 3, and
		// lib2Count becomes 4.
		int libs = g.libertyCount;
		
		if (libs > 1) {
			if (g.index < lib1Count) {
				// remove from 1-lib list, move to last 1-lib
				lib1Count--;
				if (g.index != lib1Count) {
					Group gg = allGroups[lib1Count];
					allGroups[g.index] = gg;
					allGroups[lib1Count] = g;
					gg.index = g.index;
					g.index = lib1Count;
				}
			}
			if (libs > 2) {
				if (g.index < lib2Count) {
					// remove from 2-lib list, move to last 2-lib
					lib2Count--;
					if (g.index != lib2Count) {
						Group gg = allGroups[lib2Count];
						allGroups[g.index] = gg;
						allGroups[lib2Count] = g;
						gg.index = g.index;
						g.index = lib2Count;
					}
				} // At end is >= two-libs
				return;
			}
		}
		if (libs <= 2) {
			if (g.index >= lib2Count) {
				// outside 2-lib list, move to last 2-lib
				if (g.index != lib2Count) {
					Group gg = allGroups[lib2Count];
					allGroups[g.index] = gg;
					allGroups[lib2Count] = g;
					gg.index = g.index;
					g.index = lib2Count;
				}
				lib2Count++;
			}
			if (libs <= 1 && g.index >= lib1Count) {
				// outside 1-lib list, move to last 1-lib
				if (g.index != lib1Count) {
					Group gg = allGroups[lib1Count];
					allGroups[g.index] = gg;
					allGroups[lib1Count] = g;
					gg.index = g.index;
					g.index = lib1Count;
				}
				lib1Count++;
			}
		}
	}
			
	private void createGroup(int pos) {
		// Bumping iBase makes every older iterated mark count as unmarked, so each adjacent enemy
		// group, keyed by groupPos, is linked only once.
		initIBase(); iBase++;
		Group gNew=allGroups[groupCount];
		if (gNew == null) {
			gNew = new Group();
			allGroups[groupCount] = gNew;
		}
		gNew.clear(groupCount,pos,nextToPlay);
		groupCount++;
		gNew.addStone(pos);
		moveGroup[pos]=gNew;
		for (int cdir=0;cdir < 4;cdir++) {
			int npos = pos+dir[cdir];
			// Only empty neighbours become liberties; captureOpponent has already removed pos from
			// the adjacent enemy groups' liberty lists.
			if (state[npos] == EMPTY) gNew.addLiberty(npos);
			else if (state[npos] == opponentToPlay) {
				Group gg = moveGroup[npos];
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					gNew.addNeighborhood(gg);
					gg.addNeighborhood(gNew);
				}
			}
		}
		// A fresh group starts outside the segments, and resortGroup places it by its liberty
		// count.
		resortGroup(gNew);
	}

	/**
	 * Merges every own group touching pos into groups[0] and reuses that Group object. Marks in
	 * iterated, keyed by point or groupPos, keep liberties and enemy links unique, and the other
	 * groups are then dropped from allGroups.
	 */
	private void mergeGroups(int pos,Group[] groups,int gcount) {
		// Merge to group 0
		Group newGrp = groups[0]; // pick up any as base
		int origStones = newGrp.stoneCount;
		initIBase(); iBase++;
		newGrp.addStone(pos); // add new stone 
		newGrp.removeLiberty(pos); // remove to create pathway later
		// Marking pos keeps the later loops from adding it back as a liberty.
		iterated[pos] = iBase;
		// Add other groups' stones and liberties to new group
		for (int ct=0;ct < gcount;ct++) {
			Group g = groups[ct];
			if (ct > 0) {
				newGrp.addStones(g.stones,g.stoneCount);
			}
			for (int cc=0;cc < g.libertyCount;cc++) {
				int npos = g.libs[cc];
				// groups[0]'s own liberties are only marked, since it already holds them; the
				// other groups' liberties are added once each.
				if (iterated[npos] < iBase) {
					iterated[npos] = iBase;
					if (ct > 0) newGrp.addLiberty(npos);
				}
			}
			if (ct > 0) {
				for (int cc=0;cc < g.neighborhoodCount;cc++) {
					Group gg = g.neighborhood[cc];
					// The merged groups lose their enemy links here; undo rebuilds them from the
					// stones saved in MovePlayInfo.
					gg.removeNeighborhood(g); // not revertable
				}
			}
		}
		for (int ct=0;ct < gcount;ct++) {
			Group g = groups[ct];
			for (int cc=0;cc < g.neighborhoodCount;cc++) {
				Group gg = g.neighborhood[cc];
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					if (ct > 0) {
						newGrp.addNeighborhood(gg);
						gg.addNeighborhood(newGrp);
					}
				}
			}
		}
		// Adds pos's own empty neighbours and enemy groups, skipping those already present.
		for (int cdir=0;cdir < 4;cdir++) {
			int npos = pos+dir[cdir];
			int st = state[npos];
			if (st == EMPTY) {
				if (iterated[npos] < iBase) {
					iterated[npos] = iBase;
					newGrp.addLiberty(npos);
				}
			} else if (st == opponentToPlay) {
				Group gg = moveGroup[npos];
				if (iterated[gg.groupPos] < iBase) {
					iterated[gg.groupPos] = iBase;
					newGrp.addNeighborhood(gg);
					gg.addNeighborhood(newGrp);
				}
			}
		}
		// point merged stones to new group
		short[] stones=newGrp.stones;
		// Remaps every stone appended from origStones onward, pos included; the base group's
		// earlier stones already point to it.
		for (int ct=newGrp.stoneCount-1;ct >= origStones;ct--) {
			moveGroup[stones[ct]] = newGrp;
		}
		// sort in 1 and 2 liberty lists
		resortGroup(newGrp);
		// remove merge target
		for (int ct=1;ct < gcount;ct++) {
			// removeSortedGroup uses each merged group's unchanged libertyCount, which still
			// matches its segment, so their liberty lists must stay untouched above.
			removeSortedGroup(groups[ct]);
		}
	}
	
	private void addLiberty(int pos) {
		// Gives pos back as a liberty once to each distinct adjacent group and resorts it; stones
		// without a group, such as a stone just placed, are skipped.
		int gFnd=0;
		
		for (int cdir=0;cdir< 4;cdir++) {
			int npos = pos+dir[cdir];
			if (state[npos] > 0) {
				Group gLib = moveGroup[npos];
				if (gLib == null) continue;
				int cg=gFnd-1;
				while (cg >= 0) {
					if (gLib == libertyWrk[cg]) break;
					cg--;
				}
				if (cg >= 0) continue; // group already handled
				libertyWrk[gFnd++]=gLib;
				gLib.addLiberty(pos);
				resortGroup(gLib);
			}
		}
	}
	
	//TODO: remove hash overhead from undo
	protected void removeStone(int pos) {
		// Updates only hash, state and bitmap; group bookkeeping is left to the caller.
		hashValue -= hashChange(pos,state[pos]);
		state[pos]=EMPTY;
		clearBitPos(pos);
	}
	
	protected void removeGroupStones(Group g) {
		final int color=g.color;
		// All stones are cleared before any liberties are handed back, otherwise a later stone of
		// g would still be a stone and g would gain its own points as liberties.
		for (int cc=0;cc < g.stoneCount;cc++) {
			final int pos=g.stones[cc];
			assert state[pos] == color && moveGroup[pos] == g;
			hashValue -= hashChange(pos,color);
			state[pos] = EMPTY;
			clearBitPos(pos);
			moveGroup[pos] = null;
		}
		for (int cc=0;cc < g.stoneCount;cc++) {
			addLiberty(g.stones[cc]);
		}
		for (int cc=0;cc < g.neighborhoodCount;cc++) {
			Group gg = g.neighborhood[cc];
			gg.removeNeighborhood(g);
		}
	}
	
	protected int getGroupsAround(int color,int pos,Group[] groups) {
		// Collects up to four distinct groups of color next to pos into groups and returns their
		// count.
		int found=0;
		for (int cdir=0;cdir < 4;cdir++) {
			int npos = pos+dir[cdir];
			if (state[npos] == color) {
				Group g = moveGroup[npos];
				assert g != null;
				int cg=found-1;
				while (cg >= 0) {
					if (g == groups[cg]) break;
					cg--;
				}
				if (cg < 0) groups[found++]=g;
			}
		}
		return found;
	}

	public int uniqueGroupsAround(int pos) {
		// Bitmask of directions whose group is non-null and differs from every earlier direction's
		// group. Example: groups A, A, B, null give 1|4 = 5.
		final Group g0 = moveGroup[pos+dir[0]];
		final Group g1 = moveGroup[pos+dir[1]];
		final Group g2 = moveGroup[pos+dir[2]];
		final Group g3 = moveGroup[pos+dir[3]];
		int res = 0;
		if (g0 != null) res |= 1;
		if ((g1 != null & g0 != g1)) res |= 2;
		if ((g2 != null & g0 != g2) && (g1 != g2)) res |= 4;
		if ((g3 != null & g0 != g3) && (g1 != g3) && (g2 != g3)) res |= 8;
		return res;
	}
	
	private void captureOpponent(int pos) {
		// Each distinct adjacent enemy group whose last liberty was pos is captured, and the rest
		// just lose pos as a liberty.
		final int found = getGroupsAround(opponentToPlay,pos,groupWrkOpponent);
		for (int ct=0;ct < found;ct++) {
			Group g = groupWrkOpponent[ct];
			if (g.libertyCount == 1) {
				// The first single-stone capture records its point; any further capture or a
				// capture of more stones makes it -1.
				if (simpleKoForbidden == EMPTY && g.stoneCount == 1) simpleKoForbidden=g.stones[0];
				else simpleKoForbidden=-1; // not simple KO, more or one more stones
				captured[opponentToPlay]+=g.stoneCount;
				cMoveInfo.addCapturedGroup(g);
				removeSortedGroup(g);
				removeGroupStones(g);
			} else {
				g.removeLiberty(pos);
				resortGroup(g);
			}
		}
	}
	
	public void markAllNeighborhood() {
		for (int cy=0;cy < sizeY;cy++) {
			for (int cx=0;cx < sizeX;cx++) {
				neighborhood[getIndex(cx,cy)] = true;
			}
		}
	}
	
	private void makeMoveFinal() {
		// Records the hash after the move, so hashValues holds every position reached so far.
		hashHistory[moves] = hashValue;
		hashValues.add(hashValue);
		moves++;
		int w = nextToPlay;
		nextToPlay = opponentToPlay;
		opponentToPlay = w;
	}
	
	private void undoMoveFinal() {
		// Restores the capture counts, hash and ko point saved by makeMove, then swaps the colours
		// back.
		System.arraycopy(cMoveInfo.capturedCount,0,captured,0,3);
		hashValue = cMoveInfo.hashValue;
		simpleKoForbidden = cMoveInfo.simpleKoPosition;
		int w = nextToPlay;
		nextToPlay = opponentToPlay;
		opponentToPlay = w;
	}

	public void makeMove(int pos) {
		// An occupied point is played as a pass; otherwise legality (ko, suicide rule) is not
		// checked here, so callers test isLegalMove or isValidMove first.
		if (state[pos] != EMPTY) pos = PASSMOVE;
		// Grows early so the history arrays always have free slots.
		if (moves+2 >= history.length) growHistory();
		
		history[moves] = (short) pos;
		cMoveInfo = moveInfo[moves];
		if (cMoveInfo == null) {
			cMoveInfo = new MovePlayInfo();
			moveInfo[moves] = cMoveInfo;
		}
		cMoveInfo.init(pos);
		// The ko point, hash and capture counts before the move are saved for undoMove, which
		// restores them.
		cMoveInfo.simpleKoPosition = (short) simpleKoForbidden;
		cMoveInfo.hashValue = hashValue;
		System.arraycopy(captured,0,cMoveInfo.capturedCount,0,3);
		simpleKoForbidden=EMPTY;
		
		if (pos == PASSMOVE) {
			makeMoveFinal();
			return;
		}
		
		// mark neighborhood
		
		state[pos]=(byte) nextToPlay;
		setBitPos(pos,nextToPlay);
		hashValue += hashChange(pos, nextToPlay);
		neighborhood[pos] = true;
		// Captures run first so freed points count as empty when the suicide test below looks at
		// neighbours.
		captureOpponent(pos);
		final int gcOwn = getGroupsAround(nextToPlay,pos,groupWrkOwn);
		boolean suicide=true;
		for (int cdir=0;cdir < 4;cdir++) {
			int npos = pos+dir[cdir];
			if (state[npos] == EMPTY) {
				neighborhood[npos] = true;
				suicide = false;
			}
		}
		// An own group's libertyCount still includes pos, so more than one means it keeps another
		// liberty after the move.
		if (suicide) {
			for (int ct=0;ct < gcOwn;ct++) {
				if (groupWrkOwn[ct].libertyCount > 1) {
					suicide = false;
					break;
				}
			}
		}
		if (suicide) {
			// Suicide removes the adjacent own groups and the played stone, and counts all of them
			// as captured stones of the mover's colour.
			simpleKoForbidden=EMPTY;
			cMoveInfo.suicide = true;
			for (int ct=0;ct < gcOwn;ct++) {
				Group g = groupWrkOwn[ct];
				captured[nextToPlay] += g.stoneCount;
				cMoveInfo.addSuicideGroup(g);
				removeSortedGroup(g);
				removeGroupStones(g);
			}
			captured[nextToPlay]++;
			removeStone(pos);
			// Returns pos as a liberty to the enemy groups that lost it in captureOpponent.
			addLiberty(pos);
			// TODO: remove mark neighborhood
		} else {
			if (gcOwn == 0) {
				createGroup(pos);
				// A simple ko stays only when one single stone was captured and the new lone stone
				// has exactly one liberty, e.g. a stone that takes one stone and sits in the gap
				// it opened.
				if (moveGroup[pos].libertyCount != 1 || simpleKoForbidden < 0) 
					simpleKoForbidden = EMPTY;
			} else {
				if (gcOwn == 1) {
					simpleKoForbidden=EMPTY;
					Group gNew = groupWrkOwn[0];
					gNew.addStone(pos);
					moveGroup[pos]=gNew;
					gNew.removeLiberty(pos);
					for (int cdir=0;cdir < 4;cdir++) {
						int npos = pos+dir[cdir];
						// Each flag records whether that direction added a new liberty or a new
						// enemy link to the group, so undoMove can remove exactly those.
						cMoveInfo.joinGroupFlags[cdir] = false;
						if (state[npos] == EMPTY) {
							cMoveInfo.joinGroupFlags[cdir] = gNew.addLibertyIfNew(npos);
						} else if (state[npos] == opponentToPlay) {
							Group gg = moveGroup[npos];
							if (gg.addNeighborhoodIfNew(gNew)) {
								gNew.addNeighborhoodIfNew(gg);
								cMoveInfo.joinGroupFlags[cdir] = true;
							}
						}
					}
					resortGroup(gNew);
				} else {
					// The merged groups' stones are saved before mergeGroups detaches them, since
					// undo rebuilds them from that copy.
					cMoveInfo.addMergeGroups(gcOwn, groupWrkOwn);
					simpleKoForbidden=EMPTY;
					mergeGroups(pos,groupWrkOwn,gcOwn);
				}
			}
		}
		assert state[pos] == EMPTY || moveGroup[pos] != null;
		makeMoveFinal();
	}

	private void createGroup(int positions,short[] posList,int colorToCreate,int opponentColor) {
		initIBase(); iBase++;
		Group gNew=allGroups[groupCount];
		if (gNew == null) {
			gNew = new Group();
			allGroups[groupCount] = gNew;
		}
		gNew.clear(groupCount,posList[0],colorToCreate);
		groupCount++;
		
		for (int ct=0;ct < positions;ct++) {
			final int pos = posList[ct];
			gNew.addStone(pos);
			assert state[pos] == colorToCreate;
			moveGroup[pos]=gNew;
			for (int cdir=0;cdir < 4;cdir++) {
				int npos = pos+dir[cdir];
				if (state[npos] == EMPTY) {
					if (iterated[npos] < iBase) {
						iterated[npos] = iBase;
						gNew.addLiberty(npos);
					}
				} else if (state[npos] == opponentColor) {
					Group gg = moveGroup[npos];
					if (iterated[gg.groupPos] < iBase) {
						iterated[gg.groupPos] = iBase;
						gNew.addNeighborhood(gg);
						gg.addNeighborhood(gNew);
					}
					if (gg.removeLibertyIfExists(pos)) resortGroup(gg);
				}
			}
		}
		resortGroup(gNew);
	}
	
	private void addStones(int color,int stoneCount,short[] stones) {
		for (int ct=0;ct < stoneCount;ct++) {
			int pos = stones[ct];
			assert moveGroup[pos] == null;
			state[pos]=(byte) color;
			setBitPos(pos,color);
		}
	}

	public void undoMove() {
		moves--;
		// Colours are still swapped here, so opponentToPlay is the colour that made the move and
		// nextToPlay the colour it captured.
		cMoveInfo = moveInfo[moves];
		final int pos =history[moves];
		// Drops the hash of the position being undone from the superko set before restoring the
		// earlier hash.
		hashValues.remove(hashValue);
		assert cMoveInfo.pos == pos;
		if (pos == PASSMOVE) {
			undoMoveFinal();
			return;
		}
		
		final int color=state[pos];
		final Group g=moveGroup[pos];
		
		if (cMoveInfo.suicide) {
			// The suicide branch rebuilds, in the mover's colour, the groups stored in captured;
			// the played stone itself was already removed by makeMove.
			for (int ct=0;ct < cMoveInfo.capturedGroups;ct++) {
				MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
				addStones(opponentToPlay,gc.stoneCount,gc.stones);
			}
			for (int ct=0;ct < cMoveInfo.capturedGroups;ct++) {
				MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
				createGroup(gc.stoneCount,gc.stones,opponentToPlay,nextToPlay);
			}
		} else {
			assert color == opponentToPlay : "undo pos color wrong "+pos+" "+color+" "+opponentToPlay;
			// A lone stone is its own group and is removed whole, which also hands its liberties
			// back to neighbours.
			if (g.stoneCount == 1) {
				removeSortedGroup(g);
				removeGroupStones(g);
			} else {
				// remove play stone
				g.removeStone(pos);
				moveGroup[pos] =null;
				removeStone(pos);
				// Hands pos back as a liberty to g and to the adjacent enemy groups.
				addLiberty(pos);
				// The move joined at most one group, so the joinGroupFlags recorded in makeMove
				// list exactly what to take back.
				if (cMoveInfo.mergedGroups < 2) {
					for (int cdir=0;cdir < 4;cdir++) {
						final int npos = pos+dir[cdir];
						if (cMoveInfo.joinGroupFlags[cdir]) {
							if (state[npos] == EMPTY) {
								g.removeLiberty(npos);
								resortGroup(g);
							} else if (state[npos] == opponentToPlay) {
								Group gg = moveGroup[npos];
								gg.removeNeighborhood(g);
								g.removeNeighborhood(gg);
							}
						}
					}
				} else {
					// The saved groups are created first: createGroup reuses
					// allGroups[groupCount], and removing g beforehand would place g in that slot
					// and overwrite it while its links are still needed.
					for (int ct=0;ct < cMoveInfo.mergedGroups;ct++) {
						final MovePlayInfo.GroupStones gc = cMoveInfo.merged[ct];
						createGroup(gc.stoneCount,gc.stones,opponentToPlay,nextToPlay);
					}
					removeSortedGroup(g);
					for (int cc=0;cc < g.neighborhoodCount;cc++) {
						Group gg = g.neighborhood[cc];
						gg.removeNeighborhood(g);
					}
				}
			}
		}
		if (!cMoveInfo.suicide) {
			// All captured stones are placed before any group is rebuilt, so each rebuilt group
			// sees its full surroundings and correct liberties and removes its points from the
			// mover's liberty lists.
			for (int ct=0;ct < cMoveInfo.capturedGroups;ct++) {
				MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
				addStones(nextToPlay,gc.stoneCount,gc.stones);
			}
			for (int ct=0;ct < cMoveInfo.capturedGroups;ct++) {
				MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
				createGroup(gc.stoneCount,gc.stones,nextToPlay,opponentToPlay);
			}
		}
		undoMoveFinal();
	}
	
	public void makeMove(BoardPosition pos) {
		makeMove(getIndex(pos));
	}
	
	public void makeMove(BoardPosition pos,int color) {
		// A colour other than nextToPlay first adds a pass, so one call may add two history
		// entries; undoMoveTo with a saved count undoes both.
		if (color != nextToPlay) makeMove(PASSMOVE);
		makeMove(getIndex(pos));
	}
	
	public void makeMove(int pos,int color) {
		if (color != nextToPlay) makeMove(PASSMOVE);
		makeMove(pos);
	}

	public void makeMove(int color,int x, int y) {
		makeMove(getIndex(x,y),color);
	}
	
	public void undoMoveTo(int mcount) {
		// Undoes until moves equals mcount; a count at or above moves does nothing.
		while (moves > mcount) {
			undoMove();
		}
	}
	
	public int capturedStonesCount(int moveInx) {
		// Reads the saved slot for moveInx, which holds meaningful data only for moveInx below
		// moves.
		if (moves == 0 || moveInfo == null) return 0;
		MovePlayInfo info = moveInfo[moveInx];
		int sum=0;
		for (int ct=0;ct < info.capturedGroups;ct++) {
			sum+=info.captured[ct].stoneCount;
		}
		return sum;
	}
	
	public List<BoardPosition> getCapturedStones(int moveInx) {
		if (moves == 0 || moveInfo == null) return Collections.emptyList();
		MovePlayInfo info = moveInfo[moveInx];
		if (info.capturedGroups == 0) return Collections.emptyList();
		List<BoardPosition> capturedMoves = new ArrayList<BoardPosition>(); 
		for (int ct=0;ct < info.capturedGroups;ct++) {
			MovePlayInfo.GroupStones stones = info.captured[ct];
			for (int cc=0;cc < stones.stoneCount;cc++) {
				capturedMoves.add(getBoardPosition(stones.stones[cc]));
			}
		}
		return capturedMoves;
	}
	
	/*
	 * This could be optimized similar to propose in makeMove and cache-free 
	 */
	public long getHashAfter(int pos) {
		// Predicts the hash after pos without playing it, using the same suicide and capture tests
		// as makeMove, and returns the hash unchanged for a pass.
		long h = hashValue;
		if (pos == PASSMOVE) return h;
		
		boolean suicide=true;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			final int s = state[npos];
			if (s == EMPTY) {
				suicide = false;
				break;
			} else if (s == opponentToPlay) {
				final Group gg=moveGroup[npos];
				if (gg.libertyCount == 1) {
					suicide = false;
					break;
				}
			} else if (s == nextToPlay) {
				final Group gg=moveGroup[npos];
				if (gg.libertyCount > 1) {
					suicide = false;
					break;
				}
				
			}
		}
		// A suicide leaves the played stone off the board, and the removed groups are the mover's
		// own.
		if (!suicide) h += hashChange(pos, nextToPlay);
		
		// Example: filling the last liberty of a one-stone white group adds black's term at pos
		// and subtracts that white stone's term.
		final int removeColor = suicide ? nextToPlay : opponentToPlay;
		final Group[] groupWrk = new Group[4];
		
		int found=getGroupsAround(removeColor,pos,groupWrk);
		// remove dead
		for (int ct=0;ct < found;ct++) {
			final Group g=groupWrk[ct];
			if (g.libertyCount == 1) {
				for (int cc=0;cc < g.stoneCount;cc++) {
					h -= hashChange(g.stones[cc],removeColor);
				}
			}
		}
		return h;
	}

	public long getTurnHash(int color) {
		// Adds the side-to-move term from playTurnHash, so the same stones with different players
		// to move hash apart.
		return hashValue+playTurnHash(color);
	}
	
	public long getTurnHash() {
		return getTurnHash(nextToPlay);
	}
	
	public long getTurnHashRotated(int rotation) {
		return getTurnHashRotated(nextToPlay,rotation);
	}
	
	public long getTurnHashAfter(int pos) {
		// TODO: This could be sped up
		return getHashAfter(pos)+playTurnHash(opponentToPlay);
	}
	
	public long getTurnHashAfter(BoardPosition pos) {
		return getTurnHashAfter(getIndex(pos));
	}
	
	public long getTurnHashRotatedMin() {
		return getTurnHashRotatedMin(nextToPlay);
	}
	
	public long getTurnHashRotatedMin(AtomicInteger rotation) {
		return getTurnHashRotatedMin(nextToPlay,rotation);
	}
	
	/** Copy Board not group but stone info for flood fill use */
	public void getBoardAfter(int pos,BasicBoard copy) {
		// Copies this board into a plain BasicBoard and applies pos there with the same suicide
		// and capture tests as makeMove, changing stone states only.
		if (copy.getClass() != BasicBoard.class) {
			throw new IllegalArgumentException("Only BasicBoard valid for speculation");
		}
		copy.copyBoard(this);
		if (pos == PASSMOVE) return;
		
		boolean suicide=true;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			final int s = state[npos];
			if (s == EMPTY) {
				suicide = false;
				break;
			} else if (s == opponentToPlay) {
				final Group gg=moveGroup[npos];
				if (gg.libertyCount == 1) {
					suicide = false;
					break;
				}
			} else if (s == nextToPlay) {
				final Group gg=moveGroup[npos];
				if (gg.libertyCount > 1) {
					suicide = false;
					break;
				}
				
			}
		}
		if (!suicide) copy.state[pos] = (byte) nextToPlay;
		
		final int removeColor = suicide ? nextToPlay : opponentToPlay;
		int found=getGroupsAround(removeColor,pos,groupWrkOpponent);
		// remove dead
		for (int ct=0;ct < found;ct++) {
			final Group g=groupWrkOpponent[ct];
			if (g.libertyCount == 1) {
				for (int cc=0;cc < g.stoneCount;cc++) {
					copy.state[g.stones[cc]]=EMPTY;
				}
			}
		}
	}
	
	public boolean isValidMove(int pos) {
		return isValidMoveColor(nextToPlay,pos);
	}
	
	public boolean isValidMoveColor(int color,int pos) {
		// Any non-zero ko rule bans the simple ko point to the side to move; the other colour
		// plays after a pass, which lifts it. Suicide rule 0 allows every empty point.
		if (state[pos] != EMPTY || (pos == simpleKoForbidden && color == nextToPlay && rules.getKoRule() != RuleSet.KO_NONE)) return false;
		// Otherwise the move is valid if it has an empty neighbour, joins an own group with
		// another liberty, or takes the last liberty of an enemy group; negative states are border
		// cells and match none of these.
		if (rules.getSuicideRule() == RuleSet.SUICIDE_ALLOWED) return true;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			if (state[npos] == EMPTY) return true;
			if (state[npos] == color) {
				final Group g=moveGroup[npos];
				if (g.libertyCount > 1) return true;
			} else if (state[npos] > 0) {
				final Group g=moveGroup[npos];
				if (g.libertyCount == 1) return true;
			}
		}
		return false;
	}
	
	public boolean isValidMove(int x,int y) {
		return isValidMove(getIndex(x,y));
	}
	
	public boolean isLegalMove(int pos) {
		
		if (PASSMOVE == pos) return true;
		
		if (state[pos] != EMPTY) return false;
		// chash becomes the hash change the move would cause: the played stone plus removed
		// stones.
		long chash = hashChange(pos,nextToPlay);
		initIBase(); iBase++;
		// is suicide ?
		boolean suicide =true;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			final int sp = state[npos];
			if (sp == EMPTY) suicide=false;
			else if (sp == nextToPlay) {
				if (suicide) {
					Group g = moveGroup[npos];
					if (g.libertyCount > 1) suicide=false;
				}
			} else if (sp == opponentToPlay) {
				Group g = moveGroup[npos];
				if (g.libertyCount == 1) {
					// The iterated mark stops a group touching pos on two sides from being
					// subtracted twice.
					if (iterated[g.groupPos] < iBase) {
						iterated[g.groupPos] = iBase;
						suicide = false;
						for (int ct=g.stoneCount-1;ct >=0;ct--) {
							chash -= hashChange(g.stones[ct],opponentToPlay);
						}
					}
				}
			}
		}
		if (suicide) {
			if (rules.getSuicideRule() == RuleSet.SUICIDE_FORBIDDEN) return false;
			// the played stone is removed with them
			chash -= hashChange(pos,nextToPlay);
			for (int cdir=0;cdir < 4;cdir++) {
				final int npos = pos+dir[cdir];
				final int sp = state[npos];
				if (sp == nextToPlay) {
					Group g = moveGroup[npos];
					// Each own group is subtracted once, as with captured groups above.
					if (iterated[g.groupPos] < iBase) {
						iterated[g.groupPos] = iBase;
						for (int ct=g.stoneCount-1;ct >=0;ct--) {
							chash -= hashChange(g.stones[ct],nextToPlay);
						}
					}
				}
			}
		}
		// Simple ko bans only the recorded point; any other ko rule also rejects a move whose
		// resulting position hash is already in hashValues. Example: retaking a ko whose resulting
		// stones match an earlier position is found there.
		if (rules.getKoRule() != RuleSet.KO_NONE) {
			if (pos == simpleKoForbidden) return false;
			if (rules.getKoRule() == RuleSet.KO_SIMPLE) return true;
			return !hashValues.contains(hashValue+chash);
		}
		return true;
	}
	
	public boolean isLegalMove(BoardPosition pos) {
		return isLegalMove(getIndex(pos));
	}
	    
    public ArrayList<BoardPosition> getAllLegal() {
    	ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
		// indexList and posList run in parallel, so the same ct gives the index and the
		// BoardPosition of one point.
		short[] iList = sizeInfo.indexList;
    	for (int ct=0;ct < iList.length;ct++) {
    		if (isLegalMove(iList[ct])) {
    			pos.add(sizeInfo.posList[ct]);
    		}
    	}
    	return pos;
    }
    
    /**
     * True when any neighbour of pos belongs to group g.
     */
    private boolean isNeighborhoodGroup(int pos,Group g) {
    	for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			if (moveGroup[npos] == g) return true;
    	}
    	return false;
    }
    
    // TODO: OK, but would be better to implement libcount(!=2) and only one atari captures 
    public final boolean isValidMove2Libs(int pos) {
    	// True when the move would leave at least two distinct liberties: empty neighbours, other
    	// liberties of joined own groups, captured stones that become empty, and captured stones
    	// touching an own group next to pos.
    	if (!isValidMove(pos)) return false;
    	int firstLib=0;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			if (state[npos] == EMPTY) {
				if (firstLib > 0 && firstLib != npos) return true;
				firstLib = npos;
			} else if (state[npos] == nextToPlay) {
				Group g = moveGroup[npos];
				for (int ct=0;ct < g.libertyCount;ct++) {
					int lib = g.libs[ct];
					if (lib == pos) continue;
					if (firstLib > 0 && firstLib != lib) return true;
					firstLib = lib;
				}
			} else if (state[npos] == opponentToPlay) {
				Group g = moveGroup[npos];
				if (g.libertyCount == 1) {
					if (firstLib > 0 && firstLib != npos) return true;
					firstLib = npos;
					// A captured stone other than npos becomes a second liberty when it touches an
					// own group that the new stone joins.
					if (g.stoneCount > 1) {
						// look for neighborhood group to group liberty
						for (int cap = 0;cap < g.stoneCount;cap++) {
							int cs = g.stones[cap];
							if (cs == npos) continue; 
							for (int cd=0;cd < 4;cd++) {
								final int cp = cs+dir[cd];
								if (state[cp] == nextToPlay) {
									if (isNeighborhoodGroup(pos, moveGroup[cp])) return true;
								}
							}
						}
					}
				}
			}
		}
    	return false;
    }
    
    public final int getValidMoveLibs(int pos) {
    	return getValidMoveLibsColor(nextToPlay,pos);
    }
    
    // 0 illegal or no liberties, 1 one liberty, 2 two liberties, 3 three or more liberties
    public final int getValidMoveLibsColor(int color,int pos) {
    	// lib1 and lib2 hold distinct liberty points found so far, with 0 meaning unset; a third
    	// distinct point returns 3 at once.
    	if (!isValidMoveColor(color,pos)) return 0;
    	int lib1=0, lib2 = 0;
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			if (state[npos] == EMPTY) {
				if (lib1 <= 0 || lib1 == npos) {
					lib1 = npos;
				} else {
					if (lib2 <= 0 || lib2 == npos) {
						lib2 = npos;
					} else return 3;
				}
			} else if (state[npos] == color) {
				Group g = moveGroup[npos];
				for (int ct=0;ct < g.libertyCount;ct++) {
					int lib = g.libs[ct];
					if (lib == pos) continue;
					if (lib1 <= 0 || lib1 == lib) {
						lib1 = lib;
					} else {
						if (lib2 <= 0 || lib2 == lib) {
							lib2 = lib;
						} else return 3;
					}
				}
			} else if (state[npos] > 0) { // neg == wall, color other 
				Group g = moveGroup[npos];
				if (g.libertyCount == 1) {
					if (lib1 <= 0 || lib1 == npos) {
						lib1 = npos;
					} else {
						if (lib2 <= 0 || lib2 == npos) {
							lib2 = npos;
						} else return 3;
					}
					if (g.stoneCount > 1) {
						for (int cap = 0;cap < g.stoneCount;cap++) {
							int cs = g.stones[cap];
							if (cs == npos) continue; 
							for (int cd=0;cd < 4;cd++) {
								final int cp = cs+dir[cd];
								if (state[cp] == color) {
									if (isNeighborhoodGroup(pos, moveGroup[cp])) {
										// A captured stone touching an own group that joins pos
										// becomes an empty point next to the new group, so it
										// counts as a liberty.
										if (lib1 <= 0 || lib1 == cs) {
											lib1 = cs;
											break;
										} else {
											if (lib2 <= 0 || lib2 == cs) {
												lib2 = cs;
												break;
											} else return 3;
										}
									}
								}
							}
						}
					}
				}
			}
		}
    	return (lib1 == 0) ? 0 : (lib2 == 0) ? 1 : 2;
    }
	
    public int groupSizeAfter(int pos) {
    	// One for the new stone plus the sizes of the distinct own groups next to pos; captures
    	// are not taken into account.
    	int stones=1;
    	int found=0;
    	final Group[] groupWrk=new Group[4];
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			if (state[npos] == nextToPlay) {
				final Group g=moveGroup[npos];
				int cg=found-1;
				while (true) {
					if (cg < 0) {
						stones+=g.stoneCount;
						groupWrk[found++]=g;
						break;
					}
					if (g == groupWrk[cg]) {
						break;
					}
					cg--;
				}
			}
		}
		return stones;
    }

    /*
     * Count of stones not of color captured by playing pos
     */
	
    public int capturesOpponentStones(int color,int pos) {
    	// Sums stones of distinct adjacent groups of the other colour that have one liberty, each
    	// group once; walls have negative state and are skipped.
    	int stones=0;
    	int found=0;
    	final Group[] groupWrk=new Group[4];
		for (int cdir=0;cdir < 4;cdir++) {
			final int npos = pos+dir[cdir];
			final int c=state[npos];
			if (c > 0 && c != color) {
				final Group g=moveGroup[npos];
				if (g.libertyCount == 1) {
					int cg=found-1;
					while (true) {
						if (cg < 0) {
							stones += g.stoneCount;
							groupWrk[found++]=g;
							break;
						}
						if (g == groupWrk[cg]) {
							break;
						}
						cg--;
					}
				}
			}
		}
		return stones;
    }

    public final int getHistoryAged(int age) {
    	assert age >= 0;
    	// Age 0 is the last move, age 1 the one before; before the first move it returns -1.
    	int inx = moves-age-1;
    	if (inx < 0) return -1;
    	return history[inx];
    }
	
	public final int getHistory(int inx) {
		assert inx >= 0 && inx < moves;
    	// Returns -1 when inx is at or past moves, after an assert that fails in that case when
    	// assertions are enabled.
    	if (inx < moves) return history[inx];
    	return -1;
	}
    
	public final BoardPosition getHistoryPosition(int inx) {
		return getBoardPosition(getHistory(inx));
	}
	
	public final short[] getHistoryCopy() {
		short[] cpy = new short[moves];
		System.arraycopy(history, 0, cpy, 0, moves);
		return cpy;
	}
	
	public static int getHistoryColor(int inx) {
		// Colour by parity holds because makeMove(pos,color) inserts a pass whenever the colour to
		// move differs.
		return ((inx&1)== 0) ? BLACK : WHITE;
	}
	
	public boolean noSimpleKoViolation() {
		// hashHistory[moves-3] is the position before the last two moves, with the same side to
		// move. Example: at moves 5 it compares the hash after move 4 with the one after move 2,
		// so an immediate ko retake shows as equal.
		return (moves < 3) || hashHistory[moves-3] != hashValue;
	}
	
	public int getPassCount() {
    	int ct=0;
    	while (ct < 3 && getHistoryAged(ct) == PASSMOVE) ct++;
    	return ct;
	}

	public boolean historyEquals(GroupBoard b, int setupMoves2, int upTo) {
		short[] h = b.history;
		// Moves from setupMoves2 up to upTo must match exactly, while the setup prefix is compared
		// as a sum of per-move hashes, so setup stones placed in a different order still count as
		// equal.
		for (int ct=setupMoves2;ct < upTo;ct++) {
			if (h[ct] != history[ct]) return false;
		}
		long h1 = 0, h2=0;
		for (int ct=0;ct < setupMoves2;ct++) {
			final int color = getHistoryColor(ct);
			h1 += sizeInfo.getHashForMove(h[ct],color);
			h2 += sizeInfo.getHashForMove(history[ct],color);
		}
		return h1 == h2;
	}

    public GroupBoard copy(BoardTransform trans) {
    	// Replays every history entry, setup and passes included, through trans onto a fresh board
    	// of the same size, rules and komi, then marks the same setup count.
    	GroupBoard copy = new GroupBoard(this);
    	for (int pos=0;pos < moves;pos++) {
    		copy.makeMove(trans.rotate(getBoardPosition(history[pos]),this));
    	}
    	copy.setSetupMoves(setupMoves);
    	return copy;
    }

    public GroupBoard copy() {
    	GroupBoard copy = new GroupBoard(this);
    	copy.copyBoard(this);
    	return copy;
    }
    
	public void copyBoard(BasicBoard bb) {
		super.copyBoard(bb);
		GroupBoard b = (GroupBoard) bb;
		this.rules = b.rules;
		this.komi2 = b.komi2;
		// Reuses this board's history arrays when they can hold b's moves; otherwise clones b's
		// arrays and widens moveInfo, keeping existing MovePlayInfo objects.
		if (b.moves+2 < history.length) {
			System.arraycopy(b.history,0,history,0,b.moves);
			System.arraycopy(b.hashHistory,0,hashHistory,0,b.moves);
		} else {
			history = b.history.clone();
			hashHistory = b.hashHistory.clone();
			MovePlayInfo[] moveInfoOld = moveInfo;
			moveInfo = new MovePlayInfo[b.history.length];
			if (moveInfoOld != null) {
				System.arraycopy(moveInfoOld, 0, moveInfo, 0, moveInfoOld.length);
			}
		}
		moves=b.moves;
		setupMoves=b.setupMoves;
		// Each MovePlayInfo is copied into this board's own objects, so undoMove on the copy does
		// not read b's.
		for (int ct=0;ct < b.moves;ct++) {
			if (moveInfo[ct] == null) moveInfo[ct] = new MovePlayInfo();
			moveInfo[ct].copyFrom(b.moveInfo[ct]);
		}
		nextToPlay = b.nextToPlay;
		opponentToPlay = b.opponentToPlay;
		System.arraycopy(b.captured,0,captured,0,captured.length);
		final int alen = getArraySize();
		System.arraycopy(b.neighborhood,0,neighborhood,0,alen);
		simpleKoForbidden = b.simpleKoForbidden;
		hashValue = b.hashValue;
		hashValues = b.hashValues.clone();
		groupCount = b.groupCount;
		// Copies each live group into the same slot, creating objects as needed, so slot indexes
		// match b's.
		for (int ct=0;ct < groupCount;ct++) {
			Group g = b.allGroups[ct];
			if (g != null) {
				if (allGroups[ct] == null) {
					allGroups[ct] = new Group();
				}
				allGroups[ct].copyFrom(g);
			}
		}
		lib1Count = b.lib1Count;
		lib2Count = b.lib2Count;
		// Maps each point to this board's group in the slot of b's group.
		for (int ct=0;ct < alen;ct++) {
			Group bg = b.moveGroup[ct];
			if (bg == null) moveGroup[ct] = null;
			else {
				assert allGroups[bg.index] != null;
				moveGroup[ct] = allGroups[bg.index];
			}
		}
		// Runs after moveGroup is filled, since copyNeighborhood receives this board's moveGroup.
		for (int ct=0;ct < groupCount;ct++) {
			Group g = b.allGroups[ct];
			if (g != null) {
				allGroups[ct].copyNeighborhood(g,moveGroup);
			}
		}
		// Copies the bitmap rows, cloning when this board's array is shorter; both boards share
		// the same size layout.
		int plen = b.bitPatternData.patternWords;
		if (bitPattern.length < plen) {
			bitPattern = b.bitPattern.clone();
		} else {
			System.arraycopy(b.bitPattern,0,bitPattern,0,plen);
		}
		assert bitPatternData == b.bitPatternData;
	}
	
	public Node addMove(GameEditor edit,Variation var,int pos,int color) {
		return addMove(edit,var,getBoardPosition(pos),color);
	}
	
	public Node addMove(GameEditor edit,Variation var,BoardPosition pos,int color) {
		BoardMove bm = new BoardMove();
		bm.setColor(color);
		bm.setPosition(pos);
		ValueMove vm = new ValueMove();
		vm.setMove(bm);
		// Fills the variation's last node if it is empty, otherwise adds the move in a new node
		// after it.
		Node n = var.getNodeAt(var.getChildCount()-1);
		if (n.isEmpty()) {
			edit.editProperty(n,vm);
			return n;
		}
		return edit.editAddMove(n, vm);
		
	}
	
	@Override
	public String toString() {
		// Draws row by row: '.' legal empty point, '-' empty but not legal for the side to move,
		// '#' black, 'O' white.
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		for (int cy=0;cy < sizeY;cy++) {
			for (int cx=0;cx < sizeX;cx++) {
				int m = getMoveColor(cx,cy);
				switch (m) {
				case EMPTY:
					int pos = getIndex(cx,cy);
					if (isLegalMove(pos)) {
						sb.append(" .");
					} else sb.append(" -");
					break;
				case BLACK:
					sb.append(" #");
					break;
				case WHITE:
					sb.append(" O");
					break;
				default:
					sb.append(" ?");
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public void printHash() {
		// Prints the current hash and, past four moves, the last four history hashes to standard
		// error.
		System.err.println("hash "+moves+" "+hashValue);
		if (moves > 4) {
			System.err.println("history "+hashHistory[moves-1]+" "+hashHistory[moves-2]+" "+hashHistory[moves-3]+" "+hashHistory[moves-4]);
		}
	}

	/**
	 * Setup position
	 * @param setup
	 */
	public int replaySetup(BoardObjectArray<BoardSetup> setup) {
		int added=0;
		// Sorts setup stones into lists indexed by colour, then plays the side to move's next
		// stone or a pass while the other side still has stones. Example: two black stones with
		// black to move give B, pass, B. The result ORs the colours seen.
		ArrayList<ArrayList<BoardSetup>> all=new ArrayList<ArrayList<BoardSetup>>();
		for (int cc=0;cc < 3;cc++) {
			all.add(new ArrayList<BoardSetup>());
		}
		
		for (BoardSetup move : setup) {
			if (move.getColor() > 0) {
				added |= move.getColor();
				all.get(move.getColor()).add(move);
			}
		}
		while (true) {
			if (all.get(nextToPlay).isEmpty()) {
				if (all.get(opponentToPlay).isEmpty()) break;
				makeMove(BoardPosition.getPassPosition());
			} else {
				BoardSetup bs = all.get(nextToPlay).remove(0);
				makeMove(bs.getPosition());
			}
		}
		return added;
	}
	
	public int replaySetup(ValueSetup vs) {
		int setupCount=0;
		BoardObjectArray<BoardSetup> setup = vs.getMove();
		if (setup != null) {
			setupCount = replaySetup(setup);
		}
		// A pass makes the side to move match the setup's stated player.
		if (vs.getNextToPlay() != 0 && vs.getNextToPlay() != nextToPlay) {
			makeMove(BoardPosition.getPassPosition());
		}
		return setupCount;
	}
	
	public void replayMove(BoardMove bm) {
		BoardPosition pos = bm.getPosition();
		makeMove(pos,bm.getColor());
	}
	
	/**
	 * Replay current node to board
	 * @return true if did some setup
	 */
	public boolean replayNode(Node n) {
		// A node with setup returns true after replaying it, and its move, if any, is not played.
		ValueSetup vs = n.getValueSetup();
		if (vs != null) {
			replaySetup(vs);
			return true;
		}
		BoardMove bm = n.getBoardMove();
		if (bm != null) {
			replayMove(bm);
		}
		return false;
	}
	
	/**
	 * Replay current game to board at lastNode.
	 */
	public void replayToNode(Game g,Node lastNode) {
		replayToNode(g,lastNode,null);
	}
	/**
	 * Replay current game to board at lastNode. 
	 * Save start position to setup.
	 */
	public GroupBoard replayToNode(Game g,Node lastNode,GroupBoard setup) {
		// setupMoves becomes the count before the first node with a move, and setup receives that
		// position; with no move at all both happen after the last node.
		List<Node> nodes = Game.getLinearSequence(lastNode,lastNode);
		setSetupMoves(0);
		boolean firstMove=true;
		for (Node n : nodes) {
			if (n.getBoardMove() != null && firstMove) {
				setSetupMoves(moves);
				if (setup != null) setup.copyBoard(this);
				firstMove=false;
			}
			replayNode(n);
		}
		if (firstMove) {
			setSetupMoves(moves);
			if (setup != null) setup.copyBoard(this);
		}
		return setup;
	}
	
	/**
	 * Replay game from root to node
	 * @param g
	 */
	public void replayMainVariation(Game g,Node lastNode) {
		replayMainVariation(g, lastNode, null);
	}

	/**
	 * Replay game from root to last node in main variation
	 * @param g
	 */
	public GroupBoard replayMainVariation(Game g) {
		// Creates the setup board with this board's size, rules and komi before replaying.
		GroupBoard setup = new GroupBoard(this);
		replayMainVariation(g,null,setup);
		return setup;
	}
	
	/**
	 * Replay game from root to node
	 * @param g
	 */
	public void replayMainVariation(Game g,Node lastNode,GroupBoard setup) {
		// Walks the root variation's nodes until lastNode; a null lastNode replays them all.
		Variation root = g.getRoot();
		setSetupMoves(0);
		boolean firstMove=true;
		for (int ct=0;ct < root.getChildCount();ct++) {
			Node n = root.getNodeAt(ct);
			if (n.getBoardMove() != null && firstMove) {
				setSetupMoves(moves);
				if (setup != null) setup.copyBoard(this);
				firstMove=false;
			}
			replayNode(n);
			if (lastNode == n) break; 
		}
		if (firstMove) {
			setSetupMoves(moves);
			if (setup != null) setup.copyBoard(this);
		}
	}
	
	public void replayDiagram(Diagram d) {
		// Collects stones column by column, then alternates black and white; once one colour runs
		// out, makeMove inserts passes for the other.
		ArrayDeque<BoardPosition> w=new ArrayDeque<BoardPosition>();
		ArrayDeque<BoardPosition> b=new ArrayDeque<BoardPosition>();
		int color;
		for (int x=0;x < d.getXSize();x++) {
			for (int y=0;y < d.getYSize();y++) {
				color = d.getMoveColor(x,y);
				if (color == BLACK) {
					b.add(BoardPosition.getPosition(x,y));
				} else if (color == WHITE) {
					w.add(BoardPosition.getPosition(x,y));
				}
			}
		}
		while (w.size()+b.size() > 0) {
			if (b.size() > 0) makeMove(b.pop(),BLACK);
			if (w.size() > 0) makeMove(w.pop(),WHITE);
		}
	}

	public BoardObjectArray<BoardSetup> boardAsSetup() {
		// Lists every stone on the board as a setup entry.
		BoardObjectArray<BoardSetup> setup = new BoardObjectArray<BoardSetup>();
		int inx,color;
		BoardPosition pos;
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			inx = indexList[i];
			color = state[inx];
			if (color > 0) {
				pos = getIndexPos(inx);
				setup.add(new BoardSetup(color, pos));
			}
		}
		return setup;
	}

	/** 
	 * Board position up to toMove index 
	 */
	public BoardObjectArray<BoardSetup> boardAsSetup(int toMove) {
		if (toMove == moves) {
			return boardAsSetup();
		} else {
			// Earlier positions are rebuilt by replaying the first toMove history entries on a
			// fresh board of the same size and rules.
			GroupBoard gb = new GroupBoard(rules,this);
			for (int ct=0;ct < toMove;ct++) {
				gb.makeMove(getHistory(ct));
			}
			return gb.boardAsSetup();
		}
	}

	public Game boardAsSgf(int setupTo,ValueInfo info) {
		// The root gets the position at setupTo as setup, plus info when given; every later
		// history entry becomes one move node with its colour taken from index parity.
		Game g = new Game(sizeX,sizeY);
		BoardObjectArray<BoardSetup> setup = boardAsSetup(setupTo);
		Node n = g.getRootNode();
		GameEditor editor = g.getBackgroundEditor();
		try {
			if (info != null) editor.editProperty(n, info);
			editor.editModifyProperty(n,new ValueSetup(setup));
			Variation root = g.getRoot();
			for (int ct=setupTo;ct < moves;ct++) {
				Node nn = new Node(new ValueMove(new BoardMove(getHistoryColor(ct),getHistoryPosition(ct))));
				editor.editAddNode(root.getLastNode(), nn,true);
			}
		} finally {
			// commit runs in finally, so edits made before any failure are still committed.
			editor.commit();
		}
		return g;
	}
	
	public Game boardAsSgf(int setupTo) {
		return boardAsSgf(setupTo,null);
	}
	
	public Game boardAsSgf() {
		return boardAsSgf(getSetupMoves(),null);
	}
	
	public void cfgDistances(int pp1,int pp2,int[] map,int maxDist) {
		// Distances where a whole chain is one step: a stone point gives its chain distance cDist
		// and queues its liberties and one stone of each enemy chain; an empty point queues its
		// on-board neighbours. pp1 starts at 0 and pp2 at 1, and points never reached keep
		// maxDist.
		Arrays.fill(map,maxDist);
		BitSet todo = new BitSet();
		BitSet doing = new BitSet();
		if (pp1 > PASSMOVE) doing.set(pp1);
		if (pp2 > PASSMOVE) todo.set(pp2);
		for (int cDist=0;cDist < maxDist;cDist++) {
			for (int pos = doing.nextSetBit(0); pos >= 0; pos=doing.nextSetBit(pos+1)) {
				// A point already given an equal or smaller distance is skipped.
				if (map[pos] <= cDist) continue;
				Group g = moveGroup[pos];
				if (g != null) {
					for (int cs=0;cs < g.stoneCount;cs++) {
						map[g.stones[cs]] = cDist;
					}
					for (int cs=0;cs < g.libertyCount;cs++) {
						todo.set(g.libs[cs]);
					}
					for (int cs=0;cs < g.neighborhoodCount;cs++) {
						todo.set(g.neighborhood[cs].stones[0]);
					}
				} else {
					map[pos] = cDist;
					for (int ct=0;ct < 4;ct++) {
						int p = pos+dir[ct];
						if (state[p] >= 0) todo.set(p);
					}
				}
			}
			doing.clear();
			BitSet tmp = doing;
			doing = todo;
			todo = tmp;
		}
	}
	
	public int[][] cfgDistances(int[][] dist,int age,int maxDist) {
		int[] cfgMap = new int[getArraySize()];
		// Starts from the move played age moves ago, with no second start point.
		cfgDistances(getHistoryAged(age),PASSMOVE,cfgMap,maxDist);
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			int ct = indexList[i];
			dist[getIndexX(ct)][getIndexY(ct)] = cfgMap[ct];
		}
		return dist;
	}
	
	/**
	 * It is fresh start from single stone, so have to mark all stones same color to one group
	 */
	protected int findBorderColors(byte[] owners,int color,int pos,int[] ownerMap,int fill) {
		// Floods the connected points whose owners value equals color, stamping each with fill,
		// and returns a mask with bit c set for each other colour c found on the border.
		assert owners[pos] == color;
		ownerMap[pos] = fill;
		int found = 0;
		for (int cdir=0;cdir < 4;cdir++) {
			int npos = pos+dir[cdir];
			if (state[npos] >= 0) {
				int c = owners[npos];
				if (c == color) {
					if (ownerMap[npos] != fill) {
						found |= findBorderColors(owners,color,npos,ownerMap,fill);
					}
				} else if (c >= 0) {
					found |= 1<<c;
				}
			}
		}
		return found;
	}
	
	public int scoreSimple(int komi2) {
		return score(new int[getArraySize()],null,komi2);
	}
	
	public int scoreSimple() {
		return score(new int[getArraySize()],null,getKomi2());
	}
	
	public int scoreSimpleFor(int color) {
		switch (color) {
		case BLACK:
			return scoreSimple();
		case WHITE:
			return -scoreSimple();
		}
		throw new IllegalArgumentException("Not a valid color");
	}
	
	public int score(float[] areas,int komi2) {
		// Indexed by ownerMap values after score: empty 0, black 1, white -1.
		float[] map={0,1,-1};
		int[] aint = new int[getArraySize()];
		int score = score(aint,null,komi2);
		for (int ct=0;ct < aint.length;ct++) {
			areas[ct] = map[aint[ct]];
		}
		return score;
	}
	
	public int score(float[] areas) {
		return score(areas,getKomi2());
	}
	
	public void fillOwnerMap(byte[] owners,int[] ownerMap) {
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			int pos = indexList[i];
			if (ownerMap[pos] != 0) continue;
			int c = owners[pos];
			if (c == 0) {
				// The first pass stamps 1 and collects the border mask, the second restamps the
				// region with that mask; the mask never equals 1 since bit 0 would need a border
				// of colour 0, the region's own colour.
				int filler = findBorderColors(owners,0,pos,ownerMap,1);
				findBorderColors(owners,0,pos,ownerMap,filler);
			} else {
				ownerMap[pos] = 1<<c;
			}
		}
	}
	
	protected int score(int[] ownerMap,int[] sekiMap,int komi2) {
		// ownerMap must start zeroed, as fillOwnerMap skips non-zero entries.
		fillOwnerMap(state, ownerMap);
		// find out seki positions
		int bcount=0;
		int wcount=0;
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			int pos = indexList[i];
			int c = ownerMap[pos];
			if (c != 0) {
				boolean isB=((c&2) != 0);
				boolean isW=((c&4) != 0);
				// Regions bordered by both colours, or by neither, are neutral, marked in sekiMap
				// when given.
				if (isB == isW) {
					if (sekiMap != null) sekiMap[pos] = 1;
					ownerMap[pos] = EMPTY;
					assert state[pos] == EMPTY;
				} else {
					if (isB) {
						bcount++;
						ownerMap[pos] = BLACK;
					} else {
						wcount++;
						ownerMap[pos] = WHITE;
					}
				}
			}
		}
		// Area score in half points for black. Example: 185 black points, 176 white points and
		// komi2 13 give 370-352-13 = 5, black by 2.5.
		return 2*bcount-(2*wcount+komi2);
	}

	/**
	 * Map groups to status based weigthed vote of surronding points
	 * @param owners
	 * @param groupOwner
	 */
	public void groupStatusVote(float[] owners,byte[] groupOwner) {
		int owner;
		for (int cg=0;cg < groupCount;cg++) {
			Group g = allGroups[cg];
			float sum=0;
			for (int ct=0;ct < g.stoneCount;ct++) {
				sum+=owners[g.stones[ct]];
			}
			// A sum of exactly zero also goes to white.
			owner = (sum > 0) ? BLACK : WHITE; // must resolve remaining
			for (int ct=0;ct < g.stoneCount;ct++) {
				groupOwner[g.stones[ct]] = (byte) owner;
			}
		}
	}
	
	/**
	 * @param owner with dissuted/not current alive groups & eyes
	 * @return estimated score
	 */
	public int scoreEstimate(byte[] owner,int komi2) {
		int score=0;
		int size;
		short[] indexList = sizeInfo.indexList;
		int length = indexList.length;
		for (int i = 0; i < length; i++) {
			int pos = indexList[i];
			if (owner[pos] > 0) {
				// A stone whose owner is its own colour counts 2, any other owned point 1, e.g. a
				// black stone owned by black adds 2 and an empty black point adds 1.
				size = (state[pos] > 0 && owner[pos] == state[pos]) ? 2 : 1;
				if (owner[pos] == BLACK) score+=size;
				else if (owner[pos] == WHITE) score-=size;
			}
		}
		return score-komi2;
	}
	
	public int scoreEstimate(byte[] owner) {
		return scoreEstimate(owner,getKomi2());
	}
	
	/**
	 * Test if group at pos is in atari
	 * @return true if group has one liberty
	 * Update current group atari moves to posList
	 */
	public boolean fixAtari(int pos,AtariCheckParams params,PositionList posList) {
		return fixAtari(nextToPlay,pos,params,posList);
	}

	/**
	 * Group is in atari; escaping or capturing moves are collected to posList
	 */
	public boolean fixAtari(int toPlayColor,int pos,AtariCheckParams params,PositionList posList) {
		// With two liberties it returns false, at most adding a ladder-capture point; with one
		// liberty it collects the capture when the group is the opponent's, or for an own group
		// the captures of adjacent one-liberty groups plus an extension at its liberty.
		posList.clear();
		Group g = moveGroup[pos];
		if (params.singleptOk &&  g.stoneCount == 1) return false;
		if (g.libertyCount > 2) return false;
		else if (g.libertyCount == 2) {
			if (params.twolibTest && g.stoneCount > 1) {
				if (!params.twolib_edgeonly || (lineHeight(g.libs[0])==0 && lineHeight(g.libs[1])==0)) {
					int ladder = ladderAttack(pos);
					if (ladder > PASSMOVE) posList.add(ladder);
				}
			}
			return false; // at least no atari
		} else if (g.color != toPlayColor) {
			// The group belongs to the other side, so taking its last liberty captures it; the
			// stone count is passed with the point.
			posList.add(g.libs[0],g.stoneCount);
			return true;
		} 
		for (int cc=0;cc < g.neighborhoodCount;cc++) {
			Group ng = g.neighborhood[cc]; // one lib opponent group is capture
			// Capturing an adjacent one-liberty group gives the atari group a new liberty.
			if (ng.libertyCount == 1) {
				int libPos = ng.libs[0];
				if (libPos != g.libs[0]) posList.add(libPos);
			}
		}
		int pp = g.libs[0];
		// Extending at the last liberty counts only when it leaves more than one liberty.
		final int libs = getValidMoveLibsColor(toPlayColor,pp);
		if (libs > 1) {
			int capturingMove=0;
			if (libs == 2 && posList.size() == 0) {
				// When the extension leaves exactly two liberties and no capture exists, it is
				// tried and read with ladderAttack; undoMoveTo also removes any pass that makeMove
				// inserted.
				int cmoves = moves;
				makeMove(pp,toPlayColor);
				capturingMove = ladderAttack(pp);
				undoMoveTo(cmoves);
			}
			if (capturingMove == 0) posList.add(pp);
		}
		return true;
	}
	
	public int ladderAttack(int gpos) {
		return ladderAttack(gpos,null);
	}
	
	/**
	 * Plays each of the group's two liberties for the attacker and asks fixAtari, from the
	 * defender's side, whether the group in atari has any escape or capture; no escape means that
	 * point captures.
	 */
	protected int ladderAttack(int gpos,PositionList allCaptures) {
		if (allCaptures != null) allCaptures.clear();
		final Group g = moveGroup[gpos];
		final int color = g.color;
		assert g.libertyCount == 2 : "expected 2 libs, got "+g.libertyCount;
		int lib1 = g.libs[0];
		int lib2 = g.libs[1];
		int cmoves = moves;
		PositionList escape=new PositionList(2);
		for (int lp=0;lp < 2;lp++) {
			int pp = (lp == 0) ? lib1 : lib2;
			if (!isValidMoveColor(SGFUtil.getAlternateColor(color),pp)) continue;
			makeMove(pp,SGFUtil.getAlternateColor(color));
			// After the attacker's move nextToPlay is the defender, so this fixAtari reads the
			// defender's replies, recursing into ladderAttack for two-liberty extensions.
			boolean isAtari = fixAtari(gpos,ladderCaptureParams,escape);
			undoMoveTo(cmoves);
			if (isAtari && escape.size() == 0) {
				if (allCaptures == null) return pp;
				allCaptures.add(pp);
			}
		}
		// Returns 0 when no point captures.
		return (allCaptures != null && allCaptures.size() > 0) ? allCaptures.get(0) : 0;
	}
	
	/**
	 * Mark ladder capturable one-liberty groups and two-liberty capturing positions
	 */
	public void checkLadderCapturableStones(byte[] capturable) {
		// Marks stones of one-liberty groups with bit 0 and their liberty with the bit of the
		// opposing colour, 1<<(3-color).
		for (int gpos=0;gpos < lib1Count;gpos++) {
			final Group g = allGroups[gpos];
			for (int ct=0;ct < g.stoneCount;ct++) {
				capturable[g.stones[ct]] |= 0x1;
			}
			capturable[g.libs[0]] |= (1<< (3-g.color));
		}
		// Positions are collected first because ladderAttack plays and undoes moves, and the
		// resorting swaps slots in allGroups.
		final PositionList gmoves = new PositionList(lib2Count-lib1Count);
		for (int gpos=lib1Count;gpos < lib2Count;gpos++) {
			gmoves.add(allGroups[gpos].stones[0]);
		}
		final PositionList caps = new PositionList(2);
		for (int minx=0;minx < gmoves.size();minx++) {
			final int mpos = gmoves.get(minx);
			ladderAttack(mpos, caps);
			if (caps.size() > 0) {
				final Group g = moveGroup[mpos];
				for (int ct=0;ct < g.stoneCount;ct++) {
					capturable[g.stones[ct]] |= 0x1;
				}
				for (int ct=0;ct < caps.size();ct++) {
					capturable[caps.get(ct)] |= (1<< (3-g.color));
				}
			}
		}
	}
	
	/**
	 * Test if one liberty can escape 
	 */
	public Boolean checkLadderEscaping(int mpos) {
		// Returns null when the group is not treated as in atari, else whether its owner has any
		// escape or capture move.
		final PositionList caps = new PositionList(4);
		int color = moveGroup[mpos].color;
		if (fixAtari(color,mpos,ladderCaptureParams,caps)) {
			return caps.size() > 0;
		}
		return null;
	}
	
	/**
	 * Mark ladderEscaping groups escape moves
	 * BLACK =1, WHITE=2
	 */
	public void checkLadderEscapingStones(byte[] canEscape) {
		// Stone positions are collected first because fixAtari may play and undo moves, which
		// reorders allGroups.
		final PositionList gmoves = new PositionList(lib1Count);
		for (int gpos=0;gpos < lib1Count;gpos++) {
			gmoves.add(allGroups[gpos].stones[0]);
		}
		final PositionList caps = new PositionList(4);
		for (int minx=0;minx < gmoves.size();minx++) {
			final int mpos = gmoves.get(minx);
			int color = moveGroup[mpos].color;
			if (fixAtari(color,mpos,ladderCaptureParams,caps)) {
				final Group g = moveGroup[mpos];
				if (caps.size() > 0) {
					for (int ct=0;ct < g.stoneCount;ct++) {
						canEscape[g.stones[ct]] |= 0x1;
					}
					for (int ct=0;ct < caps.size();ct++) {
						canEscape[caps.get(ct)] |= (1<< (g.color));
					}
				}
			}
		}
	}
	
	@Override
	public boolean isSuicideMove(int color,int pos) {
		// A move is suicide when no neighbour is empty, no own group keeps another liberty, and no
		// enemy group loses its last liberty; border cells have no group and are skipped.
		for (int ct=0;ct < 4;ct++) {
			int pp = pos+dir[ct];
			if (state[pp] == EMPTY) return false;
			Group g = moveGroup[pp];
			if (g != null) {
				if (g.color == color) {
					if (g.libertyCount > 1) return false;
				} else if (g.libertyCount == 1) return false;
			}
		}
		return true;
	}
	public int eyePartial(int color, int pos) {
		// Returns 0 unless every orthogonal neighbour is color or off-board; then it grades the
		// diagonals: 5 for three own or all own or off-board, the empty-diagonal count at an edge
		// without opponents, otherwise empty plus opponent minus one.
		if (state[pos] != PlayConf.EMPTY) return 0;
		for (int ct=0;ct < 4;ct++) {
			int c = state[pos+dir[ct]];
			if (c != color && c >= 0) return 0;
		}
		int edge=0;
		int own=0;
		int opponent=0;
		int empty=0;
		for (int ct=0;ct < 4;ct++) {
			int c = state[pos+dirX[ct]];
			if (c > 0) {
				if (c == color) own++;
				else if (++opponent > 1) return 0;
			} else if (c < 0) edge++;
			else empty++;
		}
		// Example: an interior point with two own, one opponent and one empty diagonal gives 1+1-1
		// = 1.
		if (own == 3 || own+edge == 4) return 5;
		else if (edge > 0) { // 2, [.]-0-0 
			if (opponent > 0) return 0;
			else return empty;
		} else { // must be inner 1 [0]
			return empty+opponent-1;
		}
	}
	
	public boolean eyeFull(int color, int pos) {
		// Each empty diagonal that is itself a partial eye lowers the score by one; the point is
		// an eye when that brings it to zero or below.
		int eyeness = eyePartial(color,pos);
		if (eyeness == 5) return true;
		if (eyeness == 0) return false;
		for (int ct=0;ct < 4;ct++) {
			int pp = pos+dirX[ct];
			if (state[pp] == PlayConf.EMPTY) {
				int e = eyePartial(color,pp);
				if (e > 0) eyeness--;
			}
		}
		return eyeness <= 0;
	}
	
	public int getNextToPlay() {
		return nextToPlay;
	}

	public int getOpponentToPlay() {
		return opponentToPlay;
	}

	public int getMoves() {
		return moves;
	}

	public short[] getHistory() {
		return history;
	}

	public int getSetupMoves() {
		return setupMoves;
	}

	public void setSetupMoves(int setupMoves) {
		this.setupMoves = setupMoves;
	}

	public RuleSet getRules() {
		return rules;
	}

	public void setRules(RuleSet rules) {
		this.rules = rules;
	}
	
	public int getKomi2() {
		return komi2;
	}
	
	public void setKomi2(int komi2) {
		this.komi2 = komi2;
	}
}
