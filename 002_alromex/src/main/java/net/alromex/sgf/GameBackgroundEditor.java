package net.alromex.sgf;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.board.ColoredBoardItem;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.BoardTransform;

/**
 * The editor of {@link Game}. Every edit changes the tree at once, so callers can read the result
 * before committing; deletions notify the pre-change listeners while the doomed locations are
 * still in the tree. {@link #commit()} then increments the game version, marks it modified and
 * notifies the change listeners, once for all edits since the start.
 */
class GameBackgroundEditor extends GameEditor {
	private Game game;
	private boolean editing;
	private boolean changed;

	GameBackgroundEditor(Game g) {
		super();
		game = g;
	}

	@Override
	public Game getGame() {
		return game;
	}

	/**
	 * Runs from the GameEditor constructor too, before this class's fields are set.
	 */
	@Override
	public void startEdit() {
		editing = true;
		changed = false;
	}

	@Override
	public void verifyEditingOngoing() {
		if (!editing) {
			throw new IllegalStateException("Game editor used after commit");
		}
	}

	@Override
	public void commit() {
		if (!editing) {
			return;
		}
		editing = false;
		game.editorChanged(this, false);
		if (changed) {
			changed = false;
			game.fireCommit();
		}
	}

	private void changed() {
		if (!changed) {
			changed = true;
			game.editorChanged(this, true);
		}
	}

	// ------------------------------------------------------------------ properties

	@Override
	public void editPropertyEditStart(Node node) {
		verifyEditingOngoing();
		changed();
	}

	@Override
	public void editProperty(Node node, GenericPropertyFamily family, FamilyValue value) {
		verifyEditingOngoing();
		node.setFamilyValue(family, value);
		changed();
	}

	@Override
	public void editProperty(Node node, FamilyValue value) {
		editProperty(node, value.getFamily(), value);
	}

	/**
	 * Replaces the family's value; if the family cannot join the node (a move where there is
	 * setup, or the reverse), the value goes to a new node after it.
	 */
	@Override
	public Location editPropertyChange(Node node, FamilyValue value) {
		verifyEditingOngoing();
		FamilyDef fam = value.getFamily();
		if (node.getFamilyValue(fam) == null && !node.isAddFamilyAllowed(fam)) {
			Node nn = new Node();
			editAddNode(node, nn, true);
			node = nn;
		}
		node.setFamilyValue(fam, value);
		changed();
		return node;
	}

	/**
	 * Merges the value into the family's value of the node, or adds it if there is none.
	 */
	@Override
	public Location editModifyProperty(Node node, FamilyValue value) {
		verifyEditingOngoing();
		FamilyValue old = node.getFamilyValue(value.getFamily());
		if (old != null) {
			old.merge(value);
			changed();
			return node;
		}
		return editPropertyChange(node, value);
	}

	private FamilyValue createValue(Node node, FamilyDef fam, FamilyValue newValue) {
		verifyEditingOngoing();
		FamilyValue v = node.getFamilyValue(fam);
		if (v == null) {
			v = newValue;
			node.setFamilyValue(fam, v);
		}
		changed();
		return v;
	}

	@Override
	public ValueFigure editCreateFigure(Node node) {
		return (ValueFigure) createValue(node, FamilyFigure.getFamilyFigure(), new ValueFigure());
	}

	@Override
	public ValueSetup editCreateSetup(Node node) {
		return (ValueSetup) createValue(node, FamilySetup.getFamilySetup(), new ValueSetup());
	}

	@Override
	public ValueMark editCreateMark(Node node) {
		return (ValueMark) createValue(node, FamilyMark.getFamilyMark(), new ValueMark());
	}

	@Override
	public ValueTerritory editCreateTerritory(Node node) {
		return (ValueTerritory) createValue(node, FamilyTerritory.getFamilyTerritory(), new ValueTerritory());
	}

	@Override
	public Location editClearContent(Node node) {
		verifyEditingOngoing();
		node.editClearFamilyValues();
		changed();
		return node;
	}

	@Override
	public Location editDeleteProperty(Node node, GenericPropertyFamily family) {
		editProperty(node, family, null);
		return node;
	}

	// ------------------------------------------------------------------ board objects

	/**
	 * Adds the objects to the values of the node: setup stones, the move, marks, labels, dimming,
	 * territory and visible points. With merge, an object of the same kind on the same point is
	 * replaced; without, the objects replace the node's objects of their kind.
	 */
	@Override
	public Location editAddBoardObject(Node node, Collection<? extends BoardObject> value, boolean merge) {
		verifyEditingOngoing();
		HashSet<Class<?>> cleared = new HashSet<Class<?>>();
		for (BoardObject o : value) {
			if (o instanceof BoardMove) {
				ValueMove vm = node.getValueMove();
				if (vm == null) {
					node.setFamilyValue(FamilyMove.getFamilyMove(), new ValueMove((BoardMove) o));
				} else {
					vm.setMove((BoardMove) o);
				}
			} else if (o instanceof BoardSetup) {
				ValueSetup vs = editCreateSetup(node);
				if (vs.getMove() == null) {
					vs.setMove(new BoardObjectArray<BoardSetup>());
				}
				add(vs.getMove(), (BoardSetup) o, merge, cleared);
			} else if (o instanceof BoardTerritory) {
				ValueTerritory vt = editCreateTerritory(node);
				if (vt.getTerritory() == null) {
					vt.setTerritory(new BoardObjectArray<BoardTerritory>());
				}
				add(vt.getTerritory(), (BoardTerritory) o, merge, cleared);
			} else if (o instanceof BoardMarkup) {
				add(editCreateMark(node).createMarkup(), (BoardMarkup) o, merge, cleared);
			} else if (o instanceof BoardLabel) {
				add(editCreateMark(node).createLabel(), (BoardLabel) o, merge, cleared);
			} else if (o instanceof BoardDimming) {
				ValueMark vm = editCreateMark(node);
				if (vm.getDimming() == null) {
					vm.setDimming(new BoardObjectArray<BoardDimming>());
				}
				add(vm.getDimming(), (BoardDimming) o, merge, cleared);
			} else if (o instanceof BoardView) {
				ValueFigure vf = editCreateFigure(node);
				BoardObjectArray<BoardView> view = vf.getView();
				view = view == null ? new BoardObjectArray<BoardView>() : new BoardObjectArray<BoardView>(view);
				add(view, (BoardView) o, merge, cleared);
				vf.setView(view);
			}
		}
		changed();
		return node;
	}

	private static <T extends BoardObject> void add(BoardObjectArray<T> arr, T o, boolean merge, Set<Class<?>> cleared) {
		if (!merge && cleared.add(o.getClass())) {
			arr.removeIf(old -> old.getClass() == o.getClass());
		}
		arr.removeIf(old -> old.getClass() == o.getClass() && old.getPosition() == o.getPosition());
		arr.add(o);
	}

	/**
	 * Removes the objects (found by identity) from the nodes that hold them; values left empty
	 * are removed.
	 *
	 * @return the last node changed, or null
	 */
	@Override
	public Location editDeleteBoardObject(Collection<? extends BoardObject> objects) {
		verifyEditingOngoing();
		Set<BoardObject> del = java.util.Collections.newSetFromMap(new IdentityHashMap<BoardObject, Boolean>());
		del.addAll(objects);
		Node last = null;
		for (Iterator<Location> it = game.getReadingOrderIterator(); it.hasNext();) {
			Location l = it.next();
			if (l instanceof Node && removeObjects((Node) l, del)) {
				last = (Node) l;
			}
		}
		changed();
		return last;
	}

	private boolean removeObjects(Node n, Set<BoardObject> del) {
		boolean found = false;
		ValueMove vm = n.getValueMove();
		if (vm != null && vm.getMove() != null && del.contains(vm.getMove())) {
			vm.setMove(null);
			found = true;
		}
		ValueSetup vs = n.getValueSetup();
		if (vs != null) {
			found |= removeFrom(vs.getMove(), del);
		}
		ValueMark mk = n.getValueMark();
		if (mk != null) {
			found |= removeFrom(mk.getMarkup(), del);
			found |= removeFrom(mk.getLabel(), del);
			found |= removeFrom(mk.getDimming(), del);
		}
		ValueTerritory vt = n.getValueTerritory();
		if (vt != null) {
			found |= removeFrom(vt.getTerritory(), del);
		}
		ValueFigure vf = n.getValueFigure();
		if (vf != null && vf.getView() != null) {
			BoardObjectArray<BoardView> view = new BoardObjectArray<BoardView>(vf.getView());
			if (removeFrom(view, del)) {
				vf.setView(view);
				found = true;
			}
		}
		if (found) {
			FamilyValue[] values = n.getValues();
			for (FamilyValue v : values) {
				if (v.isEmpty()) {
					n.setFamilyValue(v.getFamily(), null);
				}
			}
		}
		return found;
	}

	private static boolean removeFrom(List<? extends BoardObject> arr, Set<BoardObject> del) {
		return arr != null && arr.removeIf(del::contains);
	}

	/**
	 * Moves the objects by the transform; an object moved off the board keeps its place.
	 */
	@Override
	public void editMoveBoardObject(Collection<? extends BoardObject> objects, BoardTransform transform) {
		verifyEditingOngoing();
		for (BoardObject o : objects) {
			transformObject(o, transform, game);
		}
		changed();
	}

	/**
	 * @param target	size of the board after the transform
	 */
	private static void transformObject(BoardObject o, BoardTransform transform, GameConf target) {
		BoardPosition p = o.getPosition();
		if (p != null) {
			BoardPosition np = transform.rotate(p, target);
			if (np != null) {
				o.setPosition(np);
			}
		}
		if (o instanceof ColoredBoardItem) {
			ColoredBoardItem c = (ColoredBoardItem) o;
			c.setColor(transform.rotateColor(c.getColor()));
		}
	}

	/**
	 * Rotates, mirrors or recolours every node of the game. Swapping the axes also swaps the
	 * board size.
	 */
	@Override
	public void editMoveGame(BoardTransform transform) {
		verifyEditingOngoing();
		Set<BoardObject> done = java.util.Collections.newSetFromMap(new IdentityHashMap<BoardObject, Boolean>());
		ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
		final int tx = transform.invertXY ? game.getYSize() : game.getXSize();
		final int ty = transform.invertXY ? game.getXSize() : game.getYSize();
		GameConf target = new GameConf() {
			public int getXSize() {
				return tx;
			}

			public int getYSize() {
				return ty;
			}
		};
		for (Iterator<Location> it = game.getReadingOrderIterator(); it.hasNext();) {
			Location l = it.next();
			if (!(l instanceof Node)) {
				continue;
			}
			Node n = (Node) l;
			obj.clear();
			n.getAllBoardObjects(game, obj);
			for (BoardObject o : obj) {
				if (done.add(o)) {
					transformObject(o, transform, target);
				}
			}
			FamilyValue[] values = n.getValues();
			if (values != null) {
				for (FamilyValue v : values) {
					if (v.isTransformExtra()) {
						v.transformExtra(game, transform);
					}
				}
			}
		}
		game.setBoardSize(tx, ty);
		changed();
	}

	// ------------------------------------------------------------------ tree

	/**
	 * Adds a node holding nothing: with append and a node that ends its variation, the new node
	 * continues the variation; otherwise it starts a new variation of the node, after location
	 * (a variation of the node) or after the last one.
	 */
	@Override
	public Node editAddVariation(Node node, Location location, boolean append) {
		verifyEditingOngoing();
		Node nn = new Node();
		if (append && node.getNext() == null && node.getChildCount() == 0) {
			Variation var = node.getParentVariation();
			game.insertNode(var, var.getIndex(node) + 1, nn);
		} else {
			Variation v = new Variation(game);
			int inx = location != null && location.getParent() == node ? node.getIndex(location) + 1 : node.getChildCount();
			game.insertVariation(node, inx, v);
			game.insertNode(v, 0, nn);
		}
		changed();
		return nn;
	}

	@Override
	public Node editAddNode(Node node, Node newNode, boolean after) {
		verifyEditingOngoing();
		Variation var = node.getParentVariation();
		game.insertNode(var, var.getIndex(node) + (after ? 1 : 0), newNode);
		changed();
		return newNode;
	}

	@Override
	public Location editDeleteNode(Node node) {
		return editDeleteLocation(node);
	}

	/**
	 * Deletes children start..end-1 of loc with everything below them. Nodes after them in a
	 * variation stay; a variation left without nodes is deleted too. The root node is never
	 * deleted.
	 *
	 * @return the location that takes the place of the first deleted one
	 */
	@Override
	public Location editDeleteTree(Location loc, int start, int end) {
		verifyEditingOngoing();
		if (loc == game.getRoot()) {
			start = Math.max(start, 1);
		}
		if (start >= end) {
			return null;
		}
		ArrayList<Location> tops = new ArrayList<Location>();
		for (int ct = start; ct < end; ct++) {
			tops.add(loc.getChildAt(ct));
		}
		Location first;
		if (loc instanceof Variation) {
			first = start > 0 ? loc.getChildAt(start - 1) : loc.getParent();
			if (start == 0 && end == loc.getChildCount() && loc != game.getRoot()) {
				Node parent = ((Variation) loc).getParentNode();
				return deleteLocations(java.util.Collections.singletonList(loc), parent, null);
			}
		} else {
			first = loc;
		}
		return deleteLocations(tops, first, null);
	}

	/**
	 * Fires the pre-change event and removes the locations.
	 *
	 * @param replacement	the location replacing each of them, unless copies gives one
	 */
	private Location deleteLocations(List<Location> tops, Location replacement, Map<Location, Location> copies) {
		HashSet<Location> deleted = new HashSet<Location>();
		HashMap<Location, Location> repl = new HashMap<Location, Location>();
		for (Location t : tops) {
			collect(t, deleted);
			Location r = copies != null ? copies.get(t) : null;
			repl.put(t, r != null ? r : replacement);
		}
		game.firePreChange(new GamePreChangeEvent(game, deleted, repl));
		for (Location t : tops) {
			Location parent = t.getParent();
			game.removeChild(parent, t);
			if (parent instanceof Variation && parent.getChildCount() == 0 && parent != game.getRoot()) {
				game.removeChild(parent.getParent(), parent);
			}
		}
		changed();
		return replacement;
	}

	private static void collect(Location l, Set<Location> all) {
		all.add(l);
		for (int ct = 0; ct < l.getChildCount(); ct++) {
			collect(l.getChildAt(ct), all);
		}
	}

	/**
	 * Moves children fromStart..fromEnd-1 of from to index toIndex of to (a location of the same
	 * kind as from; the index counts the children before the move). The tree store cannot
	 * detach a location that has children, so the subtrees are always moved as copies: the copies
	 * are inserted and the originals deleted, whatever asCopy says.
	 *
	 * @return the first and last new location
	 */
	@Override
	public Location[] editMoveTree(Location from, int fromStart, int fromEnd, Location to, int toIndex, boolean asCopy) {
		verifyEditingOngoing();
		if (fromStart >= fromEnd) {
			return null;
		}
		ArrayList<Location> src = new ArrayList<Location>();
		for (int ct = fromStart; ct < fromEnd; ct++) {
			src.add(from.getChildAt(ct));
		}
		HashMap<Location, Location> map = new HashMap<Location, Location>();
		ArrayList<Location> copies = new ArrayList<Location>();
		int inx = toIndex;
		for (Location l : src) {
			if (l instanceof Node) {
				Node c = Game.copyNode((Node) l, game, map);
				game.insertNode((Variation) to, inx++, c);
				copies.add(c);
			} else {
				Variation c = Game.copyVariation((Variation) l, game, map);
				game.insertVariation((Node) to, inx++, c);
				copies.add(c);
			}
		}
		deleteLocations(src, to, map);
		return new Location[] { copies.get(0), copies.get(copies.size() - 1) };
	}

	/**
	 * Makes variation promoteIndex of the node the continuation of the node's variation; the old
	 * continuation becomes variation oldMainIndex of the node.
	 *
	 * @return the first and last node of the new continuation
	 */
	@Override
	public Location[] editMainVariation(Node node, int oldMainIndex, int promoteIndex) {
		verifyEditingOngoing();
		HashMap<Location, Location> map = new HashMap<Location, Location>();
		return promote(node, oldMainIndex, promoteIndex, map);
	}

	private Node[] promote(Node node, int oldMainIndex, int promoteIndex, HashMap<Location, Location> map) {
		if (promoteIndex < 0 || promoteIndex >= node.getChildCount()) {
			return null;
		}
		Variation var = node.getParentVariation();
		int pos = var.getIndex(node);
		Variation promoted = node.getVariationAt(promoteIndex);
		ArrayList<Location> oldMain = new ArrayList<Location>();
		for (int ct = pos + 1; ct < var.getChildCount(); ct++) {
			oldMain.add(var.getChildAt(ct));
		}
		Variation mainCopy = new Variation(game);
		for (Location l : oldMain) {
			game.insertNode(mainCopy, mainCopy.getChildCount(), Game.copyNode((Node) l, game, map));
		}
		ArrayList<Node> newMain = new ArrayList<Node>();
		for (Node n : promoted) {
			newMain.add(Game.copyNode(n, game, map));
		}
		ArrayList<Location> del = new ArrayList<Location>(oldMain);
		del.add(promoted);
		deleteLocations(del, node, map);
		for (int ct = 0; ct < newMain.size(); ct++) {
			game.insertNode(var, pos + 1 + ct, newMain.get(ct));
		}
		if (mainCopy.getChildCount() > 0) {
			game.insertVariation(node, Math.min(oldMainIndex, node.getChildCount()), mainCopy);
		}
		changed();
		return new Node[] { newMain.get(0), newMain.get(newMain.size() - 1) };
	}

	/**
	 * Makes the path to the node the main line of the game.
	 *
	 * @return the node (as copied into the main line) twice
	 */
	@Override
	public Location[] editMoveToGame(Node node) {
		verifyEditingOngoing();
		Node cur = node;
		while (cur.getParentVariation() != game.getRoot()) {
			Variation v = cur.getParentVariation();
			Node p = v.getParentNode();
			HashMap<Location, Location> map = new HashMap<Location, Location>();
			promote(p, 0, p.getIndex(v), map);
			cur = (Node) map.get(cur);
		}
		return new Location[] { cur, cur };
	}

	/**
	 * Inserts the main line of the first game of the SGF text, with its variations, into the
	 * variation at the position.
	 *
	 * @return the first inserted node if select is set, otherwise null; null also if the text
	 *         cannot be read
	 */
	@Override
	public Location editPasteSGF(Variation variation, int position, Reader sgf, boolean select) {
		verifyEditingOngoing();
		Game pasted;
		try {
			SGFParser parser = new SGFParser(new SGFTokenizer(sgf), null);
			parser.parseFile(SGFFile.FORMAT_AUTO, null, 0);
			pasted = Game.readGame(parser.next(), null);
		} catch (IOException | SGFReadError e) {
			return null;
		}
		Node first = null;
		int inx = position;
		for (Node n : pasted.getRoot()) {
			Node c = Game.copyNode(n, game, null);
			game.insertNode(variation, inx++, c);
			if (first == null) {
				first = c;
			}
		}
		changed();
		return select ? first : null;
	}
}
