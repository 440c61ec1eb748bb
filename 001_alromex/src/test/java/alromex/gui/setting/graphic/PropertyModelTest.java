/*
 * Drives PropertyModel as a table. The tests check which setting rows show at each visibility
 * level, what the columns hold, how edited values reach the setting group, and that a translation
 * edit leaves an unreadable translation file as it is. The row helper finds a setting by name
 * among the rows currently shown.
 */
package alromex.gui.setting.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypoTitleSettings;

class PropertyModelTest {

	/**
	 * getSettingDesc maps a table row back to its description. A setting hidden at the current
	 * level fails the test with an AssertionError.
	 */
	static int row(PropertyModel m, String name) {
		for (int r = 0; r < m.getRowCount(); r++) {
			if (m.getSettingDesc(r).getName().equals(name)) return r;
		}
		throw new AssertionError(name + " not shown");
	}

	@Test
	void showsAndChangesGroupValuesAndFiresChange() throws Exception {
		TypoTitleSettings title = new TypoTitleSettings();
		PropertyModel m = new PropertyModel();
		List<TableModelEvent> events = new ArrayList<>();
		m.addTableModelListener(events::add);
		m.setSettingSet(title);

		// Basic level: the two groups, the font, the margins and the alignment.
		assertEquals(6, m.getRowCount());
		m.setVisibility(SettingDescription.V_NORM);
		assertEquals(7, m.getRowCount());

		int font = row(m, "FONT_CAPTION");
		assertEquals("<html><b>Title font</b>", m.getValueAt(font, 0));
		// Column 1 shows the font as read-only text, giving its name and its size in percent.
		// Column 2 holds the Font itself for the font editor.
		assertEquals("Serif.plain; 100.0%", m.getValueAt(font, 1));
		assertEquals(title.getSettingValue("FONT_CAPTION"), m.getValueAt(font, 2));
		assertTrue(m.isCellEditable(font, 2));
		assertFalse(m.isCellEditable(font, 1));

		int space = row(m, "EXTRA_LINESPACE");
		int group = row(m, "GRP_LINE_SPACING");
		assertEquals(0.0, m.getValueAt(space, 1));
		// Number rows have no editor button, so column 2 holds the shared noButton marker.
		assertSame(PropertyModel.noButton, m.getValueAt(space, 2));
		// A reset is offered only once a value differs from its default, and this holds for group
		// rows too.
		assertFalse(m.enableReset(group));

		events.clear();
		// The value is handed in as text and parsed into the number setting.
		m.setValueAt("0.5", space, 1);
		assertEquals(0.5, title.getExtraLineSpacing());
		// Values outside the range are clamped.
		m.setValueAt("7", row(m, "MARGIN_REL_TOP"), 1);
		// 7 lies above the allowed range, so the value is clamped to its maximum of 2.0.
		assertEquals(2.0, title.getTopMargin());
		// The empty task runs only after every task queued earlier on the event thread. Any table
		// update the model posted there has therefore reached the listener.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(events.isEmpty(), "no table update after the setting change");
		assertTrue(m.enableReset(space));
		assertTrue(m.enableReset(group));

		Font big = new Font("Serif", Font.PLAIN, 14);
		m.setValueAt(big, font, 2);
		// 14 points over the 10-point base gives the relative size 1.4.
		assertEquals(1.4, title.getCaptionFont().size, 1e-6);
	}

	@Test
	void unsetFontShowsItsFallback() {
		TypoBoardSettings board = new TypoBoardSettings();
		PropertyModel m = new PropertyModel();
		m.setSettingSet(board);
		int n200 = row(m, "FONT_NUMBER_200");
		// FONT_NUMBER_200 has no font of its own. Its text is empty, while column 2 shows the
		// FONT_NUMBER_1 font it falls back to.
		assertEquals("", m.getValueAt(n200, 1));
		assertEquals(board.getSettingValue("FONT_NUMBER_1"), m.getValueAt(n200, 2));
	}

	@Test
	void translationEditKeepsAnUnreadableTranslationFile(@TempDir Path home) throws Exception {
		String oldHome = System.getProperty("user.home");
		// user.home points at the temporary directory, so the translation file is looked for
		// there. Both changed settings are JVM-wide, so they are restored in finally.
		System.setProperty("user.home", home.toString());
		try {
			Path xml = home.resolve(".alromex/translation_fi_XX_30_23.xml");
			Files.createDirectories(xml.getParent());
			// The file lacks its closing tag, so it cannot be read as a properties document.
			Files.writeString(xml, "<properties><entry key=\"alromex/text/EditText.STYLES_VALUE\">Arvo</entry>");
			Utilities.setTranslationEnabled(new Locale("fi", "XX"), false);
			Utilities.setTranslatedString("alromex/text/EditText", "STYLES_PROPERTY", "Ominaisuus");
			// Saving the new string must not replace the file that could not be read, so the old
			// entry is still there.
			assertTrue(Files.readString(xml).contains("Arvo"), "translation file written over");
		} finally {
			System.setProperty("user.home", oldHome);
			Utilities.setTranslationEnabled(Locale.getDefault(), false);
		}
	}
}
