package net.alromex.sgf;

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
import net.alromex.sgf.board.*;
import net.alromex.sgf.parser.*;
import net.alromex.sgf.property.*;
import net.alromex.sgf.search.*;
import net.alromex.sgf.search.engine.*;
import net.alromex.sgf.search.postproc.*;
import net.alromex.sgf.selection.*;
import net.alromex.sgf.text.*;
import net.alromex.sgf.util.*;
import net.alromex.sgf.view.*;
import net.alromex.tsumego.*;
import net.alromex.util.*;
import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import java.beans.*;

// SKELETON: signatures only, to be written
public class Game implements GameConf, Cloneable {
	public Game(int p0, int p1) { }
	public static List<Node> getLinearSequence(Node p0, Node p1) { throw new UnsupportedOperationException("not written yet"); }
	public static int[] getLocationToInt(Location p0) { throw new UnsupportedOperationException("not written yet"); }
	public static Location[] getPath(Node p0) { throw new UnsupportedOperationException("not written yet"); }
	public static Game readGame(NodeDataContainer p0, String p1) throws SGFReadError { throw new UnsupportedOperationException("not written yet"); }
	public void addGameChangeListener(GameChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void addGamePreChangeListener(GamePreChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void addPropertyChangeListener(PropertyChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void addStopEditListener(StopEditListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public BoardArea adjustArea(BoardArea p0, int p1, int p2, int p3, float p4) { throw new UnsupportedOperationException("not written yet"); }
	public Game clone() { throw new UnsupportedOperationException("not written yet"); }
	public void commitChanges() { throw new UnsupportedOperationException("not written yet"); }
	public Node findFigureEnd(Node p0) { throw new UnsupportedOperationException("not written yet"); }
	public Node findFigureStart(List<Node> p0) { throw new UnsupportedOperationException("not written yet"); }
	public BoardArea findUsedArea(Variation p0, boolean p1) { throw new UnsupportedOperationException("not written yet"); }
	public void generateDiagram(Diagram p0, List<Node> p1, Node p2, ValueFigure p3, boolean p4, BoardArea p5) { throw new UnsupportedOperationException("not written yet"); }
	public GameEditor getBackgroundEditor() { throw new UnsupportedOperationException("not written yet"); }
	public GameIOConfig getConfig() { throw new UnsupportedOperationException("not written yet"); }
	public List<Node> getDynamicSequence(Variation p0) { throw new UnsupportedOperationException("not written yet"); }
	public ArrayList<SGFReadError> getErrors() { throw new UnsupportedOperationException("not written yet"); }
	public ValueInfo getFirstGameinfo() { throw new UnsupportedOperationException("not written yet"); }
	public GameEditor getGameEditor(Location p0) { throw new UnsupportedOperationException("not written yet"); }
	public Location getIntToLocation(int[] p0) { throw new UnsupportedOperationException("not written yet"); }
	public Iterator<Location> getReadingOrderIterator() { throw new UnsupportedOperationException("not written yet"); }
	public Variation getRoot() { throw new UnsupportedOperationException("not written yet"); }
	public Node getRootNode() { throw new UnsupportedOperationException("not written yet"); }
	public String getSGF() { throw new UnsupportedOperationException("not written yet"); }
	public boolean getShowVariationLabel() { throw new UnsupportedOperationException("not written yet"); }
	public int getVariationOrder() { throw new UnsupportedOperationException("not written yet"); }
	public LinkedHashMap<Node,BoardPosition> getVariationPositions(Node p0, int p1) { throw new UnsupportedOperationException("not written yet"); }
	public int getVersion() { throw new UnsupportedOperationException("not written yet"); }
	public int getXSize() { throw new UnsupportedOperationException("not written yet"); }
	public int getYSize() { throw new UnsupportedOperationException("not written yet"); }
	public List<BoardSetup> handicapStones(int p0, int p1) { throw new UnsupportedOperationException("not written yet"); }
	public boolean isModified() { throw new UnsupportedOperationException("not written yet"); }
	public void removeGameChangeListener(GameChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void removeGamePreChangeListener(GamePreChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void removePropertyChangeListener(PropertyChangeListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void removeStopEditListener(StopEditListener p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setModified(boolean p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setSGFFile(SGFFile p0) { throw new UnsupportedOperationException("not written yet"); }
	public void updateCachedVariation(Variation p0) { throw new UnsupportedOperationException("not written yet"); }
	public NodeDataContainer writeGame() { throw new UnsupportedOperationException("not written yet"); }
}
