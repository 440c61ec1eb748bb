package alromex.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import alromex.gui.editor.BaseDialog;

/**
 * A table cell editor made of a button. Pressing the button calls editValue for the cell; by
 * default that ends the edit with the value unchanged, while a subclass can open an editing dialog
 * through startEditDialog.
 */
public abstract class ButtonEditor extends AbstractCellEditor implements TableCellEditor {
  private static final long serialVersionUID=1L;

  protected JComponent editorComponent;
  /** The value of the cell being edited, replaced by the dialog's result */
  private Object value;
  private int row;
  private int column;

  public ButtonEditor(JButton button) {
    editorComponent=button;
    // Added in the constructor, so listeners that users of the button add later run first while
    // the table is still editing this cell.
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        editValue(row,column);
      }
    });
  }

  /**
   * Edit the value of the cell at row, column (view indices)
   */
  public void editValue(int row, int column) {
    fireEditingStopped();
  }

  /**
   * Show the dialog with the cell value. With OK the dialog's value ends the edit, otherwise the
   * edit is cancelled. A null dialog cancels at once.
   */
  public void startEditDialog(BaseDialog dialog) {
    if(dialog==null) {
      fireEditingCanceled();
      return;
    }
    dialog.putNewValue(value);
    dialog.setLocationRelativeTo(editorComponent);
    // The dialog is modal, so this returns once it is closed.
    dialog.setVisible(true);
    boolean ok=dialog.getReturnStatus()==BaseDialog.RET_OK;
    if(ok) value=dialog.applyToValue(value);
    dialog.dispose();
    if(ok) fireEditingStopped();
    else fireEditingCanceled();
  }

  /**
   * A renderer showing this editor's button text
   */
  public ButtonRenderer getRenderer(Object noButton, TableCellRenderer render) {
    return new ButtonRenderer(((JButton)editorComponent).getText(),noButton,render);
  }

  @Override
  public Object getCellEditorValue() {
    return value;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    this.value=value;
    this.row=row;
    this.column=column;
    return editorComponent;
  }
}
