/*
 * One check box paints every Boolean cell of a table. Each call sets its colours, check state and
 * focus border for that cell, then returns the box itself for Swing to paint.
 */
package alromex.gui.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean table cell as a centred check box, in the table's colours
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {
  private static final long serialVersionUID=1L;

  public BooleanRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorderPainted(true);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // Both colours are set on every call, since the one component still carries the previous
    // cell's state.
    if(isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }
    // Anything but Boolean.TRUE, null included, shows unchecked.
    setSelected(Boolean.TRUE.equals(value));
    // Only the focused cell gets the focus border; null clears a border left from an earlier cell.
    setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
    return this;
  }
}
