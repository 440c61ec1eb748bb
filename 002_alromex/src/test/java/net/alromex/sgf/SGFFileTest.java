/*
 * Exercises the SGF layer end to end: SGFFile parses text or a file into Games, Node and Variation
 * walk the tree, value objects expose properties, and writeFile saves. Edits go through a game's
 * background editor, which applies changes at once but reports them to change listeners only at
 * commit. Commit raises the game version and marks game and file modified, and the editor then
 * rejects further edits. Recoverable parse problems are collected as warnings, while unreadable
 * input throws SGFReadError. Further tests cover game-info defaults, time units and overtime
 * formats.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.property.GameOverTime;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.GameTime;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;

class SGFFileTest {
	/**
	 * Game one has game info, setup with the range AW[aa:bb], a comment with an escaped ], an
	 * escaped backslash and a soft line break, the unknown XZ, marks and labels, an empty KO, and
	 * three continuations after W[dc]. Game two is 9x9 with handicap, a figure, a mark and
	 * territory.
	 */
	static final String TWO_GAMES = "(;GM[1]FF[4]CA[UTF-8]SZ[19]PB[Black Player]PW[White]KM[6.5]RE[B+R]DT[2024-01-02]\n"
			+ "AB[pd][dp]AW[aa:bb]C[Setup \\] with \\\\ backslash and soft\\\nbreak]XZ[keep:me]\n"
			+ ";B[qd]TR[qd]LB[pp:A][dd:B]KO[]\n;W[dc]\n(;B[cd];W[ce]C[main])\n(;B[ce]N[var];W[cd])\n(;B[pq]))\n"
			+ "(;GM[1]SZ[9]GN[Second]HA[2]FG[257];B[ee]MA[ee];W[gg]TB[aa:ab]TW[ii])";

	/**
	 * Converts SGF letter coordinates to a BoardPosition.
	 */
	static BoardPosition pos(String sgf) {
		return BoardPosition.getSGFPositionNew(sgf);
	}

	@Test
	void readWalkWriteAndReadBack(@TempDir Path dir) throws Exception {
		SGFFile file = new SGFFile(TWO_GAMES);
		assertTrue(file.getErrors().isEmpty(), file.getErrors().toString());
		assertEquals(2, file.getGameCount());

		Game g = file.getGame(0);
		Node root = g.getRootNode();
		ValueInfo info = root.getValueInfo();
		assertEquals("Black Player", info.getBlackPlayer());
		assertEquals(6.5, info.getKomi());
		assertEquals(1, info.getResult().getWinner());
		// Escapes are resolved: \] gives ], \\ gives \, and a backslash before a newline removes
		// the break.
		assertEquals("Setup ] with \\ backslash and softbreak", root.getComment());
		List<BoardSetup> setup = root.getValueSetup().getMove();
		// AB gives two stones and AW[aa:bb] expands to the four points aa, ab, ba, bb, so 2 + 4 =
		// 6.
		assertEquals(6, setup.size(), "two black stones and the 2x2 white rectangle");
		assertTrue(root.getValueUnknown().getTextValues().containsKey("XZ"));

		Variation main = g.getRoot();
		// The main variation is root, B[qd], W[dc], then the first branch B[cd], W[ce]: five
		// nodes; the two other branches hang from W[dc].
		assertEquals(5, main.getChildCount());
		Node b1 = main.getNodeAt(1);
		assertEquals(new BoardMove(1, pos("qd")).getPosition(), b1.getBoardMove().getPosition());
		assertEquals(3, b1.getValueMark().getMarkup().get(0).getSymbol());
		assertEquals("A", b1.getValueMark().getLabel().get(0).getLabel());
		Node w2 = main.getNodeAt(2);
		// W[dc] has two side variations while getContinuations counts three, the main-line
		// continuation included.
		assertEquals(2, w2.getChildCount());
		assertEquals("var", w2.getVariationAt(0).getNodeAt(0).getNodeName());
		assertEquals(3, w2.getContinuations().size());
		// The last node of the main line is W[ce] from the first branch.
		assertEquals("main", main.getLastNode().getComment());

		Game g2 = file.getGame(1);
		assertEquals(9, g2.getXSize());
		// Three entries, matching the two points of TB[aa:ab] plus the single TW point.
		assertEquals(2, g2.getRoot().getLastNode().getValueTerritory().getTerritory().size() - 1);
		assertTrue(g2.getRootNode().getValueFigure().isRemoveCaptured() && g2.getRootNode().getValueFigure().getElements().isCoordinates());

		File out = dir.resolve("out.sgf").toFile();
		// Saving to out also makes out the file's own location, as the plain save below shows, and
		// clears the modified flag.
		file.writeFile(out, true);
		assertFalse(file.isModified());
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// The unknown property, the empty KO value and the FG value are written back.
		assertTrue(text.contains("XZ[keep:me]") && text.contains("KO[]") && text.contains("FG[257"), text);
		SGFFile back = new SGFFile(out);
		assertEquals(2, back.getGameCount());
		for (int ct = 0; ct < 2; ct++) {
			// Comparing getSGF game by game checks the whole tree survives writing and reading.
			assertEquals(file.getGame(ct).getSGF(), back.getGame(ct).getSGF());
		}
		assertEquals(root.getComment(), back.getGame(0).getRootNode().getComment());

		// an edit, then a plain save to the file's own location
		GameEditor ed = g.getBackgroundEditor();
		// Replaces the root comment through the editor, which marks the file modified again at
		// commit.
		ed.editPropertyChange(root, new ValueComment("saved again"));
		ed.commit();
		assertTrue(file.isModified());
		assertTrue(file.writeFile());
		assertFalse(file.isModified());
		assertEquals("saved again", new SGFFile(out).getGame(0).getRootNode().getComment());
	}

	/** Game info without KM, HA or the pass count gives no komi, no handicap and two passes. */
	@Test
	void gameInfoDefaults() throws Exception {
		Game g = new SGFFile("(;GM[1]SZ[9]PB[Black];B[ee])").getGame(0);
		ValueInfo info = g.getRootNode().getValueInfo();
		assertEquals(0.0, info.getKomi());
		assertEquals(0, info.getHandicap());
		// Without a pass-count property the count defaults to 2.
		assertEquals(2, info.getPassCount());
		assertEquals(0, new GroupBoard(g).getKomi2());
		// The lowercase rule name maps to the RULES_CHINESE constant.
		assertEquals(GameRule.RULES_CHINESE, GameRule.getRuleName(new GameRule("chinese").getRuleNro()));
	}

	/** Marks and territory merged into a node whose value has none of their kind are kept. */
	@Test
	void mergeIntoValuesWithoutThatKind() throws Exception {
		Game g = new SGFFile("(;SZ[9];B[ee]LB[aa:A])").getGame(0);
		Node n = g.getRoot().getLastNode();
		Node from = new SGFFile("(;SZ[9];TR[bb]TB[cc])").getGame(0).getRoot().getLastNode();
		GameEditor ed = g.getBackgroundEditor();
		// The node has an LB mark value but no territory value, so one is created before the
		// territory is merged in.
		ed.editCreateTerritory(n);
		ed.editModifyProperty(n, from.getValueMark());
		ed.editModifyProperty(n, from.getValueTerritory());
		ed.commit();
		String sgf = g.getSGF();
		// The existing label is kept beside the merged TR and TB.
		assertTrue(sgf.contains("LB[aa:A]") && sgf.contains("TR[bb]") && sgf.contains("TB[cc]"), sgf);
	}

	@Test
	void editThroughBackgroundEditor() throws Exception {
		SGFFile file = new SGFFile(TWO_GAMES);
		Game g = file.getGame(0);
		List<GameChangeEvent> changes = new ArrayList<>();
		List<GamePreChangeEvent> pre = new ArrayList<>();
		List<Location> replaced = new ArrayList<>();
		g.addGameChangeListener(changes::add);
		int version = g.getVersion();
		Variation main = g.getRoot();
		Node last = main.getLastNode();
		Node w2 = main.getNodeAt(2);
		Variation deleted = w2.getVariationAt(0);
		Node deletedNode = deleted.getNodeAt(1);
		// The pre-change listener runs during the edit, before commit, and maps the deleted node
		// to its nearest surviving replacement.
		g.addGamePreChangeListener(e -> {
			pre.add(e);
			replaced.add(e.getReplacementRecursive(deletedNode));
		});

		GameEditor ed = g.getBackgroundEditor();
		// Appends a move after the last node, which becomes the main line's new end.
		Node added = ed.editAddMove(last, new ValueMove(new BoardMove(1, pos("dd"))));
		// Opens a new variation from last and returns its first node, which then gets the move
		// B[ee].
		Node varNode = ed.editAddVariation(last, null, false);
		ed.editProperty(varNode, new ValueMove(new BoardMove(1, pos("ee"))));
		ed.editPropertyChange(g.getRootNode(), new ValueComment("changed"));
		ed.editDeleteLocation(deleted);
		assertEquals(1, pre.size());
		assertTrue(pre.get(0).getDeletedLocations().contains(deletedNode));
		assertEquals(w2, replaced.get(0), "the node the deleted variation hung from");
		// The deleted variation is detached immediately, before commit.
		assertNull(deleted.getParent());
		assertTrue(changes.isEmpty(), "nothing is reported before the commit");
		ed.commit();

		assertEquals(1, changes.size());
		assertEquals(g, changes.get(0).getGame());
		assertEquals(version + 1, g.getVersion());
		assertTrue(g.isModified());
		assertTrue(file.isModified());
		// A committed editor is used up: any further edit throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> ed.editAddNode(last, new Node()));

		assertEquals(added, main.getLastNode());
		assertEquals(1, w2.getChildCount());
		assertEquals(varNode, last.getVariationAt(0).getNodeAt(0));
		String sgf = g.getSGF();
		assertTrue(sgf.contains("C[changed]") && sgf.contains("B[dd]") && sgf.contains("(;B[ee])"), sgf);
		// The deleted variation with N[var] is gone from the saved text.
		assertFalse(sgf.contains("N[var]"), sgf);
	}

	@Test
	void brokenFiles() throws Exception {
		// Unclosed game and a move at zz, outside 19x19, give warnings instead of a thrown error.
		SGFFile f = new SGFFile("(;SZ[19];B[dd];W[zz]");
		assertFalse(f.showErrors());
		assertTrue(f.getErrors().size() >= 2, f.getErrors().toString());
		assertTrue(f.getErrors().stream().allMatch(e -> e instanceof SGFReadWarning));
		Game g = f.getGame(0);
		// The node of W[zz] is kept (root, B[dd], W[zz] make three), only its move is dropped.
		assertEquals(3, g.getRoot().getChildCount());
		assertNull(g.getRoot().getLastNode().getBoardMove(), "the move off the board is dropped");

		// An unterminated value or text with no game throws SGFReadError from the constructor.
		assertThrows(SGFReadError.class, () -> new SGFFile("(;B[dd]C[never closed"));
		assertThrows(SGFReadError.class, () -> new SGFFile("no game here"));
	}

	/** Main time in hours, minutes (Korean 분 is minutes) and seconds. */
	@Test
	void gameTimeUnits() throws Exception {
		// 30 minutes give 30 x 60 = 1800 seconds.
		assertEquals(1800.0, new SGFFile("(;TM[30분])").getGame(0).getRootNode().getValueInfo().getTime().getGameTime());
		// 1 hour and 30 minutes give 3600 + 1800 = 5400 seconds.
		assertEquals("5400.0", new GameTime("1시간 30분").getSgfString());
		// 3600 + 1800 + 15 = 5415 seconds.
		assertEquals("5415.0", new GameTime("1h 30m 15seconds").getSgfString());
	}

	@Test
	void overTimeMainPrintsSgfForms() {
		// GameOverTime.main prints to stderr, so stderr is captured and restored in finally even
		// when main throws.
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			GameOverTime.main(new String[0]);
		} finally {
			System.setErr(old);
		}
		// Trimmed and split on any line break so the platform line separator does not matter.
		String[] lines = buf.toString().trim().split("\\R");
		assertEquals("1x30 byo-yomi", lines[0]);
		assertEquals("5/30 Canadian", lines[1]);
		assertEquals("5/30 Canadian misc", lines[2]);
		assertNotNull(new GameOverTime("3x60 Japanese").getSgfString());
		assertEquals(GameOverTime.TYPE_JAPANESE, new GameOverTime("3x60 Japanese").getType());
	}
}
