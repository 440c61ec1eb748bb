/*
 * Collects pending changes against one Game without applying them: subtrees to delete, new nodes
 * and variations keyed by the location they follow, and per-node property values keyed by family.
 * Readers query the batch instead of the game, and a deletion masks everything beneath it, because
 * a location counts as deleted if it or any ancestor was marked. Insertions keep their call order
 * in a single list. Two pairs of maps give lookups in both directions between each new element and
 * its predecessor.
 */
package net.alromex.sgf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BatchEdit {
    private Game game;
    /**
     * Holds the roots of subtrees marked for removal; their descendants do not need to be listed.
     */
    private HashSet<Location> deleteLocation = new HashSet<Location>();
    private HashMap<Node, HashMap<FamilyDef, FamilyValue>> editNode = new HashMap<Node, HashMap<FamilyDef, FamilyValue>>();

    private ArrayList<Location> addOrder = new ArrayList<Location>();

    private HashMap<Location, Node> addNode = new HashMap<Location, Node>();
    private HashMap<Node, Location> addNodeInv = new HashMap<Node, Location>();
    private HashMap<Location, Variation> addVariation = new HashMap<Location, Variation>();
    private HashMap<Variation, Location> addVariationInv = new HashMap<Variation, Location>();

    public BatchEdit(final Game gameRef) {
        game = gameRef;
    }

    public Game getGame() {
        return game;
    }

    public void addDeleteLocationTree(final Location loc) {
        deleteLocation.add(loc);
    }

    /**
     * A second insert after the same location replaces that location's map entry, but both
     * inserted nodes stay in the order list and in the inverse map.
     */
    public void insertNode(final Location previous, final Node node) {
        addOrder.add(node);
        addNode.put(previous, node);
        addNodeInv.put(node, previous);
    }

    public void insertVariation(final Location previous, final Variation variation) {
        addOrder.add(variation);
        addVariation.put(previous, variation);
        addVariationInv.put(variation, previous);
    }

    public void addEditNode(final Node node, final FamilyValue value) {
        addEditNode(node, value.getFamily(), value);
    }

    /**
     * The family is passed separately, so a value can be stored under a family other than its own.
     * A later call for the same node and family overwrites the earlier value.
     */
    public void addEditNode(final Node node, final FamilyDef family, final FamilyValue value) {
        HashMap<FamilyDef, FamilyValue> properties = editNode.get(node);
        if (properties == null) {
            properties = new HashMap<FamilyDef, FamilyValue>();
            editNode.put(node, properties);
        }
        properties.put(family, value);
    }

    /**
     * Walks up through getParent until it reaches null, so null input returns false.
     */
    private boolean isDeleted(Location loc) {
        while (loc != null) {
            if (deleteLocation.contains(loc)) {
                return true;
            }
            loc = loc.getParent();
        }
        return false;
    }

    /**
     * Drops any marked location whose ancestor is also marked, so each remaining entry is the top
     * of a separate subtree. For example, marking a node and its child returns only the node.
     */
    public HashSet<Location> getDeleteLocationTrees() {
        final HashSet<Location> pruned = new HashSet<Location>(deleteLocation);
        for (final Location loc : deleteLocation) {
            if (isDeleted(loc.getParent())) {
                pruned.remove(loc);
            }
        }
        return pruned;
    }

    public ArrayList<Location> getAddOrder() {
        return addOrder;
    }

    public Node getAddedNode(final Location pos) {
        return addNode.get(pos);
    }

    public Location getPreviousToNode(final Node pos) {
        return addNodeInv.get(pos);
    }

    public Variation getAddedVariation(final Location pos) {
        return addVariation.get(pos);
    }

    public Location getPreviousToVariation(final Variation pos) {
        return addVariationInv.get(pos);
    }

    public Set<Node> getEditNodes() {
        final Set<Node> toEdit = editNode.keySet();
        final HashSet<Node> pruned = new HashSet<Node>(toEdit);
        // Node keys are also Locations, so isDeleted can walk up their parents.
        for (final Location loc : toEdit) {
            if (isDeleted(loc)) {
                if (loc instanceof Node) {
                    pruned.remove(loc);
                }
            }
        }
        return pruned;
    }

    public Map<FamilyDef, FamilyValue> getEditNodeProperty(final Node node) {
        return editNode.get(node);
    }

    /**
     * A deleted node gives null. A node with any pending edit answers only from its edit map, so a
     * family that was not edited there yields null rather than the node's stored value. A node
     * with no edits falls back to node.getFamilyValue.
     */
    public FamilyValue getProperty(final Node node, final FamilyDef family) {
        if (isDeleted(node)) {
            return null;
        } else {
            final Map<FamilyDef, FamilyValue> properties = getEditNodeProperty(node);
            if (properties != null) {
                return properties.get(family);
            } else {
                return node.getFamilyValue(family);
            }
        }
    }

    public Variation getRootVariation() {
        return game.getRoot();
    }

    public Node getParentNode(final Variation variation) {
        // Only a direct mark on this variation is checked here, not marks on its ancestors.
        if (deleteLocation.contains(variation)) {
            return null;
        } else {
            return variation.getParentNode();
        }
    }

    public Variation getParentVariation(final Node node) {
        if (deleteLocation.contains(node)) {
            return null;
        } else {
            return node.getParentVariation();
        }
    }
};
