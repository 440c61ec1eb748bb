package net.alromex.util;

import java.util.Arrays;

/**
 * Set of long values without boxing: open addressing with linear probing in a power of two
 * table. Adds are counted, so a value added twice stays in the set until it has been removed
 * twice; a board that adds the hash of every position and removes it again on undo keeps a
 * position that occurred twice (as after a pass). The value 0 marks a free slot, so a stored 0
 * is counted apart.
 */
public class LongHashSet implements Cloneable {

    private long[] table;
    private int[] counts;
    private int size;
    private int zeroCount;

    /**
     * @param expected number of values the set should hold before it first grows
     */
    public LongHashSet(int expected) {
        int cap = 8;
        while (cap < 2 * expected) {
            cap <<= 1;
        }
        table = new long[cap];
        counts = new int[cap];
    }

    private static int slot(long v, int mask) {
        long h = v * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & mask;
    }

    /**
     * @return true if v was not in the set
     */
    public boolean add(long v) {
        if (v == 0) {
            return zeroCount++ == 0;
        }
        int mask = table.length - 1;
        int i = slot(v, mask);
        while (table[i] != 0) {
            if (table[i] == v) {
                counts[i]++;
                return false;
            }
            i = (i + 1) & mask;
        }
        table[i] = v;
        counts[i] = 1;
        // The table stays at most half full.
        if (++size * 2 > table.length) {
            grow();
        }
        return true;
    }

    public boolean contains(long v) {
        if (v == 0) {
            return zeroCount > 0;
        }
        int mask = table.length - 1;
        for (int i = slot(v, mask); table[i] != 0; i = (i + 1) & mask) {
            if (table[i] == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes back one add of v.
     *
     * @return true if v was in the set
     */
    public boolean remove(long v) {
        if (v == 0) {
            if (zeroCount == 0) {
                return false;
            }
            zeroCount--;
            return true;
        }
        int mask = table.length - 1;
        int i = slot(v, mask);
        while (table[i] != v) {
            if (table[i] == 0) {
                return false;
            }
            i = (i + 1) & mask;
        }
        if (--counts[i] > 0) {
            return true;
        }
        // Shift later entries of the probe run back so that no lookup stops at the hole.
        int hole = i;
        for (int j = (i + 1) & mask; table[j] != 0; j = (j + 1) & mask) {
            int home = slot(table[j], mask);
            if (((j - home) & mask) >= ((j - hole) & mask)) {
                table[hole] = table[j];
                counts[hole] = counts[j];
                hole = j;
            }
        }
        table[hole] = 0;
        counts[hole] = 0;
        size--;
        return true;
    }

    public void clear() {
        Arrays.fill(table, 0);
        Arrays.fill(counts, 0);
        size = 0;
        zeroCount = 0;
    }

    private void grow() {
        long[] oldTable = table;
        int[] oldCounts = counts;
        table = new long[oldTable.length * 2];
        counts = new int[table.length];
        int mask = table.length - 1;
        for (int ct = 0; ct < oldTable.length; ct++) {
            long v = oldTable[ct];
            if (v != 0) {
                int i = slot(v, mask);
                while (table[i] != 0) {
                    i = (i + 1) & mask;
                }
                table[i] = v;
                counts[i] = oldCounts[ct];
            }
        }
    }

    @Override
    public LongHashSet clone() {
        try {
            LongHashSet s = (LongHashSet) super.clone();
            s.table = table.clone();
            s.counts = counts.clone();
            return s;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
