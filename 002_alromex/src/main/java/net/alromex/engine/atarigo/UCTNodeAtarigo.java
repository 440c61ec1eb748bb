/*
 * Atari-go tree node that builds children of its own type and offers candidate moves in three
 * generations. Generation 0 adds forced positions, generation 1 adds interesting positions, and
 * generation 2 adds good pattern moves that pass a two-liberty check. The base class falls back to
 * random and RAVE-guided expansion after these generations. getBest ranks the valid children for
 * reporting.
 */
package net.alromex.engine.atarigo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

import net.alromex.engine.mc.UCTBoard;
import net.alromex.sgf.BoardPosition;

public final class UCTNodeAtarigo extends UCTNode {

    
    public UCTNodeAtarigo(UCTBoard board) {
        super(board);
    }

    public UCTNodeAtarigo(UCTNodeAtarigo parent, UCTBoard board, int p) {
        super(parent, board, p);
    }

    @Override
	protected int getMaxCreateGeneration() {
    	// With 3, getNewChild calls getNewChildtoExpand for generations 0, 1 and 2, and from
    	// createGen 3 on it uses getNewChildRandom.
    	return 3;
    }
    
    @Override
	protected UCTNode createNode(UCTBoard board, int inx) {
    	return new UCTNodeAtarigo(this, board, inx);
    }

    @Override
	protected void getNewChildtoExpand(int gen, UCTBoard uctBoard, boolean passResponse) {
    	UCTBoardAtarigo board = (UCTBoardAtarigo)uctBoard;
        if (gen == 0){
        	int cnt = board.getExpandPositionForced();
        	for (int ct = 0; ct < cnt; ct++) {
        		// positionWork is filled by the board call just before this loop, and only its
        		// first cnt entries belong to that call.
        		int inx = board.positionWork[ct];
        		addChildToExpand(board, inx);
        	}
        	// When the board reports exactly one forced position and this is not a reply to a
        	// pass, no further children are created, so the node can be treated as a forced move.
        	allCreated = (cnt == 1 && !passResponse);
        	return;
        }
        if (gen == 1){
        	int cnt = board.getExpandPositionInteresting();
        	for (int ct = 0; ct < cnt; ct++) {
        		int inx = board.positionWork[ct];
        		addChildToExpand(board, inx);
        	}
        	return;
        }
        if (gen == 2){
        	for (int cc = 0; cc < 2; cc++) {
        		int cnt = board.getGoodPatternMove(cc);
        		for (int ct = 0; ct < cnt; ct++) {
        			int inx = board.positionWork[ct];
        			// Pattern moves are added only when isValidMove2Libs accepts them.
        			if (board.isValidMove2Libs(inx)) {
        				addChildToExpand(board, inx);
        			}
        		}
        	}
        	return;
        }
    }
    public ArrayList<BoardPosition> getBest(UCTBoardAtarigo board, int count) {
    	// Orders proven wins first, then non-losses, then more visits, then higher win rate. For
    	// example, two unproven children with 50 visits each and win rates 0.6 and 0.4 put the 0.6
    	// child first. Distinct nodes never compare equal, so ties are all kept in the set.
    	TreeSet<UCTNode> p = new TreeSet<UCTNode>(new Comparator<UCTNode>() {

			@Override
			public int compare(UCTNode o1, UCTNode o2) {
				if (o1 == o2) {
					return 0;
				}
				if (o1.isWin() && !o2.isWin()) {
					return -1;
				}
				if (!o1.isWin() && o2.isWin()) {
					return 1;
				}
				if (!o1.isLoss() && o2.isLoss()) {
					return -1;
				}
				if (o1.isLoss() && !o2.isLoss()) {
					return 1;
				}
				if (o1.getVisits() > o2.getVisits()) {
					return -1;
				}
				if (o1.getVisits() < o2.getVisits()) {
					return 1;
				}
				if (o1.getWinrate() > o2.getWinrate()) {
					return -1;
				}
				return 1;
			}
    		
    	});
    	if (child != null) {
	        for (UCTNode c : child) {
	        	if (c == null) {
	        		continue;
	        	}
                // Children whose move is no longer valid on the given board are left out.
                if (board.isValidMove(c.pos)) {
                	p.add(c);
               }
	        }
    	}
    	ArrayList<BoardPosition> bp = new ArrayList<BoardPosition>();
    	for (UCTNode n : p) {
    		bp.add(n.getBoardPosition(board));
    		// The size check comes after the add, so one position is returned even when count is 0
    		// or less, provided at least one child qualifies.
    		if (bp.size() >= count) {
    			break;
    		}
    	}
    	return bp;
    }
}
