package alromex.gui.util;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A CellEditorRenderer can both edit and display data for a single cell in a JTable
 */
public interface CellEditorRenderer extends TableCellRenderer,TableCellEditor {
}
