package net.alromex.sgf.view;

import java.util.HashSet;

import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.property.ValueMark;

/**
 * A sequence of labels for board points, such as A, B, C or 1, 2, 3.
 */
public abstract class CharacterSequence {
	/**
	 * Labels tried before giving up in {@link #nextFreeNodeLabel(Node, String)}.
	 */
	private static final int MAX_TRIES = 1000;

	public CharacterSequence() {
	}

	/**
	 * @return the name of the sequence for the user
	 */
	public abstract String getName();

	/**
	 * @return the label at the index of the sequence
	 */
	public abstract String getPresentation(int inx);

	/**
	 * Finds the first label from start on, in start's sequence, that the node does not use yet.
	 *
	 * @param node the node, or null for none
	 * @return the label, or null if start is null or no free label was found
	 */
	public static String nextFreeNodeLabel(Node node, String start) {
		HashSet<String> used = new HashSet<String>();
		ValueMark vm = node != null ? node.getValueMark() : null;
		if (vm != null && vm.getLabel() != null) {
			for (BoardLabel l : vm.getLabel()) {
				used.add(l.getLabel());
			}
		}
		String lbl = start;
		for (int ct = 0; ct < MAX_TRIES && lbl != null && lbl.length() > 0; ct++) {
			if (!used.contains(lbl)) {
				return lbl;
			}
			lbl = BoardCharSequence.characterSequenceNext(lbl);
		}
		return null;
	}
}
