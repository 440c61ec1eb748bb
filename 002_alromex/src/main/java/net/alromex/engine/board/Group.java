package net.alromex.engine.board;

import java.util.Arrays;

/**
 * A chain of connected stones of one colour on a GroupBoard: its stones, its liberties and the
 * opposing groups that touch it. All lists are unordered arrays with a count; the arrays grow
 * on demand and are kept when the group object is reused for another chain.
 */
public class Group {
	/** colour of the stones, BLACK or WHITE */
	public int color;
	/** one stone of the group; GroupBoard uses it as the group's key in its visit marks */
	public int groupPos;
	/** slot of this group in GroupBoard.allGroups */
	public int index;
	public int libertyCount;
	public short[] libs = new short[8];
	/** opposing groups touching this group, each once */
	public Group[] neighborhood = new Group[4];
	public int neighborhoodCount;
	public int stoneCount;
	public short[] stones = new short[8];

	public Group() {
	}

	/**
	 * Empties the group for reuse as a new chain of colour col in slot inx; pos is the stone
	 * that will be its first one.
	 */
	public void clear(int inx, int pos, int col) {
		index = inx;
		groupPos = pos;
		color = col;
		stoneCount = 0;
		libertyCount = 0;
		neighborhoodCount = 0;
	}

	public void addStone(int pos) {
		if (stoneCount == stones.length) stones = Arrays.copyOf(stones, 2*stoneCount);
		stones[stoneCount++] = (short) pos;
	}

	public void addStones(short[] st, int count) {
		if (stoneCount+count > stones.length) {
			stones = Arrays.copyOf(stones, Math.max(2*stones.length, stoneCount+count));
		}
		System.arraycopy(st, 0, stones, stoneCount, count);
		stoneCount += count;
	}

	/**
	 * Removes one stone, keeping the order of the others. If it was groupPos, the first
	 * remaining stone takes its place.
	 */
	public void removeStone(int pos) {
		for (int ct=0;ct < stoneCount;ct++) {
			if (stones[ct] == pos) {
				stoneCount--;
				System.arraycopy(stones, ct+1, stones, ct, stoneCount-ct);
				if (groupPos == pos && stoneCount > 0) groupPos = stones[0];
				return;
			}
		}
	}

	/**
	 * Adds without a duplicate test; the caller knows pos is not yet a liberty.
	 */
	public void addLiberty(int pos) {
		if (libertyCount == libs.length) libs = Arrays.copyOf(libs, 2*libertyCount);
		libs[libertyCount++] = (short) pos;
	}

	/**
	 * @return true if pos was not a liberty and has been added
	 */
	public boolean addLibertyIfNew(int pos) {
		for (int ct=libertyCount-1;ct >= 0;ct--) {
			if (libs[ct] == pos) return false;
		}
		addLiberty(pos);
		return true;
	}

	public void removeLiberty(int pos) {
		removeLibertyIfExists(pos);
	}

	/**
	 * @return true if pos was a liberty and has been removed
	 */
	public boolean removeLibertyIfExists(int pos) {
		for (int ct=libertyCount-1;ct >= 0;ct--) {
			if (libs[ct] == pos) {
				libertyCount--;
				System.arraycopy(libs, ct+1, libs, ct, libertyCount-ct);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds without a duplicate test.
	 */
	public void addNeighborhood(Group g) {
		if (neighborhoodCount == neighborhood.length) {
			neighborhood = Arrays.copyOf(neighborhood, 2*neighborhoodCount);
		}
		neighborhood[neighborhoodCount++] = g;
	}

	/**
	 * @return true if g was not linked and has been added
	 */
	public boolean addNeighborhoodIfNew(Group g) {
		for (int ct=neighborhoodCount-1;ct >= 0;ct--) {
			if (neighborhood[ct] == g) return false;
		}
		addNeighborhood(g);
		return true;
	}

	public void removeNeighborhood(Group g) {
		for (int ct=neighborhoodCount-1;ct >= 0;ct--) {
			if (neighborhood[ct] == g) {
				neighborhoodCount--;
				System.arraycopy(neighborhood, ct+1, neighborhood, ct, neighborhoodCount-ct);
				neighborhood[neighborhoodCount] = null;
				return;
			}
		}
	}

	/**
	 * Copies stones, liberties and position fields; links are copied afterwards with
	 * copyNeighborhood, once every group of the board exists.
	 */
	public void copyFrom(Group g) {
		color = g.color;
		groupPos = g.groupPos;
		index = g.index;
		stoneCount = g.stoneCount;
		if (stones.length < stoneCount) stones = new short[g.stones.length];
		System.arraycopy(g.stones, 0, stones, 0, stoneCount);
		libertyCount = g.libertyCount;
		if (libs.length < libertyCount) libs = new short[g.libs.length];
		System.arraycopy(g.libs, 0, libs, 0, libertyCount);
		neighborhoodCount = 0;
	}

	/**
	 * Copies the links of g, a group of another board, as the groups of this board that stand on
	 * the same points.
	 *
	 * @param moveGroup group of each point on this board
	 */
	public void copyNeighborhood(Group g, Group[] moveGroup) {
		neighborhoodCount = 0;
		for (int ct=0;ct < g.neighborhoodCount;ct++) {
			addNeighborhood(moveGroup[g.neighborhood[ct].groupPos]);
		}
	}
}
