package net.alromex.sgf.view;

import alromex.export.latex.*;
import alromex.gui.*;
import alromex.gui.editor.*;
import alromex.gui.print.*;
import alromex.gui.setting.*;
import alromex.gui.setting.graphic.*;
import alromex.gui.util.*;
import alromex.gui.view.*;
import alromex.platf.*;
import net.alromex.analysis.*;
import net.alromex.database.memcache.*;
import net.alromex.database.textSearch.*;
import net.alromex.engine.*;
import net.alromex.engine.atarigo.*;
import net.alromex.engine.board.*;
import net.alromex.engine.go.*;
import net.alromex.engine.go.basic.*;
import net.alromex.engine.levels.*;
import net.alromex.engine.mc.*;
import net.alromex.export.*;
import net.alromex.gtp.*;
import net.alromex.gtp.engine.*;
import net.alromex.gtp.engineTest.*;
import net.alromex.gtp.presets.*;
import net.alromex.protocols.json.*;
import net.alromex.protocols.json.analysis.*;
import net.alromex.protocols.json.basic.*;
import net.alromex.protocols.json.engine.*;
import net.alromex.protocols.json.messaging.*;
import net.alromex.protocols.json.play.*;
import net.alromex.protocols.json.search.*;
import net.alromex.protocols.json.session.*;
import net.alromex.sgf.*;
import net.alromex.sgf.board.*;
import net.alromex.sgf.parser.*;
import net.alromex.sgf.property.*;
import net.alromex.sgf.search.*;
import net.alromex.sgf.search.engine.*;
import net.alromex.sgf.search.postproc.*;
import net.alromex.sgf.selection.*;
import net.alromex.sgf.text.*;
import net.alromex.sgf.util.*;
import net.alromex.tsumego.*;
import net.alromex.util.*;
import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import java.beans.*;

// SKELETON: signatures only, to be written
public class Diagram implements GameConf {
	public void generate(Game g, List<Node> lin, Node figStart, ValueFigure vFig, boolean figElements, BoardArea area) { throw new UnsupportedOperationException("not written yet"); }
	public void updateCache(Game g, List<Node> lin) { throw new UnsupportedOperationException("not written yet"); }
	public void playMove(Node n, BoardMove m) { throw new UnsupportedOperationException("not written yet"); }
	public void placeSetup(Node n, ValueSetup s) { throw new UnsupportedOperationException("not written yet"); }
	public Diagram() { }
	public void addAutomaticLabel(BoardPosition p0, BoardLabel p1) { throw new UnsupportedOperationException("not written yet"); }
	public void addComment(TextComment p0) { throw new UnsupportedOperationException("not written yet"); }
	public void applyPrintBounds(boolean p0) { throw new UnsupportedOperationException("not written yet"); }
	public void clearContent() { throw new UnsupportedOperationException("not written yet"); }
	public int getBlackPass() { throw new UnsupportedOperationException("not written yet"); }
	public int getBlackPrisoners() { throw new UnsupportedOperationException("not written yet"); }
	public BoardItem[][] getBoard() { throw new UnsupportedOperationException("not written yet"); }
	public BoardItem getBoardReference(BoardPosition p0) { throw new UnsupportedOperationException("not written yet"); }
	public ArrayList<BoardException> getExceptions() { throw new UnsupportedOperationException("not written yet"); }
	public GameConf getGameConf() { throw new UnsupportedOperationException("not written yet"); }
	public ValueInfo getGameInfo() { throw new UnsupportedOperationException("not written yet"); }
	public DiagramGeneration getGeneration() { throw new UnsupportedOperationException("not written yet"); }
	public int getLastColor() { throw new UnsupportedOperationException("not written yet"); }
	public Node getLastSetup() { throw new UnsupportedOperationException("not written yet"); }
	public int getMoveColor(BoardPosition p0) { throw new UnsupportedOperationException("not written yet"); }
	public int getMoveColor(int p0, int p1) { throw new UnsupportedOperationException("not written yet"); }
	public int getNextMoveColor() { throw new UnsupportedOperationException("not written yet"); }
	public int getNumberOffset() { throw new UnsupportedOperationException("not written yet"); }
	public BoardArea getPrintBounds() { throw new UnsupportedOperationException("not written yet"); }
	public BoardItem getReferenceObject(BoardPosition p0) { throw new UnsupportedOperationException("not written yet"); }
	public String getReferenceString(BoardViewOptions p0, BoardItem p1) { throw new UnsupportedOperationException("not written yet"); }
	public String getReferenceString(BoardViewOptions p0, BoardPosition p1) { throw new UnsupportedOperationException("not written yet"); }
	public DiagramState getState() { throw new UnsupportedOperationException("not written yet"); }
	public int getWhitePass() { throw new UnsupportedOperationException("not written yet"); }
	public int getWhitePrisoners() { throw new UnsupportedOperationException("not written yet"); }
	public int getXSize() { throw new UnsupportedOperationException("not written yet"); }
	public int getYSize() { throw new UnsupportedOperationException("not written yet"); }
	public boolean isValid(int p0, int p1, int p2) { throw new UnsupportedOperationException("not written yet"); }
	public boolean movesEqual(Diagram p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setDiagramTitle(String p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setElements(DiagramElements p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setExportName(String p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setFigureNode(Node p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setGameConf(GameConf p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setGameInfoNode(Node p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setGeneration(DiagramGeneration p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setKeepMoveNumberParity(boolean p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setLabelSequence(BoardCharSequence p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setNextMoveNumber(int p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setPrintAreaApplied(boolean p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setPrintBounds(BoardArea p0) { throw new UnsupportedOperationException("not written yet"); }
}
