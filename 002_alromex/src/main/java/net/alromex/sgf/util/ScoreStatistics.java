package net.alromex.sgf.util;

import java.util.HashMap;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.Diagram;

/**
 * class to calculate scoring statistics shared by score calculation as well as
 * score statistics
 *
 */
public class ScoreStatistics {

	public final GameRule rules;
	/** Array index used for territory points. */
	public static final int PNT_TERRITORY = 0;
	/** Array index used for score of captured stones. */
	public static final int PNT_CAPTURED = 1;
	/** Array index for the points scored by just making moves. */
	public static final int PNT_MOVES= 2;
	/** Array index used for dead stone points. */
	public static final int PNT_DEAD = 3;
	/** Array index used for points lost by passing. */
	public static final int PNT_PASS = 4;
	/** Array index used for handicap points. */
	public static final int PNT_HANDICAP = 5;
	/** Number of point fields tracked per color. */
	public static final int PNT_COUNT = 6;

	/* sets of field indexs needed to caluculate scoring by different rule sets */
	/**
	 * Field indexs needed for scoring problems using <b>japanise</b> rules,
	 * prisoners, dead stones and territory.
	 */
	public static final int[] SUM_JAPANESE = { PNT_TERRITORY, PNT_CAPTURED, PNT_DEAD };
	/**
	 * Field indexs needed for scoring problems using <b>American Go Association</b> rules,
	 * prisoners, dead stones, passes and territory.
	 */
	public static final int[] SUM_AGA = { PNT_TERRITORY, PNT_CAPTURED, PNT_DEAD, PNT_PASS };
	/**
	 * Field indexs needed to score <b>New Zealand</b> rules,
	 * stones and territory.
	 */
	public static final int[] SUM_NZ = { PNT_TERRITORY, PNT_MOVES };
	/**
	 * Field indexs needed to score <b>area</b> rules,
	 * stones, territory and handicap.
	 */
	public static final int[] SUM_AREA = { PNT_TERRITORY, PNT_MOVES, PNT_HANDICAP };

	/** Score points for white, indexed by the PNT_ fields */
	public int[] wPoints = new int[PNT_COUNT];
	/** Score points for black, indexed by the PNT_ fields */
	public int[] bPoints = new int[PNT_COUNT];
	/** Compensation points given to white, added in {@link #whitePoints()} */
	public float komi = 0;

	/** field values for use with {@link #getSummedFields()}. */
	private final int[] summedFields;

	/**
	 * @return the indexs needed to calculate score
	 * @see #SUM_JAPANESE
	 * @see #SUM_AGA
	 * @see #SUM_AREA
	 * @see #SUM_NZ
	 */
	public int[] getSummedFields() {
		return summedFields;
	}

	/**
	 * extract score from field using summed fields array
	 * @param f the fields array
	 * @param sum the summed fields indexes
	 * @return the score total for the set of fields
	 * @see #SUM_JAPANESE
	 * @see #SUM_AGA
	 * @see #SUM_AREA
	 * @see #SUM_NZ
	 */
	static public float sumPoints( int[] f, int[] sum ) {
		// Sums only the selected fields, e.g. SUM_JAPANESE with territory 10, captured 3, dead 2
		// gives 15; float so komi can be added.
		float p = 0;
		for ( int aSum : sum ) {
			p += f[aSum];
		}
		return p;
	}

	/**
	 * @return black score
	 */
	public float blackPoints() {
		return sumPoints( bPoints, summedFields );
	}
	/**
	 * @return white score
	 */
	public float whitePoints() {
		// Komi goes to white only, e.g. 60 points plus 6.5 komi gives 66.5.
		return sumPoints( wPoints, summedFields ) + komi;
	}

	public ScoreStatistics(Diagram diagram, ValueTerritory territory) {
		GameRule rr = null;
		ValueInfo vi = diagram.getGameInfo();
		// rules and komi for score calculation
		if (vi!=null) {
			rr = vi.getRules();
			komi = (float)vi.getKomi();
		}
		// Without game info or rules, the default rule set and komi 0 are used.
		if (rr==null) rr = GameRule.RULE_DEFAULT;
		rules = rr;

		// Any rule number not listed falls back to the Japanese field set rather than failing.
		switch (rules.getRuleNro()) {
			 // Note AGA is the only format that uses TERRITORY + CAPTURED + DEAD + PASS
			case GameRule.R_AGA :
				summedFields = SUM_AGA;
				break;
			case GameRule.R_NEWZEALAND :
				summedFields = SUM_NZ;
				break;
			 // area scoring rules
			case GameRule.R_GOE :
			case GameRule.R_CHINESE :
				summedFields = SUM_AREA;
				break;
			default : // default is japanise rules simplified scoring
				summedFields = SUM_JAPANESE;
				break;
		} // switch

		// calculate and fill point stats
		BoardItem[][] board = diagram.getBoard();
		// Without territory, the territory, moves and dead fields all stay 0.
		if (territory != null) {
			BoardObjectArray<BoardTerritory> boa = territory.getTerritory();
			HashMap<BoardPosition, Integer> terrMap = new HashMap<BoardPosition, Integer>();
			// With no territory marks every stone counts as live and no empty point counts.
			if (boa != null && boa.size() > 0) {
				for (BoardTerritory bt : boa) {
					terrMap.put(bt.getPosition(), Integer.valueOf(bt.getColor()));
				}
			}

			// Lookups in terrMap depend on equals and hashCode, so the positions built here must
			// equal those stored in the territory.
			for (int cx = 0; cx < board.length; cx++) {
				for (int cy = 0; cy < board[cx].length; cy++) {
					BoardPosition pos = BoardPosition.getPosition(cx, cy);
					BoardSetup bs = board[cx][cy].getStone();
					// A stone of color 0 counts as an empty point.
					if (bs != null && bs.getColor() == GameConf.EMPTY) {
						bs = null;
					}
					// 0 means the point has no territory mark.
					int tmark = terrMap.containsKey(pos) ? terrMap.get(pos).intValue() : 0;
					// live stones: no territory mark or a mark of the stone's own color
					if ( bs!=null && (tmark==0 || tmark==bs.getColor())) {
						// Any color other than 1 or 2 adds no move points.
						if (bs.getColor() == GameConf.BLACK) {
							bPoints[PNT_MOVES]++;
						}
						if (bs.getColor() == GameConf.WHITE) {
							wPoints[PNT_MOVES]++;
						}
					}
					else if (tmark == GameConf.BLACK) {
						// An empty point or a dead white stone in black territory; a dead stone
						// adds to both territory and dead, so under Japanese fields it is worth 2
						// points.
						bPoints[PNT_TERRITORY]++;
						if (bs!=null) { // dead stones counted differently
							bPoints[PNT_DEAD]++;
						}
					}
					else if (tmark == GameConf.WHITE) {
						// Same for white: a dead black stone in white territory adds to both
						// territory and dead.
						wPoints[PNT_TERRITORY]++;
						if (bs!=null) { // dead stones counted differently
							wPoints[PNT_DEAD]++;
						}
					}
				} // for
			} // for
		} // if (territory != null)

		// Handicap is 0 without game info; only a handicap above one costs black, e.g. 3 stones
		// give -3 and 1 stone gives 0.
		int hc = vi != null ? vi.getHandicap() : 0;
		// num prisoners actively goes to the other player
		bPoints[PNT_CAPTURED] = diagram.getWhitePrisoners(); // bl
		// Fields are overwritten, not added to, so each instance holds one calculation.
		wPoints[PNT_CAPTURED] = diagram.getBlackPrisoners(); // wh

		// count passes
		bPoints[PNT_PASS] = -diagram.getBlackPass(); // bl

		// white loses one more point when black made the last move
		wPoints[PNT_PASS] = -diagram.getWhitePass() - (diagram.getLastColor()==GameConf.BLACK ? 1 : 0); // wh

		// black loses a point per handicap stone when handicap is more than one
		bPoints[PNT_HANDICAP] = hc > 1 ? -hc : 0; // bl
	}
}
