package net.alromex.sgf.parser;

import java.io.IOException;
import java.util.ArrayList;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.util.CancelStatus;

/**
 * Reads an SGF collection into one {@link NodeDataContainer} tree per game. Structural problems
 * that can be repaired (a missing ')', a property outside a node, a duplicated property) become
 * warnings of the tokenizer; a file without any game or a value cut off by the end of the file is
 * an {@link SGFReadError}.
 */
public class SGFParser {
	private final SGFTokenizer tok;
	private final CancelStatus cancel;
	private final ArrayList<NodeDataContainer> games = new ArrayList<NodeDataContainer>();
	private int gamePos;

	private int maxNodes;
	private int nodeCount;

	private int pushedToken = -1;
	private String pushedText;
	private int pushedLine;

	public SGFParser(SGFTokenizer tokenizer, CancelStatus cancelStatus) {
		tok = tokenizer;
		cancel = cancelStatus;
	}

	/**
	 * Parses the whole input.
	 *
	 * @param type	SGFFile.FORMAT_AUTO or FORMAT_SGF; other formats are not supported
	 * @param cs	character set name; the reader already decodes the text, so it is not used here
	 * @param limit	if greater than zero, nodes after this many are dropped
	 * @return SGFFile.FORMAT_SGF
	 */
	public int parseFile(int type, String cs, int limit) throws SGFReadError, IOException {
		if (type != SGFFile.FORMAT_AUTO && type != SGFFile.FORMAT_SGF) {
			throw new SGFReadError(null, SGFReadError.ERROR_FORMAT);
		}
		maxNodes = limit;
		int t;
		while ((t = nextToken()) != SGFTokenizer.T_EOF) {
			if (t == SGFTokenizer.T_OPEN) {
				NodeDataContainer g = parseTree(tok.getTokenLine());
				if (g != null) {
					games.add(g);
				}
			} else if (t == SGFTokenizer.T_CLOSE) {
				tok.addWarning(tok.getTokenLine(), "')' without a matching '('");
			}
			// anything else outside a game tree is ignored
		}
		if (games.isEmpty()) {
			throw new SGFReadError(null, SGFReadError.ERROR_NO_GAME);
		}
		return SGFFile.FORMAT_SGF;
	}

	public boolean hasNext() {
		return gamePos < games.size();
	}

	public NodeDataContainer next() throws SGFReadError, IOException {
		return games.get(gamePos++);
	}

	private int nextToken() throws IOException, SGFReadError {
		if (pushedToken >= 0) {
			int t = pushedToken;
			pushedToken = -1;
			return t;
		}
		int t = tok.next();
		pushedText = tok.getText();
		pushedLine = tok.getTokenLine();
		return t;
	}

	private void pushBack(int t) {
		pushedToken = t;
	}

	private String text() {
		return pushedText;
	}

	private int line() {
		return pushedLine;
	}

	/**
	 * Called after '('; reads up to the matching ')'.
	 *
	 * @return the first node of the tree, or null for an empty tree
	 */
	private NodeDataContainer parseTree(int openLine) throws IOException, SGFReadError {
		NodeDataContainer first = null, cur = null;
		boolean hadVariation = false;
		while (true) {
			int t = nextToken();
			switch (t) {
			case SGFTokenizer.T_NODE:
			case SGFTokenizer.T_IDENT: {
				if (t == SGFTokenizer.T_IDENT) {
					tok.addWarning(line(), "property " + text() + " outside a node");
					pushBack(t);
				} else if (hadVariation) {
					tok.addWarning(line(), "node after the variations of a tree");
				}
				NodeDataContainer n = parseNode();
				if (n != null) {
					if (cur == null) {
						first = n;
					} else {
						cur.addChild(n);
					}
					cur = n;
				}
				break;
			}
			case SGFTokenizer.T_OPEN: {
				int subLine = line();
				NodeDataContainer sub = parseTree(subLine);
				if (sub != null) {
					if (cur == null) {
						tok.addWarning(subLine, "variation before the first node of a tree");
						first = cur = new NodeDataContainer(subLine);
					}
					cur.addChild(sub);
					hadVariation = true;
				}
				break;
			}
			case SGFTokenizer.T_CLOSE:
				if (first == null) {
					tok.addWarning(openLine, "empty game tree");
				}
				return first;
			case SGFTokenizer.T_EOF:
				tok.addWarning(openLine, "tree starting here is not closed with ')'");
				pushBack(t);
				return first;
			case SGFTokenizer.T_VALUE:
				tok.addWarning(line(), "value [" + text() + "] without a property name");
				break;
			default:
				tok.addWarning(line(), "unexpected character '" + text() + "'");
				break;
			}
		}
	}

	/**
	 * Reads the properties of one node.
	 *
	 * @return the node, or null when it is past the node limit
	 */
	private NodeDataContainer parseNode() throws IOException, SGFReadError {
		nodeCount++;
		if (cancel != null && (nodeCount & 255) == 0 && cancel.isCancelled()) {
			throw new SGFReadError(null, SGFReadError.ERROR_CANCELLED);
		}
		NodeDataContainer n = new NodeDataContainer(line());
		while (true) {
			int t = nextToken();
			if (t != SGFTokenizer.T_IDENT) {
				pushBack(t);
				break;
			}
			String id = text();
			int idLine = line();
			ArrayList<PropertyValue> values = new ArrayList<PropertyValue>(1);
			while ((t = nextToken()) == SGFTokenizer.T_VALUE) {
				values.add(PropertyValue.fromRaw(text()));
			}
			pushBack(t);
			if (values.isEmpty()) {
				tok.addWarning(idLine, "property " + id + " without a value");
			} else if (!n.addProperty(id, values)) {
				tok.addWarning(idLine, "property " + id + " repeated in a node");
			}
		}
		if (maxNodes > 0 && nodeCount > maxNodes) {
			return null;
		}
		return n;
	}
}
