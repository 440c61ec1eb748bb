package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardObject;

/**
 * List of the board objects of one property, in the order they were read or added.
 */
public class BoardObjectArray<T extends BoardObject> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public BoardObjectArray() {
    }

    public BoardObjectArray(Collection<? extends T> objects) {
        super(objects);
    }
}
