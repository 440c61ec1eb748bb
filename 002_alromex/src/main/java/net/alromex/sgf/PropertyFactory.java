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
public class PropertyFactory {
	public static int getFamilyCount() { throw new UnsupportedOperationException("not written yet"); }
	public static GenericPropertyFamily[] getFamilyPriority() { throw new UnsupportedOperationException("not written yet"); }
}
