package net.alromex.sgf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;

/**
 * One SGF game tree. The root {@link Variation} holds the main line; every {@link Node} can hold
 * child variations that are alternatives to the node following it. Changes are made through a
 * {@link GameEditor}; its commit increments the version, marks the game modified and notifies
 * the listeners.
 */
public class Game implements GameConf, Cloneable {
	public static final String PROPERTY_MODIFIED = "modified";

	private int sizeX;
	private int sizeY;
	/**
	 * ST value: bit 0 shows siblings instead of children, bit 1 hides the variation labels.
	 */
	private int variationStyle;
	private Variation root;
	/**
	 * Starts at 1, so variations created at version 0 refresh their cache on first use.
	 */
	private int version = 1;
	private boolean modified;
	private SGFFile sgfFile;
	private ArrayList<SGFReadError> errors;
	private GameIOConfig config = new GameIOConfig();

	private transient PropertyChangeSupport propertyChange;
	private transient CopyOnWriteArrayList<GameChangeListener> changeListeners = new CopyOnWriteArrayList<GameChangeListener>();
	private transient CopyOnWriteArrayList<GamePreChangeListener> preChangeListeners = new CopyOnWriteArrayList<GamePreChangeListener>();
	private transient CopyOnWriteArrayList<StopEditListener> stopEditListeners = new CopyOnWriteArrayList<StopEditListener>();
	/**
	 * Editors with changes that are not committed yet.
	 */
	private final HashSet<GameBackgroundEditor> openEditors = new HashSet<GameBackgroundEditor>();

	/**
	 * A game with an empty root node.
	 */
	public Game(int xSize, int ySize) {
		sizeX = xSize;
		sizeY = ySize;
		root = new Variation(this);
		insertNode(root, 0, new Node());
	}

	// ------------------------------------------------------------------ reading and writing

	/**
	 * Builds a game from the node tree read by the parser. Problems with single properties are
	 * collected as warnings in {@link #getErrors()}.
	 */
	public static Game readGame(NodeDataContainer data, String cs) throws SGFReadError {
		if (data == null) {
			throw new SGFReadError(null, SGFReadError.ERROR_NO_GAME);
		}
		Game g = new Game(19, 19);
		HashMap<GenericProperty, ArrayList<PropertyValue>> rootProps = data.getFamilies().get(FamilyRoot.getFamilyRoot());
		if (rootProps != null) {
			FamilyRoot.getFamilyRoot().parseSGF2Node(g, g.getRootNode(), rootProps);
		}
		g.readNodes(g.root, g.getRootNode(), data);
		return g;
	}

	/**
	 * Reads the line starting at data into the nodes of var from node on; the other children
	 * become variations.
	 */
	private void readNodes(Variation var, Node node, NodeDataContainer data) {
		while (true) {
			node.parseRawData(this, data, node == getRootNode());
			if (node != getRootNode() && data.getFamilies().get(FamilyRoot.getFamilyRoot()) != null) {
				addError(new SGFReadWarning(null, "Line " + data.getLine() + ": root property outside the root node ignored"));
			}
			List<NodeDataContainer> children = data.getChildren();
			if (children.isEmpty()) {
				return;
			}
			for (int ct = 1; ct < children.size(); ct++) {
				Variation v = new Variation(this);
				insertVariation(node, node.getChildCount(), v);
				Node first = new Node();
				insertNode(v, 0, first);
				readNodes(v, first, children.get(ct));
			}
			Node next = new Node();
			insertNode(var, var.getChildCount(), next);
			node = next;
			data = children.get(0);
		}
	}

	/**
	 * Converts the game into the parser's node tree, the root node with the root properties.
	 */
	public NodeDataContainer writeGame() {
		return writeVariation(root);
	}

	private NodeDataContainer writeVariation(Variation v) {
		NodeDataContainer first = null, prev = null;
		Node prevNode = null;
		for (Node n : v) {
			NodeDataContainer d = n.generateRawData(this, n == getRootNode());
			if (prev == null) {
				first = d;
			} else {
				prev.addChild(d);
				writeVariations(prev, prevNode);
			}
			prev = d;
			prevNode = n;
		}
		if (prev != null) {
			writeVariations(prev, prevNode);
		}
		return first;
	}

	private void writeVariations(NodeDataContainer d, Node n) {
		for (Variation cv : n) {
			NodeDataContainer c = writeVariation(cv);
			if (c != null) {
				d.addChild(c);
			}
		}
	}

	/**
	 * @return the game as SGF text
	 */
	public String getSGF() {
		StringWriter sw = new StringWriter();
		try {
			new SGFWriter().writeGame(sw, writeGame(), config);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sw.toString();
	}

	public GameIOConfig getConfig() {
		return config;
	}

	/**
	 * @return the errors and warnings of reading the game, or null
	 */
	public ArrayList<SGFReadError> getErrors() {
		return errors;
	}

	/**
	 * Adds a read error or warning of this game.
	 */
	public void addError(SGFReadError err) {
		if (errors == null) {
			errors = new ArrayList<SGFReadError>();
		}
		errors.add(err);
	}

	/**
	 * Deep copy of the tree; listeners, errors and the file are not copied.
	 */
	@Override
	public Game clone() {
		Game g = new Game(sizeX, sizeY);
		g.variationStyle = variationStyle;
		g.modified = modified;
		g.getRootNode().setData(getRootNode().getDataClone());
		copyVariations(getRootNode(), g.getRootNode(), g, null);
		for (int ct = 1; ct < root.getChildCount(); ct++) {
			Node copy = copyNode(root.getNodeAt(ct), g, null);
			g.insertNode(g.root, ct, copy);
		}
		return g;
	}

	/**
	 * Copies a node with its child variations into game g.
	 *
	 * @param map if not null, receives original to copy for every location
	 */
	static Node copyNode(Node n, Game g, HashMap<Location, Location> map) {
		Node c = new Node(n.getDataClone());
		if (map != null) {
			map.put(n, c);
		}
		copyVariations(n, c, g, map);
		return c;
	}

	private static void copyVariations(Node n, Node c, Game g, HashMap<Location, Location> map) {
		for (Variation v : n) {
			g.insertVariation(c, c.getChildCount(), copyVariation(v, g, map));
		}
	}

	static Variation copyVariation(Variation v, Game g, HashMap<Location, Location> map) {
		Variation cv = new Variation(g);
		if (map != null) {
			map.put(v, cv);
		}
		for (Node n : v) {
			g.insertNode(cv, cv.getChildCount(), copyNode(n, g, map));
		}
		return cv;
	}

	// ------------------------------------------------------------------ tree structure

	void insertNode(Variation v, int index, Node n) {
		v.insertAt(index, n);
		n.setParent(this, v);
	}

	void insertVariation(Node n, int index, Variation v) {
		n.insertAt(index, v);
		v.setParent(this, n);
	}

	/**
	 * Removes a child with everything below it.
	 */
	void removeChild(Location parent, Location child) {
		for (int ct = child.getChildCount() - 1; ct >= 0; ct--) {
			removeChild(child, child.getChildAt(ct));
		}
		parent.removeAt(parent.getIndex(child));
		child.setParent(null, null);
	}

	public Variation getRoot() {
		return root;
	}

	public Node getRootNode() {
		return root.getNodeAt(0);
	}

	/**
	 * The locations from the root variation to the node: variations and the nodes they hang
	 * from in turn, ending with the node itself.
	 */
	public static Location[] getPath(Node n) {
		ArrayList<Location> path = new ArrayList<Location>();
		for (Location l = n; l != null; l = l.getParent()) {
			path.add(0, l);
		}
		return path.toArray(new Location[path.size()]);
	}

	/**
	 * The nodes from the root to end, going through start: start gives the path, and the sequence
	 * runs on in the variation of start to end, or to its last node if end is null. End must be
	 * in the variation of start.
	 */
	public static List<Node> getLinearSequence(Node start, Node end) {
		return new LinearSequence(getPath(start), end);
	}

	/**
	 * A live list of nodes from the root to the end of the variation, following the changes of
	 * the game.
	 */
	public List<Node> getDynamicSequence(Variation var) {
		return new DynamicSequence(var, this);
	}

	/**
	 * The child indexes from the root variation down to the location.
	 */
	public static int[] getLocationToInt(Location loc) {
		ArrayList<Location> path = new ArrayList<Location>();
		for (Location l = loc; l.getParent() != null; l = l.getParent()) {
			path.add(0, l);
		}
		int[] res = new int[path.size()];
		for (int ct = 0; ct < res.length; ct++) {
			res[ct] = path.get(ct).getParent().getIndex(path.get(ct));
		}
		return res;
	}

	/**
	 * The location at the child indexes given by {@link #getLocationToInt(Location)}.
	 *
	 * @return the location, or null if the path does not exist
	 */
	public Location getIntToLocation(int[] pos) {
		Location l = root;
		for (int inx : pos) {
			if (inx < 0 || inx >= l.getChildCount()) {
				return null;
			}
			l = l.getChildAt(inx);
		}
		return l;
	}

	/**
	 * Every location in the order of the SGF text: a variation, its nodes, and then the variations
	 * of its nodes, those of the last node first.
	 */
	public Iterator<Location> getReadingOrderIterator() {
		ArrayList<Location> all = new ArrayList<Location>();
		addReadingOrder(root, all);
		return all.iterator();
	}

	private static void addReadingOrder(Variation v, ArrayList<Location> all) {
		all.add(v);
		for (Node n : v) {
			all.add(n);
		}
		for (int ct = v.getChildCount() - 1; ct >= 0; ct--) {
			for (Variation cv : v.getNodeAt(ct)) {
				addReadingOrder(cv, all);
			}
		}
	}

	// ------------------------------------------------------------------ game information

	public int getXSize() {
		return sizeX;
	}

	public int getYSize() {
		return sizeY;
	}

	/**
	 * Sets the board size (SZ) as read from a file or after swapping the axes.
	 */
	public void setBoardSize(int x, int y) {
		sizeX = x;
		sizeY = y;
	}

	/**
	 * @return the SGF variation style (ST)
	 */
	public int getVariationStyle() {
		return variationStyle;
	}

	public void setVariationStyle(int style) {
		variationStyle = style;
	}

	/**
	 * @return 1 if variations are siblings of the current node, 0 if they are its children
	 */
	public int getVariationOrder() {
		return variationStyle & 1;
	}

	public boolean getShowVariationLabel() {
		return (variationStyle & 2) == 0;
	}

	/**
	 * @return the first game information of the main line, or null
	 */
	public ValueInfo getFirstGameinfo() {
		for (Node n : root) {
			ValueInfo vi = n.getValueInfo();
			if (vi != null) {
				return vi;
			}
		}
		return null;
	}

	/**
	 * The alternatives shown as variation markers: with children style the continuations of the
	 * node, with siblings style the node and its alternatives. Each maps to its move position
	 * (null without a move).
	 *
	 * @param minCount	fewer alternatives than this give an empty map
	 */
	public LinkedHashMap<Node, BoardPosition> getVariationPositions(Node n, int minCount) {
		LinkedHashMap<Node, BoardPosition> res = new LinkedHashMap<Node, BoardPosition>();
		if (n == null) {
			return res;
		}
		Collection<Node> alt;
		if (getVariationOrder() == 1) {
			Node prev = (Node) n.getPrevious();
			if (prev == null) {
				prev = n.getGrandParentNode();
			}
			alt = prev != null ? prev.getContinuations() : java.util.Collections.singleton(n);
		} else {
			alt = n.getContinuations();
		}
		if (alt.size() < minCount) {
			return res;
		}
		for (Node a : alt) {
			BoardMove bm = a.getBoardMove();
			res.put(a, bm != null && !bm.getPosition().isPass() ? bm.getPosition() : null);
		}
		return res;
	}

	/**
	 * Standard handicap points, black stones in the order of GTP fixed_handicap.
	 *
	 * @param fourthLineSize	boards at least this large have the corner points on the fourth line,
	 *            smaller ones on the third
	 * @param count	number of stones; 0 or 1 give none, and boards without a centre point allow at
	 *            most 4
	 */
	public List<BoardSetup> handicapStones(int fourthLineSize, int count) {
		ArrayList<BoardSetup> res = new ArrayList<BoardSetup>();
		if (count < 2) {
			return res;
		}
		int dx = sizeX >= fourthLineSize ? 3 : 2;
		int dy = sizeY >= fourthLineSize ? 3 : 2;
		int lx = dx, hx = sizeX - 1 - dx, mx = sizeX / 2;
		int ly = dy, hy = sizeY - 1 - dy, my = sizeY / 2;
		boolean center = (sizeX % 2) == 1 && (sizeY % 2) == 1;
		if (!center) {
			count = Math.min(count, 4);
		}
		count = Math.min(count, 9);
		// lower left, upper right, upper left, lower right, then sides and centre
		int[][] pts = { { lx, hy }, { hx, ly }, { lx, ly }, { hx, hy } };
		ArrayList<int[]> order = new ArrayList<int[]>();
		for (int ct = 0; ct < Math.min(count, 4); ct++) {
			order.add(pts[ct]);
		}
		if (count >= 6) {
			order.add(new int[] { lx, my });
			order.add(new int[] { hx, my });
		}
		if (count >= 8) {
			order.add(new int[] { mx, hy });
			order.add(new int[] { mx, ly });
		}
		if (count % 2 == 1 && count >= 5) {
			order.add(new int[] { mx, my });
		}
		for (int[] p : order) {
			res.add(new BoardSetup(BLACK, BoardPosition.getPosition(p[0], p[1])));
		}
		return res;
	}

	/**
	 * Bounding box of the board objects of a variation.
	 *
	 * @param withVariations	also include the variations below its nodes
	 * @return the box, or null if there is no object on the board
	 */
	public BoardArea findUsedArea(Variation var, boolean withVariations) {
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		addUsedArea(var, withVariations, box);
		if (box[2] < 0) {
			return null;
		}
		return BoardArea.getArea(box[0], box[1], box[2], box[3]);
	}

	private void addUsedArea(Variation var, boolean withVariations, int[] box) {
		ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
		for (Node n : var) {
			obj.clear();
			n.getAllBoardObjects(this, obj);
			for (BoardObject o : obj) {
				BoardPosition p = o.getPosition();
				if (p != null && p.isBoard(this)) {
					box[0] = Math.min(box[0], p.getX());
					box[1] = Math.min(box[1], p.getY());
					box[2] = Math.max(box[2], p.getX());
					box[3] = Math.max(box[3], p.getY());
				}
			}
			if (withVariations) {
				for (Variation v : n) {
					addUsedArea(v, true, box);
				}
			}
		}
	}

	/**
	 * Grows an area for showing a problem: each side moves out by margin points plus the given
	 * fraction of the board size; a side that then lies within edgeDistance points of the edge is
	 * moved to the edge, and a side that stays open gets openMargin more points.
	 */
	public BoardArea adjustArea(BoardArea area, int edgeDistance, int margin, int openMargin, float fraction) {
		int gx = margin + Math.round(fraction * sizeX);
		int gy = margin + Math.round(fraction * sizeY);
		int[] lo = { area.getLowX() - gx, area.getLowY() - gy };
		int[] hi = { area.getHighX() + gx, area.getHighY() + gy };
		int[] size = { sizeX, sizeY };
		for (int c = 0; c < 2; c++) {
			if (lo[c] <= edgeDistance) {
				lo[c] = 0;
			} else {
				lo[c] -= openMargin;
			}
			if (hi[c] >= size[c] - 1 - edgeDistance) {
				hi[c] = size[c] - 1;
			} else {
				hi[c] += openMargin;
			}
			lo[c] = Math.max(0, lo[c]);
			hi[c] = Math.min(size[c] - 1, hi[c]);
		}
		return BoardArea.getArea(lo[0], lo[1], hi[0], hi[1]);
	}

	// ------------------------------------------------------------------ figures and diagrams

	/**
	 * @return the last node of the sequence that starts a figure, or its first node if none does
	 */
	public Node findFigureStart(List<Node> lin) {
		for (int ct = lin.size() - 1; ct >= 0; ct--) {
			ValueFigure vf = lin.get(ct).getValueFigure();
			if (vf != null && vf.isStartFigure()) {
				return lin.get(ct);
			}
		}
		return lin.isEmpty() ? null : lin.get(0);
	}

	/**
	 * @return the last node of the figure containing n: the node before the next figure start in
	 *         its variation, or the variation's last node
	 */
	public Node findFigureEnd(Node n) {
		Node end = n;
		for (Node next = n.getNext(); next != null; next = next.getNext()) {
			ValueFigure vf = next.getValueFigure();
			if (vf != null && vf.isStartFigure()) {
				break;
			}
			end = next;
		}
		return end;
	}

	/**
	 * Fills the diagram with the position after the last node of lin.
	 *
	 * @param figStart	first node whose moves are numbered, or null for the first of lin
	 * @param vFig	figure settings to use instead of those of figStart, or null
	 * @param figElements	if true, the figure's diagram elements replace those of the diagram
	 * @param area	if not null, only this part of the board keeps its content
	 */
	public void generateDiagram(Diagram d, List<Node> lin, Node figStart, ValueFigure vFig, boolean figElements, BoardArea area) {
		if (!lin.isEmpty()) {
			lin.get(lin.size() - 1).checkCache();
		}
		d.generate(this, lin, figStart, vFig, figElements, area);
	}

	/**
	 * Refreshes the cached data of the nodes of a variation (move numbers, mark warnings) by a
	 * cache pass over the path from the root to the end of the variation.
	 */
	public void updateCachedVariation(Variation var) {
		if (var.getChildCount() == 0 || var.getGame() != this) {
			return;
		}
		Diagram d = new Diagram();
		d.updateCache(this, getLinearSequence(var.getNodeAt(0), null));
	}

	// ------------------------------------------------------------------ editing and events

	/**
	 * A new editor for changes made in the background; commit it when done.
	 */
	public GameEditor getBackgroundEditor() {
		return new GameBackgroundEditor(this);
	}

	/**
	 * A new editor for changes made at a location shown to the user.
	 */
	public GameEditor getGameEditor(Location loc) {
		return new GameBackgroundEditor(this);
	}

	/**
	 * Commits the editors that have changes not committed yet.
	 */
	public void commitChanges() {
		ArrayList<GameBackgroundEditor> eds;
		synchronized (openEditors) {
			eds = new ArrayList<GameBackgroundEditor>(openEditors);
		}
		for (GameBackgroundEditor e : eds) {
			e.commit();
		}
	}

	void editorChanged(GameBackgroundEditor e, boolean pending) {
		synchronized (openEditors) {
			if (pending) {
				openEditors.add(e);
			} else {
				openEditors.remove(e);
			}
		}
	}

	/**
	 * Called by an editor's commit: stops editing in views, increments the version, marks the
	 * game modified and notifies the change listeners.
	 */
	void fireCommit() {
		StopEditEvent stop = new StopEditEvent(this);
		for (StopEditListener l : stopEditListeners) {
			l.editingStopped(stop);
		}
		version++;
		setModified(true);
		GameChangeEvent evt = new GameChangeEvent(this);
		for (GameChangeListener l : changeListeners) {
			l.gameModified(evt);
		}
	}

	void firePreChange(GamePreChangeEvent evt) {
		for (GamePreChangeListener l : preChangeListeners) {
			l.gamePreModification(evt);
		}
	}

	/**
	 * Incremented by every commit with changes.
	 */
	public int getVersion() {
		return version;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets the modified state and fires a property change of {@link #PROPERTY_MODIFIED}.
	 */
	public void setModified(boolean m) {
		boolean old = modified;
		modified = m;
		getPropertyChange().firePropertyChange(PROPERTY_MODIFIED, old, m);
	}

	/**
	 * The file that holds this game, or null.
	 */
	public void setSGFFile(SGFFile f) {
		sgfFile = f;
	}

	private PropertyChangeSupport getPropertyChange() {
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		getPropertyChange().addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		getPropertyChange().removePropertyChangeListener(l);
	}

	public void addGameChangeListener(GameChangeListener l) {
		changeListeners.add(l);
	}

	public void removeGameChangeListener(GameChangeListener l) {
		changeListeners.remove(l);
	}

	public void addGamePreChangeListener(GamePreChangeListener l) {
		preChangeListeners.add(l);
	}

	public void removeGamePreChangeListener(GamePreChangeListener l) {
		preChangeListeners.remove(l);
	}

	public void addStopEditListener(StopEditListener l) {
		stopEditListeners.add(l);
	}

	public void removeStopEditListener(StopEditListener l) {
		stopEditListeners.remove(l);
	}

	@Override
	public String toString() {
		return "Game[" + sizeX + "x" + sizeY + "]";
	}
}
