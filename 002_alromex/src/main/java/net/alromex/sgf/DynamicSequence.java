/*
 * Presents the nodes on the path from the game root down to one variation as a List, computed from
 * the tree on each call rather than stored. invPath holds that variation first, then each ancestor
 * variation found by stepping two levels up. get, size and indexOf walk it from its last entry,
 * the one nearest the root. A weakly held pre-change listener removes deleted variations from
 * invPath so the list follows edits.
 */
package net.alromex.sgf;

import java.util.AbstractList;
import java.util.ArrayList;

import net.alromex.util.WeakListenerProxy;

class DynamicSequence extends AbstractList<Node> implements GamePreChangeListener {
	ArrayList<Variation> invPath=new ArrayList<Variation>();
	
	static class Listener extends WeakListenerProxy<Game, GamePreChangeListener> {
		Listener(GamePreChangeListener lst, Game g) {
			super(lst, g);
		}
		
		/**
		 * Forwards pre-change events to the wrapped listener only while getListener still returns
		 * one.
		 */
		protected GamePreChangeListener createProxyListener() {
			return new GamePreChangeListener() {
				@Override
				public void gamePreModification(GamePreChangeEvent event) {
					GamePreChangeListener original=getListener();
					if (original!=null) original.gamePreModification(event);
				}
			};
		}

		protected void removeListener(Game g, GamePreChangeListener lst) {
			g.removeGamePreChangeListener(lst);
		}
		
		protected void addListener(Game g, GamePreChangeListener lst) {
			g.addGamePreChangeListener(lst);
		}
	}
	
	DynamicSequence(Variation var, Game g) {
		Variation v=var;
		while (v!=null) {
			invPath.add(v);
			v=(Variation)v.getGrandParent();
		}
		
		// The Listener is created and not stored; its addListener and removeListener hooks are
		// what connect it to g's pre-change listeners.
		new Listener(this, g);
	}
	
	public void gamePreModification(GamePreChangeEvent event) {
		// A path with a single variation is left unchanged.
		if (invPath.size()==1) return;
		invPath.removeAll(event.getDeletedLocations());
	}
	
	private int getSegmentLen(int nro) {
		Variation v=invPath.get(nro);
		if (nro==0) {
			return v.getChildCount();
		} else {
			Node lastNode=invPath.get(nro-1).getParentNode();
			// In an ancestor, the segment ends at the node given by getParentNode of the next
			// deeper entry; if that node is at index 3, the segment has 4 nodes. The deepest entry
			// contributes all of its children.
			return v.getIndex(lastNode)+1;
		}
	}
	
	public Node get(int index) {
		Variation v;
		int len;
		for (int ct=invPath.size()-1;ct>=0;ct--) {
			v=invPath.get(ct);
			len=getSegmentLen(ct);
			// Example: with segments of 4 and then 6 nodes from the root, index 5 skips the first
			// 4 and returns node 1 of the second variation.
			if (index<len) return v.getNodeAt(index);
			index-=len;
		}
		throw new IndexOutOfBoundsException();
	}


	public int size() {
		int total=0;
		for (int ct=0;ct<invPath.size();ct++) {
			total+=getSegmentLen(ct);
		}
		return total;
	}
	

	public int indexOf(Object obj) {
		int pos, inx;
		Variation v;
		if (!(obj instanceof Node)) return -1;
		
		Node n=(Node)obj;
		v=n.getParentVariation();
		if (v==null) return -1;
		pos=v.getIndex(n);
		inx=invPath.indexOf(v);
		
		if (inx<0 || pos>=getSegmentLen(inx)) return -1;
		
		for (int ct=inx+1;ct<invPath.size();ct++) {
			// Adds the lengths of all segments nearer the root, which come before this one in list
			// order.
			pos+=getSegmentLen(ct);
		}
		
		return pos;
	}
	
	public boolean contains(Object obj) {
		int inx;
		Node n;
		Variation v;
		
		if (!(obj instanceof Node)) return false;
		
		n=(Node)obj;
		v=n.getParentVariation();
		inx=invPath.indexOf(v);
		
		if (inx<0) return false;
		
		return v.getIndex(n)<getSegmentLen(inx);
	}

	

}
