package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * This is a table model for editing SettingsGroup.
 * Cell editors must be installed separately. The table uses this order:
 * 1. a cell editor has been specified
 *    If this is null, then
 * 2. a default editor for the data class has been specified
 *    If this is null, then
 * 3. settings is marked as editable with a dialog and a button
 *    is used to trigger the editing dialog. It is installed separately
 *    (a button renderer); rows without a button get noButton.
 */
public class PropertyModel extends AbstractTableModel implements SettingChangeListener {
    /**
     * Compared by identity, so no real setting value can be mistaken for it.
     */
    public static final Object noButton = new Object(); // marker for cells without a button
    private SettingsGroup set;
    private int filterLevel=0; // highest visibility level shown
    /**
     * Maps each visible row to its index in the group's description array. It holds only settings
     * at or below filterLevel and is rebuilt by updateVisibility.
     */
    private ArrayList<Integer> row2model = new ArrayList<Integer>();
    
    /** Creates a new instance of PropertyModel */
    PropertyModel() {
    }
    
    public int getRowCount() {
        if(set == null) return 0;
        return row2model.size();
    }
    
    public int getColumnCount() {
        return 4;
    }
    
    public Object getValue(int row) {
        return set.getSettingValue(modelRow(row));
    }
    
    public SettingDescription<?> getSettingDesc(int row) {
        return set.getSettingDescription()[modelRow(row)];
    }
    
    public Object getTableValue(int row) {
        Object val = getValue(row);
        SettingDescription desc = getSettingDesc(row);
        if (!desc.isEditingDialog()) {
            return val;
        } else {
            return desc.tableValue(val);
        }
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        SettingDescription desc = getSettingDesc(rowIndex);
        switch(columnIndex) {
            case 0 :
                // Setting names are shown in bold through HTML; group names are shown as plain
                // text.
                if(desc.isGroup())
                    return desc.getLocalizedName();
                else
                    return "<html><b>"+desc.getLocalizedName()+"</b>";
            case 1 :
                return getTableValue(rowIndex);
            case 2 :
                // Groups and settings without a dialog return noButton. Other rows return the
                // fallback value for the button cell.
                if (desc.isGroup()||!desc.isEditingDialog())
                    return noButton;
                else
                    return set.getSettingValueFallback(modelRow(rowIndex));
            default : return null;
        }
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if( aValue == null) return;
        SettingDescription desc = getSettingDesc(rowIndex);
        if(columnIndex==1) {
            // The edited value goes through toString and the description's toValue, so an editor
            // may return any object whose text that description can parse. A null value is
            // ignored.
            set.setSettingValue(modelRow(rowIndex),desc.toValue(aValue.toString()));
        } else if(columnIndex==2) {
            set.setSettingValue(modelRow(rowIndex),aValue);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SettingDescription desc = getSettingDesc(rowIndex);
        switch(columnIndex) {
            case 0 : return false;
            // A setting is edited either in place or through its dialog button, never both.
            case 1 : return desc.isEditable() && !desc.isEditingDialog();
            case 2 : return desc.isEditable() && desc.isEditingDialog();
            case 3 : return enableReset(rowIndex);
            default : return false;
        }
    }
    
    public String getColumnName(int column) {
         if(column==0)
             return Utilities.getString("alromex/text/EditText","STYLES_PROPERTY");
         else if(column==1)
             return Utilities.getString("alromex/text/EditText","STYLES_VALUE");
         else
             return "";
    }        

    private int modelRow(int row) {
        return row2model.get(row);
    }
    public int view2modelRow(int row) {
        return modelRow(row);
    }
    
    private void updateVisibility() {
        row2model.clear();
        if(set==null) return;
        SettingDescription[] desc = set.getSettingDescription();
        for(int ct=0;ct<desc.length;ct++) {
            // Initially filterLevel is 0, so only settings with visibility 0 or lower appear.
            if(desc[ct].getVisibility() <= filterLevel) {
                row2model.add(ct);
            }
        }
    }
    /**
     * Set visibility in the TableModel
     */
    public void setVisibility(int ext) {
        filterLevel = ext;
        updateVisibility();
        fireTableDataChanged();
    }
    
    
    public void setSettingSet(SettingsGroup s) {
        if(set != null) 
            set.removeSettingChangeListener(this);
        set = s;
        if(set != null) 
            set.addSettingChangeListener(this);
        updateVisibility();
        fireTableDataChanged();
    }

    public void settingChanged(SettingChangeEvent e) {
        // Any change may affect several rows, including the reset state of group rows, so all rows
        // are refreshed.
        fireTableRowsUpdated(0,getRowCount());
    }
    
    public boolean enableReset(int r) {
        SettingDescription desc = getSettingDesc(r);
        // A group row is resettable if any setting after it, up to the next group, differs from
        // its default. Settings hidden by the visibility filter also count.
        if(desc.isGroup()) {
            int sr = modelRow(r);
            SettingDescription [] dd = set.getSettingDescription();
            for(int ct=sr+1;ct< dd.length;ct++) {
                SettingDescription d = dd[ct];
                if(d.isGroup()) break; // section ends.
                if(!d.isDefaultValue(set.getSettingValue(ct))) 
                    return true;
            }
            return false;
        }
        return !desc.isDefaultValue(getValue(r));
    }
    
}
