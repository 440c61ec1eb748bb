/*
 * Tracks where the user is in a Game: the selected node and location, the current path through the
 * node's variation, the user selection, the next move color, the label-editing state and a cached
 * diagram for the selected node. Every cursor move goes through setCurrentLocationRange. It fires
 * stop-edit, updates the path and selection, resets label editing and then notifies
 * PropertyChangeListeners and GameCursorListeners. The cursor also listens to its game's
 * pre-change, change and stop-edit events, and setGame attaches and detaches these.
 * getCurrentDiagram rebuilds currentDiagram in place only when the game version changes or the
 * regenerate flag is set. Most navigation and diagram methods dereference the game, so setGame
 * must be called first.
 */
package net.alromex.sgf.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GamePreChangeEvent;
import net.alromex.sgf.GamePreChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.EventMulticaster;

public class GameCursor implements GamePreChangeListener, GameChangeListener,
                                   StopEditListener {
        public static final String PROPERTY_GAME = "game";
        public static final String PROPERTY_CURRENT_NODE = "currentNode";
        public static final String PROPERTY_CURRENT_PATH = "currentPath";
        public static final String PROPERTY_NEXT_MOVE_COLOR = "nextMoveColor";
        public static final String PROPERTY_MODE_LABEL_AUTOINC =
                "labelEditModeAutoInc";
        public static final String PROPERTY_MODE_LABEL_NEXT =
                "labelEditModeNext";
        public static final String PROPERTY_GENERATION = "generation";
        public static final String PROPERTY_ELEMENTS = "elements";

        /**
         * A shared instance built with no game; its diagram uses the default game generation.
         */
        public static GameCursor neutral = new GameCursor();

        protected Game fieldGame;
        /**
         * Game version that currentDiagram was last built from; together with regenerate it
         * decides in getCurrentDiagram whether a rebuild is needed.
         */
        private int gameVersion = -1;
        protected Location selectedLocation;
        protected Node selectedNode;
        /**
         * Null until the first node is selected, so isInCurrentPath and the goto methods must not
         * run before that.
         */
        private List<Node> currentPath;
        private final UserSelection selection = new UserSelection();

        /**
         * Zero means no explicit color; getNextMoveColor then derives one, and every cursor move
         * resets it to zero.
         */
        protected int nextMoveColor;

        private boolean regenerate = true;

        protected Diagram currentDiagram;
        /**
         * This generation object, and elements below, are handed to every diagram set up by
         * configureDiagram or getCurrentDiagramFor, so those diagrams share them with the cursor.
         */
        protected DiagramGeneration generation = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);
        protected DiagramElements elements = new DiagramElements(0);
        /**
         * Kept apart from generation so that snapshot diagrams are unaffected by setGeneration.
         */
        private final DiagramGeneration snapShowGeneration =
                new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);

        // Node editing
        private String editLabelNext = "A";
        /**
         * editCurrentSequence caches the sequence built from editLabelNext and is cleared whenever
         * that label changes.
         */
        private boolean editLabelAutoinc = true;
        private BoardCharSequence editCurrentSequence = null;

        /**
         * Holds StopEditListeners, while listeners below holds GameCursorListeners; the fire
         * methods notify both.
         */
        private final transient EventMulticaster listenerList =
                new EventMulticaster();
        private transient PropertyChangeSupport propertyChange;
        private transient List<GameCursorListener> listeners =
                new ArrayList<>();

        public GameCursor() {
                // Field initializers have already created generation and elements, so the empty
                // diagram gets this cursor's shared objects.
                currentDiagram = createEmptyDiagram();
        }

        public Game getGame() {
                return fieldGame;
        }

        public Location getCurrentLocation() {
                return selectedLocation;
        }

        public Node getCurrentNode() {
                return selectedNode;
        }

        public List<Node> getCurrentPath() {
                return currentPath;
        }

        public UserSelection getSelection() {
                return selection;
        }

        public GameEditor getGameEditor() {
                // Requires a game; the editor is bound to the current location.
                return fieldGame.getGameEditor(getCurrentLocation());
        }

        @Override
        public void gamePreModification(GamePreChangeEvent evt) {
                // Acts only when locations are being deleted: it moves the cursor off the selected
                // node, or re-selects it, before the deletion, and then drops deleted locations
                // from the selection.
                if (evt.getDeletedLocations().isEmpty()) {
                        return;
                }
                Location n = evt.getReplacementRecursive(selectedNode);
                if (n != null) {
                        // Selects the replacement that the event gives for the selected node.
                        setCurrentLocation(n);
                } else {
                        // With no replacement the same node is selected again, which still
                        // rebuilds path, selection and notifications.
                        setCurrentLocation(selectedNode);
                }
                selection.deleteNodes(evt.getDeletedLocations());
        }

        private void setCurrentPath(Node loc) {
                List<Node> oldPath = currentPath;
                // The path is the game's dynamic sequence for the node's parent variation, so
                // every node of that variation gets the same path.
                List<Node> newPath = getGame().getDynamicSequence(
                        loc.getParentVariation());
                currentPath = newPath;
                firePropertyChange(PROPERTY_CURRENT_PATH, oldPath, currentPath);
                // GameCursorListeners receive the new list after the property event.
                for (GameCursorListener l : listeners) {
                        l.currentPathChanged(oldPath, newPath);
                }
        }

        public boolean isInCurrentPath(Node n) {
                return currentPath.contains(n);
        }

        public void resetCurrentPath() {
                setCurrentPath(selectedNode);
        }

        /**
         * Sets the current location. If the location is not a node, its first
         * child node becomes the current node.
         * 
         * @param currentLocation location to select
         */
        public void setCurrentLocation(Location currentLocation) {
                // A null location is ignored; for a non-node location, such as a variation, its
                // first child must be a Node and becomes the current node while the location stays
                // selected.
                if (currentLocation == null) {
                        return;
                }
                Node newNode;
                if (currentLocation instanceof Node) {
                        newNode = (Node)currentLocation;
                } else {
                        newNode = (Node)currentLocation.getChildAt(0);
                }
                setNodeLocation(currentLocation, newNode);
        }

        public void setCurrentNode(Node currentNode) {
                if (currentNode != null) {
                        setNodeLocation(currentNode, currentNode);
                }
        }

        public void setNodeLocation(Location loc, Node node) {
                setCurrentLocationRange(node, loc, loc);
        }

        public void setCurrentRange(Location[] loc) {
                // Expects at least two elements, the start and end of the range.
                if (loc == null) {
                        return;
                }
                setCurrentRange(loc[0], loc[1]);
        }

        public void setCurrentRange(Location loc, Location endLoc) {
                // Both ends must share a parent, because userSelected looks up both indexes in the
                // parent of the start; this is only checked when assertions are enabled.
                assert loc.getParent() == endLoc.getParent();
                Node node;
                if (loc instanceof Node) {
                        node = (Node)loc;
                } else {
                        node = (Node)loc.getChildAt(0);
                }
                setCurrentLocationRange(node, loc, endLoc);
        }

        /**
         * Sets the current node and the selected location range. If the
         * location is the game root, the node is used as the location instead.
         * 
         * @param node node to make current
         * @param loc start of the selected range
         * @param endLoc end of the selected range
         */
        public void setCurrentLocationRange(Node node, Location loc,
                Location endLoc) {
                // The node must belong to this cursor's game, otherwise a RuntimeException is
                // thrown before any state changes.
                if (node.getParentVariation().getGame() != getGame()) {
                        throw new RuntimeException(
                                "Attempt to set location using different game");
                }
                // Stop-edit is fired while the old node is still selected, so listeners finish
                // editing against it.
                fireStopEditEvent();
                // Selecting the game root itself is turned into a one-element range on the node.
                if (loc == getGame().getRoot()) {
                        loc = node;
                        if (loc == null) {
                                loc = getGame().getRootNode();
                        }
                        endLoc = loc;
                }
                Node oldNode = selectedNode;

                // Forces the next getCurrentDiagram call to rebuild and clears any explicit color
                // so it is derived again.
                regenerate = true;
                nextMoveColor = 0;
                selectedNode = node;
                selectedLocation = loc;

                // The path is rebuilt only when there is none or the new node is not on it; moving
                // along the existing path keeps its later nodes reachable by gotoNextCurrentNode.
                boolean resCurr = currentPath == null;

                if (!resCurr) {
                        resCurr = !currentPath.contains(selectedNode);
                }
                if (resCurr) {
                        resetCurrentPath();
                }
                // A free label is looked for only when the node actually changes.
                if (oldNode != node) {
                        resetNodeEditing();
                }
                // The selection is updated before the node-change notifications, so listeners
                // already see it.
                userSelected(loc, endLoc);

                firePropertyChange(PROPERTY_CURRENT_NODE, oldNode, node);
                for (GameCursorListener l : listeners) {
                        l.currentNodeChanged(oldNode, node);
                }
                fireNextColorChange();
        }

        public void resetNodeEditing() {
                findFreeEditLabel();
        }

        /**
         * Ranks up new selection to user selection.
         * 
         * @param start first selected location
         * @param end last selected location
         */
        public void userSelected(Location start, Location end) {
                // The current location is already the new one at this point, because
                // setCurrentLocationRange assigns it first.
                getSelection().clearSelection(getCurrentLocation());

                Location p = start.getParent();
                // The range is given by the indexes of start and end among the children of their
                // common parent.
                getSelection().setLocationSelection(p, p.getIndex(start),
                        p.getIndex(end));

                ArrayList<Location> allNodes = getSelection().getLocations();

                // Board objects of each selected location are collected; a non-node location
                // contributes its first child node, and the invisible objects are gathered but not
                // stored in the selection.
                ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
                ArrayList<BoardObject> invisible = new ArrayList<BoardObject>();
                Iterator<Location> iter = allNodes.iterator();
                while (iter.hasNext()) {
                        Location l = iter.next();
                        Node n;
                        if (l instanceof Node) {
                                n = (Node)l;
                        } else {
                                n = (Node)l.getChildAt(0);
                        }
                        n.getBoardObjects(fieldGame, obj, invisible);
                }
                getSelection().setObjects(obj);
                getSelection().fireUserSelectionModified();
        }

        public int getNextMoveColor() {
                return getNextMoveColor(GameConf.BLACK);
        }

        /**
         * The color is resolved in order: explicit color, then the cached next color of the
         * diagram's last setup node, then the diagram's own next color, then defColor, and zero
         * means unknown at each step. For example, with no explicit color, no setup and a diagram
         * answering zero, the no-argument form returns GameConf.BLACK. Calling getCurrentDiagram
         * here may rebuild the diagram.
         */
        public int getNextMoveColor(int defColor) {
                if (nextMoveColor != 0) {
                        return nextMoveColor;
                }
                Diagram d = getCurrentDiagram();
                Node sn = d.getLastSetup();
                if (sn != null) {
                        ValueSetup setup = sn.getValueSetup();
                        if (setup != null) {
                                int color = setup.getCachedNextColor();
                                if (color != 0) {
                                        return color;
                                }
                        }
                }
                int col = d.getNextMoveColor();
                if (col != 0) {
                        return col;
                }
                return defColor;
        }

        /**
         * The explicit color stays in force until the next cursor move resets it;
         * GameCursorListeners are notified even when the value is unchanged.
         */
        public void setNextMoveColor(int next) {
                int oldNextMoveColor = nextMoveColor;
                nextMoveColor = next;
                getPropertyChange().firePropertyChange(PROPERTY_NEXT_MOVE_COLOR,
                        oldNextMoveColor, nextMoveColor);
                for (GameCursorListener l : listeners) {
                        l.nextColorChanged(nextMoveColor);
                }
        }

        /**
         * Returns the node located the given number of steps forward from the
         * current node along the current path.
         * 
         * @param steps number of steps forward
         * @param clip if true, clip to the end of the path
         * @return the node, or null if none
         */
        public Node gotoNextCurrentNode(int steps, boolean clip) {
                // Only looks the node up and does not move the cursor. It returns null when the
                // current node is the last on the path, the node at inx+steps when that index
                // exists, and otherwise the last node when clip is set or null when it is not. For
                // example, with a path of 5, index 1 and 10 steps, clip gives index 4.
                List<Node> curr = getCurrentPath();
                int inx = curr.indexOf(getCurrentNode());
                assert inx >= 0;
                // When assertions are off and the node is off the path, the path is rebuilt and
                // that rebuild uses up one step.
                if (inx < 0) {
                        // Selected node is outside current path
                        resetCurrentPath();
                        curr = getCurrentPath();
                        inx = curr.indexOf(getCurrentNode());
                        steps--;
                }
                if (inx == curr.size() - 1) {
                        return null;
                }
                if (inx + steps < curr.size()) {
                        return curr.get(inx + steps);
                }
                return clip ? curr.get(curr.size() - 1) : null;
        }

        /**
         * Returns the node located the given number of steps backward from the
         * current node along the current path.
         * 
         * @param steps number of steps backward
         * @param clip if true, clip to the start of the path
         * @return the node, or null if none
         */
        public Node gotoBackCurrentNode(int steps, boolean clip) {
                // Mirrors gotoNextCurrentNode: it returns null at index 0 even with clip. For
                // example, index 3 with 5 steps gives index 0 with clip and null without it.
                List<Node> curr = getCurrentPath();
                int inx = curr.indexOf(getCurrentNode());

                assert inx >= 0;
                if (inx < 0) {
                        // Selected node is outside current path
                        resetCurrentPath();
                        curr = getCurrentPath();
                        inx = curr.indexOf(getCurrentNode());
                        steps--;
                }
                if (inx == 0) {
                        return null;
                }
                if (inx - steps >= 0) {
                        return curr.get(inx - steps);
                }
                return clip ? curr.get(0) : null;
        }

        /**
         * Gets the previous variation location.
         * 
         * @return the previous location
         */
        public Location gotoChangeVariationPrev() {
                // sib is true when the game's variation order is 1 and is passed to every child
                // lookup below.
                boolean sib = fieldGame.getVariationOrder() == 1;

                Node currentNode = getCurrentNode();
                Location currentLoc = getCurrentLocation();
                // With a variation selected, its previous sibling is returned, or its parent when
                // it is the first.
                if (currentLoc instanceof Variation) {
                        Location newLocation = currentLoc.getPrevious();
                        if (newLocation == null) {
                                newLocation = currentLoc.getParent();
                        }
                        return newLocation;
                } else {
                        Node prev = (Node)currentNode.getPrevious();
                        if (prev != null) {
                                // A previous node with child variations yields its last one;
                                // otherwise the result is one node back on the path, or null at
                                // the start.
                                if (prev.getChildCount(sib) > 0) {
                                        return prev.getChildAt(sib,
                                                prev.getChildCount(sib) - 1);
                                }
                        }
                        return gotoBackCurrentNode(1, true);
                }
        }

        /**
         * Gets the next variation location.
         * 
         * @return the next location
         */
        public Location gotoChangeVariationNext() {
                // sib is computed as in gotoChangeVariationPrev.
                boolean sib = fieldGame.getVariationOrder() == 1;

                Node currentNode = getCurrentNode();
                Location currentLoc = getCurrentLocation();
                // With a variation selected, its next sibling is returned; after the last one the
                // result is the node following the variation's parent node, or null when there is
                // no parent node.
                if (currentLoc instanceof Variation) {
                        Variation var = (Variation)currentLoc;
                        Location newLocation = var.getNext();
                        if (newLocation == null) {
                                Node p = var.getParentNode(sib);
                                if (p != null) {
                                        return p.getNext();
                                }
                        }
                        return newLocation;
                } else {
                        // A node with child variations yields its first one; otherwise the result
                        // is one node forward on the path, or null at its end.
                        if (currentNode.getChildCount(sib) > 0) {
                                return currentNode.getChildAt(sib, 0);
                        } else {
                                return gotoNextCurrentNode(1, true);
                        }
                }
        }

        /**
         * Returns the one-based index of n's variation in its grandparent node when n opens that
         * variation, 0 when the previous node has children and -1 otherwise. For example, n first
         * in the grandparent's third variation (index 2) gives 3.
         */
        public int getCurrentNodeSiblingMarker(Node n) {
                Node prev = (Node)n.getPrevious();
                if (prev == null) {
                        Node gp = n.getGrandParentNode();
                        if (gp != null) {
                                return gp.getIndex(n.getParentVariation()) + 1;
                        }
                } else if (prev.getChildCount() > 0) {
                        return 0;
                }
                return -1;
        }

        /**
         * For a node with children, the next node on the path decides the result: 0 when it stays
         * in n's variation, otherwise the one-based index of its variation among n's children, so
         * the second child gives 2. A node with no children, or the last node on the path, gives
         * -1.
         */
        public int getCurrentNodeChildMarker(Node n) {
                if (n.getChildCount() > 0) {
                        List<Node> lst = getCurrentPath();
                        int inx = lst.indexOf(n);
                        if (inx < lst.size() - 1) {
                                Node next = lst.get(inx + 1);
                                if (next.getParent() == n.getParent()) {
                                        return 0;
                                }
                                return n.getIndex(next.getParent()) + 1;
                        }
                }
                return -1;
        }

        /**
         * Creates a map of variation labels for the variation positions of the
         * current node.
         * 
         * @return the variations map
         */
        public HashMap<BoardPosition, String> getVariationMarkers() {
                // Returns null when there is no game or variation labels are turned off.
                if (fieldGame != null && fieldGame.getShowVariationLabel()) {
                        return getVariationMarkers(fieldGame.getVariationPositions(
                                getCurrentNode(), 2));
                }
                return null;
        }

        /**
         * Labels follow insertion order, and marker advances for every entry, including skipped
         * ones with a null or repeated position, so each label stays tied to its entry's index.
         * For example, entries with positions p1, null and p2 give p1 variation2Char(0) and p2
         * variation2Char(2). Null labels are skipped, and null or empty input returns null.
         */
        public static LinkedHashMap<BoardPosition, String> getVariationMarkers(
                LinkedHashMap<Node, BoardPosition> vars) {
                if (vars == null || vars.isEmpty()) {
                        return null;
                }
                LinkedHashMap<BoardPosition, String> res = new LinkedHashMap<>();
                int marker = 0;
                for (Map.Entry<Node, BoardPosition> ent : vars.entrySet()) {
                        BoardPosition pos = ent.getValue();
                        if (pos != null && !res.containsKey(pos)) {
                                String lbl = SgfTextUtil.variation2Char(marker);
                                if (lbl != null) {
                                        res.put(pos, lbl);
                                }
                        }
                        marker++;
                }
                return res;
        }

        public void configureDefault(Diagram d) {
                // Every configuration starts from a lower-letter label sequence.
                d.setLabelSequence(BoardCharSequence
                        .characterSequenceFactory(BoardCharSequence.SEQ_LOWER_LETTER));
        }

        public void configurePrintDefault(Diagram d) {
                configureDefault(d);
                // Print and preview diagrams get their own generation and a fresh
                // DiagramElements(1), not the cursor's shared objects.
                d.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT));
                d.setElements(new DiagramElements(1));
        }

        public void configurePreviewDefault(Diagram d) {
                configureDefault(d);
                d.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW));
                d.setElements(new DiagramElements(1));
        }

        public void configureDiagram(Diagram d) {
                configureDefault(d);
                // Shares the cursor's generation and elements objects, so later changes to them
                // reach every diagram configured this way.
                d.setGeneration(getGeneration());
                d.setElements(elements);
        }

        public Diagram createEmptyDiagram() {
                Diagram d = new Diagram();
                configureDiagram(d);
                return d;
        }

        public Diagram createPrintDiagram() {
                Diagram d = new Diagram();
                configurePrintDefault(d);
                return d;
        }

        public Diagram createPreviewDiagram() {
                Diagram d = new Diagram();
                configurePreviewDefault(d);
                return d;
        }

        protected void generateDiagram(Diagram d, Game g, List<Node> lin,
                Node figStart, ValueFigure vFig, boolean figElements,
                BoardArea area) {
                // The game is set as the diagram's configuration only when it differs from the one
                // already set.
                if (d.getGameConf() != g) {
                        d.setGameConf(g);
                }
                g.generateDiagram(d, lin, figStart, vFig, figElements, area);
        }

        /**
         * The diagram keeps its own generation and elements. For a print generation, the sequence
         * is extended back to the figure start, but only when that start lies in the same
         * variation as pos.
         */
        public void generateCurrentDiagram(Diagram d, Node pos, BoardArea area) {
                // Resets the label sequence on each build.
                configureDefault(d);
                Node figStart = null;
                List<Node> lin = Game.getLinearSequence(pos, pos);
                if (d.getGeneration().isPrintGeneration()) {
                        // figStart is passed on to generation even when the sequence is not
                        // extended.
                        figStart = getGame().findFigureStart(lin);
                        if (figStart != null
                                && figStart.getParent() == pos.getParent()) {
                                lin = Game.getLinearSequence(figStart, pos);
                        }
                }
                generateDiagram(d, getGame(), lin, figStart, null, false, area);
        }

        public Diagram createDiagramRange(Diagram d, BoardArea area,
                ValueFigure fval, Node figureStart, Node figureEnd) {

                List<Node> lin = Game.getLinearSequence(figureStart, figureEnd);
                // With no figure value given, the one stored on figureStart is used; figure
                // elements are always on, and d itself is returned.
                if (fval == null && figureStart != null) {
                        fval = figureStart.getValueFigure();
                }
                generateDiagram(d, getGame(), lin, figureStart, fval, true, area);
                return d;
        }

        public Diagram getPreviewDiagram(Game g, ValueFigure fig,
                boolean figElements, Node startNode, Node endNode) {
                if (g == null) {
                        return null;
                }
                // The sequence runs only up to endNode, and startNode goes in as the figure start;
                // a null game gives null.
                List<Node> lin = Game.getLinearSequence(endNode, endNode);
                Diagram d = createPreviewDiagram();
                generateDiagram(d, g, lin, startNode, fig, figElements, null);
                return d;
        }

        public Diagram createPrintDiagram(Game g, Node figureStart,
                Node figureEnd) {
                Diagram d = createPrintDiagram();
                configurePrintDefault(d);
                // The figure value comes from figureStart, or null when there is no start.
                generateDiagram(d, g, Game.getLinearSequence(figureStart, figureEnd), figureStart,
                        figureStart != null ? figureStart.getValueFigure() : null, true, null);
                return d;
        }

        public Diagram createPrintDiagram(Game g, Node includeNode) {
                // The figure end around includeNode gives a sequence whose figure start is found,
                // and the end is then recomputed from that start, so the diagram spans the whole
                // figure.
                Node pos = g.findFigureEnd(includeNode);
                List<Node> lin = Game.getLinearSequence(pos, pos);
                Node figureStart = g.findFigureStart(lin);
                Node figureEnd = g.findFigureEnd(figureStart);
                return createPrintDiagram(g, figureStart, figureEnd);
        }

        public Diagram getCurrentDiagram() {
                // The same diagram object is rebuilt in place. The flag and version are recorded
                // before the rebuild, and without a game the diagram is returned unchanged.
                if (getGame() != null
                        && (fieldGame.getVersion() != gameVersion || regenerate)) {
                        regenerate = false;
                        gameVersion = fieldGame.getVersion();
                        getCurrentDiagramFor(currentDiagram, getCurrentNode());
                }
                return currentDiagram;
        }

        protected void getCurrentDiagramFor(Diagram d, Node n) {
                if (getGame() != null) {
                        // Puts the cursor's current generation and elements back on the diagram
                        // before building.
                        d.setGeneration(getGeneration());
                        d.setElements(elements);
                        generateCurrentDiagram(d, n, null);
                }
        }

        public Diagram getCurrentDiagramFor(Node n) {
                // Builds a new diagram on every call, with no caching.
                Diagram d = createEmptyDiagram();
                getCurrentDiagramFor(d, n);
                return d;
        }

        public void getSnapshotDiagramFor(Diagram d, Node n) {
                if (getGame() != null) {
                        // Uses the snapshot generation with the shared elements.
                        d.setGeneration(snapShowGeneration);
                        d.setElements(elements);
                        generateCurrentDiagram(d, n, null);
                }
        }

        public DiagramGeneration getGeneration() {
                return generation;
        }

        public void setGeneration(DiagramGeneration generation) {
                DiagramGeneration oldGeneration = this.generation;
                this.generation = generation;
                // Marks the cached diagram for rebuild; getCurrentDiagramFor puts the new
                // generation on it at that point.
                updateGeneration(oldGeneration);
        }

        @Override
        public void gameModified(GameChangeEvent evt) {
                // Drops board objects that the change deleted from the selection, and announces
                // the color because the derived color depends on the changed game.
                selection.deleteDeletedBoardObjects();
                fireNextColorChange();
        }

        protected void fireNextColorChange() {
                getPropertyChange()
                        .firePropertyChange(PROPERTY_NEXT_MOVE_COLOR, null, null);
                for (GameCursorListener l : listeners) {
                        l.nextColorChanged(nextMoveColor);
                }
        }

        protected void updateGeneration(DiagramGeneration old) {
                regenerate = true;
                getPropertyChange().firePropertyChange(PROPERTY_GENERATION, old,
                        generation);
                for (GameCursorListener l : listeners) {
                        l.generationChanged(generation);
                }
        }

        public void setGame(Game game) {
                // Stop-edit is fired while the old game is still attached, and then the cursor
                // leaves all three of that game's listener lists.
                fireStopEditEvent();
                Game oldValue = fieldGame;
                if (fieldGame != null) {
                        fieldGame.removeGamePreChangeListener(this);
                        fieldGame.removeGameChangeListener(this);
                        fieldGame.removeStopEditListener(this);
                }
                fieldGame = game;
                regenerate = true;
                selectedNode = null;
                selectedLocation = null;

                if (game != null) {
                        currentDiagram.setGameConf(game);
                        // Selecting the root node builds the path, selection and label before the
                        // game listeners are attached, so listeners get currentNodeChanged before
                        // gameChanged.
                        setCurrentLocation(game.getRootNode());
                        game.addGamePreChangeListener(this);
                        game.addGameChangeListener(this);
                        game.addStopEditListener(this);
                }
                firePropertyChange(PROPERTY_GAME, oldValue, game);
                for (GameCursorListener l : listeners) {
                        l.gameChanged(game);
                }
        }

        /**
         * Fires StopEditEvent.
         */
        public void fireStopEditEvent() {
                // With no StopEditListener registered the method returns at once, so
                // GameCursorListeners get no stopEdit either.
                if (listenerList.getListenerCount() == 0) {
                        return;
                }

                StopEditEvent event = new StopEditEvent(this);

                // Listeners are visited from last added to first, and only entries for which
                // getIfType returns a listener are called; GameCursorListeners follow in the order
                // they were added.
                for (int i = listenerList.getListenerCount() - 1; i >= 0; --i) {
                        StopEditListener listener =
                                listenerList.getIfType(i, StopEditListener.class);
                        if (listener != null) {
                                listener.editingStopped(event);
                        }
                }

                for (GameCursorListener l : listeners) {
                        l.stopEdit();
                }
        }

        @Override
        public void editingStopped(StopEditEvent evt) {
                // Relays the game's stop-edit to this cursor's own listeners.
                fireStopEditEvent();
        }

        // API
        /**
         * Adds StopEditListener.
         * @param listener listener to add
         */
        public void addStopEditListener(StopEditListener listener) {
                listenerList.add(StopEditListener.class, listener);
        }

        /**
         * Removes StopEditListener
         * @param listener listener to remove
         */
        public void removeStopEditListener(StopEditListener listener) {
                listenerList.remove(StopEditListener.class, listener);
        }

        public synchronized void addChangeListener(GameCursorListener l) {
                listeners.add(l);
        }

        public synchronized void removeChangeListener(GameCursorListener l) {
                listeners.remove(l);
        }

        // PROPERTIES
        protected PropertyChangeSupport getPropertyChange() {
                // Created on first use, which also covers the transient field after
                // deserialization.
                if (propertyChange == null) {
                        propertyChange = new PropertyChangeSupport(this);
                }
                return propertyChange;
        }

        public synchronized void addPropertyChangeListener(
                PropertyChangeListener listener) {
                getPropertyChange().addPropertyChangeListener(listener);
        }

        public synchronized void removePropertyChangeListener(
                PropertyChangeListener listener) {
                getPropertyChange().removePropertyChangeListener(listener);
        }

        public synchronized void addPropertyChangeListener(String propertyName,
                PropertyChangeListener listener) {
                getPropertyChange().addPropertyChangeListener(propertyName, listener);
        }

        public synchronized boolean hasListeners(String propertyName) {
                return getPropertyChange().hasListeners(propertyName);
        }

        public synchronized void removePropertyChangeListener(
                String propertyName, PropertyChangeListener listener) {
                getPropertyChange().removePropertyChangeListener(propertyName,
                        listener);
        }

        public void firePropertyChange(PropertyChangeEvent evt) {
                getPropertyChange().firePropertyChange(evt);
        }

        public void firePropertyChange(String propertyName, int oldValue,
                int newValue) {
                // The int and boolean overloads go through PropertyChangeSupport, which drops
                // events whose old and new values are equal.
                getPropertyChange().firePropertyChange(propertyName, oldValue,
                        newValue);
        }

        public void firePropertyChange(String propertyName, Object oldValue,
                Object newValue) {
                getPropertyChange().firePropertyChange(propertyName, oldValue,
                        newValue);
        }

        public void firePropertyChange(String propertyName, boolean oldValue,
                boolean newValue) {
                getPropertyChange().firePropertyChange(propertyName, oldValue,
                        newValue);
        }

        /**
         * Label that is about to get inserted.
         */
        public String getEditLabelNext() {
                return editLabelNext;
        }

        /**
         * Sets label to insert.
         * 
         * @param label to insert.
         */
        public void setEditLabelNext(String label) {
                // Same label, by identity or by equality, is a no-op; otherwise the cached
                // sequence is cleared so getEditLabelSequence rebuilds it from the new label.
                if (label == editLabelNext
                        || (label != null && editLabelNext != null && label
                                .equals(editLabelNext))) {
                        return;
                }
                String oldLabel = editLabelNext;
                editLabelNext = label;
                editCurrentSequence = null;
                firePropertyChange(PROPERTY_MODE_LABEL_NEXT, oldLabel, editLabelNext);
        }

        /**
         * Gets character sequence.
         * 
         * @return sequence
         */
        public BoardCharSequence getEditLabelSequence() {
                if (editCurrentSequence == null) {
                        // Built lazily from the current label and kept until the label changes.
                        editCurrentSequence = BoardCharSequence
                                .characterSequence(getEditLabelNext());
                }
                return editCurrentSequence;
        }

        /**
         * Autoincremental labelling feature.
         */
        public boolean isEditLabelAutoinc() {
                return editLabelAutoinc;
        }

        /**
         * Enables autoincremental labelling.
         * 
         * @param autoinc if true then enable feature
         */
        public void setEditLabelAutoinc(boolean autoinc) {
                // Events fire only on a real change.
                if (autoinc == editLabelAutoinc) {
                        return;
                }
                boolean oldAutoinc = editLabelAutoinc;
                editLabelAutoinc = autoinc;
                firePropertyChange(PROPERTY_MODE_LABEL_AUTOINC, oldAutoinc,
                        autoinc);
        }

        public void incrementEditLabel() {
                String lbl = getEditLabelNext();
                String nxt = BoardCharSequence.characterSequenceNext(lbl);
                // A null or empty successor leaves the label unchanged.
                if (nxt != null && nxt.length() > 0) {
                        setEditLabelNext(nxt);
                }
        }

        public void decrementEditLabel() {
                String lbl = getEditLabelNext();
                String nxt = BoardCharSequence.characterSequencePrevious(lbl);
                // A null or empty predecessor leaves the label unchanged.
                if (nxt != null && nxt.length() > 0) {
                        setEditLabelNext(nxt);
                }
        }

        public void restartEditLabel() {
                String lbl = getEditLabelNext();
                String nxt = BoardCharSequence.characterSequenceFirst(lbl);
                // Replaces the label with the first label of its sequence, unless that is null or
                // empty.
                if (nxt != null && nxt.length() > 0) {
                        setEditLabelNext(nxt);
                }
        }

        public void findFreeEditLabel() {
                // Runs on every node change through resetNodeEditing: it looks for a label free on
                // the current node, starting from the current label, and falls back to
                // restartEditLabel when none is found.
                String lbl =
                        CharacterSequence.nextFreeNodeLabel(getCurrentNode(),
                                getEditLabelNext());
                if (lbl != null) {
                        setEditLabelNext(lbl);
                } else {
                        restartEditLabel();
                }
        }
}
