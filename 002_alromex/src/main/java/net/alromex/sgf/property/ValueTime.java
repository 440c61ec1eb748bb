package net.alromex.sgf.property;

import java.util.TreeMap;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;

/**
 * Time left after a move: BL and WL (seconds), OB and OW (overtime moves left), kept as the texts
 * read.
 * @see FamilyTime
 */
public class ValueTime extends FamilyValue {
    private TreeMap<String, String> times = new TreeMap<String, String>();

    @Override
    public FamilyDef getFamily() {
        return FamilyTime.getFamilyTime();
    }

    TreeMap<String, String> getTimes() {
        return times;
    }

    @Override
    public Object clone() {
        ValueTime v = (ValueTime) super.clone();
        v.times = new TreeMap<String, String>(times);
        return v;
    }

    @Override
    public boolean isEmpty() {
        return times.isEmpty();
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        for (String k : ((ValueTime) val).times.keySet()) {
            times.putIfAbsent(k, ((ValueTime) val).times.get(k));
        }
    }
}
