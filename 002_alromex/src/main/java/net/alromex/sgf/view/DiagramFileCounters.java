package net.alromex.sgf.view;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueFigure;

/**
 * Numbers the printed diagrams of a file: each game starts where the previous game's diagrams
 * end. A game has one diagram per figure start in its main line, and at least one.
 */
public class DiagramFileCounters {
	private final int firstDiagram;
	private final int diagramCount;

	public DiagramFileCounters(DiagramFileCounters previous, Game g) {
		firstDiagram = previous == null ? 1 : previous.firstDiagram + previous.diagramCount;
		int count = 0;
		for (Node n : g.getRoot()) {
			ValueFigure vf = n.getValueFigure();
			if (vf != null && vf.isStartFigure()) {
				count++;
			}
		}
		diagramCount = Math.max(count, 1);
	}
}
