package net.alromex.sgf.view;

import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueTextBase;

/**
 * A text of a node (comment or game information) collected by a diagram for printing beside it.
 */
public class TextComment {
	private final Diagram diagram;
	private final Node node;
	private final ValueTextBase value;

	public TextComment(Diagram d, Node n, ValueTextBase v) {
		diagram = d;
		node = n;
		value = v;
	}
}
