package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * Class to display exception in user-friendly format.
 * <p>
 * Numbering and references may change after diagram modification; changing
 * the diagram or exception requests the message to be parsed again.
 * <p>
 * Possibility to use multiple exception data formats:
 * <ul>
 * <li>simple, and compact text {@link #getAsText(Diagram, BoardViewOptions)}
 * <li>exception object used for further processing
 * <li>message with associated board items {@link #getMessage(BoardViewOptions)}
 * </ul>
 */
public class ExceptionFormatter {

	public static String EXCEPTION_LIST_SEPARATOR = " ";
	public static String EXCEPTION_LIST_END = "";

	protected BoardException exception;
	protected Diagram diagram;

	protected boolean last;
	protected boolean first;
	/* message to be displayed */
	private BoardItem[] reference;
	protected int numberOffset;
	protected String[] texts;
	protected BoardItem[][] items; /* items[i] follows texts[i] */

	protected boolean parseNeeded = true;

	private final static char MARK_TARGET = '\u0001';
	private final static char MARK_REFERENCE = '\u0002';

	/**
	 * Convert all exceptions in diagram to textual representation in a list.
	 * 
	 * @param diagram
	 *            diagram to be processed
	 * @return List of ExceptionFormatter corresponding to diagram exceptions.
	 */
	public static ArrayList<ExceptionFormatter> getExceptionTextView(
			Diagram diagram) {
		ArrayList<BoardException> list = diagram.getExceptions();

		ArrayList<ExceptionFormatter> viewList = new ArrayList<ExceptionFormatter>();
		for (int ct = 0; ct < list.size(); ct++) {
			BoardException be = list.get(ct);
			ExceptionFormatter view = new ExceptionFormatter();
			view.setDiagram(diagram);
			view.setException(be);
			view.setFirst(ct == 0);
			view.setLast(ct == list.size() - 1);

			viewList.add(view);
		}

		return viewList;
	}

	/**
	 * Get text of all exceptions which behaves as a separated list.
	 * 
	 * @param ex sequence of ExceptionFormatter to convert to String
	 * @param opts additional options to be able to generate readable diagram contents
	 * @return text with all exception text
	 * 
	 * @see SgfTextUtil
	 */
	public static String getText(List<? extends ExceptionFormatter> ex,
			BoardViewOptions opts) {
		StringBuffer except = new StringBuffer();

		for (int ct = 0; ct < ex.size(); ct++) {
			ExceptionFormatter view = ex.get(ct);
			view.getAsText(view.getDiagram(), opts, except);
		}

		return except.toString();
	}

	/**
	 * Create blank, empty exception text representation.
	 */
	protected ExceptionFormatter() {
	}

	/**
	 * Copy diagram, first and last flags from another formatter and use
	 * the exception specified.
	 * 
	 * @param f ExceptionFormatter to copy fields from
	 * @param exNew new exception
	 */
	protected ExceptionFormatter(ExceptionFormatter f, BoardException exNew) {
		setDiagram(f.diagram);
		setFirst(f.first);
		setLast(f.last);

		setException(exNew);
	}

	/**
	 * @return the exception
	 */
	public BoardException getException() {
		return exception;
	}

	/**
	 * Set new exception to the view. (request reparsing before display)
	 * 
	 * @param e
	 *            the exception to set
	 */
	public void setException(BoardException e) {
		parseNeeded = true;
		this.exception = e;
	}

	/**
	 * @return the diagram
	 */
	public Diagram getDiagram() {
		return diagram;
	}

	/**
	 * Set diagram to the view. (request reparsing before display)
	 * 
	 * @param d
	 * @see ExceptionFormatter#getExceptionTextView(Diagram)
	 */
	public void setDiagram(Diagram d) {
		parseNeeded = true;
		this.diagram = d;
	}

	/**
	 * @return the l
	 */
	public boolean isLast() {
		return last;
	}

	/**
	 * @param l
	 *            the l to set
	 */
	public void setLast(boolean l) {
		parseNeeded = true;
		this.last = l;
	}

	/**
	 * @return the f
	 */
	public boolean isFirst() {
		return first;
	}

	/**
	 * @param f
	 *            the f to set
	 */
	public void setFirst(boolean f) {
		parseNeeded = true;
		this.first = f;
	}

	public String getLocationText(GameConf g, BoardPosition pos, boolean jap) {
		return SgfTextUtil.getLocationText(g, pos, jap);

	}

	public void checkParseMessage(BoardViewOptions opts) {
		if (parseNeeded) {
			parseNeeded = false;
			parseMessage(opts);
		}
	}

	public void parseMessage(BoardViewOptions opts) {
		/* get references */
		this.numberOffset = diagram.getNumberOffset();
		BoardItem target = null;
		String targetString = null;

		ArrayList<BoardItem> refList = new ArrayList<BoardItem>();
		for (BoardObject t : exception.getTargets()) {
			if (t instanceof BoardMove) {
				BoardMove move = (BoardMove) t;
				BoardItemImpl r = new BoardItemImpl();
				r.setViewStoneNumber(true);
				r.setStone(move);
				refList.add(r);

				/* first move gives the target, as item or as text */
				if (target == null && targetString == null) {
					target = diagram.getBoardReference(move.getPosition());
					if (target == null) {
						targetString = diagram.getReferenceString(opts, move
								.getPosition());
					}
				}
			}
		}
		if (reference == null || reference.length != refList.size()) {
			reference = new BoardItem[refList.size()];
		}
		refList.toArray(reference);

		items = null;
		texts = null;
		if (refList.size() > 0) {
			String fv;
			String[] customTexts = exception.getUserText();
			Object targetObj = targetString != null ? targetString : String
					.valueOf(MARK_TARGET);
			Object[] vals;
			if (customTexts != null) {
				vals = new Object[] {
						String.valueOf(MARK_REFERENCE),
						customTexts.length > 2 ? targetObj : "",
						customTexts.length > 0 ? customTexts[0] : "",
						customTexts.length > 1 ? customTexts[1] : "",
						customTexts.length > 2 ? customTexts[2] : "", };

			} else {
				vals = new Object[] { String.valueOf(MARK_REFERENCE), targetObj };
			}
			fv = SgfTextUtil.getExceptionFormat(exception.getType(), vals);

			/* split text at the marks; without marks the text stays whole */
			texts = new String[] { fv };
			int posRef = fv.indexOf(MARK_REFERENCE);
			int posTar = fv.indexOf(MARK_TARGET);
			if (posRef >= 0 || posTar >= 0) {
				items = new BoardItem[2][];
				texts = new String[3];
				if (Math.min(posRef, posTar) > 0) {
					texts[0] = fv.substring(0, Math.min(posRef, posTar));
				}
				if ((Math.max(posRef, posTar) - (Math.min(posRef, posTar) + 1)) > 0) {
					texts[1] = fv.substring(Math.min(posRef, posTar) + 1,
							Math.max(posRef, posTar));
				}
				if (Math.max(posRef, posTar) + 1 < fv.length()) {
					texts[2] = fv.substring(Math.max(posRef, posTar) + 1);
				}

				if (posRef >= 0 && posTar >= 0) {
					/* order items as the marks appear in text */
					if (posRef > posTar) {
						items[0] = new BoardItem[] { target };
						items[1] = reference;
					} else {
						items[0] = reference;
						items[1] = new BoardItem[] { target };
					}
				} else {
					/* only one mark in text */
					items = new BoardItem[1][];
					texts = new String[2];
					int pos = Math.max(posRef, posTar);
					if (pos > 0) {
						texts[0] = fv.substring(0, pos);
					}
					if (pos + 1 < fv.length()) {
						texts[1] = fv.substring(pos + 1);
					}

					if (posRef >= 0) {
						/* referencing all moves */
						items[0] = reference;
					} else if (posTar >= 0) {
						items[0] = new BoardItem[] { target };
					}
				}
			}

		}
		if (texts == null) {
			texts = new String[1];
		}
		if (items == null) {
			items = new BoardItem[0][];
		}

		String postfix = this.last ? EXCEPTION_LIST_END
				: EXCEPTION_LIST_SEPARATOR;
		if (texts[texts.length - 1] == null) {
			texts[texts.length - 1] = postfix;
		} else {
			texts[texts.length - 1] += postfix;
		}
	}

	public void getAsText(Diagram diag, BoardViewOptions opts, StringBuffer txt) {
		checkParseMessage(opts);
		boolean addSpace = false;

		for (BoardObject t : exception.getTargets()) {
			if (t instanceof BoardMove) {
				BoardMove move = (BoardMove) t;
				/* Collect locations */
				int offset = diag.getNumberOffset();
				String ref = diag.getReferenceString(opts, diag
						.getReferenceObject(move.getPosition()));
				Object[] vals = {
						SgfTextUtil.getMoveReference(move.getColor(), move
								.getCachedNumber()
								- offset), ref };
				if (addSpace) {
					txt.append(" ");
				}
				txt.append(SgfTextUtil.getExceptionFormat(exception.getType(),
						vals));
				addSpace = true;
			}
		}
		txt.append(this.last ? EXCEPTION_LIST_END : EXCEPTION_LIST_SEPARATOR);
	}

	public String getAsText(Diagram diag, BoardViewOptions opts) {
		StringBuffer txt = new StringBuffer();
		getAsText(diag, opts, txt);
		return txt.toString();
	}

	public ArrayList<Object> getMessage(BoardViewOptions opts) {
		checkParseMessage(opts);

		ArrayList<Object> all = new ArrayList<Object>();
		for (int ct = 0; ct < texts.length; ct++) {
			all.add(texts[ct]);
			if (items.length > ct) {
				all.add(items[ct]);
			}
		}

		return all;
	}
}
