package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.FontChooser;
import alromex.gui.util.CellEditorRenderer;
import alromex.gui.util.ComboBoxCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class holds the metadata for a single setting. It includes the setting
 * name and its type, along with limits on the interpretation of values.
 *
 */
public class SettingDescription<T> {

    /**  The standard name of this setting */
    private String name;

    /**  The localized name of this setting */
    private String localName;
    /** And here's the tool tip description if there is one.*/
    private String tooltip;

    /** This is the Java class of the values from this setting. */
    private final Class<T> type;

    /** The default value of this setting */
    private T defValue;

    /** The minimum value of this setting, if there is one */
    private Comparable<T> minValue;

    /** The maximum value of this setting, if there is one */
    private Comparable<T> maxValue;

    /** possible fallback setting for this setting */
    private SettingDescription<T> fallback;

    /**
     * Visibility levels run from always shown (0) to never shown (3). Subclass constructors set
     * them after super(), overriding the V_NORM field initializer.
     */
    public static final int V_BASIC = 0;
    public static final int V_NORM = 1;
    public static final int V_ADV = 2;
    public static final int V_HIDDEN = 3;

    /** Visibility level of this setting, one of the V_ constants. */
    protected int visibility = V_NORM;
    
////////////////////////////////////////////////
////    static helper classes
////////////////////////////////////////////////

public static class Separator extends SettingDescription<Object> {
    
    public Separator(String label) {
        super(label);
        // A separator has no value type and only labels a group, so it is neither editable nor
        // given a dialog.
        visibility = V_BASIC;
    }
    
    @Override
    public boolean isEditable() { return false; }
    
    @Override
    public boolean isGroup() { return true; }
    
    @Override
    public boolean isEditingDialog() { return false; }
}

public static class FontSetting extends SettingDescription<Font> {

     protected boolean absolute;
     
     public FontSetting(String name, Font defValue, boolean abs) {
         super(name, Font.class, defValue);
         absolute = abs;
         visibility = V_BASIC;
     }

     @Override
     public Font makeCopy(Font val) { return new Font(val.getAttributes()); }

     @Override
     public BaseDialog getEditingDialog(java.awt.Component parent) {

        final FontChooser dval = new FontChooser();
        BaseDialog bd = new BaseDialog(
                        JOptionPane.getFrameForComponent(parent),
                        dval) {

            // The passed value is ignored. The result is whatever the chooser currently holds.
            @Override
            public Object applyToValue(Object val) { return dval.getFontSelection(); }
        };
        bd.setShowReset(true);
        // Absolute or relative sizing is set on the chooser to match how this setting stores
        // sizes.
        dval.setAbsoluteSize(absolute);
        return bd;
     }

     @Override
     public Object tableValue(Font val) {
         if (val == null) return "";
         // A relative size is shown as a percentage, so 12 points displays as "120.0%". An
         // absolute size shows the bare number.
         return val.getFontName(Locale.getDefault()) + "; " +
                (absolute ? new Float(val.getSize2D()) : (val.getSize2D()*10.0f) + "%");
     }

     @Override
     public boolean isEditingDialog() { return true; }

     @Override
     public Font arrayToValue(List<? extends Object> list) {
        if (list.isEmpty()) return null;

        String name = list.get(0).toString();
        if (name.length() == 0) { return getDefValue(); }
        double size = 10;
        if (list.size() > 1 && list.get(1) instanceof Number) {
            size = ((Number)list.get(1)).doubleValue();
            // In relative mode the stored number is ten times the point size, so 120 reads back as
            // 12. The fallback size of 10 is used as is and is not divided.
            if (!absolute) size = size / 10.0;
        }
        Font f = new Font(name, Font.PLAIN, 10).deriveFont((float)size);
        // Java substitutes another face when the named font is not installed, so a changed face
        // name means the stored font is unavailable and the default is used. This works only
        // because valueToArray also writes getFontName.
        if (!f.getFontName().equals(name)) f = getDefValue();
        return f; 
    }

    @Override
    public List<Object> valueToArray(Font val) {
        if (val == null) return null;
        ArrayList<Object> res = new ArrayList<Object>();
        res.add(val.getFontName());
        // This is the inverse of arrayToValue. A relative 12-point font is stored as 120.0f and an
        // absolute one as 12.0f.
        res.add((val.getSize2D() * (absolute ? 1 : 10)));
        return res; }
}
 
public static class GuidSetting extends SettingDescription<UUID> {

    protected boolean absolute;
    
    public GuidSetting(String name) {
        super(name, UUID.class, null);
        visibility = V_HIDDEN;
    }
    
    @Override
    public UUID arrayToValue(List<? extends Object> list) {
        if (list.isEmpty()) return null;

        String txt = list.get(0).toString();
        if (txt.length() == 0) { return getDefValue(); }
        // UUID.fromString throws IllegalArgumentException on malformed text. An empty string
        // returns the default, which is null because the constructor passes none.
        return UUID.fromString(txt);
    }    
    
    @Override
    public List<Object> valueToArray(UUID val) {
        if (val == null) return null;
        List<Object> l = new ArrayList<Object>();
        l.add(val.toString());
        return l; }
}

public static class LocaleSetting extends SettingDescription<Locale> {

    public LocaleSetting(String name) {
        super(name, Locale.class, null);
        visibility = V_BASIC;
    }
    
    @Override
    public Locale arrayToValue(List<? extends Object> list) {
        int len = list.size();
        if (len == 0) return null;

        String lang = list.get(0).toString();
        if (lang.length() == 0) { return null; }
            switch (len) {
            // Entries past the third are ignored. An empty country or variant reads back equal to
            // the shorter Locale.
            case 1: return new Locale(lang);
            case 2: return new Locale(lang, list.get(1).toString());
            default: return new Locale(lang, list.get(1).toString(), list.get(2).toString());
        }
    }    
    
    @Override
    public List<Object> valueToArray(Locale val) {
        if (val == null) return null;
        List<Object> l = new ArrayList<Object>();
        l.add(val.getLanguage());
        String c = val.getCountry();
        // Locale.getCountry and getVariant return "" rather than null, so in practice the list
        // always has three entries. Locale("en") is written as ["en", "", ""].
        if (c == null) return l;
        l.add(c);
        String v = val.getVariant();
        if (v != null) { l.add(v); }
        return l; }
}

public static class ColorSetting extends SettingDescription<Color> {

     public ColorSetting(String name, Color defValue) {
         super(name, Color.class, defValue);
         visibility = V_BASIC;
     }

     @Override
     public boolean isEditingDialog() { return true; }

     @Override
     public Color arrayToValue(List<? extends Object> list) {
        // A missing or non-numeric first entry gives null, not the default.
        if (list.isEmpty() || !(list.get(0) instanceof Number)) return null;
        return new Color(((Number)list.get(0)).intValue(), false); }

    @Override
    public List<Object> valueToArray(Color val) {
        if (val == null) return null;
        List<Object> l = new ArrayList<Object>();
        // Alpha is masked off, so 0xFF336699 is stored as 0x336699. arrayToValue rebuilds the
        // color without alpha, so it always reads back opaque.
        l.add(val.getRGB() & 0xffffff);
        return l; }

     /**
      * The Color itself is returned instead of text, so the table can paint the color.
      */
     @Override
     public Object tableValue(Color val) { return val; }
     
     @Override
     public BaseDialog getEditingDialog(java.awt.Component parent) {
        final BoardColorPanel dval = new BoardColorPanel();
        BaseDialog bd = new BaseDialog(
                        JOptionPane.getFrameForComponent(parent),
                        dval) {

            @Override
            public Object applyToValue(Object val) { return dval.applyToValue(null); }
        };
        bd.setShowReset(true);
        return bd;
     }
}

public static class ListSelectionSetting extends SettingDescription<Integer> {

     List<String> values;
     
     int defIndex;
     
     public ListSelectionSetting(String name, List<String> vals, int def) {
         super(name, Integer.class, def);
         values = vals;
         visibility = V_BASIC;
         defIndex = def;
     }

     private JComboBox<String> styledCombo() {
        JComboBox<String> jcb = new JComboBox<String>();
        // Making the combo non-editable restricts the choice to listed entries. The cast below
        // relies on the default combo renderer being a JLabel.
        jcb.setEditable(false);
        ((JLabel)jcb.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
        return jcb;
     }

    @Override
    public CellEditorRenderer getTableCellEditorRenderer() {
        return new ComboBoxCellEditor<Integer>(styledCombo(), null) {

            @Override
            protected Integer getValue(int row, int col, int index) { return index; }

            // The value is an index into values. A null value selects the first entry.
            @Override
            protected int getIndex(int row, int col, Integer val) { return val != null ? val.intValue() : 0; }

            @Override
            protected int getValueCount(int row, int col) { return values.size(); }

            @Override
            protected String getValueString(int row, int col, Integer val) {
                // An index outside values renders as null rather than throwing.
                if (val == null || val.intValue() < 0 || val.intValue() >= values.size()) return null;
                return values.get(val);
            }

             @Override
            protected ArrayList<String> getValueString(int row, int col) {
                return new ArrayList<String>(values);
            }
        };
    }

}

public static class PermutationHidden extends ArrayHidden<Integer> {
    
    public PermutationHidden(String name, int size) {
        super(name, Integer.class, getDefault(size));
        visibility = V_HIDDEN;
    }
    
    private static ArrayList<Integer> getDefault(int size) {
        ArrayList<Integer> def = new ArrayList<Integer>(size);
        for (int ct=0; ct<size; ++ct) {
            def.add(ct);
        }
        return def;
    }
    
    public ArrayList arrayToValue(List<? extends Object> list) {
        Object[] items = list.toArray();
        int len = items.length;
        // A stored list of a different length than the default (size entries) is rejected as a
        // whole. With size 3, [0,1] returns the identity [0,1,2].
        if (len != getDefValue().size()) {
            return getDefValue();
        }
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (Object item : items) {
            // Only Integer entries are accepted, so a Long or Double anywhere causes the default
            // to be returned.
            if (!(item instanceof Integer)) {
                return getDefValue();
            }
            int v = ((Number)item).intValue();
            // Each entry must be an index in [0, len). With size 3, [2,0,1] is kept and [0,3,1]
            // returns the default.
            if (v < 0 || v >=len) { return getDefValue(); }
            res.add(v);
        }
        return res;
    }
}

/**
 * Use this for an ArrayList setting. These values are hidden from the user.
 * @param <B> is the class of the list elements.
 */
public static class ArrayHidden<B> extends SettingDescription<ArrayList> {

    private final Class<B> baseClass; 
    
    public ArrayHidden(String name, Class<B> baseClass) {
        this(name, baseClass, new ArrayList());
    }

    public ArrayHidden(String name, Class<B> baseClass, ArrayList def) {
        super(name, ArrayList.class, def);
        this.baseClass = baseClass;
        visibility = V_HIDDEN;
    }
    
    public ArrayList<?> arrayToValue(List<? extends Object> list) {
        Object[] items = list.toArray();
        ArrayList<B> res = new ArrayList<B>();
        for (Object item : items) {
            // A single element of the wrong class discards the whole list and returns the default.
            // Partial lists are never kept.
            if (!baseClass.isAssignableFrom(item.getClass())) { return getDefValue(); }
            res.add(baseClass.cast(item));
        }
        return res;
    }
    
    public List<Object> valueToArray(ArrayList val) {
        ArrayList<Object> res = new ArrayList<Object>();
        for (int ct=0; ct<val.size(); ++ct) {
            res.add(val.get(ct));
        }
        return res;
    }
    
    /**
     * ArrayList.clone copies the list but not its elements, so the copy and the original share
     * element objects.
     */
    @Override
    public ArrayList makeCopy(ArrayList val) { return getType().cast(val.clone()); }
}

public static class GUIDHidden extends ArrayHidden<Integer> {
    
    public GUIDHidden(String name) {
        super(name, Integer.class);
    }
    
    public ArrayList arrayToValue(List<? extends Object> list) {
        Object[] items = list.toArray();
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (Object item : items) {
            // Non-numeric entries are dropped and numbers are truncated by intValue, so [1, "x",
            // 2.7] becomes [1, 2].
            if (item instanceof Number) {
                res.add(((Number)item).intValue());
            }
        }
        return res;
    }
    
}

    public static class IntegerNormal extends SettingDescription<Integer> {
    
         public IntegerNormal(String name, Integer defValue, Integer min, Integer max) {
            super(name, Integer.class, defValue, min, max);
            visibility = V_NORM;
         }
    }

    public static class DoubleNormal extends SettingDescription<Double> {
    
         public DoubleNormal(String name, Double defValue, Double min, Double max) {
            super(name, Double.class, defValue, min, max);
            visibility = V_NORM;
         }
    }

    public static class DoubleBasic extends DoubleNormal {
    
         public DoubleBasic(String name, Double defValue, Double min, Double max) {
            super(name, defValue, min, max);
            visibility = V_BASIC;
         }
    }

    public static class DoubleAdv extends DoubleNormal {
    
         public DoubleAdv(String name, Double defValue, Double min, Double max) {
            super(name, defValue, min, max);
            visibility = V_ADV;
         }
    }
    
    public static class BooleanNormal extends SettingDescription<Boolean> {
    
         public BooleanNormal(String name, Boolean defValue) {
            super(name, Boolean.class, defValue);
            visibility = V_NORM;
         }
    }

    public static class BooleanAdv extends BooleanNormal {
    
         public BooleanAdv(String name, Boolean defValue) {
            super(name, defValue);
            visibility = V_ADV;
         }
    }
    
    public static class StringNormal extends SettingDescription<String> {
    
         public StringNormal(String name, String defValue) {
            super(name, String.class, defValue);
            visibility = V_NORM;
         }
    }
    
    ////////////////////////////////////////////////
    ////    End helper classes
    ////////////////////////////////////////////////
    
    /** Create a new SettingDescription without a value type.
     * @param name is the name of this setting.
     */    
    protected SettingDescription(String name) {
        this.name = name;
        type = null;
    }

    /** Create a new SettingDescription with the given attributes.
     * @param name is the name of this setting.
     * @param type is the Java class of the value. For instance, Integer.class.
     * @param defValue is the default value of this setting; it should be of
     * the proper type for this setting.
     */
    protected SettingDescription(String name, Class<T> type, T defValue) {
        this.name = name;
        this.type = type;
        this.defValue = defValue;
        assert this.type != null;
        assert this.name != null;
        assert defValue == null || type.isAssignableFrom(defValue.getClass());
    }

    /** Create a new SettingDescription with the given attributes.
     * @param name is the name of this setting.
     * @param type is the Java class of the value. For instance, Integer.class.
     * @param defValue is the default value of this setting; it should be of
     * the proper type for this setting.
     * @param min is the minimum value for this setting.
     * @param max is the maximum value for this setting.
     */
    protected SettingDescription(String name, Class<T> type, T defValue, Comparable<T> min, Comparable<T> max) {
        this.name = name;
        this.type = type;
        this.defValue = defValue;
        this.minValue = min;
        this.maxValue = max;
        assert this.type != null;
        assert this.name != null;
        assert defValue == null || type.isAssignableFrom(defValue.getClass());
        // These checks run only with assertions enabled. They require min < max strictly and min
        // <= default <= max, so min 1, max 10, default 5 passes while min 5, max 5 fails.
        assert this.minValue == null || this.maxValue == null || this.minValue.compareTo(type.cast(this.maxValue)) < 0;
        assert this.minValue == null || this.minValue.compareTo(defValue) <= 0;
        assert this.maxValue == null || this.maxValue.compareTo(defValue) >= 0;
    }

    /**
     * Copies a value of this setting. Override this for mutable value types;
     * by default the value itself is returned.
     * @param val is an object of this class.
     * @return An object of this class with a value equal to val.
     */
    protected T makeCopy(T val) { return val; }

    public int getVisibility() { return visibility; }
    
    /** Get whether or not this setting is user editable.
     * This will return false for things like Separator that aren't editable.
     */
    public boolean isEditable() { return true; }
    
    /** Get whether or not this setting labels a group of hetreogeneous settings.
     */
    public boolean isGroup() { return false; }
    
    /** Get the standard name of this setting. */
    public String getName() { return name; }

    /** Get the localized name of this setting. This is what the user sees. */
    public String getLocalizedName() {
        // The lookup is cached after the first hit. A null result is looked up again on the next
        // call.
        if (localName == null)
            localName = Utilities.getString("alromex/text/FormatText", "STYLES_"+name);
        return localName;
    }

    /** Get the tool tip description of this setting. Might return an empty string. */
    public String getExplanation() {
        if (tooltip == null)
            tooltip = Utilities.getString("alromex/text/FormatText", "STYLES_"+name+"_TT");
        // A missing "_TT" entry is reported as "" so callers never receive null.
        if (tooltip == null) return "";
        return tooltip;
    }

    /** Get the Java class of this setting's value. For instance, Integer.class. */
    public Class<T> getType() { return type; }

    /** Get this setting's default value.
     * @return the default value properly typecast.
     */
    public T getDefValue() {
        if (defValue == null) { return null; }
        // Callers get a copy from makeCopy, so mutating a returned list cannot change the stored
        // default.
        return makeCopy(defValue);
    }

    /** Get the minimum value for this setting.
     * @return the minimum value properly typecast.
     */
    public Comparable<?> getMinValue() { return minValue; }

    /** Get the maximum value for this setting.
     * @return the maximum value properly typecast.
     */
    public Comparable<?> getMaxValue() { return maxValue; }

    /** Get the possible fallback setting for this one.
     * @return the fallback setting or null.
     */
    public SettingDescription<T> getFallback() { return fallback; }

    /** Set the possible fallback setting for this setting.
     * @param fb is the new fallback setting or null.
     */
    public void setFallback(SettingDescription<T> fb) { fallback = fb; }

    /** Get whether this type of setting is edited with a dialog. 
     * Things like string and number settings are edited inline in the table, but
     * complicated types like fonts and colors are edited by launching a dialog
     * of some sort.
     * @return true if a dialog is used to edit values.
     */
    public boolean isEditingDialog() { return false; }

    /** Return whether a given value is the default value for this setting.
     * @param val is the value to check.
     * @return true if val is the default value.
     */
    public boolean isDefaultValue(Object val) {
        // The identity test covers the case where both are null. A null val against a non-null
        // default then fails in equals.
        if (val == defValue) return true;
        if (defValue == null) return false;
        return defValue.equals(val);
    }

    /** Convert from either a String or an explicitly typed value to a value of this setting.
     * This function checks the type, and returns a default if the type can't be
     * cast to a valid value of this setting.
     * @param valObj is the value in String or typed fomrat.
     * @return the typed value.
     */
    public T toValue(Object valObj) {
        T val = null;
        try {
          if (type.equals(String.class)) { val = type.cast(valObj); }
          else if (type.equals(Double.class)) {
              val = type.cast(Double.valueOf(valObj.toString())); }
          else if (type.equals(Integer.class)) {
            if (valObj instanceof Integer)
                val = (T)valObj;
            else
                val = type.cast(Integer.valueOf(valObj.toString())); }
          else if (type.equals(Boolean.class)) {
              // Boolean.valueOf gives true only for "true" in any letter case. Any other text,
              // such as "yes", becomes false rather than the default.
              val = type.cast(Boolean.valueOf(valObj.toString())); } }
        catch (NumberFormatException ex) { val = defValue; }
        // Input that fails to parse, or a type other than the four handled here (Font, Color and
        // so on), leaves val null and yields the default.
        if (val == null) val = defValue;
        // The result is clamped into [minValue, maxValue], and a value that falls back to the
        // default is clamped too. With IntegerNormal("n", 5, 1, 10), "15" gives 10, "-3" gives 1
        // and "abc" gives 5.
        if (minValue != null  && minValue.compareTo(val) > 0) { val = type.cast(minValue); }
        else if (maxValue != null  && maxValue.compareTo(val) < 0) { val = type.cast(maxValue); }
        return val;
    }

    /**
     * Get a full dialog for editing a value of this setting. This function returns
     * eitehr null or a BaseDialog that's initialized for this type
     * of setting.
     * @param parent is the parent object. It should be a Component or null.
     * @return the dialog or null.
     */
    public BaseDialog getEditingDialog(Component parent) { return null; }

    /** Get an editor component for a cell.
     * @return the new editor if needed, otherwise null.
     */
    public CellEditorRenderer getTableCellEditorRenderer() {  return null;  }

    public Object tableValue(T val) {
        if (val == null) return null;
        return val.toString();
    }

    /** Translate from a list of simple values to a single high level value.
     * This method is for serializers to implement the loading of files;
     * Generally clients won't use it.
     * @param list is the list as read from the serialized file.
     * @return the appropriate value taken from the list.
     */
    public T arrayToValue(List<? extends Object> list) { 
        // A non-empty list uses only its first element, which must already be of the setting's
        // type or getType().cast throws ClassCastException.
        if (list.isEmpty()) return getDefValue();
        return getType().cast(list.get(0)); }

    /** Translate from the value of a setting to a list of primitives.
     * This method is for serializers to implement the saving of files;
     * Generally clients won't use it.
     * @param val is the value of a setting.
     * @return the value translated into a list of primitives.
     */
    public List<Object> valueToArray(T val) { 
        // A null value is written as an empty list, which arrayToValue reads back as the default.
        if (val == null) return new ArrayList<Object>();
        List<Object> l = new ArrayList<Object>();
        l.add(val);
        return l; }

}
