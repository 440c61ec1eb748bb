package net.alromex.sgf.view;

/**
 * What the current pass of a diagram generation collects, as seen by the node values: only cache
 * data, comments, and the markings of the node.
 */
public class DiagramState {
	private boolean cacheUpdate;
	private boolean collectComment;
	private boolean generateMarking;

	/**
	 * @return true if the pass only refreshes the cached data of the nodes
	 */
	public boolean isCacheUpdate() {
		return cacheUpdate;
	}

	void setCacheUpdate(boolean b) {
		cacheUpdate = b;
	}

	/**
	 * @return true if comments of the node are collected for printing
	 */
	public boolean isCollectComment() {
		return collectComment;
	}

	void setCollectComment(boolean b) {
		collectComment = b;
	}

	/**
	 * @return true if marks and labels of the node are put on the board
	 */
	public boolean isGenerateMarking() {
		return generateMarking;
	}

	void setGenerateMarking(boolean b) {
		generateMarking = b;
	}
}
