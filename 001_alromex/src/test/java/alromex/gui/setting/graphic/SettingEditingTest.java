package alromex.gui.setting.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypoTitleSettings;

/**
 * The editors ItemProperty gives each kind of setting: the table's own editors for a list choice,
 * a number and a boolean, and the dialogs of SettingDescription for a font and a colour.
 */
class SettingEditingTest {

	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> res = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x)) res.add(type.cast(x));
			if (x instanceof Container) res.addAll(find((Container) x, type));
		}
		return res;
	}

	/** Start editing the value cell of the named setting and return the editor component. */
	static Component edit(JTable table, PropertyModel m, String name) {
		int r = PropertyModelTest.row(m, name);
		table.editCellAt(r, 1);
		return table.getEditorComponent();
	}

	/** Press the reset button of a row. */
	static void reset(JTable table, int row) {
		table.editCellAt(row, 3);
		((JButton) table.getEditorComponent()).doClick();
		assertFalse(table.isEditing());
	}

	@Test
	void tableEditorsGiveListChoiceNumberAndBoolean() throws Exception {
		TypoBoardSettings board = new TypoBoardSettings();
		TypoTitleSettings title = new TypoTitleSettings();
		SwingUtilities.invokeAndWait(() -> {
			ItemProperty p = new ItemProperty();
			JTable table = find(p, JTable.class).get(0);
			find(p, JComboBox.class).get(0).setSelectedIndex(SettingDescription.V_ADV);
			p.setTypoSettingSet(title);
			PropertyModel m = (PropertyModel) table.getModel();

			// Picking an entry ends the edit with its index.
			JComboBox<?> list = (JComboBox<?>) edit(table, m, "LINE_ALIGNMENT");
			assertEquals(List.of("Left", "Centre", "Right"), List.of(list.getItemAt(0), list.getItemAt(1), list.getItemAt(2)));
			list.setSelectedIndex(2);
			assertFalse(table.isEditing());
			assertEquals(1.0, title.getLineAlignment());
			reset(table, PropertyModelTest.row(m, "LINE_ALIGNMENT"));
			assertEquals(0.5, title.getLineAlignment());

			((JTextField) edit(table, m, "EXTRA_LINESPACE")).setText("0.75");
			table.getCellEditor().stopCellEditing();
			assertEquals(0.75, title.getExtraLineSpacing());

			p.setTypoSettingSet(board);
			JCheckBox check = (JCheckBox) edit(table, m, "WHITE_CIRCLE");
			check.setSelected(false);
			table.getCellEditor().stopCellEditing();
			assertFalse(board.getWhiteMoveCircle());
			board.setSettingValue("MOVE_CONNECT_LINE", false);
			// The reset of a group row resets every setting of the group.
			reset(table, PropertyModelTest.row(m, "GRP_BOARD_MISC"));
			assertTrue(board.getWhiteMoveCircle());
			assertTrue(board.getMoveConnectLine());
		});
	}

	@Test
	void dialogsGiveFontAndColour() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialogs need a display (run under xvfb-run)");
		TypoBoardSettings board = new TypoBoardSettings();
		SwingUtilities.invokeAndWait(() -> {
			SettingDescription<?>[] desc = board.getSettingDescription();
			// The label font is sized relative to 10 points, so the chooser shows percent.
			BaseDialog fd = desc[2].getEditingDialog(null);
			fd.putNewValue(board.getSettingValue(2));
			assertEquals(board.getSettingValue(2), fd.applyToValue(null));
			find(fd.getContentPane(), JComboBox.class).get(0).setSelectedItem("Serif.italic");
			find(fd.getContentPane(), JSpinner.class).get(0).setValue(150.0);
			assertEquals(new Font("Serif.italic", Font.PLAIN, 15), fd.applyToValue(null));
			fd.dispose();

			BaseDialog cd = desc[0].getEditingDialog(null);
			cd.putNewValue(board.getBoardColor());
			find(cd.getContentPane(), JColorChooser.class).get(0).setColor(Color.GREEN);
			assertEquals(Color.GREEN, cd.applyToValue(null));
			// Reset puts the colour handed in back.
			JButton reset = find(cd.getContentPane(), JButton.class).stream()
					.filter(b -> "Reset".equals(b.getText())).findFirst().get();
			reset.doClick();
			assertEquals(board.getBoardColor(), cd.applyToValue(null));
			cd.dispose();
		});
	}
}
