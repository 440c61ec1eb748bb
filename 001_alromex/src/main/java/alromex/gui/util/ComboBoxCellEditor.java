package alromex.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A JCellEditor using a combo box for both editing and rendering
 */
public abstract class ComboBoxCellEditor<T> extends DefaultCellEditor
    implements TableCellRenderer, CellEditorRenderer {

  protected int currentRow;
  protected int currentCol;
  protected JComboBox<String> editor;
  protected JComponent renderer;
  protected T currentVal=null;
  /** Draws the text when there is no combo or label renderer; the table's own renderer is shared */
  private final DefaultTableCellRenderer textRenderer=new DefaultTableCellRenderer();

  /** get the value at the given index for the row/col
   */
  protected abstract T getValue(int row, int col, int index);

  /** get the index of the given value for the row/col
   */
  protected abstract int getIndex(int row, int col, T value);

  /** get the count of possible values for the row/col
   */
  protected abstract int getValueCount(int row, int col);

  /** get a text string which will be displayed in the combo box for the value in the row/col
   */
  protected abstract String getValueString(int row, int col, T value);
  /** get a list of possible text strings for the given row/col
   */
  protected abstract ArrayList<String> getValueString(int row, int col);

  @SuppressWarnings("this-escape")
  public ComboBoxCellEditor(JComboBox<String> comboBox, JComponent renderComp) {
    super(comboBox);
    editor=comboBox;
    renderer=renderComp;
    // Editing starts on the first click, so a single click opens the combo box instead of only
    // selecting the cell.
    setClickCountToStart(1);
    // Any selection in the combo box ends the edit right away, so picking an entry commits it
    // without pressing Enter.
    comboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
      }
    });
  }

  public ComboBoxCellEditor(JComboBox<String> comboBox) {
    this(comboBox,null);
  }

  /**
   * Get the selected value when we are editing
   */
  @Override
  public T getCellEditorValue() {
    // A negative index means nothing is selected, and the cell value becomes null. The result is
    // also kept in currentVal.
    int inx=editor.getSelectedIndex();
    if(inx>=0) {
      currentVal=getValue(currentRow,currentCol,inx);
    } else {
      currentVal=null;
    }
    return currentVal;
  }

  /**
   * Get the editor component with the current value selected
   */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int col) {
    currentRow=row;
    currentCol=col;
    // The table value is assumed to be a T. Row and column are stored so that getCellEditorValue
    // can map the chosen index back.
    currentVal=(T)value;
    if(editor==null) editor=new JComboBox<>();
    ArrayList<String> lst=getValueString(row,col);
    editor.removeAllItems();
    for(int ct=0; ct<lst.size(); ct++) {
      editor.addItem(lst.get(ct));
    }
    int inx=getIndex(row,col,currentVal);
    // A value with no index leaves the selection as the list left it. With the default model, that
    // is the first added item.
    if(inx>=0) editor.setSelectedIndex(inx);
    // With zero or one choice there is nothing to pick, so the box is disabled.
    editor.setEnabled(editor.getItemCount()>1);
    // This is the component given to the DefaultCellEditor constructor.
    return editorComponent;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                boolean hasFocus, int row, int col) {
    String txt=getValueString(row,col,(T)value);
    // The renderer combo holds only one item, the shown value. Its enabled state follows the same
    // more-than-one-choice rule as the editor.
    if(renderer instanceof JComboBox) {
      @SuppressWarnings("unchecked")
      JComboBox<String> combo=(JComboBox<String>)renderer;
      combo.removeAllItems();
      combo.addItem(txt);
      combo.setSelectedIndex(0);
      // The prototype sizes the box to the current text.
      combo.setPrototypeDisplayValue(txt);
      combo.setEnabled(getValueCount(row,col)>1);
    } else if(renderer instanceof JLabel) {
      JLabel lbl=(JLabel)renderer;
      lbl.setText(txt);
    } else {
      // Without a combo or label renderer, a text renderer of this editor draws the text, right
      // aligned.
      Component cmp=textRenderer.
                                 getTableCellRendererComponent(table,txt,isSelected,hasFocus,row,col);
      if(cmp instanceof JLabel) {
        ((JLabel)cmp).setHorizontalAlignment(JLabel.RIGHT);
      }
      return cmp;
    }
    return renderer;
  }

}
