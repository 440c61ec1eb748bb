/*
 * Holds the ordered child list of a Location and answers index lookups from a per-child cached
 * index, so most getIndex calls avoid a linear search. childPosInvalid marks the first slot whose
 * cached index may be stale: each mutation lowers it, and getIndex renumbers only from there to
 * the end before checking again.
 */
package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for storing child locations in a {@link net.alromex.sgf.Location}
 */
public class ChildStore implements Serializable {
    private ArrayList<Location> child=new ArrayList<Location>();
    /**
     * Slots below this value hold children whose cached index is known to be correct; only
     * updateChildPos raises it.
     */
    private int childPosInvalid=0;

    ChildStore() {
        child=new ArrayList<Location>(8);
    }

    ChildStore(Location[] loc) {
        child=new ArrayList<Location>(loc.length+1);
        setChilds(loc);
    }


    Location get(int inx) {
        return child.get(inx);
    }

    int size() {
        return child.size();
    }

    int getIndex(Location node) {
        int inx=node.getCachedIndex();
        // Fast path: the cached index is trusted only below childPosInvalid, and only if that slot
        // really holds this node.
        if (inx<childPosInvalid && inx>=0 && child.size()>inx && child.get(inx)==node) {
            return inx;
        }

        updateChildPos();
        inx=node.getCachedIndex();
        if (inx>=0 && child.size()>inx && child.get(inx)==node) {
            return inx;
        }

        // Reached when the node is not in this store, because after renumbering every stored
        // child's cached index points at its own slot.
        throw new ArrayIndexOutOfBoundsException("Found in pos "+inx+
                " ("+child.size()+")");

    }

    void insertAt(int inx, Location newChild) {
        // Any negative or past-the-end index appends, so both -1 and size() add at the end.
        if (inx<0 || inx>=child.size()) {
            child.add(newChild);
            invalidateChildPos(child.size()-1);
        }
        else {
            child.add(inx,newChild);
            invalidateChildPos(inx);
        }

    }

    void removeAt(int inx) {
        Location oldLoc=child.get(inx);
        // A child that still has children of its own is refused.
        if (oldLoc.getChildCount()>0) throw new ArrayIndexOutOfBoundsException();
        invalidateChildPos(inx);
        child.remove(inx);
    }

    void setChilds(Location[] newChild) {
        invalidateChildPos(0);
        if (child.size()>0) child.clear();
        child.addAll(Arrays.asList(newChild));
    }


    private void updateChildPos() {
        for (int ct=childPosInvalid;ct<child.size();ct++) {
            child.get(ct).setCachedIndex(ct);
        }
        childPosInvalid=child.size();
    }

    private void invalidateChildPos(int starting) {
        // Only lowers the mark: invalidating at 5 when the mark is already 2 keeps 2.
        if (starting>=childPosInvalid) return;
        childPosInvalid=starting;
    }

}
