package alromex.gui.util;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a button in a table cell. Cells whose value is the noButton marker are drawn by the
 * fallback renderer instead, with an empty value.
 */
public class ButtonRenderer implements TableCellRenderer {
  private final JButton button;
  private final Object noButton;
  private final TableCellRenderer fallback;

  public ButtonRenderer(String text, Object noButton, TableCellRenderer fallback) {
    button=new JButton(text);
    this.noButton=noButton;
    this.fallback=fallback;
  }

  /**
   * The width a column needs to show the whole button. A table draws a cell one column margin
   * narrower than its column, so that margin is added.
   */
  public int getColumnWidth() {
    return button.getPreferredSize().width+new DefaultTableColumnModel().getColumnMargin();
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // The marker is compared by identity, so no real value is taken for it.
    if(value==noButton) {
      return fallback.getTableCellRendererComponent(table,null,isSelected,hasFocus,row,column);
    }
    // The renderer may have been disabled for an earlier cell, so each cell starts enabled.
    button.setEnabled(true);
    return button;
  }
}
