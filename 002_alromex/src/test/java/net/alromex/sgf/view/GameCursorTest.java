/*
 * Checks GameCursor, which walks a Game and builds the Diagram view of its current node, along
 * with BoardTransform edits of whole games and print diagrams. Navigation calls only return a
 * target node or location; the caller moves the cursor by passing it to setCurrentNode or
 * setCurrentLocation, and getCurrentDiagram then shows stones, captures, move numbers, labels,
 * legality and "N at M" exceptions. createPrintDiagram builds figure diagrams that keep captured
 * stones numbered within the figure. BasicBoard is also turned into a diagram and into a game.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.BasicBoard;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;

class GameCursorTest {
	/** White 2 is captured by black 3; black 5 is played where white 2 stood. */
	static final String CAPTURE = "(;GM[1]FF[4]SZ[9]PB[b];B[ba];W[aa];B[ab]"
			+ "(;W[ee];B[aa]LB[cc:a][dd:]TR[ba])(;W[ff]C[alt]))";

	/**
	 * The diagram board is indexed [x][y], with x the column.
	 */
	static BoardItem item(Diagram d, int x, int y) {
		return d.getBoard()[x][y];
	}

	@Test
	void cursorWalksForwardBackIntoVariationAndToTheEnd() throws Exception {
		Game g = new SGFFile(CAPTURE).getGame(0);
		GameCursor c = new GameCursor();
		c.setGame(g);
		assertEquals(g.getRootNode(), c.getCurrentNode());

		// Three moves forward from the root is B3 at ab, which captures W2 at aa together with B1
		// at ba.
		c.setCurrentNode(c.gotoNextCurrentNode(3, false));
		Diagram d = c.getCurrentDiagram();
		assertEquals(0, d.getMoveColor(0, 0), "white 2 is captured");
		assertNull(item(d, 0, 0).getStone());
		// The captured stone is counted under white prisoners.
		assertEquals(1, d.getWhitePrisoners());
		assertEquals(1, d.getMoveColor(0, 1));
		assertEquals(3, item(d, 0, 1).getStone().getCachedNumber());
		assertTrue(((BoardItemImpl) item(d, 0, 1)).isViewStoneNumber(), "the last move shows its number");
		assertFalse(((BoardItemImpl) item(d, 1, 0)).isViewStoneNumber());
		// After black 3 the next move is white's.
		assertEquals(2, c.getNextMoveColor());

		// Asking for 100 steps with true lands on the last node of the main line, B5 at aa.
		c.setCurrentNode(c.gotoNextCurrentNode(100, true));
		d = c.getCurrentDiagram();
		assertEquals(g.getRoot().getLastNode(), c.getCurrentNode());
		assertEquals(1, d.getMoveColor(0, 0));
		assertEquals(5, item(d, 0, 0).getStone().getCachedNumber());
		assertEquals("a", item(d, 2, 2).getLabel().getLabel());
		assertEquals("b", item(d, 3, 3).getLabel().getLabel(), "an empty label gets the next free label of the sequence");
		// B5 on the point where W2 stood gives one exception, printed as "5 at 2".
		assertEquals(1, d.getExceptions().size());
		assertEquals("5 at 2", ExceptionFormatter.getText(ExceptionFormatter.getExceptionTextView(d), null));

		// One step back is W[ee]: aa is empty again, and B5's exception and labels are gone.
		c.setCurrentNode(c.gotoBackCurrentNode(1, false));
		d = c.getCurrentDiagram();
		assertEquals(0, d.getMoveColor(0, 0));
		assertTrue(d.getExceptions().isEmpty());
		assertNull(item(d, 2, 2).getLabel(), "marks belong to their own node");

		c.setCurrentNode(c.gotoBackCurrentNode(1, false));
		// From B3 the next variation is the side branch W[ff].
		Location var = c.gotoChangeVariationNext();
		c.setCurrentLocation(var);
		assertEquals("alt", c.getCurrentNode().getComment());
		d = c.getCurrentDiagram();
		// ff is (5,5), white; ee at (4,4) belongs to the other branch and is empty here.
		assertEquals(2, d.getMoveColor(5, 5));
		assertEquals(0, d.getMoveColor(4, 4));
		// W[ff] ends its branch, so no next node is returned.
		assertNull(c.gotoNextCurrentNode(1, false));

		// a committed edit regenerates the diagram
		GameEditor ed = g.getBackgroundEditor();
		// Adds black at (6,6) after W[ff]; after commit the cursor can step onto it and the new
		// diagram shows it.
		ed.editAddMove(c.getCurrentNode(), new net.alromex.sgf.property.ValueMove(
				new net.alromex.sgf.board.BoardMove(1, net.alromex.sgf.BoardPosition.getPosition(6, 6))));
		ed.commit();
		c.setCurrentNode(c.gotoNextCurrentNode(1, false));
		assertEquals(1, c.getCurrentDiagram().getMoveColor(6, 6));
	}

	@Test
	void transformRotatesAndMirrorsTheWholeGame() throws Exception {
		Game g = new SGFFile("(;SZ[19]AB[aa]AW[ba:ca]PL[W];B[qd]LB[pd:A]TR[qd];W[dp])").getGame(0);
		String original = g.getSGF();
		GameEditor ed = g.getBackgroundEditor();
		// A quarter turn on 19x19 maps (x,y) to (18-y, x): qd (16,3) gives pq (15,16), the label
		// at pd (15,3) gives pp, setup aa gives sa.
		ed.editMoveGame(new BoardTransform(BoardTransform.ROTATION_TYPES[BoardTransform.TYPE_TRANS_ROTATE_90], g));
		ed.commit();
		Node b1 = g.getRoot().getNodeAt(1);
		assertEquals("pq", b1.getBoardMove().getPosition().toSGFPos());
		assertEquals("pp", b1.getValueMark().getLabel().get(0).getPosition().toSGFPos());
		assertEquals("pq", b1.getValueMark().getMarkup().get(0).getPosition().toSGFPos());
		assertEquals("sa", g.getRootNode().getValueSetup().getMove().get(0).getPosition().toSGFPos());

		// Three more quarter turns make four, a full turn.
		for (int ct = 0; ct < 3; ct++) {
			ed = g.getBackgroundEditor();
			ed.editMoveGame(new BoardTransform(BoardTransform.ROTATION_TYPES[BoardTransform.TYPE_TRANS_ROTATE_90], g));
			ed.commit();
		}
		assertEquals(original, g.getSGF(), "four quarter turns give the game back");

		ed = g.getBackgroundEditor();
		// Mirrors x (x to 18-x) and swaps colours: qd (16,3) gives cd (2,3), black becomes white,
		// and PL[W] becomes black to play.
		ed.editMoveGame(new BoardTransform(BoardTransform.ROTATE_X | BoardTransform.ROTATE_COLOR, g));
		ed.commit();
		assertEquals("cd", b1.getBoardMove().getPosition().toSGFPos());
		assertEquals(2, b1.getBoardMove().getColor());
		assertEquals(1, g.getRootNode().getValueSetup().getNextToPlay());

		Game wide = new SGFFile("(;SZ[9:5];B[ia])").getGame(0);
		ed = wide.getBackgroundEditor();
		// Swapping axes turns the 9x5 board into 5x9 and moves ia (8,0) to ai (0,8).
		ed.editMoveGame(BoardTransform.TRANS_ROTATEXY);
		ed.commit();
		assertEquals(5, wide.getXSize());
		assertEquals(9, wide.getYSize());
		assertEquals("ai", wide.getRoot().getLastNode().getBoardMove().getPosition().toSGFPos());

		// a matrix indexed [y][x]: kept by the identity, transposed by the axis swap
		float[][] m = { { 1, 2, 3 }, { 4, 5, 6 } };
		// Type 0 is the identity; the axis swap turns the 2x3 matrix into 3x2.
		assertArrayEquals(m, new BoardTransform(0, 0).rotate(m));
		assertArrayEquals(new float[][] { { 1, 4 }, { 2, 5 }, { 3, 6 } }, BoardTransform.TRANS_ROTATEXY.rotate(m));
	}

	@Test
	void boardAsDiagramAndGame() throws Exception {
		BasicBoard b = new BasicBoard(9, 9);
		// makeMove takes colour then x and y, as the diagram checks below show.
		b.makeMove(1, 2, 2);
		b.makeMove(2, 3, 2);
		Diagram d = new Diagram();
		b.getAsDiagram(d);
		assertEquals(9, d.getXSize());
		assertEquals(1, item(d, 2, 2).getStone().getColor());
		assertEquals(2, item(d, 3, 2).getStone().getColor());
		assertNull(item(d, 4, 4).getStone());
		assertEquals(2, item(d, 4, 4).getAttributes(), "every point is in the print area");
		// The highest printable x is 8 on a 9-wide board.
		assertEquals(8, d.getPrintBounds().getHighX());

		Game g = b.getAsGame();
		GameCursor c = new GameCursor();
		c.setGame(g);
		Diagram fromGame = c.getCurrentDiagram();
		assertEquals(1, fromGame.getMoveColor(2, 2));
		assertEquals(2, fromGame.getMoveColor(3, 2));
		// isValid takes colour, x, y: the empty (4,4) is legal, the occupied (2,2) is not.
		assertTrue(fromGame.isValid(1, 4, 4));
		assertFalse(fromGame.isValid(1, 2, 2));
	}

	@Test
	void diagramRulesKoSuicideAndPrintedExceptions() throws Exception {
		// B[cb] at (2,1) removes the last liberty of white bb (1,1), whose other neighbours ba, ab
		// and bc are black, making a ko.
		Game ko = new SGFFile("(;SZ[9]AB[ba][ab][bc]AW[ca][bb][db][cc];B[cb])").getGame(0);
		GameCursor c = new GameCursor();
		c.setGame(ko);
		c.setCurrentNode(ko.getRoot().getLastNode());
		Diagram d = c.getCurrentDiagram();
		assertEquals(1, d.getWhitePrisoners());
		assertFalse(d.isValid(2, 1, 1), "white may not retake the ko at once");
		assertTrue(d.isValid(1, 1, 1));
		// White at aa (0,0) would have no liberty beside black ba and ab.
		assertFalse(d.isValid(2, 0, 0), "suicide");

		Game g = new SGFFile(CAPTURE).getGame(0);
		c.setGame(g);
		// Unlike the cursor's diagram, the print figure keeps captured white 2 at aa with its
		// number while getMoveColor reports black 5 there.
		Diagram print = c.createPrintDiagram(g, g.getRoot().getLastNode());
		assertEquals(2, item(print, 0, 0).getStone().getColor(), "a printed figure keeps the captured stone 2");
		assertEquals(2, item(print, 0, 0).getStone().getCachedNumber());
		assertTrue(((BoardItemImpl) item(print, 0, 0)).isViewStoneNumber());
		assertEquals(1, print.getMoveColor(0, 0));
		assertEquals("5 at 2", ExceptionFormatter.getText(ExceptionFormatter.getExceptionTextView(print), null));
		// Looking up a position returns the same item as the board array.
		assertEquals(item(print, 0, 0), print.getBoardReference(net.alromex.sgf.BoardPosition.getPosition(0, 0)));

		// a snapshot keeps the game view when the cursor's generation is set to print
		c.setGeneration(new DiagramGeneration(2));
		Diagram snap = new Diagram();
		// Builds a snapshot of the main line's end, where black 5 stands at aa, without moving the
		// cursor.
		c.getSnapshotDiagramFor(snap, c.gotoNextCurrentNode(100, true));
		assertEquals(1, item(snap, 0, 0).getStone().getColor());
	}

	/**
	 * A printed figure keeps only its own numbered stones after capture: white 2, captured before the
	 * figure (FG at move 4), is gone; the white setup stone captured by 3 is gone and black 5 stands there.
	 */
	@Test
	void printedFigureDropsCapturedStonesNotOfTheFigure() throws Exception {
		// The figure starts at W[ee], move 4 at (4,4); W2 was captured at aa before the figure and
		// is not shown.
		Game g = new SGFFile("(;SZ[13];B[ba];W[aa];B[ab];W[ee]FG[];B[ff];W[gg])").getGame(0);
		GameCursor c = new GameCursor();
		c.setGame(g);
		Diagram print = c.createPrintDiagram(g, g.getRoot().getLastNode());
		assertNull(item(print, 0, 0).getStone());
		assertEquals(4, item(print, 4, 4).getStone().getCachedNumber());

		// Setup white at aa is captured by B1 at ba and B3 at ab, then B5 is played on aa; setup
		// stones have no number, so no exception arises.
		g = new SGFFile("(;SZ[9]AW[aa]FG[];B[ba];W[ee];B[ab];W[ff];B[aa])").getGame(0);
		// the cursor still shows the first game; the figure is of the game given
		print = c.createPrintDiagram(g, g.getRoot().getLastNode());
		// The diagram is sized from the game passed in, 9, not from the 13x13 game the cursor
		// shows.
		assertEquals(9, print.getBoard().length);
		assertEquals(1, item(print, 0, 0).getStone().getColor());
		assertEquals(5, item(print, 0, 0).getStone().getCachedNumber());
		assertTrue(print.getExceptions().isEmpty());
	}
}
