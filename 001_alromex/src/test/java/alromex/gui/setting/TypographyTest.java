/*
 * Checks that a Typography survives a save and read round trip, that reading a file keeps values
 * the file gives wrongly or not at all, that a clone saves its own values, and that a
 * TypographyCollection stores its styles in a directory and restores them with their default. Each
 * test writes only into the JUnit temporary directory, so the files of one test never meet
 * another.
 */
package alromex.gui.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TypographyTest {
	@TempDir
	Path dir;

	@Test
	void typographySavedAndReadBackHoldsChangedValues() throws IOException {
		Typography t = new Typography();
		t.setName("Book");
		TypoBoardSettings board = t.getBoardAreaSettings();
		// A font made at 10 points and then derived to 12.5 points. The move fonts keep their size
		// relative to 10 points, so this font reads back below as 1.25.
		Font number10 = new Font("Serif.bold", Font.PLAIN, 10).deriveFont(12.5f);
		board.setSettingValue("BOARD_COLOR", new Color(10, 20, 30));
		board.setSettingValue("FONT_NUMBER_10", number10);
		board.setSettingValue("FONT_COMPRESS_10", 0.6);
		board.setSettingValue("WHITE_CIRCLE", false);
		t.getTitleAreaSettings().setSettingValue("LINE_ALIGNMENT", 2);
		// Only the X coordinate group is set here. The Y group is read back below because both
		// axes share one group.
		t.getXCoordAreaSettings().setSettingValue(Typography.TYPO_COORD_WIDTH, 1.5);
		t.getPageSettings().setSettingValue(Typography.TYPO_MARGIN_LEFT, 20.0);
		File f = dir.resolve(Typography.DEFAULT_FILENAME).toFile();
		t.save(f);

		Typography r = new Typography();
		r.read(f);
		assertEquals("Book", r.getName());
		// The GUID is written to the file as well, so the style that is read back keeps the
		// identity of the saved one.
		assertEquals(t.getGUID(), r.getGUID());
		TypoBoardSettings rb = r.getBoardAreaSettings();
		assertEquals(new Color(10, 20, 30), rb.getBoardColor());
		assertEquals(number10, rb.getSettingValue("FONT_NUMBER_10"));
		// Move font 1 is the FONT_NUMBER_10 entry, and it carries the 0.6 compression set above.
		assertEquals(0.6, rb.getMoveFonts()[1].compress);
		assertFalse(rb.getWhiteMoveCircle());
		// The list index 2 that was set for the alignment reads back as the value 1.0.
		assertEquals(1.0, r.getTitleAreaSettings().getLineAlignment());
		assertEquals(1.5, r.getYCoordAreaSettings().getSettingValue(Typography.TYPO_COORD_WIDTH));
		assertEquals(20.0, r.getPageSettings().getSettingValue(Typography.TYPO_MARGIN_LEFT));
		// Unset move number fonts stay unset and fall back to the next smaller one.
		assertNull(rb.getSettingValue("FONT_NUMBER_100"));
		// Move font 3 has no font of its own, so it takes the name and size of the FONT_NUMBER_10
		// font: 12.5 points over 10 gives 1.25.
		assertEquals("Serif.bold", rb.getMoveFonts()[3].name);
		assertEquals(1.25, rb.getMoveFonts()[3].size);
		// A font that is set is its own fallback.
		assertEquals(rb.getSettingValue("FONT_NUMBER_1"), rb.getSettingValueFallback("FONT_NUMBER_1"));
	}

	@Test
	void readKeepsValuesTheFileCannotGive() throws IOException {
		File f = dir.resolve("style").toFile();
		// The file gives the alignment as text instead of a number and names a setting and an area
		// that do not exist. It also sets one valid spacing value.
		Files.writeString(f.toPath(), "{\"AREA_TITLE\": {\"LINE_ALIGNMENT\": [\"left\"], \"EXTRA_LINESPACE\": [0.5],"
				+ " \"NO_SUCH\": [1]}, \"AREA_NONE\": {}}");
		Typography t = new Typography();
		t.read(f);
		assertEquals(0.5, t.getTitleAreaSettings().getExtraLineSpacing());
		// The text "left" is not taken, so the alignment keeps its default of 0.5 while the valid
		// spacing is read. The unknown names are passed over without an error.
		assertEquals(0.5, t.getTitleAreaSettings().getLineAlignment());

		// A document cut off in the middle makes read throw an IOException.
		Files.writeString(f.toPath(), "{\"AREA_TITLE\": ");
		assertThrows(IOException.class, () -> t.read(f));
	}

	@Test
	void cloneHasItsOwnGroups() throws IOException {
		Typography t = new Typography();
		Typography c = (Typography) t.clone();
		// The copy keeps one coordinate group for both axes.
		assertSame(c.getXCoordAreaSettings(), c.getYCoordAreaSettings());
		// The copy saves its own values.
		c.getBoardAreaSettings().setSettingValue("WHITE_CIRCLE", false);
		File f = dir.resolve("copy").toFile();
		c.save(f);
		Typography r = new Typography();
		r.read(f);
		// The value set on the clone is the one written out, not the value of the original t.
		assertFalse(r.getBoardAreaSettings().getWhiteMoveCircle());
	}

	/**
	 * Lists the style names in collection order, with "*" after the default one, so that one list
	 * comparison checks both the order and the default.
	 */
	private static List<String> names(TypographyCollection c) {
		List<String> res = new ArrayList<String>();
		for (Typography t : c.getTypographyCollection()) {
			res.add(t.getName() + (t.isDefault() ? "*" : ""));
		}
		return res;
	}

	@Test
	void collectionKeepsDefaultAndNumberedStyles() throws IOException {
		TypographyCollection c = new TypographyCollection();
		// An empty directory gives a single style, the default one, under DEFAULT_NAME.
		c.loadFromDir(dir.toFile());
		assertEquals(List.of(Typography.DEFAULT_NAME + "*"), names(c));
		Typography first = c.getFirstTypography();
		first.getExceptionAreaSettings().setSettingValue("EXTRA_LINESPACE", 0.25);
		Typography second = new Typography();
		second.setName("Second");
		Typography third = new Typography();
		third.setName("Third");
		c.addTypography(second);
		c.addTypography(third);
		c.setDefaultTypography(second);
		c.save();
		// With three styles saved, a file named style_nro_2 exists.
		assertTrue(new File(dir.toFile(), "style_nro_2").exists());

		TypographyCollection r = new TypographyCollection();
		r.loadFromDir(dir.toFile());
		assertEquals(List.of(Typography.DEFAULT_NAME, "Second*", "Third"), names(r));
		// The default is matched by GUID, because r holds new objects read from the files.
		assertEquals(second.getGUID(), r.getDefaultTypography().getGUID());
		assertEquals(0.25, r.getFirstTypography().getExceptionAreaSettings().getExtraLineSpacing());

		// Deleting the default moves it to the first style; saving removes the last file.
		r.deleteTypography(r.getDefaultTypography());
		assertSame(r.getFirstTypography(), r.getDefaultTypography());
		r.save();
		assertFalse(new File(dir.toFile(), "style_nro_2").exists());
		TypographyCollection again = new TypographyCollection();
		again.loadFromDir(dir.toFile());
		// The third style has moved up, and the first style now carries the default mark.
		assertEquals(List.of(Typography.DEFAULT_NAME + "*", "Third"), names(again));
	}
}
