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
public abstract class FamilyValue implements Cloneable {
	public FamilyValue() { }
	public void applyValue(Game p0, Node p1, Diagram p2) { throw new UnsupportedOperationException("not written yet"); }
	public void clearValue(Game p0, Node p1, Diagram p2) { throw new UnsupportedOperationException("not written yet"); }
	public Object clone() { throw new UnsupportedOperationException("not written yet"); }
	protected <T extends BoardObject> BoardObjectArray<T> cloneArray(BoardObjectArray<T> p0) { throw new UnsupportedOperationException("not written yet"); }
	public FamilyDef getFamily() { throw new UnsupportedOperationException("not written yet"); }
	public int getWarningType() { throw new UnsupportedOperationException("not written yet"); }
	public boolean isEmpty() { throw new UnsupportedOperationException("not written yet"); }
	public boolean isTransformExtra() { throw new UnsupportedOperationException("not written yet"); }
	public void merge(FamilyValue p0) { throw new UnsupportedOperationException("not written yet"); }
	protected <T extends BoardObject> void mergeAdd(BoardObjectArray<T> p0, BoardObjectArray<T> p1) { throw new UnsupportedOperationException("not written yet"); }
	protected <T extends BoardObject> void mergeRetain(BoardObjectArray<T> p0, BoardObjectArray<T> p1) { throw new UnsupportedOperationException("not written yet"); }
	protected <T extends BoardObject> BoardObjectArray<T> replaceBoardObjectArray(BoardObjectArray<T> p0, BoardObjectArray<T> p1) { throw new UnsupportedOperationException("not written yet"); }
	public void setNode(Node p0) { throw new UnsupportedOperationException("not written yet"); }
	public void setWarningType(int p0) { throw new UnsupportedOperationException("not written yet"); }
	public void transformExtra(Game p0, BoardTransform p1) { throw new UnsupportedOperationException("not written yet"); }
}
