package net.alromex.sgf.property;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.FamilyValue;

/**
 * A value made of text entries keyed by SGF property identifier. A property with several values
 * keeps them in one entry separated by {@link #VALUE_SEPARATOR}; a null entry counts as absent.
 */
public abstract class ValueTextBase extends FamilyValue {
    /**
     * Separates the values of one property inside a text entry.
     */
    static final String VALUE_SEPARATOR = "\u001f";

    private TreeMap<String, String> textValues = new TreeMap<String, String>();
    /**
     * If true, empty texts are kept and written (for example GN[]); otherwise they count as absent.
     */
    private final boolean keepEmpty;

    public ValueTextBase(boolean keepEmpty) {
        this.keepEmpty = keepEmpty;
    }

    /**
     * Joins the values of a multi-valued entry with ", " for display.
     *
     * @return the text, or null for null
     */
    public static String combineSGFString(String s) {
        if (s == null) {
            return null;
        }
        return s.replace(VALUE_SEPARATOR, ", ");
    }

    /**
     * The live map of entries.
     */
    public SortedMap<String, String> getTextValues() {
        return textValues;
    }

    /**
     * @return true if the entry is present and would be written
     */
    boolean isWritten(String text) {
        return text != null && (keepEmpty || text.length() > 0);
    }

    @Override
    public boolean isEmpty() {
        for (String v : textValues.values()) {
            if (isWritten(v)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object clone() {
        ValueTextBase v = (ValueTextBase) super.clone();
        v.textValues = new TreeMap<String, String>(textValues);
        return v;
    }

    /**
     * Entries missing here are taken from the other value.
     */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        for (Map.Entry<String, String> e : ((ValueTextBase) val).textValues.entrySet()) {
            if (textValues.get(e.getKey()) == null) {
                textValues.put(e.getKey(), e.getValue());
            }
        }
    }
}
