package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.GenericProperty;

/**
 * Writes {@link NodeDataContainer} trees as SGF text. A node with one child continues the
 * sequence; a node with several children writes each as a parenthesised variation. Lines are
 * broken between properties when they grow longer than the configured length.
 */
public class SGFWriter {
	private Writer out;
	private int column;
	private int lineLength;

	public SGFWriter() {
	}

	/**
	 * Writes one game tree, followed by a line break.
	 *
	 * @param conf	settings, or null for the defaults
	 */
	public void writeGame(Writer wrt, NodeDataContainer root, GameIOConfig conf) throws IOException {
		out = wrt;
		lineLength = (conf != null ? conf : new GameIOConfig()).lineLength;
		column = 0;
		writeTree(root);
		out.write("\n");
		column = 0;
	}

	private void writeTree(NodeDataContainer start) throws IOException {
		write("(");
		NodeDataContainer n = start;
		while (n != null) {
			writeNode(n);
			List<NodeDataContainer> children = n.getChildren();
			if (children.size() == 1) {
				n = children.get(0);
			} else {
				for (NodeDataContainer c : children) {
					newLine();
					writeTree(c);
				}
				n = null;
			}
		}
		write(")");
	}

	private void writeNode(NodeDataContainer n) throws IOException {
		if (column > 0 && column + 1 >= lineLength) {
			newLine();
		}
		write(";");
		for (HashMap<GenericProperty, ArrayList<PropertyValue>> props : n.getFamilies().values()) {
			for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
				if (e.getValue().isEmpty()) {
					continue;
				}
				String id = e.getKey().getId();
				if (column > 1 && column + id.length() + e.getValue().get(0).getRaw().length() + 2 > lineLength) {
					newLine();
				}
				write(id);
				for (PropertyValue v : e.getValue()) {
					if (column > 1 && column + v.getRaw().length() + 2 > lineLength) {
						newLine();
					}
					write("[");
					write(v.getRaw());
					write("]");
				}
			}
		}
	}

	private void newLine() throws IOException {
		out.write("\n");
		column = 0;
	}

	private void write(String s) throws IOException {
		out.write(s);
		int nl = s.lastIndexOf('\n');
		column = nl >= 0 ? s.length() - nl - 1 : column + s.length();
	}
}
