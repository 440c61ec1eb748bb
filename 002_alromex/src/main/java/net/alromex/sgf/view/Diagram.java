package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * The board after a sequence of nodes, as shown or printed: the position (stone colours with
 * captures), the items drawn on each point (stones with their move numbers, marks, labels,
 * territory), the moves that cannot be drawn (exceptions), prisoners and passes.
 * <p>
 * Moves from the figure start on are numbered. In a print generation without "remove captured"
 * the stones of the figure stay drawn after being captured, and a move on such a point becomes an
 * exception; otherwise the drawn stones follow the position. Either way a numbered move played
 * where a numbered stone of the figure stood is listed as an exception ("7 at 3").
 */
public class Diagram implements GameConf {
	private GameConf gameConf;
	private int sizeX = 19;
	private int sizeY = 19;
	private BoardItemImpl[][] board;
	/** The position: colours after captures. */
	private int[][] color;
	/** The first numbered stone of the figure on each point, as drawn when it was played. */
	private BoardItemImpl[][] reference;

	private DiagramGeneration generation = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);
	private DiagramElements elements = new DiagramElements(0);
	private BoardCharSequence labelSequence;
	private final DiagramState state = new DiagramState();

	private final ArrayList<BoardException> exceptions = new ArrayList<BoardException>();
	private final ArrayList<TextComment> comments = new ArrayList<TextComment>();
	/** Numbered moves of the figure in playing order, with the item that drew them. */
	private final ArrayList<BoardItemImpl> numberedItems = new ArrayList<BoardItemImpl>();
	private final ArrayList<BoardMove> numberedMoves = new ArrayList<BoardMove>();

	private int blackPrisoners, whitePrisoners, blackPass, whitePass;
	private int lastColor, nextColor;
	private int moveNumber;
	private Integer nextNumber;
	private boolean keepParity = true;
	private Node lastSetup, gameInfoNode, figureNode;
	private String diagramTitle, exportName;
	private BoardArea printBounds;
	private boolean printAreaApplied;
	private int numberOffset;
	private BoardPosition koPoint;
	private int koColor;
	private int autoLabelIndex;

	private boolean inFigure = true;
	private boolean removeCaptured = true;

	public Diagram() {
		clearContent();
	}

	// ------------------------------------------------------------------ configuration

	public GameConf getGameConf() {
		return gameConf;
	}

	/**
	 * Sets the board size from the configuration and clears the content.
	 */
	public void setGameConf(GameConf conf) {
		gameConf = conf;
		if (conf != null) {
			sizeX = conf.getXSize();
			sizeY = conf.getYSize();
		}
		clearContent();
	}

	public int getXSize() {
		return sizeX;
	}

	public int getYSize() {
		return sizeY;
	}

	public DiagramGeneration getGeneration() {
		return generation;
	}

	public void setGeneration(DiagramGeneration gen) {
		generation = gen;
	}

	public void setElements(DiagramElements e) {
		elements = e;
	}

	public void setLabelSequence(BoardCharSequence seq) {
		labelSequence = seq;
	}

	public DiagramState getState() {
		return state;
	}

	/**
	 * Empties the board and resets every counter, keeping size and configuration.
	 */
	public void clearContent() {
		if (board == null || board.length != sizeX || board[0].length != sizeY) {
			board = new BoardItemImpl[sizeX][sizeY];
			color = new int[sizeX][sizeY];
			reference = new BoardItemImpl[sizeX][sizeY];
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					board[x][y] = new BoardItemImpl(BoardPosition.getPosition(x, y));
				}
			}
		} else {
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					board[x][y].clear();
					color[x][y] = EMPTY;
					reference[x][y] = null;
				}
			}
		}
		exceptions.clear();
		comments.clear();
		numberedItems.clear();
		numberedMoves.clear();
		blackPrisoners = whitePrisoners = blackPass = whitePass = 0;
		lastColor = nextColor = 0;
		moveNumber = 0;
		nextNumber = null;
		keepParity = true;
		lastSetup = gameInfoNode = figureNode = null;
		diagramTitle = exportName = null;
		printBounds = null;
		printAreaApplied = false;
		numberOffset = 0;
		koPoint = null;
		autoLabelIndex = 0;
		inFigure = true;
		removeCaptured = true;
	}

	// ------------------------------------------------------------------ generation

	/**
	 * Fills the diagram with the position after the last node of lin; see
	 * {@link Game#generateDiagram(Diagram, List, Node, ValueFigure, boolean, BoardArea)}.
	 */
	public void generate(Game g, List<Node> lin, Node figStart, ValueFigure vFig, boolean figElements, BoardArea area) {
		setGameConf(g);
		DiagramGeneration gen = generation;
		int figIndex = figStart != null ? Math.max(0, lin.indexOf(figStart)) : 0;
		ValueFigure fig = vFig != null ? vFig : (figStart != null ? figStart.getValueFigure() : null);
		removeCaptured = !gen.isPrintGeneration() || (fig != null && fig.isRemoveCaptured());
		if (figElements && fig != null) {
			elements = fig.getElements();
		}
		int last = lin.size() - 1;
		for (int ct = 0; ct <= last; ct++) {
			Node n = lin.get(ct);
			inFigure = ct >= figIndex;
			state.setCacheUpdate(false);
			state.setCollectComment(gen.isCollectComment() && inFigure);
			state.setGenerateMarking(ct == last || (gen.isCollectMarking() && inFigure));
			clearTerritory();
			n.applyNode(g, this, null);
		}
		if (fig != null && (gen.isAllowBounds() || gen.isAllowHide())) {
			fig.applyBounds(this);
		}
		showNumbers(gen, fig);
		if (area != null) {
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					if (!area.isIncluded(x, y)) {
						board[x][y].clear();
					}
				}
			}
		}
	}

	/**
	 * A pass over the nodes that only refreshes their cached data: move numbers and the
	 * warnings of the marks.
	 */
	public void updateCache(Game g, List<Node> lin) {
		setGameConf(g);
		state.setCacheUpdate(true);
		state.setCollectComment(false);
		state.setGenerateMarking(false);
		try {
			for (Node n : lin) {
				n.applyNode(g, this, null);
			}
		} finally {
			state.setCacheUpdate(false);
		}
	}

	private void clearTerritory() {
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				board[x][y].setTerritory(null);
			}
		}
	}

	/**
	 * Turns on the numbers of the figure's moves still drawn: all of them when printing (unless
	 * the figure hides numbers), the last ones set by the generation otherwise.
	 */
	private void showNumbers(DiagramGeneration gen, ValueFigure fig) {
		int count;
		if (gen.isPrintGeneration()) {
			count = (fig == null || fig.isShowNumbers()) ? numberedItems.size() : 0;
			boolean scale = fig != null ? fig.isScaleNumbers() && gen.isScaleNumbersDefault() : gen.isScaleNumbersDefault();
			int mod = gen.getScaleNumberModulus();
			if (scale && mod > 0 && !numberedMoves.isEmpty()) {
				numberOffset = ((numberedMoves.get(0).getCachedNumber() - 1) / mod) * mod;
			}
		} else {
			count = gen.getShowLastNumbers();
		}
		for (int ct = numberedItems.size() - 1; ct >= 0 && count > 0; ct--) {
			BoardItemImpl item = numberedItems.get(ct);
			if (item.getStone() == numberedMoves.get(ct)) {
				item.setViewStoneNumber(true);
				count--;
			}
		}
	}

	/**
	 * Plays a move of a node: numbers it, captures, and draws it.
	 */
	public void playMove(Node node, BoardMove m) {
		int c = m.getColor();
		BoardPosition pos = m.getPosition();
		int number = moveNumber + 1;
		if (nextNumber != null) {
			number = nextNumber;
			if (keepParity && (number % 2) != ((moveNumber + 1) % 2)) {
				number++;
			}
			nextNumber = null;
		}
		moveNumber = number;
		m.setCachedNumber(number);
		lastColor = c;
		nextColor = otherColor(c);
		lastSetup = null;
		if (state.isCacheUpdate()) {
			return;
		}
		BoardMove copy = new BoardMove(c, pos, number);
		if (pos.isPass()) {
			if (c == BLACK) {
				blackPass++;
			} else if (c == WHITE) {
				whitePass++;
			}
			koPoint = null;
			if (inFigure && generation.isPrintGeneration()) {
				exceptions.add(new BoardException(BoardException.TYPE_PASS, new BoardObject[] { copy }, null));
			}
			return;
		}
		if (!pos.isBoard(this)) {
			return;
		}
		int x = pos.getX(), y = pos.getY();
		BoardItemImpl item = board[x][y];
		boolean exception = inFigure && (reference[x][y] != null || color[x][y] != EMPTY);
		if (exception && reference[x][y] == null) {
			reference[x][y] = snapshot(item);
		}
		boolean draw = removeCaptured || item.getStone() == null;

		color[x][y] = c;
		int captured = 0;
		BoardPosition capturedPos = null;
		for (BoardPosition nb : neighbours(x, y)) {
			if (color[nb.getX()][nb.getY()] == otherColor(c) && liberties(nb.getX(), nb.getY(), null) == 0) {
				ArrayList<BoardPosition> group = new ArrayList<BoardPosition>();
				liberties(nb.getX(), nb.getY(), group);
				captured += group.size();
				capturedPos = nb;
				removeStones(group);
			}
		}
		ArrayList<BoardPosition> own = new ArrayList<BoardPosition>();
		int libs = liberties(x, y, own);
		if (libs == 0) {
			removeStones(own);
		}
		koPoint = (captured == 1 && own.size() == 1 && libs == 1) ? capturedPos : null;
		koColor = otherColor(c);

		if (draw) {
			item.setStone(copy);
			item.setViewStoneNumber(false);
		}
		if (inFigure) {
			if (reference[x][y] == null) {
				reference[x][y] = new BoardItemImpl(pos);
				reference[x][y].setStone(copy);
				reference[x][y].setViewStoneNumber(true);
			}
			numberedItems.add(item);
			numberedMoves.add(copy);
			if (exception) {
				exceptions.add(new BoardException(BoardException.TYPE_AT, new BoardObject[] { copy }, null));
			}
		}
	}

	private static BoardItemImpl snapshot(BoardItemImpl item) {
		BoardItemImpl s = (BoardItemImpl) item.clone();
		s.setViewStoneNumber(item.getStone() != null && item.getStone().getCachedNumber() > 0);
		return s;
	}

	/**
	 * Puts the setup stones of a node on the board; colour 0 clears a point.
	 */
	public void placeSetup(Node node, ValueSetup setup) {
		lastSetup = node;
		if (setup.getNextToPlay() != EMPTY) {
			nextColor = setup.getNextToPlay();
		}
		koPoint = null;
		if (state.isCacheUpdate() || setup.getMove() == null) {
			return;
		}
		for (BoardSetup s : setup.getMove()) {
			BoardPosition p = s.getPosition();
			if (p == null || !p.isBoard(this)) {
				continue;
			}
			color[p.getX()][p.getY()] = s.getColor();
			board[p.getX()][p.getY()].setStone(s.getColor() == EMPTY ? null : s);
			board[p.getX()][p.getY()].setViewStoneNumber(false);
		}
	}

	private void removeStones(List<BoardPosition> group) {
		for (BoardPosition p : group) {
			int c = color[p.getX()][p.getY()];
			if (c == BLACK) {
				blackPrisoners++;
			} else if (c == WHITE) {
				whitePrisoners++;
			}
			color[p.getX()][p.getY()] = EMPTY;
			if (removeCaptured || reference[p.getX()][p.getY()] == null) {
				board[p.getX()][p.getY()].setStone(null);
			}
		}
	}

	private static int otherColor(int c) {
		return c == BLACK ? WHITE : c == WHITE ? BLACK : EMPTY;
	}

	private ArrayList<BoardPosition> neighbours(int x, int y) {
		ArrayList<BoardPosition> res = new ArrayList<BoardPosition>(4);
		if (x > 0) {
			res.add(BoardPosition.getPosition(x - 1, y));
		}
		if (x < sizeX - 1) {
			res.add(BoardPosition.getPosition(x + 1, y));
		}
		if (y > 0) {
			res.add(BoardPosition.getPosition(x, y - 1));
		}
		if (y < sizeY - 1) {
			res.add(BoardPosition.getPosition(x, y + 1));
		}
		return res;
	}

	/**
	 * Counts the liberties of the group at x, y.
	 *
	 * @param group	if not null, receives the stones of the group
	 */
	private int liberties(int x, int y, List<BoardPosition> group) {
		int c = color[x][y];
		boolean[][] seen = new boolean[sizeX][sizeY];
		ArrayList<BoardPosition> todo = new ArrayList<BoardPosition>();
		todo.add(BoardPosition.getPosition(x, y));
		seen[x][y] = true;
		int libs = 0;
		while (!todo.isEmpty()) {
			BoardPosition p = todo.remove(todo.size() - 1);
			if (group != null) {
				group.add(p);
			}
			for (BoardPosition nb : neighbours(p.getX(), p.getY())) {
				int nx = nb.getX(), ny = nb.getY();
				if (seen[nx][ny]) {
					continue;
				}
				if (color[nx][ny] == EMPTY) {
					seen[nx][ny] = true;
					libs++;
				} else if (color[nx][ny] == c) {
					seen[nx][ny] = true;
					todo.add(nb);
				}
			}
		}
		return libs;
	}

	// ------------------------------------------------------------------ position

	public BoardItem[][] getBoard() {
		return board;
	}

	public int getMoveColor(int x, int y) {
		return color[x][y];
	}

	public int getMoveColor(BoardPosition pos) {
		return color[pos.getX()][pos.getY()];
	}

	/**
	 * @return true if a stone of the colour may be played at x, y: the point is empty, the stone
	 *         has a liberty or captures, and it does not retake a ko at once
	 */
	public boolean isValid(int c, int x, int y) {
		if (x < 0 || y < 0 || x >= sizeX || y >= sizeY || color[x][y] != EMPTY) {
			return false;
		}
		if (koPoint != null && koPoint.getX() == x && koPoint.getY() == y && c == koColor) {
			return false;
		}
		boolean valid = false;
		color[x][y] = c;
		if (liberties(x, y, null) > 0) {
			valid = true;
		} else {
			for (BoardPosition nb : neighbours(x, y)) {
				if (color[nb.getX()][nb.getY()] == otherColor(c) && liberties(nb.getX(), nb.getY(), null) == 0) {
					valid = true;
				}
			}
		}
		color[x][y] = EMPTY;
		return valid;
	}

	/**
	 * @return true if the other diagram has the same size and the same stones
	 */
	public boolean movesEqual(Diagram d) {
		if (d.sizeX != sizeX || d.sizeY != sizeY) {
			return false;
		}
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				if (color[x][y] != d.color[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	public int getBlackPrisoners() {
		return blackPrisoners;
	}

	public int getWhitePrisoners() {
		return whitePrisoners;
	}

	public int getBlackPass() {
		return blackPass;
	}

	public int getWhitePass() {
		return whitePass;
	}

	/**
	 * @return the colour of the last move, 0 if there was none
	 */
	public int getLastColor() {
		return lastColor;
	}

	/**
	 * @return the colour after the last move or the PL of a later setup, 0 if unknown
	 */
	public int getNextMoveColor() {
		return nextColor;
	}

	/**
	 * @return the last setup node, null once a move follows it
	 */
	public Node getLastSetup() {
		return lastSetup;
	}

	// ------------------------------------------------------------------ figure data

	public void setGameInfoNode(Node n) {
		gameInfoNode = n;
	}

	/**
	 * @return the game information of the last info node applied, or null
	 */
	public ValueInfo getGameInfo() {
		return gameInfoNode != null ? gameInfoNode.getValueInfo() : null;
	}

	public void setFigureNode(Node n) {
		figureNode = n;
	}

	public void setDiagramTitle(String title) {
		diagramTitle = title;
	}

	public void setExportName(String name) {
		exportName = name;
	}

	public void addComment(TextComment c) {
		comments.add(c);
	}

	/**
	 * Gives a label without text the next label of the label sequence that is not on the board.
	 */
	public void addAutomaticLabel(BoardPosition pos, BoardLabel label) {
		java.util.HashSet<String> used = new java.util.HashSet<String>();
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				BoardLabel l = board[x][y].getLabel();
				if (l != null && l.getLabel() != null) {
					used.add(l.getLabel());
				}
			}
		}
		String txt;
		do {
			txt = labelSequence != null ? labelSequence.getPresentation(autoLabelIndex) : Integer.toString(autoLabelIndex + 1);
			autoLabelIndex++;
		} while (used.contains(txt));
		board[pos.getX()][pos.getY()].setLabel(new BoardLabel(pos, txt));
	}

	/**
	 * Sets the number of the next move (MN).
	 */
	public void setNextMoveNumber(int n) {
		nextNumber = n;
	}

	/**
	 * If set, a number given by {@link #setNextMoveNumber(int)} is raised by one when its parity
	 * differs from the running count.
	 */
	public void setKeepMoveNumberParity(boolean keep) {
		keepParity = keep;
	}

	/**
	 * @return the amount subtracted from move numbers when they are shown
	 */
	public int getNumberOffset() {
		return numberOffset;
	}

	public ArrayList<BoardException> getExceptions() {
		return exceptions;
	}

	public BoardArea getPrintBounds() {
		return printBounds;
	}

	public void setPrintBounds(BoardArea area) {
		printBounds = area;
	}

	public void setPrintAreaApplied(boolean applied) {
		printAreaApplied = applied;
	}

	/**
	 * Marks the points inside the print bounds (all points without bounds) with attribute 2.
	 *
	 * @param buildView	true if the bounds limit the drawn area
	 */
	public void applyPrintBounds(boolean buildView) {
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				BoardItemImpl item = board[x][y];
				boolean in = printBounds == null || printBounds.isIncluded(x, y);
				item.setAttributes((short) (in ? item.getAttributes() | 2 : item.getAttributes() & ~2));
			}
		}
		printAreaApplied = buildView;
	}

	// ------------------------------------------------------------------ references

	/**
	 * @return the drawn item an exception at the point refers to: the numbered stone of the figure
	 *         if it is still drawn there, otherwise null
	 */
	public BoardItem getBoardReference(BoardPosition pos) {
		if (pos == null || !pos.isBoard(this)) {
			return null;
		}
		BoardItemImpl ref = reference[pos.getX()][pos.getY()];
		BoardItemImpl item = board[pos.getX()][pos.getY()];
		if (ref != null && ref.getStone() != null && item.getStone() == ref.getStone()) {
			return item;
		}
		return null;
	}

	/**
	 * @return what an exception at the point refers to: the first numbered stone of the figure
	 *         there, or the drawn item; null for a pass
	 */
	public BoardItem getReferenceObject(BoardPosition pos) {
		if (pos == null || !pos.isBoard(this)) {
			return null;
		}
		BoardItemImpl ref = reference[pos.getX()][pos.getY()];
		return ref != null ? ref : board[pos.getX()][pos.getY()];
	}

	/**
	 * @return the text of a reference: the number of a numbered stone, a label, or the name of
	 *         the point
	 */
	public String getReferenceString(BoardViewOptions opts, BoardItem item) {
		if (item == null) {
			return "pass";
		}
		BoardSetup s = item.getStone();
		if (s != null && s.getCachedNumber() > 0 && item instanceof BoardItemImpl && ((BoardItemImpl) item).isViewStoneNumber()) {
			return Integer.toString(s.getCachedNumber() - numberOffset);
		}
		if (item.getLabel() != null && item.getLabel().getLabel() != null) {
			return item.getLabel().getLabel();
		}
		BoardPosition pos = item instanceof BoardItemImpl ? ((BoardItemImpl) item).getPosition() : null;
		if (pos == null && s != null) {
			pos = s.getPosition();
		}
		return SgfTextUtil.getLocationText(this, pos, false);
	}

	public String getReferenceString(BoardViewOptions opts, BoardPosition pos) {
		if (pos == null || pos.isPass()) {
			return "pass";
		}
		BoardItem item = getReferenceObject(pos);
		return item != null ? getReferenceString(opts, item) : SgfTextUtil.getLocationText(this, pos, false);
	}
}
