/*
 * Views the nodes along a fixed route as one read-only List. Even entries of the route are
 * variations, and each odd entry is the child through which the route continues. The constructor
 * records how many leading nodes each variation contributes, and get, contains and indexOf work
 * from those counts.
 */
package net.alromex.sgf;

import java.util.AbstractList;

/** Linear list of nodes along a path of variations.
 * 
 */
class LinearSequence extends AbstractList<Node> {
	protected int size;
	
	protected Location[] path;
	protected int[] lengths;
	
	
	LinearSequence(Location[] route, Node endNode) {
		path=route;
		lengths=new int[path.length];
		// lengths stays 0 at odd slots, so get skips them. Each variation counts up to the next
		// route entry; the last one counts up to endNode or, without it, up to its final child.
		for (int ct=0;ct<path.length;ct+=2) {
			Variation par=(Variation) path[ct];
			int endIndex;
			if (ct<path.length-2) {
				endIndex=par.getIndex(path[ct+1]);
			} else {
				if (endNode!=null) {
					if (endNode.getParent()!=par) throw new RuntimeException("End node not child of last variation");
					endIndex=par.getIndex(endNode);
				} else {
					endIndex=par.getChildCount()-1;
				}
			}
			size+=endIndex+1;
			lengths[ct]=endIndex+1;
		}
	}

	

	public Node get(int index) {
		Location loc;
		int ct;
		if (index>=size || index<0) throw new IndexOutOfBoundsException(index+" not in range 0..."+size);
		for (ct=0;ct<path.length;ct++) {
			loc=path[ct];
			if (index<lengths[ct]) 
				return (Node) loc.getChildAt(index);
			index=index-lengths[ct]; 
		}
		throw new IndexOutOfBoundsException();
	}

	public int size() {
		return size;
	}

	public boolean contains(Object obj) {
		
		if (!(obj instanceof Node)) return false;
		return contains((Node)obj);
	}
	
	public boolean contains(Node n) {
		Variation v=n.getParentVariation();
		int inx;
		for (int ct=0;ct<path.length;ct+=2) {
			if (path[ct]==v) {
				inx=v.getIndex(n);	
				return inx<lengths[ct];				
			}
		}
		return false;
	}

	
	public int indexOf(Object obj) {
		if (!(obj instanceof Node)) return -1;
		return indexOf((Node)obj);
	}
	
	public int indexOf(Node n) {
		Variation v=n.getParentVariation();
		for (int ct=0;ct<path.length;ct+=2) {
			if (path[ct]==v) {
				int inx=v.getIndex(n);
				if (inx>=lengths[ct]) return -1;
				// Adds the counts of earlier variations: with lengths 3, 0, 2, 0, 4, index 1 in
				// the last variation becomes 6.
				for (int cc=ct-2;cc>=0;cc-=2) {
					inx+=lengths[cc];
				}

				return inx;
			}
		}
		return -1;
	}


	

}
