package net.alromex.sgf;

import java.io.Reader;
import java.util.Collection;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.BoardTransform;

/**
 * Interface for game changing
 */
public abstract class GameEditor {
	
	protected int state=0;
	
	abstract public Game getGame();
	abstract public void startEdit();
	abstract public void verifyEditingOngoing();
	abstract public void commit();
	
	/**
	 * startEdit runs from this constructor before any subclass field initializers, so overrides
	 * see those fields at their default values.
	 */
	protected GameEditor() {
		startEdit();
	}
	
    /** Start Editing Property */
	abstract public void editPropertyEditStart(Node node);
    /** Adds editable property to a family of properties */
	abstract public void editProperty(Node node, GenericPropertyFamily family, FamilyValue value);
	/** Replaces property family with given property */ 
	abstract public void editProperty(Node node, FamilyValue value);
    /** Changes the value of property in node. Works with move value */
	abstract public Location editPropertyChange(Node node, FamilyValue value);
	
	/** Creates and adds a figure property to family */ 
	abstract public ValueFigure editCreateFigure(Node node);
	abstract public ValueSetup editCreateSetup(Node node);
	abstract public ValueMark editCreateMark(Node node);
	abstract public ValueTerritory editCreateTerritory(Node node);

	abstract public Location editClearContent(Node node);
	abstract public Location editDeleteProperty(Node node, GenericPropertyFamily family);
	/** Adds or replaces property  */
	abstract public Location editModifyProperty(Node node, FamilyValue value);

	
	abstract public Location editAddBoardObject(Node node, Collection<? extends BoardObject> value, boolean merge);
	/**
	 * Merging is the default.
	 */
	public Location editAddBoardObject(Node node, Collection<? extends BoardObject> value) {
		return editAddBoardObject(node,value,true);
	}
	abstract public Location editDeleteBoardObject(Collection<? extends BoardObject> objects);
	abstract public void editMoveBoardObject(Collection<? extends BoardObject> objects, BoardTransform transform);
	abstract public void editMoveGame(BoardTransform transform);
	abstract public Node editAddVariation(Node node, Location location, boolean append);
	abstract public Node editAddNode(Node node, Node newNode,boolean after);
	abstract public Location editDeleteNode(Node node);
	
	/**
	 * Inserts after the node by default.
	 */
	public Node editAddNode(Node node, Node newNode) {
		return editAddNode(node,newNode,true);
	}
	
	public Node editAddNodeBefore(Node node, Node newNode) {
		return editAddNode(node,newNode,false);
	}

    /** Insert new node with given move after node in game */
	public Node editAddMove(Node node, ValueMove move) {
		Node newNode=new Node(move);
		return editAddNode(node,newNode);
	}

    /** Copies or moves tree under given location to new location. Returns locations to be selected after operation.
     *
     * @param from      From location
     * @param fromStart Beginning cut position
     * @param fromEnd   Ending cut position
     * @param to        new parent location
     * @param toIndex   Child in parent
     * @return          New locations to be selected
     */
	abstract public Location[] editMoveTree(Location from, int fromStart, int fromEnd, Location to, int toIndex, boolean asCopy);
	abstract public Location[] editMainVariation(Node node, int start, int end);
	abstract public Location[] editMoveToGame(Node node);
	/** Delete leafs */
	abstract public Location editDeleteTree(Location loc, int start, int end);
	abstract public Location editPasteSGF(Variation variation, int position, Reader sgf, boolean select);
	
	public Location editDeleteLocation(Location loc) {
		Location parent=loc.getParent();
		int inx=parent.getIndex(loc);
		if (loc==getGame().getRootNode()) return null;
		// Deletes the single child at inx as the half-open range [inx, inx+1).
		return editDeleteTree(parent,inx, inx+1);
	}
	
	public Location editPasteSGF(Node afterNode, Reader sgf) {
		Variation parent=afterNode.getParentVariation();
		// Pasted content goes directly after afterNode in its variation and is selected.
		int insertPos=parent.getIndex(afterNode)+1; 
		return editPasteSGF(parent, insertPos, sgf, true);
	}
	
	/**
	 * Continuation 0 goes through editMainVariation. Any other continuation p maps to child index
	 * p-1 of parentNode. Example: pFrom 3 and pTo 1 move child range [2,3) to index 0, with asCopy
	 * false. When both are 0, the first branch runs with -1 as the end.
	 */
	public Location[] editReorderContinuation(Node parentNode, int pFrom, int pTo) {
		Location[] newLoc;
		if (pTo==0 || pFrom==0) {
			if (pTo==0) {
				newLoc=editMainVariation(parentNode,0,pFrom-1);
			}
			else newLoc=editMainVariation(parentNode,pTo-1,0);
		} else {
			newLoc=editMoveTree(parentNode,pFrom-1,pFrom, parentNode, pTo-1, false);
		}
		return newLoc;
	}

}
