package net.alromex.engine.board;

import java.util.Arrays;

/**
 * What one move of a GroupBoard changed, kept so that undoMove can take it back: the groups it
 * captured (or, for a suicide, the own groups it removed), the groups it merged, the links it
 * added when extending one group, and the ko point, hash and capture counts before it.
 */
class MovePlayInfo {

	/**
	 * Stones of one group, copied, since the Group object itself is reused by the board.
	 */
	static class GroupStones {
		public int stoneCount;
		public short[] stones = new short[8];

		void set(Group g) {
			if (stones.length < g.stoneCount) stones = new short[g.stones.length];
			System.arraycopy(g.stones, 0, stones, 0, g.stoneCount);
			stoneCount = g.stoneCount;
		}

		void copyFrom(GroupStones gs) {
			if (stones.length < gs.stoneCount) stones = new short[gs.stones.length];
			System.arraycopy(gs.stones, 0, stones, 0, gs.stoneCount);
			stoneCount = gs.stoneCount;
		}
	}

	/** the move, or PASSMOVE */
	public int pos;
	/** captured groups, or the own groups removed by a suicide */
	public GroupStones[] captured = new GroupStones[4];
	public int capturedGroups;
	/** own groups joined by the move, when it joined two or more */
	public GroupStones[] merged = new GroupStones[4];
	public int mergedGroups;
	/** per direction: the move added this liberty or link to the group it extended */
	public boolean[] joinGroupFlags = new boolean[4];
	public boolean suicide;
	/** captured stones of each colour before the move */
	public int[] capturedCount = new int[3];
	/** hash before the move */
	public long hashValue;
	/** ko point before the move */
	public short simpleKoPosition;

	public MovePlayInfo() {
	}

	public void init(int p) {
		pos = p;
		capturedGroups = 0;
		mergedGroups = 0;
		suicide = false;
		Arrays.fill(joinGroupFlags, false);
	}

	private static GroupStones[] add(GroupStones[] list, int count, Group g) {
		if (count == list.length) list = Arrays.copyOf(list, 2*count);
		if (list[count] == null) list[count] = new GroupStones();
		list[count].set(g);
		return list;
	}

	public void addCapturedGroup(Group g) {
		captured = add(captured, capturedGroups++, g);
	}

	public void addSuicideGroup(Group g) {
		addCapturedGroup(g);
	}

	public void addMergeGroups(int count, Group[] groups) {
		mergedGroups = 0;
		for (int ct=0;ct < count;ct++) {
			merged = add(merged, mergedGroups++, groups[ct]);
		}
	}

	private static GroupStones[] copy(GroupStones[] to, GroupStones[] from, int count) {
		if (to.length < count) to = Arrays.copyOf(to, from.length);
		for (int ct=0;ct < count;ct++) {
			if (to[ct] == null) to[ct] = new GroupStones();
			to[ct].copyFrom(from[ct]);
		}
		return to;
	}

	public void copyFrom(MovePlayInfo m) {
		pos = m.pos;
		capturedGroups = m.capturedGroups;
		captured = copy(captured, m.captured, capturedGroups);
		mergedGroups = m.mergedGroups;
		merged = copy(merged, m.merged, mergedGroups);
		System.arraycopy(m.joinGroupFlags, 0, joinGroupFlags, 0, joinGroupFlags.length);
		suicide = m.suicide;
		System.arraycopy(m.capturedCount, 0, capturedCount, 0, capturedCount.length);
		hashValue = m.hashValue;
		simpleKoPosition = m.simpleKoPosition;
	}
}
