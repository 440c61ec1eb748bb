/*
 * Base for positions in the game tree. Each location knows its parent and keeps its children in a
 * ChildStore that exists only while it has at least one child. getNext, getPrevious and
 * getNextChild ask the parent for this location's index and then read a neighbouring slot.
 * insertAt and removeAt create or discard the store as needed and then call childModified, a hook
 * that does nothing here. cachedIndex belongs to ChildStore, which keeps it current for fast index
 * lookups.
 */
package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Location class is for keeping position in SGF game. Normally
 * position is Nodes location in game.
 */
public abstract class Location implements Serializable {
	protected Location parent;
	protected ChildStore childStore;
	private int cachedIndex=-1;

	abstract Location getLocationCopy();
	
	public boolean isTreeGroupable() {
		return false;
	}
	
	protected void childModified() {
		
	}
	
	public boolean getAllowsChildren() {
		return true;
	}

	public Location getChildAt(int childIndex) {
		if (childStore==null) throw new ArrayIndexOutOfBoundsException();
		return childStore.get(childIndex);
	}
    /**
     * Gets count of direct children of location
     * @return  count of children of location
     */
	public int getChildCount() {
		if (childStore==null) return 0;
		return childStore.size();
	}
	
	public int getIndex(Location node) {
		if (childStore==null) throw new ArrayIndexOutOfBoundsException();
		// Only direct children may be looked up; anything else fails before the store is searched.
		if (node.getParent()!=this) throw new RuntimeException("Getting Index of non-child");
		return childStore.getIndex(node);
	}

    /**
     * Returns previous location in same parent, or null if given location is the first child.
     * @return  Previous location
     */
    public Location getPrevious() {
		if (getParent()==null) return null;
		int pos=getParent().getIndex(this);
		if (pos>0) 
			return getParent().getChildAt(pos-1);
		else
			return null;
	}
	
	public Location getPreviousInPath() {
		if (getParent()==null) return null;
		Location loc=getPrevious();
		if (loc!=null) return loc;
		// With no earlier sibling, steps back two levels to the grandparent rather than to the
		// parent.
		return getGrandParent();
	}
	
	public Location getNext() {
		if (getParent()==null) return null;
		int pos=getParent().getIndex(this);
		if (pos<getParent().getChildCount()-1) 
			return getParent().getChildAt(pos+1);
		else 
			return null;
	}
	
	public Location getParent() {
		return parent;
	}
	
	public Location getGrandParent() {
		if (parent!=null) return parent.getParent();
		return null;
	}
	
	public void insertAfter(Location child, Location newChild) {
		int pos=getIndex(child);
		insertAt(pos+1, newChild);
	}
	
	public Location remove(Location loc) {
		int pos=getIndex(loc);
		return removeAt(pos);
	}	
	
	public void insertAt(int inx, Location newChild) {
		if (childStore==null) childStore=new ChildStore();
		childStore.insertAt(inx, newChild);
		childModified();
	}
	
	public Location removeAt(int inx) {
		if (childStore==null) throw new ArrayIndexOutOfBoundsException();
		childStore.removeAt(inx);
		Location c;
		if (childStore.size()==0) {
			// Removing the last child turns this back into a leaf and returns the parent.
			// Otherwise the result is the previous sibling, or the new first child when index 0
			// was removed: removing a from [a, b] returns b.
			childStore=null;
			c=getParent();
		} else {
			c=childStore.get(Math.max(0, inx-1));
		}
		childModified();
		return c;
	}
	
	public boolean isLeaf() {
		return childStore==null;
	}

	public void setChilds(Location[] newChild) {
		// Only a leaf takes the given children; a location that already has a store keeps it
		// unchanged.
		if (childStore==null) {
			childStore=new ChildStore(newChild);
		}

	}
	

	void setParent(Game game, Location node) {
		// The game and the parent must be either both null or both set.
		assert (game==null) == (node==null);
		this.parent=node;		
	}		
	
	public Location getNextChild(Location loc) {
		int inx=getIndex(loc);
		if (inx+1<getChildCount()) return getChildAt(inx+1);
		return null;
	}

	public Location getPreviousChild(Location loc) {
		int inx=getIndex(loc);
		if (inx>0) return getChildAt(inx-1);
		return null;
	}

	public ArrayList<Location> getNodeRange(int start, int end) {
		ArrayList<Location> all=new ArrayList<Location>();
		// Collects the children from start up to end-1; when start equals end, the list is empty.
		for (int ct=start;ct<end;ct++) {
			all.add(getChildAt(ct));
		}
		return all;
	}

	int getCachedIndex() {
		return cachedIndex;
	}
	
	void setCachedIndex(int index) {
		cachedIndex=index;
	}	
}
