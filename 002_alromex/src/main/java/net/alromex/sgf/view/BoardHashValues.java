package net.alromex.sgf.view;

/**
 * Zobrist hash tables for positions up to 52x52, one per point content (black, white, empty).
 * The tables are generated from a fixed seed, so they hold the same values on every run.
 */
class BoardHashValues {
	static final int MAX_SIZE = 52;

	static final long[][] bhash = new long[MAX_SIZE][MAX_SIZE];
	static final long[][] whash = new long[MAX_SIZE][MAX_SIZE];
	static final long[][] ehash = new long[MAX_SIZE][MAX_SIZE];

	static {
		long seed = 0x5DEECE66DL;
		for (long[][] table : new long[][][] { bhash, whash, ehash }) {
			for (long[] row : table) {
				for (int i = 0; i < row.length; i++) {
					// splitmix64
					seed += 0x9E3779B97F4A7C15L;
					long z = seed;
					z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
					z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
					row[i] = z ^ (z >>> 31);
				}
			}
		}
	}

	private BoardHashValues() {
	}
}
