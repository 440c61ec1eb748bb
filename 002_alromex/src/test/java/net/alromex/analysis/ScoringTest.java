package net.alromex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardTerritory;

/**
 * Territory of a finished game estimated on its GroupBoard and written to the game as TB/TW.
 */
class ScoringTest {

    /**
     * 9x9, both passed: a black wall on column D, a white wall on column F, the E column between
     * them open (dame) but E1, and a dead white stone at B5 in black's area.
     */
    private static final String FINISHED = "(;GM[1]FF[4]SZ[9]KM[6.5]RU[Chinese]"
            + ";B[da];W[fa];B[db];W[fb];B[dc];W[fc];B[dd];W[fd];B[de];W[fe];B[df];W[ff]"
            + ";B[dg];W[fg];B[dh];W[fh];B[di];W[fi];B[ei];W[be];B[];W[])";

    private static Set<BoardPosition> columns(int from, int to) {
        Set<BoardPosition> s = new HashSet<>();
        for (int x = from; x <= to; x++) {
            for (int y = 0; y < 9; y++) {
                s.add(BoardPosition.getPosition(x, y));
            }
        }
        return s;
    }

    @Test
    void territoryOfAFinishedGame() throws Exception {
        Game g = new SGFFile(FINISHED).getGame(0);
        GroupBoard board = new GroupBoard(g, (GroupBoard) null);
        Node last = g.getRoot().getLastNode();

        // Ownership as an analysis server sends it: black owns A-E, white F-J, stones included.
        Scoring s = new Scoring(new ScoreAreas(columns(0, 4), columns(5, 8))).getTerritoryEstimate(board);
        // Own stones are no territory, the dead stone is, open points touching the other side are dame.
        assertEquals(new ScoreAreas(columns(0, 2), columns(6, 8)), s.getScoreAreas());

        GameEditor ed = g.getBackgroundEditor();
        Node n = s.changeScoring(ed, last, true);
        ed.commit();
        // The last node holds a move, so the territory goes to a new node after it.
        assertSame(n, g.getRoot().getLastNode());
        assertSame(last, n.getPreviousInPath());
        Node read = new SGFFile(g.getSGF()).getGame(0).getRoot().getLastNode();
        Map<BoardPosition, BoardTerritory> terr = read.getValueTerritory().getTerritoryMap();
        assertEquals(54, terr.size());
        assertEquals(1, terr.get(BoardPosition.getPosition(1, 4)).getColor());
        assertEquals(2, terr.get(BoardPosition.getPosition(8, 8)).getColor());
        assertFalse(terr.containsKey(BoardPosition.getPosition(4, 4)));

        // A change keeps the other points: A9 turns white, B9 loses its mark.
        Map<BoardPosition, Integer> change = new HashMap<>();
        change.put(BoardPosition.getPosition(0, 0), 2);
        change.put(BoardPosition.getPosition(1, 0), 0);
        ed = g.getBackgroundEditor();
        assertSame(n, new Scoring(change).changeScoring(ed, n, false));
        ed.commit();
        terr = n.getValueTerritory().getTerritoryMap();
        assertEquals(53, terr.size());
        assertEquals(2, terr.get(BoardPosition.getPosition(0, 0)).getColor());
        assertTrue(g.getSGF().contains("TW[") && !g.getSGF().contains("[ba]"));

        // With every mark cleared the scoring node goes away again.
        Map<BoardPosition, Integer> none = new HashMap<>();
        terr.keySet().forEach(p -> none.put(p, 0));
        ed = g.getBackgroundEditor();
        assertSame(last, new Scoring(none).changeScoring(ed, n, false));
        ed.commit();
        assertSame(last, g.getRoot().getLastNode());
        assertNull(last.getValueTerritory());
        assertFalse(g.getSGF().contains("TB"));
    }
}
