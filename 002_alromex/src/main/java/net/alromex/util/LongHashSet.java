package net.alromex.util;

import java.util.Arrays;

/**
 * Set of long values without boxing: open addressing with linear probing in a power of two
 * table. The value 0 marks a free slot, so a stored 0 is kept in a flag of its own.
 */
public class LongHashSet implements Cloneable {

    private long[] table;
    private int size;
    private boolean hasZero;

    /**
     * @param expected number of values the set should hold before it first grows
     */
    public LongHashSet(int expected) {
        int cap = 8;
        while (cap < 2 * expected) {
            cap <<= 1;
        }
        table = new long[cap];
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
            if (hasZero) {
                return false;
            }
            hasZero = true;
            return true;
        }
        int mask = table.length - 1;
        int i = slot(v, mask);
        while (table[i] != 0) {
            if (table[i] == v) {
                return false;
            }
            i = (i + 1) & mask;
        }
        table[i] = v;
        // The table stays at most half full.
        if (++size * 2 > table.length) {
            grow();
        }
        return true;
    }

    public boolean contains(long v) {
        if (v == 0) {
            return hasZero;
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
     * @return true if v was in the set
     */
    public boolean remove(long v) {
        if (v == 0) {
            boolean had = hasZero;
            hasZero = false;
            return had;
        }
        int mask = table.length - 1;
        int i = slot(v, mask);
        while (table[i] != v) {
            if (table[i] == 0) {
                return false;
            }
            i = (i + 1) & mask;
        }
        // Shift later entries of the probe run back so that no lookup stops at the hole.
        int hole = i;
        for (int j = (i + 1) & mask; table[j] != 0; j = (j + 1) & mask) {
            int home = slot(table[j], mask);
            if (((j - home) & mask) >= ((j - hole) & mask)) {
                table[hole] = table[j];
                hole = j;
            }
        }
        table[hole] = 0;
        size--;
        return true;
    }

    public void clear() {
        Arrays.fill(table, 0);
        size = 0;
        hasZero = false;
    }

    private void grow() {
        long[] old = table;
        table = new long[old.length * 2];
        int mask = table.length - 1;
        for (long v : old) {
            if (v != 0) {
                int i = slot(v, mask);
                while (table[i] != 0) {
                    i = (i + 1) & mask;
                }
                table[i] = v;
            }
        }
    }

    @Override
    public LongHashSet clone() {
        try {
            LongHashSet s = (LongHashSet) super.clone();
            s.table = table.clone();
            return s;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
