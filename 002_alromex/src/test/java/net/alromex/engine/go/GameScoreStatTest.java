package net.alromex.engine.go;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFFile;

class GameScoreStatTest {

	/**
	 * Black: column C and a stone on A9 inside its own area, a dead white stone on B8; column D is
	 * neutral; white: column E and the area right of it.
	 */
	@Test
	void areaRulesCountStonesTerritoryRulesCountPrisoners() throws Exception {
		GroupBoard board = new GroupBoard(new SGFFile("(;SZ[9]AB[ca:ci][aa]AW[ea:ei][bb])").getGame(0),
				(GroupBoard) null);
		GameScoreStat score = new GameScoreStat(board.getArraySize());
		HashMap<BoardPosition, Integer> owner = new HashMap<>();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				BoardPosition p = BoardPosition.getPosition(x, y);
				int own = x < 2 ? 1 : x > 4 ? 2 : 0;
				// only points whose owner differs from what stands on them are listed
				if (x != 2 && x != 4 && own != 0 && !p.equals(BoardPosition.getPosition(0, 0)))
					owner.put(p, own);
			}
		}
		score.setOwnerMap(owner);
		// area: black 10 stones + 17 points, white 9 stones + 36 points
		assertEquals("W+25.5", score.calculateResult(RuleSet.GO_CHINESE, board, 7.5).res);
		// territory: black 16 points + 1 dead stone counted twice, white 36 points
		assertEquals("W+24.5", score.calculateResult(RuleSet.GO_JAPANESE, board, 6.5).res);
	}
}
