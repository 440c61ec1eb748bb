/*
 * Shows two live previews, a bitmap board and a vector page, each in its own tab, both drawn with
 * a graphic style taken from the user settings. When that style reports a change, the style is
 * pushed back into the board's metrics and the page preview is reloaded. A selection change in
 * either preview is fired again as this panel's Selection property, so a container only needs to
 * listen here. setPreviewFile loads the file the page preview needs, and setTypography and
 * setSelectedAreaType pass their values to both views.
 */
package alromex.gui.setting.graphic;

import alromex.gui.GuiUtil;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.GraphicStylePanel;
import alromex.gui.setting.Typography;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.GraphicStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.alromex.sgf.SGFFile;

/**
 * A panel which shows preview of Settings in a SettingsPanel or similar.
 * This panel shows two tabs, one bitmap based, one vector based preview.
 */
public class SettingPreview extends javax.swing.JPanel {
    protected SGFFile file; // file for preview
    protected GraphicStyle style; // current graphics editing
    protected String selectedArea; // selected area type
    public static final String PROPERTY_SELECTION = "Selection"; 
    /**
     * Passes on only Selection events. Other property changes from the previews are ignored.
     */
    protected PropertyChangeListener propertyListener = new PropertyChangeListener() {
        /**
         * selected part propagation to container.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getPropertyName().equals(PROPERTY_SELECTION))
                firePropertyChange(PROPERTY_SELECTION,evt.getOldValue(),evt.getNewValue());
        }
    };
    /**
     * The page preview is reloaded only after a file has been set, because it is given the file
     * and the style together.
     */
    SettingChangeListener settingListener = new SettingChangeListener() {
        /**
         * Repaint on any setting change.
         */
        public void settingChanged(SettingChangeEvent e) {
            board.getMetrics().setStyle(style);
            if(file != null) {
                pagePreview.setPreviewFile(file,style);
            }
        }
    };
    /** Creates new form SettingPreview */
    public SettingPreview() {
        initComponents();
        UserSettings userSettings = UserSettings.getSettings();
        // This panel edits the style object taken from the user settings, and this listener is
        // added to that same object.
        style = userSettings.getGraphicStyle(3);
        style.addSettingChangeListener(settingListener);
        
        board.addPropertyChangeListener(propertyListener);
        pagePreview.addPropertyChangeListener(propertyListener);
        // The page size is chosen here because the page selector is hidden.
        pagePreview.selectPageSizeName("iso-a5", true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        styleButton = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        board = new alromex.gui.view.SettingsPreviewBoard();
        pagePreview = new alromex.gui.print.PrintPreview();

        FormListener formListener = new FormListener();

        setPreferredSize(new java.awt.Dimension(300, 300));
        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        styleButton.setText(Utilities.getString("alromex/text/EditText","STYLES_PREVIEW_OPTIONS"));
        styleButton.addActionListener(formListener);
        jPanel1.add(styleButton);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        board.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout boardLayout = new javax.swing.GroupLayout(board);
        board.setLayout(boardLayout);
        // The board asks for 444 by 347 but can stretch to fill the tab.
        boardLayout.setHorizontalGroup(
            boardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 444, Short.MAX_VALUE)
        );
        boardLayout.setVerticalGroup(
            boardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 347, Short.MAX_VALUE)
        );
        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText","STYLES_BITMAP_PREVIEW"), board);

        pagePreview.setPageSelectorVisible(false);
        // The vector preview shows the current selection, matching the board.
        pagePreview.setSelectionPreview(true);
        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText","STYLES_VECTOR_PREVIEW"), pagePreview);

        add(jTabbedPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == styleButton) {
                SettingPreview.this.styleButtonActionPerformed(evt);
            }
        }
    }
    
    private void styleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_styleButtonActionPerformed
        // The dialog is filled from the current style. After it closes, only an OK result copies
        // the edited values back into the style.
        BaseDialog diagSetDialog = new BaseDialog(GuiUtil.getDialog(this),new GraphicStylePanel());
        diagSetDialog.putNewValue(style);
        diagSetDialog.show();
        if(diagSetDialog.getReturnStatus()!=BaseDialog.RET_OK)
            return;
        diagSetDialog.applyToValue(style);
    }//GEN-LAST:event_styleButtonActionPerformed
    
    // Variables declaration//GEN-BEGIN:variables
    private alromex.gui.view.SettingsPreviewBoard board;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private alromex.gui.print.PrintPreview pagePreview;
    private javax.swing.JButton styleButton;
    // End of variables declaration//GEN-END:variables
    
    /**
     * Set the file used for preview.
     */
    public void setPreviewFile(SGFFile f) {
        file = f;
        // The board gets the file first and then has the style applied to its metrics again. The
        // page preview gets the file and the style in one call.
        board.setPreviewFile(file);
        board.getMetrics().setStyle(style);
        pagePreview.setPreviewFile(f,style);
    }
    
    /**
     * Get the selected area type.
     */
    public String getSelectedAreaType() {
        return selectedArea;
    }
    /**
     * Set the selected area type.
     */
    public void setSelectedAreaType(String id) {
        // Kept here and also passed to both previews, so either view can mark the same area type.
        selectedArea = id;
        board.setSelectedAreaType(id);
        pagePreview.setSelectedAreaType(id);
    }

    /**
     * Does nothing; the preview uses the style from the user settings.
     */
    public void setGraphicStyle(GraphicStyle style) {
        
    }
    
    public Typography getTypography() {
        return typography;
    }
    
    public void setTypography(Typography typography) {
        // The value is stored here and also passed to the board's metrics and the page preview, so
        // both previews use it.
        this.typography = typography;
        board.getMetrics().setTypography(typography);
        pagePreview.setTypography(typography);
    }
    private Typography typography;
}
