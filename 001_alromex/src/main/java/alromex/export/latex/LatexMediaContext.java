/*
 * Turns a diagram into LaTeX text for the igo package and keeps it in a string buffer that
 * outputText returns and addClipboardData offers as a plain string. writeLatexDiagram sets the
 * board size and visible area, collects stones into grouped white and black setup lists plus
 * standalone commands through encodeItem and encodeCombine, and then writes the diagram's
 * exception messages with inline stone references. Static helpers escape text for LaTeX, escape
 * file names for includegraphics and turn board coordinates into letter-number form. The painting
 * hooks do nothing because no graphics are drawn.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.ExceptionView;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

/**
 * Latex output to clipboard.
 * 
 */
public class LatexMediaContext extends MediaContext {

	/**
	 * Replaced on each outputLatex call; while null, outputText returns an error marker instead of
	 * text.
	 */
	private StringBuilder latexTxt;
	private final LatexMediaConfiguration gconf;
	
	/** Character escape conversions. */
	final static HashMap<Character, String> escape = new HashMap<Character, String>();
	static {
		escape.put('\\',"\\textbackslash{}");
		escape.put('~',"\\textasciitilde{}");
		escape.put('^',"\\textasciicircum{}");
		escape.put((char)0x20ac,"\\euro{}"); // Euro.
		escape.put((char)0x00a3,"\\pounds{}"); // Pound.
		
		escape.put('$',"\\$");
		escape.put('#',"\\#");
		escape.put('&',"\\&");
		escape.put('{',"\\{");
		escape.put('}',"\\}");
		escape.put('-',"--");
		escape.put('%',"\\%");
		escape.put('_',"\\_");
	}
	
	LatexMediaContext(final LatexMediaConfiguration c) {
		super(c);
		this.gconf = c;
	}

	@Override
	public Media getMedia() {
		return LatexMedia.getLatexMedia();
	}

	protected void writeTag(String t) throws IOException {
		latexTxt.append(t);
	}

	protected void writeString(String t) throws IOException {
		t = encLatex(t);
		latexTxt.append(t);
	}
	
	/**
	 * Encode string to Latex includegraphics command parameter.
	 * @param txt text to be encoded.
	 * @return encoded string.
	 */
	static String encLatexIncludeName(String txt) {
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < txt.length(); ++ct) {
			char ch = txt.charAt(ct);
			switch (ch) {
			case '\\':
				sb.append("\\\\");
				break;
			case '}':
				sb.append("\\}");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Encode string to Latex.
	 * @param txt text to be encoded.
	 * @return encoded string.
	 */
	static String encLatex(String txt) {
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < txt.length(); ++ct) {
			char ch = txt.charAt(ct);
			String rep = escape.get(ch);
			if (rep != null) {
				sb.append(rep);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Columns count from 'a' and skip 'i', so x=0 is 'a' and x=8 is 'j'; past 'z' they continue in
	 * uppercase, skipping 'I'. Rows count from the bottom: on a 19-line board y=0 gives "a19".
	 */
	static String encCoord(GameConf conf, int x, int y) {
		char xx = (char)(x + 'a');
		if (xx >= 'i') {
			++xx;
			if (xx > 'z') {
				xx = (char)(xx - 'z' + 'A');
				if (xx >= 'I') {
					++xx;
				}
			}
		}
		
		return new StringBuilder(Character.toString(xx)).append(
				conf.getYSize() - y).toString();
	}

	static String encCoord(GameConf conf, BoardPosition pos) {
		return encCoord(conf, pos.getX(), pos.getY());
	}
	
	/**
	 * Gives "low,high", e.g. x 0..8 and y 0..9 on a 19-line board give "a19,j10".
	 */
	static String encArea(GameConf conf, BoardArea a) {
		return encCoord(conf,a.getLowX(),a.getLowY()) + ","
				+ encCoord(conf,a.getHighX(),a.getHighY());
	}
	
	/**
	 * Symbols 1 to 4 map to cross, circle, triangle and square; any other value or null gives
	 * null.
	 */
	static String latexSymbol(BoardMarkup sym) {
		if (sym==null) {
			return null;
		}
		int symbol = sym.getSymbol();
		
		if (symbol==1) {
			return "\\igocross";
		} else if (symbol==2) {
			return "\\igocircle";
		} else if (symbol==3) {
			return "\\igotriangle";
		} else if (symbol==4) {
			return "\\igosquare";
		}
		return null;
	}
	
	/**
	 * Writes one board point into the builders: a numbered or marked stone, or an empty point with
	 * a label, goes into indep as its own command, while a plain stone is added to the
	 * comma-separated white or black setup list. A negative x means no position, which gives the
	 * \whitestone or \blackstone form. Returns true only when something was written to indep.
	 */
	private boolean encodeItem(GameConf conf, int x, int y, BoardItem bb, 
			StringBuilder indep, StringBuilder wsetup, StringBuilder bsetup)
	{
		boolean encRefOk = false;
		BoardSetup stone = bb.getStone();
		String sym = latexSymbol(bb.getSymbol());
		BoardLabel label = bb.getLabel();
		String lbl = bb.getAutoLabel();
		// An explicit label text replaces the automatic label.
		if (label!=null && label.getLabel()!=null) {
			lbl = label.getLabel();
		}
		
		String bpos = (x>=0)?"{"+encCoord(conf,x,y)+"}":"";
		
		if (stone!=null) {
			String cc = (stone.getColor()==GameConf.WHITE?"\\white":"\\black") + 
				((x>=0)?"":"stone");
			
			if (bb.isViewStoneNumber()) {
				indep.append(cc).append("[").append(stone.getCachedNumber()).append("]")
						.append(bpos).append(" ");
				encRefOk = true;
			} else if (sym!=null) {
				indep.append(cc).append("[").append(sym).append("]")
						.append(bpos).append(" ");
				encRefOk = true;
			} else if (x<0) {
				// A plain stone has no inline form without a position; the caller writes its
				// reference instead, and the setup groups get no coordinate.
			} else if (stone.getColor()==GameConf.WHITE) {
				if (wsetup.length()>0) {
					wsetup.append(",");
				}
				wsetup.append(encCoord(conf,x,y));
			} else {
				if (bsetup.length()>0) {
					bsetup.append(",");
				}
				bsetup.append(encCoord(conf,x,y));
			}
		} else if (lbl!=null) {
			indep.append("\\gobansymbol").append(bpos).append("{").append(encLatex(lbl))
					.append("} ");
			encRefOk = true;
		}
		return encRefOk;
	}
	
	/**
	 * Orders output as the white group, the black group, then the standalone commands, and empties
	 * all three builders so the caller can reuse them.
	 */
	private String encodeCombine(StringBuilder indep, StringBuilder wsetup, 
			StringBuilder bsetup) 
	{
		StringBuilder sb = new StringBuilder();
				
		if (wsetup.length()>0) {
			sb.append("\\white{").append(wsetup).append("}\n");
		}
		if (bsetup.length()>0) {
			sb.append("\\black{").append(bsetup).append("}\n");
		}
		if (indep.length()>0) {
			sb.append(indep);
		}
		indep.setLength(0);
		wsetup.setLength(0);
		bsetup.setLength(0);
		return sb.toString();
	}
	
	protected void writeLatexDiagram(MediaContext mc, BoardMetrics met, Diagram d) 
		throws IOException
	{
		int sx = d.getXSize();
		int sy = d.getYSize();

		writeString("\n" + SgfTextUtil.mergeDiagramRangeTitle(d) + "\n\n");
    	 
		// The igo board is square, so the larger side sets its size.
		writeTag("\\gobansize{" + Math.max(sx, sy) + "}\n");
		writeTag("\\cleargoban\n");

		String area = "\\showfullgoban\n";
		BoardArea ba = d.getPrintBounds();
		
		int lx = 0;
		int ly = 0;
		int hx = sx;
		int hy = sy;

		// A cropped view is used only when the print bounds are smaller than the board on some
		// side; hx and hy are exclusive limits.
		if (ba!=null && (ba.getLowX()>0 || ba.getLowY()>0
						|| ba.getHighX()<sx-1 || ba.getHighY()<sy-1)) 
		{
			area = "\\showgoban[" + encArea(d,ba) +"]\n";
			lx = ba.getLowX();
			ly = ba.getLowY();
			hx = ba.getHighX()+1;
			hy = ba.getHighY()+1;
		}

		BoardItem [][] bi = d.getBoard();
		StringBuilder wsetup = new StringBuilder();
		StringBuilder bsetup = new StringBuilder();
		StringBuilder indep = new StringBuilder();
				
		// Rows run from the top, and each row is scanned from the right column to the left.
		for (int y=ly; y<hy; y++) {
			for (int x=hx-1; x>=lx; x--) {
				encodeItem(d, x, y, bi[x][y], indep, wsetup, bsetup); 
			}
		}
		
		writeTag(encodeCombine(indep,wsetup,bsetup));
    	
    	writeTag("\n" + area + "\n");
    	
    	ArrayList<ExceptionView> list = ExceptionView.getExceptionView(d);
    	if (list.size()>0) {
    		StringBuffer except = new StringBuffer();
    		
    		for (ExceptionView view : list) { 
				view.parseMessage(met);
				ArrayList<Object> msg = view.getMessage(met);
				Iterator<Object> iter = msg.iterator();
				while (iter.hasNext()) {
					Object m = iter.next();
					
					if (m instanceof String) {
						except.append(m);
						except.append(" ");
					} else if (m instanceof BoardItem[]) {
						BoardItem bb = ((BoardItem[])m)[0];
						// Encoded without a position; if nothing inline results, the item's text
						// reference is used instead.
						boolean refOk = encodeItem(d, -1, -1, bb, 
								indep, wsetup, bsetup);
						if (refOk) {
							String ref = encodeCombine(indep,wsetup,bsetup);
							except.append(ref);
						} else {
							except.append(d.getReferenceString(met,bb.getReferenceObject()));
						}
						except.append(" ");
					}						
				}
	    		
    		}
    		
    		writeTag(except + "\n\n");
    	}
	}

	/**
	 * A fresh buffer on each call means only the last output iteration's text remains; an
	 * IOException becomes an error line in the text.
	 */
	private void outputLatex(Diagram d, BoardMetrics met) {
		latexTxt = new StringBuilder();
		
		try {
			writeLatexDiagram(this, met, d);
		} catch (IOException ex) {
			latexTxt.append("Error: ").append(ex.getMessage());
		}
	}
	
	/**
	 * Always returns null, since text output has no drawn bounds.
	 */
	public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
		met.setDiagram(d);
		for (int ct=0; ct<outputIterations(); ct++) {
			setOutputIteration(ct);
			met.updateDerived(this);
			outputLatex(d,met);
			endPaint();
		}
		return null;
	}

	/**
	 * No drawing surface exists; these painting hooks are empty and getGraphics2D returns null.
	 */
	@Override
	public void startPaint(double x, double y) {
	}

	@Override
	public Graphics2D getGraphics2D() {
		return null;
	}

	@Override
	public void endPaint() {
	}

	@Override
	public void addClipboardData(Selection sel) {
		sel.addFlavor(DataFlavor.stringFlavor,outputText());
	}

	@Override
	public void deletePaint() {
	}

	@Override
	public String outputText() {
		if (latexTxt==null) {
			return "<AlroMex 2 Internal Error>";
		}
		return latexTxt.toString();
	}
}
