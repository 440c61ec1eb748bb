/*
 * Writes a game record as one LaTeX document, walking its nodes and emitting game information,
 * diagrams and comments in turn. printPage opens the UTF-8 output file, writes the preamble,
 * stores the writer in latexOut and runs iterate, which calls back into iterateGameChange and
 * iterateNode. Diagrams are either written inline as LaTeX text by the media context or saved as
 * separate graphics files and included through a minipage. Two flags shared across calls, makeRef
 * and makeBreak, control whether the next comment is prefixed with a move reference and whether a
 * paragraph break is pending.
 */
package alromex.export.latex;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class LatexContext extends PrintContext {

	private final LatexConfiguration conf;
	/**
	 * Valid only while printPage runs; every write helper depends on it being set first.
	 */
	private transient Writer latexOut;
	/**
	 * True when a blank line must be written before the next text; each text entry resets it once
	 * the break is written.
	 */
	private transient boolean makeBreak; 
	/**
	 * True while the next non-blank comment of a node still needs a reference to the reading move;
	 * cleared once one is written, so only the first comment of a node gets it.
	 */
	private transient boolean makeRef; 
	
	LatexContext(final LatexConfiguration c) {
		assert c!=null;
		
		this.conf = c;
	}
	
	/**
	 * The whole document is a single page, so printPage writes output only for page 0.
	 */
	public int getPageCount(PageFormat pageFormat) {
		return 1;
	}

	@Override
	public ExportGeneration getGeneration() {
		return LatexGeneration.getLatexGeneration();
	}

	/**
	 * With output option bit 4 set, the media context writes to the given stream; otherwise, if
	 * bit 8 is set, the text it built is copied into the LaTeX document. deletePaint runs in both
	 * cases after output.
	 */
	protected Rectangle2D printDiagram(MediaContext mc, OutputStream out, Diagram diag, BoardItem item) throws IOException {
		int outputs = mc.getOutputOptions();
		BoardMetrics metrics = diagramMetrics.get(diag);

		if ((outputs & 4) != 0) {
			mc.setStream(out);
		}
		Rectangle2D rect = mc.outputBoard(diag,metrics,item);
		if ((outputs & 4) == 0
			&& (mc.getOutputOptions() & 8) != 0 ) 
		{
			latexOut.write(mc.outputText());
		}
		mc.deletePaint();
		return rect;			
	}

	/**
	 * Saves the diagram as a separate media file and includes it by its relative name; the
	 * minipage width converts the drawn width from points to centimetres, e.g. 144 points gives
	 * 144/72*2.54 = 5.08 cm.
	 */
	protected void writeGraphics(MediaContext mc, String defTitle, String rid, Diagram d, BoardItem item) throws IOException {
		OutputStream out = null;
		try {
	    	String title = "";

	    	out = getMediaOutputStream(mc, d, rid);
	    	
	    	// Read right after the stream is opened, because that call records the name of the
	    	// file just created.
	    	String relName = getLastMediaRelative();
	    	
	    	Rectangle2D rect = printDiagram(mc, out, d, item);
			out.flush();
			
			if (item==null) {
				title = SgfTextUtil.mergeDiagramRangeTitle(d);
				if (title==null || title.length()==0) {
					title = defTitle;
				}
			}
	    	
			writeTag("\\begin{minipage}{" + (rect.getWidth()/72.0*2.54) + "cm}\n\n");
			writeTag("\\includegraphics*{");
			writeTag(LatexMediaContext.encLatexIncludeName(relName));
			writeTag("}\n");
			writeTag(" \\end{minipage}\n");
		} finally {
			if (out!=null) {
				out.close();
			}
		}
	}
	
	/**
	 * LaTeX media draws the board as text straight into the document with no stream; any other
	 * media produces a graphics file.
	 */
	protected void writeDiagram(MediaContext mc, String defTitle, String rid, Diagram d, BoardItem item) throws IOException {
		if (mc.getMedia() instanceof LatexMedia) {
			printDiagram(mc,null,d,item);
		} else {
			writeGraphics(mc,defTitle,rid,d,item);
		}
	}
	
	/**
	 * Writes raw LaTeX without escaping; writeString is the escaped variant for user text.
	 */
	protected void writeTag(String txt) throws IOException {
		latexOut.write(txt);
	}
	
	protected void writeString(String txt) throws IOException {
		txt = LatexMediaContext.encLatex(txt);
		latexOut.write(txt);
	}
	
	/**
	 * Writes nothing when the diagram has no reference text; otherwise the pre and post strings
	 * are escaped together with it.
	 */
	protected void writeDiaRef(Diagram d, String preStr, String postStr) throws IOException {
		String s = checkDiagramReference(d);
		if (s!=null) {
			writeString(preStr + s + postStr);
		}
	}
	
	/**
	 * Blank or null values produce nothing. A non-blank value is written as an optional reference,
	 * the property name, the diagram reference and the escaped value, and always ends with a blank
	 * line, which LaTeX treats as a paragraph break.
	 */
	protected void outputText(MediaContext mc, Diagram d, String key, String value, BoardObject bobj) 
		throws IOException
	{
		String keyName = getPropertyKeyText(key);
		
		if (value!=null && value.trim().length()>0) {
			if (makeBreak) {
				writeTag("\n\n");
				makeBreak = false;
			}
			if (makeRef && bobj!=null) { // Set Reference
				BoardMetrics metrics = null;
				if (d!=null) {
					metrics = diagramMetrics.get(d);
				}
				if (d!=null && metrics!=null) {
					
					// With graphic references, a stone that shows its number is drawn inline as
					// \whitestone[n] or \blackstone[n]; if none applies, makeRef stays true and
					// the text reference below is used.
					if (conf.isGraphicReferences()) {
						BoardItem bi = d.findBoardObject(bobj);
						if (bi!=null) {
							BoardSetup stone = bi.getStone();
							if (stone!=null && bi.isViewStoneNumber()) {
								writeTag("\\"+(stone.getColor()==GameConf.WHITE ? "white" : "black") 
										+ "stone[" + stone.getCachedNumber() + "] ");
								makeRef = false;
						}
					}
					}
					
					if (makeRef) {
						// Text form, e.g. a board label followed by the diagram reference and ":
						// ".
						String ref = d.getReferenceString(metrics, bobj, true);
						writeString(ref);
						writeDiaRef(d, " ", "");
						writeString(": ");
						makeRef = false;
					}
				}
			}
			if (keyName!=null && keyName.length()>0) {
				writeString(keyName);
				writeDiaRef(d, " ", "");
				if (value.length()>0) {
					writeString(": ");
				}
			}
			// Written even without a key name, so a value always follows the diagram reference
			// when there is one.
			writeDiaRef(d, " ", " ");
			if (value.length()>0) {
				writeString(value);
			}
			
			makeBreak = true;
		}
		
		if (makeBreak) {
			writeTag("\n\n");
			makeBreak = false;
		}
	}

	/**
	 * Keys are visited in the map's sorted order, and those in the no-print property set are
	 * skipped.
	 */
	protected void outputText(MediaContext mc, Diagram d, SortedMap<String,String> val, BoardObject bobj) 
		throws IOException
	{
		if (val!=null && !val.isEmpty()) {
			SGFSettings set = SGFSettings.getSGFSettings();
			
			Iterator<String> iter = val.keySet().iterator();
	        while (iter.hasNext()) {
	        	String key = iter.next();
	        	
    			if (set.getNoPrintPropertySet().contains(key)) {
    				continue;
    			}
    			
	        	outputText(mc, d, key, getPropertyValue(key,val), bobj);
	        }
		}
	}
	
	/**
	 * Long values are written before text values.
	 */
	protected void outputComment(MediaContext mc, Diagram d, TextComment txt, BoardObject bobj) 
		throws IOException
	{
		outputText(mc,d,txt.getValue().getLongValues(),bobj);
		outputText(mc,d,txt.getValue().getTextValues(),bobj);
	}
	
    /**
     * A blank line closes the previous game, and a LaTeX comment line marks the start of the next.
     */
    @Override protected void iterateGameChange(MediaContext mc, Game g, int gnro,
    		NodeComments nc, Game gOld) throws IOException 
    {
		if (gOld!=null) {
			writeTag("\n\n");
		}
		if (g!=null) {
			writeTag("\n\n%% New Game\n\n"); 
		}
    }
    
    /**
     * Writes a node in three passes: game-information comments first, then the node's diagram,
     * then the remaining comments with makeRef set so the first of them is prefixed with the
     * reading-move reference.
     */
    @Override protected void iterateNode(MediaContext mc, NodeComments nc) throws IOException {
    	Diagram d = nc.getDiagram();
    	ArrayList<TextComment> cmt = nc.getComments();
    	
    	if (d!=null) {
    		// Only replaced when the node has a diagram, so it keeps the most recent one across
    		// nodes without diagrams.
    		lastDiagram = d;
    	}

		/* Write Game information here. */
    	if (cmt!=null) {
    		BoardObject bobj = nc.getReadingReference();
    		Iterator<TextComment> iter = cmt.iterator();
	    	while (iter.hasNext()) {
	    		TextComment txt = iter.next();
	    		Diagram diag = txt.getDiagram();
	    		if (txt.getValue() instanceof ValueInfo) {
	    			
    				writeTag("\n\n%% Game Information\n\n"); 
	    			// Cleared before each comment so no stale break from an earlier text is
	    			// written ahead of it.
	    			makeBreak = false;
					outputComment(mc,diag,txt,bobj);
					writeTag("\n\n");
	    		}
	    	}
    	}

		/* Write diagram. */
		if (d!=null) {
			String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), diagramNro);
			
			writeTag("\n\n%% Diagram" + title + "\n\n"); 
			// The configured pre and post texts are written raw, so they may contain LaTeX
			// commands, while the range title between them is escaped.
			writeTag(conf.getDiagramTitlePre());
			writeString(SgfTextUtil.mergeDiagramRangeTitle(d));
			writeTag(conf.getDiagramTitlePost());
			writeTag("\n\n");
			
			writeDiagram(mc,title,"",d,null);
			
	    	writeTag("\n\n");
		}

		/* Write Comments here. */
    	if (cmt!=null) {
			makeRef = true;
    		BoardObject bobj = nc.getReadingReference();
    		Iterator<TextComment> iter = cmt.iterator();
	    	while (iter.hasNext()) {
	    		TextComment txt = iter.next();
	    		Diagram diag = txt.getDiagram();
	    		if (!(txt.getValue() instanceof ValueInfo)) {
	    			makeBreak = false;
					outputComment(mc,diag,txt,bobj);
	    		}
	    	}
    	}
    }
	
	/**
	 * Any page number of 1 or more returns NO_SUCH_PAGE.
	 */
	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {
		if (pnro >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}
		
		Writer stream = null;
		try {
			File file = job.getCommentFile();
			stream = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			// Preamble loads the igo package for board commands and eurosym, which the escaped
			// euro sign needs.
			stream.write("%% This uses igo package.\n");
			stream.write("\\documentclass{article}\n\\usepackage{igo,eurosym}\n\n");
			stream.write("%% If you want to use bgj, comment previous and uncomment next.\n");
			stream.write("%% \\documentclass{bgj}\n\n");
			stream.write("\\begin{document}\n\n");
			// Flags are reset before iterating so a previous run's state cannot add a reference or
			// break at the start.
			latexOut = stream;
			makeRef = false;
			makeBreak = false;
			iterate(mc);
			stream.write("\n\n\\end{document}");
			stream.flush();
			stream.close();
					
			return Printable.PAGE_EXISTS;
		} catch (IOException e) {
			// The IOException is logged and rethrown as a PrinterException with the cause kept.
			// The file is closed first; the write error is the one reported.
			if (stream!=null) {
				try {
					stream.close();
				} catch (IOException ce) {
				}
			}
			SGFUtil.logInternal("",e);
			PrinterException pe = new PrinterException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}
	}
	
}
