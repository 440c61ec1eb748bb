package net.alromex.sgf.search;

import java.util.List;

import lombok.EqualsAndHashCode;
import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;
import net.alromex.util.ObjectIntHashMap;

/**
 * The Class MatchDiagramSource.
 */
@EqualsAndHashCode
public abstract class MatchDiagramSource implements DiagramSource {

	/** The board. */
	private final AbstractBoard board;

	/** The dev. */
	private SearchDeviation dev;

	/** The wcont. */
	private ObjectIntHashMap<BoardPosition> wcont;

	/** The bcont. */
	private ObjectIntHashMap<BoardPosition> bcont;

	/** The rotated min hash. */
	private long rotatedMinHash;

	/** The hash ok. */
	private boolean hashOk;

	/** The diag. */
	protected Diagram diag;

	/**
	 * Instantiates a new match diagram source.
	 *
	 * @param b the b
	 */
	public MatchDiagramSource(AbstractBoard b) {
		// The board is kept as given and is the base that every screen and continuation board is
		// replayed from.
		this.board = b;
	}

	/**
	 * Instantiates a new match diagram source.
	 *
	 * @param b the b
	 * @param d the d
	 */
	public MatchDiagramSource(AbstractBoard b, SearchDeviation d) {
		this(b);
		dev = d;
	}

	/**
	 * Gets the start board.
	 *
	 * @return the start board
	 */
	public AbstractBoard getStartBoard() {
		return board;
	}

	/**
	 * Gets the board shown on screen.
	 *
	 * @return the screen board
	 */
	public AbstractBoard getScreenBoard() {
		// The first deviation move is played with captures and the later ones without, so the
		// deviation stones stay visible on screen.
		AbstractBoard b = board;
		if (dev != null)
			b = playMoves(b, dev, false);
		return b;
	}

	/**
	 * Gets the continuation board.
	 *
	 * @return the continuation board
	 */
	public AbstractBoard getContinuationBoard() {
		AbstractBoard b = board;
		if (dev != null)
			b = playMoves(b, dev, true);
		// Only the hash is cached, and continuationChanged clears it; the board itself is replayed
		// from the start board on every call.
		if (!hashOk) {
			rotatedMinHash = b.moveHashRotatedMin();
			hashOk = true;
		}
		return b;
	}

	/**
	 * Gets the board hash.
	 *
	 * @return the board hash
	 */
	public long getBoardHash() {
		// This fills the cache through the full replay with captures, so the hash always comes
		// from the continuation board, never the screen board.
		if (!hashOk)
			getContinuationBoard();
		return rotatedMinHash;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized BoardArea getSelected() {
		return board.getSelectedArea();
	}

	/**
	 * Gets the search deviation.
	 *
	 * @return the search deviation
	 */
	public SearchDeviation getSearchDeviation() {
		return dev;
	}

	/**
	 * Sets the search deviation.
	 *
	 * @param d the new search deviation
	 */
	protected void setSearchDeviation(SearchDeviation d) {
		this.dev = d;
		continuationChanged();
	}

	/**
	 * Gets the move list.
	 *
	 * @return the move list
	 */
	public synchronized List<BoardSetup> getMoveList() {
		if (dev == null)
			return null;
		return dev.getMoveList();
	}

	/**
	 * Gets the followup counts.
	 *
	 * @param color the color
	 * @return the followup counts
	 */
	public synchronized ObjectIntHashMap<BoardPosition> getFollowupCounts(final int color) {
		// Colors 2 and 1 return the live stored maps. Any other color returns a merged clone, so
		// the stored counts are not altered, or null when neither map exists.
		if (color == GameConf.WHITE)
			return wcont;
		if (color == GameConf.BLACK)
			return bcont;
		if (wcont != null) {
			if (bcont != null) {
				ObjectIntHashMap<BoardPosition> res = wcont.clone();
				res.addAll(bcont, true);
				return res;
			}
			return wcont;
		}
		return bcont;
	}

	/**
	 * Creates the count.
	 *
	 * @param color the color
	 * @return the object int hash map
	 */
	private synchronized ObjectIntHashMap<BoardPosition> createCount(final int color) {
		// Any color other than 1 or 2 gets null, and no map is created.
		if (color == GameConf.WHITE) {
			if (wcont == null) {
				wcont = new ObjectIntHashMap<>();
			}
			return wcont;
		}
		if (color == GameConf.BLACK) {
			if (bcont == null) {
				bcont = new ObjectIntHashMap<>();
			}
			return bcont;
		}
		return null;
	}

	/**
	 * Adds the followups.
	 *
	 * @param color     the color
	 * @param newCounts the new counts
	 */
	public synchronized void addFollowups(final int color, final ObjectIntHashMap<BoardPosition> newCounts) {
		if ((newCounts == null) || (newCounts.size() == 0))
			return;
		createCount(color).addAll(newCounts, true);
	}

	/**
	 * Continuation changed.
	 */
	protected synchronized void continuationChanged() {
		hashOk = false;
		diag = null;
	}

	/**
	 * Adds the continuations.
	 *
	 * @param color the color
	 * @param pos   the pos
	 * @param count the count
	 */
	public synchronized void addContinuations(final int color, final BoardPosition pos, final int count) {
		ObjectIntHashMap<BoardPosition> cont = createCount(color);
		// Counts for a color other than 1 or 2 are dropped and leave the cached hash and diagram
		// as they were.
		if (cont != null) {
			cont.put(pos, count, true);
			continuationChanged();
		}
	}

	/**
	 * Clears the continuation.
	 */
	protected synchronized void clearContinuation() {
		wcont = null;
		bcont = null;
		continuationChanged();
	}

	/**
	 * Plays moves from an existing position.
	 *
	 * @param mpos          original position
	 * @param sdev          list of moves
	 * @param capture       if <code>true</code> capture will be played
	 * @return the cloned board with new moves
	 */
	protected PartialBoard playMoves(AbstractBoard mpos, SearchDeviation sdev, boolean capture) {
		// The first move always goes through makeMove. With capture false, later moves use the
		// no-capture variant, and a move it rejects is skipped without stopping the replay.
		PartialBoard bb = PartialBoard.snapshotBoard(mpos);
		for (int ct = 0; ct < sdev.getLength(); ct++)
			if ((!capture) && (ct != 0)) {
				if (!bb.makeMoveNocapture(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct), false)) {
					// A failed move is ignored
				}
			} else
				bb.makeMove(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct));
		return bb;
	}

	/**
	 * Gets the continuation color.
	 *
	 * @return the continuation color
	 */
	public int getContinuationColor() {
		int color;
		// 0 means that no move has been played yet; otherwise the side to move is the opposite of
		// the last deviation move.
		if ((dev == null) || (dev.getLength() == 0))
			color = 0;
		else
			color = SGFUtil.getAlternateColor(dev.getColor(dev.getLength() - 1));
		return color;
	}

	/**
	 * Checks whether the given color starts.
	 *
	 * @param color the color
	 * @return true, if the start color matches
	 */
	public boolean containsStartColor(int color) {
		// With no deviation moves, any recorded follow-up for the color counts as a start; a color
		// other than 1 or 2 checks both maps together.
		if ((dev == null) || (dev.getLength() == 0)) {
			ObjectIntHashMap<BoardPosition> counts = getFollowupCounts(color);
			return (counts != null) && (counts.size() > 0);
		}
		return getSearchDeviation().getColor(0) == color;
	}

}
