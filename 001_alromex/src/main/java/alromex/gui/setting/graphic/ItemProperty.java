/*
 * Shows one settings group as a four-column table: the name, the value, an edit-dialog button and
 * a reset button. Below the table, a text area explains the selected row. PropertyModel supplies
 * the rows and maps each visible row to its index in the group's description array. The nested
 * table and the renderers use the model's row descriptions to choose how each value cell is edited
 * and drawn. The combo box sets how many rows are visible, and setTypoSettingSet must be called
 * before the table shows anything.
 */
package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.BooleanRenderer;
import alromex.gui.util.ButtonEditor;
import alromex.gui.util.ButtonRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A property editor to change settings in a SettingsGroup.
 */
public class ItemProperty extends javax.swing.JPanel {
    /**
     * Shared by the table, the renderers, the button editors and updateInfo, so all of them see
     * the same row filtering.
     */
    protected PropertyModel model = new PropertyModel();
    protected SettingsGroup set; // the settings to view / edit
    
        /**
     * Table which picks the editor and renderer of the value
     * column from the setting description of each row.
     */
        class PropertyTable extends JTable {
        /**
         * Tries editors in order for the value column: the description's own editor, then the
         * table's default editor for the setting's type (skipped for dialog-edited settings), then
         * the normal JTable lookup.
         */
        public TableCellEditor getCellEditor(int row,int column) {
            TableCellEditor e;
            SettingDescription desc = model.getSettingDesc(row);
            if(column == 1) {
                e = desc.getTableCellEditorRenderer();
                if(e != null)
                    return e;
                if(!desc.isEditingDialog()) {
                    e = propertyTable.getDefaultEditor(desc.getType());
                }
                if(e != null) 
                    return e;
            }
            return super.getCellEditor(row, column);
        }
        /**
         * Uses the description's own component as the renderer for the value column when it has
         * one; otherwise it falls back to the column renderer set in initTable.
         */
        public TableCellRenderer getCellRenderer(int row,int column) {
            TableCellRenderer e;
            SettingDescription desc = model.getSettingDesc(row);
            if(column == 1) {
                e = desc.getTableCellEditorRenderer();
                if(e != null)
                    return e;
            }
            return super.getCellRenderer(row, column);
        }
    }
    /** Creates a new ItemProperty */
    public ItemProperty() {
        initComponents();
        initTable();
    }
    
    protected void initTable() {
        // Ends editing when the table loses focus, so an open editor does not keep holding a typed
        // value.
        propertyTable.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
        TableColumnModel columnModel = propertyTable.getColumnModel();
        // Column indexes are compared directly in the editor and renderer code, so columns must
        // stay in their built order.
        propertyTable.getTableHeader().setReorderingAllowed(false);

        // Shared by the name and value columns, and passed to both button renderers for cells that
        // show no button.
        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
            BooleanRenderer brender = new BooleanRenderer();
            // Booleans are drawn as check boxes. Other values are labels: the name column and
            // String values are left-aligned, and other types are right-aligned, so an Integer
            // value sits on the right.
            public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus,int row, int col) {
                SettingDescription set = model.getSettingDesc(row);
                Class t = set.getType();
                Component c;
                if(value instanceof Boolean) {
                    c = brender.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                } else {
                    c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    ((JLabel)c).setHorizontalAlignment((col == 0 || t == null || t.equals(String.class)) ? JLabel.LEFT : JLabel.RIGHT);
                }
                // Shows a colour's components as text, for example "r=255 g=0 b=0", on a
                // background of that colour. This happens even when the row is selected.
                if(value instanceof Color) {
                    Color color = ((Color)value);
                    ((JLabel)c).setText("r="+color.getRed()+" g="+color.getGreen()+" b="+color.getBlue());
                    c.setBackground(color);
                } else if(!isSelected && !hasFocus) {
                    // When the row is neither selected nor focused, cells the user can act on take
                    // the table background. Read-only rows, and button cells of settings without a
                    // dialog, take the panel background.
                    if(set.isEditable() && (col != 2 || set.isEditingDialog())) {
                        c.setBackground(propertyTable.getBackground());
                    } else {
                        c.setBackground(ItemProperty.this.getBackground());
                    }
                }
                return c;
            }
        };
        
        TableColumn column = columnModel.getColumn(0);
        column.setPreferredWidth(200);
        column.setCellRenderer(render);

        column = columnModel.getColumn(1);
        column.setPreferredWidth(200);
        column.setCellRenderer(render);
        
        column = columnModel.getColumn(2);
        // The edit button opens the row's own editing dialog, with this panel as its parent.
        JButton bEditor = new JButton(Utilities.getString("alromex/text/GuiText","DIALOG_EDIT"));
        ButtonEditor editorEditor = new ButtonEditor(bEditor)  {
            public void editValue(int r,int c) {
                 SettingDescription set = model.getSettingDesc(r);
                 BaseDialog dialog = set.getEditingDialog(ItemProperty.this);
                 startEditDialog(dialog);
            }
        };
        // Rows whose model value is PropertyModel.noButton get the plain renderer instead of a
        // button.
        ButtonRenderer editRenderer = editorEditor.getRenderer(PropertyModel.noButton,render);
        column.setCellRenderer(editRenderer);
        column.setCellEditor(editorEditor);
        column.setResizable(false);
        // The column width is fixed to the width of the button, so the column can't be resized.
        int editWidth = editRenderer.getColumnWidth();
        column.setMinWidth(editWidth);
        column.setPreferredWidth(editWidth);
        column.setMaxWidth(editWidth);
        
        column= columnModel.getColumn(3);
        JButton resetButton = new JButton(Utilities.getString("alromex/text/GuiText","DIALOG_RESET"));
        // The reset renderer turns the button on or off per row through enableReset. For a group
        // heading, the button stays on while any setting in its section differs from its default.
        ButtonEditor resetEditor = new ButtonEditor(resetButton) {
            public ButtonRenderer getRenderer(Object noButton,TableCellRenderer render) {
                return new ButtonRenderer(((JButton)editorComponent).getText(),noButton,render) {
                      public Component getTableCellRendererComponent(JTable table, Object value,boolean hasFocus, boolean isSelected, int r,int c) {
                          Component cc = super.getTableCellRendererComponent(table, value, hasFocus, isSelected, r, c);
                          cc.setEnabled(model.enableReset(r));
                          return cc;
                      }
                };
            }

        };
        ButtonRenderer resetRenderer = resetEditor.getRenderer(PropertyModel.noButton,render);
        column.setCellRenderer(resetRenderer);
        column.setCellEditor(resetEditor);
        column.setResizable(false);
        int resetWidth = resetRenderer.getColumnWidth();
        column.setMinWidth(resetWidth);
        column.setPreferredWidth(resetWidth);
        column.setMaxWidth(resetWidth);
        
        // Refreshes the explanation text each time the selected row changes.
        propertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateInfo();
            }
        });
                
        resetButton.addActionListener(new ActionListener() {
            // The button is clicked while its cell editor is active, so the editing row is the row
            // being reset. That row is mapped to its model index because filtering can hide rows.
            public void actionPerformed(ActionEvent e) {
                int viewRow = propertyTable.getEditingRow();
                int row = model.view2modelRow(viewRow);
                SettingDescription[] desc = set.getSettingDescription();
                if(desc[row].isEditable()) 
                    set.resetSetting(row);
                else if(desc[row].isGroup()) {
                    int ct = row+1;
                    for(;ct<desc.length && !desc[ct].isGroup();ct++) {
                        set.resetSetting(ct);
                    }
                }
            }
        });
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        propertyScrollPane = new javax.swing.JScrollPane();
        propertyTable = new PropertyTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        propertyCommentTextArea = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        propertyLabel = new javax.swing.JLabel();
        extentComboBox = new javax.swing.JComboBox();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        propertyScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // The table shows the shared model, so the visibility filter set through the combo box
        // applies here.
        propertyTable.setModel(model);
        propertyTable.setMaximumSize(new java.awt.Dimension(1000, 1000));
        propertyTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        propertyScrollPane.setViewportView(propertyTable);

        add(propertyScrollPane, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText(Utilities.getString("alromex/text/EditText","STYLES_PARAMETER_LABEL"));
        jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        propertyCommentTextArea.setColumns(20);
        propertyCommentTextArea.setEditable(false);
        propertyCommentTextArea.setLineWrap(true);
        propertyCommentTextArea.setRows(5);
        propertyCommentTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(propertyCommentTextArea);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        propertyLabel.setText(" ");
        jPanel2.add(propertyLabel, java.awt.BorderLayout.WEST);

        extentComboBox.setMaximumRowCount(4);
        // Entries are indexed 0, 1 and 2, and each index is passed as the model's visibility
        // level.
        extentComboBox.setModel(new javax.swing.DefaultComboBoxModel(Utilities.getString("alromex/text/FormatText",new String[] {"STYLE_BASIC","STYLE_NORMAL","STYLE_ADVANCED"})));
        extentComboBox.addActionListener(formListener);
        jPanel2.add(extentComboBox, java.awt.BorderLayout.EAST);

        add(jPanel2, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents
    
    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == extentComboBox) {
                ItemProperty.this.extentComboBoxActionPerformed(evt);
            }
        }
    }

    private void extentComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_extentComboBoxActionPerformed
        // With no selection the index is -1, so it is clamped to 0, the lowest level.
        int inx = extentComboBox.getSelectedIndex();
        if(inx < 0) inx = 0;
        model.setVisibility(inx);
    }//GEN-LAST:event_extentComboBoxActionPerformed
    
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox extentComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea propertyCommentTextArea;
    private javax.swing.JLabel propertyLabel;
    private javax.swing.JScrollPane propertyScrollPane;
    private javax.swing.JTable propertyTable;
    // End of variables declaration//GEN-END:variables
    void updateInfo() {
        SettingDescription desc = null;
        int row = propertyTable.getSelectedRow();
        if(row>=0) {
            desc = model.getSettingDesc(row);
        }
        if(desc != null) {
            String txt = desc.getExplanation();
            Object min = desc.getMinValue();
            Object max = desc.getMaxValue();
            if(min != null || max != null) {
                // Chooses the range message by which bounds exist: 1 for minimum only, 2 for
                // maximum only, 3 for both. Both values are passed as {0} and {1}.
                int nro = (min != null ? 1 : 0) + (max != null ? 2 : 0);
                java.text.MessageFormat mFormat = new java.text.MessageFormat(Utilities.getString("alromex/text/FormatText","STYLES_PARAMETER_RANGE_"+nro));
                txt = txt + "<br>" + mFormat.format(new Object[]{min,max});
            }
            
            // The <br> tags become line breaks. Each pair of line breaks is then merged into one,
            // so blank lines mostly disappear.
            txt = txt.replaceAll("\\<br\\>","\n");
            txt = txt.replaceAll("\n\n","\n");
            propertyCommentTextArea.setText(txt);
        } else {
            propertyCommentTextArea.setText("");
        }
    }
    
    /**
     * Set the settings to view / edit in this container.
     */
    public void setTypoSettingSet(SettingsGroup s) {
        // Setting the same group again does nothing. A null group empties the table, so no row
        // of the previous group is left to edit or reset; the label keeps its name.
        if(s == set) return;
        set = s;
        model.setSettingSet(set);
        if(set == null) return;

        // The group's id picks the localized text shown above the table.
        propertyLabel.setText(Utilities.getString("alromex/text/FormatText","STYLE_"+set.getId()));
    }

}
