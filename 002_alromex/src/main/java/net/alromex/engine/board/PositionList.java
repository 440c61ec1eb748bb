/*
 * Keeps a growable list of board indices, each packed with an int value into one long: the low 9
 * bits hold the index and the bits above hold the value. The class extends LocalRandom to supply
 * nextInt for the in-place shuffle.
 */
package net.alromex.engine.board;

import java.util.Arrays;

import net.alromex.util.LocalRandom;

public class PositionList extends LocalRandom {

    private int size;
    private long[] positions;

    /**
     * Indices must fit in 0..511; a 19x19 array spans 421 cells.
     */
    private static final int MASK = (1 << 9) - 1;
    private static final int VAL_SHIFT = 9;

    public PositionList(int initialLen) {
        positions = new long[initialLen];
    }

    public PositionList() {
        this(10);
    }

    /**
     * Every entry starts with value 0.
     */
    public PositionList(short[] inx) {
        positions = new long[inx.length];
        for (int ct = 0; ct < inx.length; ct++) {
            positions[ct] = inx[ct];
        }
        size = inx.length;
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public int get(final int inx) {
        return (int) (positions[inx] & MASK);
    }

    public int getValue(final int inx) {
        return (int) (positions[inx] >> VAL_SHIFT);
    }

    public void add(int pos, int val) {
        if (size + 1 >= positions.length) {
            positions = Arrays.copyOf(positions, 2 * size + 10);
        }
        // Example: add(45, 3) stores 45 | 3 << 9 = 1581; get returns 1581 & 511 = 45 and getValue
        // returns 1581 >> 9 = 3. The array grows to 2 * size + 10 one slot before it is full.
        positions[size++] = pos & MASK | (val << VAL_SHIFT);
    }

    public void add(int pos) {
        add(pos, 0);
    }

    /**
     * Stored indices are compared with pos unmasked, so only a pos within 0..511 can match.
     */
    public void addUnique(int pos) {
        for (int ct = size - 1; ct >= 0; ct--) {
            if ((positions[ct] & MASK) == pos) {
                return;
            }
        }
        add(pos);
    }

    public void shuffle() {
        shuffle(0, size);
    }

    /**
     * Swaps each slot i from end - 1 down to start with slot start + nextInt(i - start + 1).
     */
    public void shuffle(int start, int end) {
        if (start + 1 == end) {
            return;
        }
        for (int i = end - 1; i >= start; i--) {
            int index = start + nextInt(i - start + 1);
            long temp = positions[index];
            positions[index] = positions[i];
            positions[i] = temp;
        }
    }

}
