package net.alromex.engine.atarigo;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.mc.UCTBoard;
import net.alromex.engine.mc.UCTResult;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;

/**
 * Base node of Monte Carlo Tree
 * 
 */
public abstract class UCTNode {

    /**
     * Comes from board.getTestVal(); when positive, root selection fixes the exploration factor at
     * 2.
     */
    final int raveMod;

    // visits below which an initial simulation is wanted
    static final int INITIAL_VISITS = 1; 
    static final int INITIAL_CHILD_SIZE = 10;
    
    //Board position of move (-1: root)
    public final short pos;
    
    //initial moves on board to this position
    public final short initialMoves;
    
    //color
    public final byte color;
    
    //parent
    public final UCTNode parent;
    
    //current wins
    protected int wins = 0;
    
    //current visit count
    protected int visits = 0;
    
    //current win rate (wins/visits)
    protected float winRate;
    
    //prestored sqrt of visits
    protected float sqrtVisits;
    
    //losscount
    protected short lossCount;
    
    //true if win or loss is proven
    protected boolean loss;
    protected boolean win;
    
    /**
     * One flag per board index for moves still allowed to become children, cleared as each child
     * is created. Index 0 is never added and index 1 is the pass.
     */
    private boolean[] validChildToAdd;
    
    //all legal children have been created
    protected boolean allCreated;
    
    /**
     * Next subclass generation to run. At getMaxCreateGeneration and above, children come from the
     * random fill instead.
     */
    protected short createGen  = 0;
    //children array
    protected UCTNode[] child;
    
    //child count
    protected short childCount = 0;
    /**
     * child[0..childUsed) have been handed out by getNewChild; child[childUsed..childCount) are
     * created but not yet returned.
     */
    protected short childUsed = 0;

    protected float[] raveWins;
    protected int[] raveVisits;

    /**
     * First node in a game.
     * 
     * @param board -- board of the game, the opponent to play gives the node color.
     */
    public UCTNode(UCTBoard board) {
    	parent = null;
    	this.initialMoves = (short)board.moves;
    	this.pos = -1;
        color = (byte)board.opponentToPlay;
        raveMod = board.getTestVal();
    }

    public UCTNode(UCTNode par, UCTBoard board, int position) {
    	assert position > 0;
    	parent  = par;
    	this.initialMoves = (short)board.moves;
        pos = (short)position;
        color = (byte)board.nextToPlay;
        raveMod = board.getTestVal();
        assert color != par.color;
    }
    
    //Accessors
    
    //return visits so far
    public int getVisits() {
        return visits;
    }

    //return current win rate for play probability
    public double getWinrate() {
        return winRate;
    }

    //return best choice result for position if a win for the player at the node
    public boolean isWin() {
        return win;
    }

    //return best choice result for position if a loss for the player at the node
    public boolean isLoss() {
        return loss;
    }

    public int getWins() {
    	return wins;
    }
    
    //return number of children
    public int getChildCount() {
    	return childCount;
    }
    
    /**
     * Get the Board position for the node.
     */
    public BoardPosition getBoardPosition(GroupBoard board) {
        return board.getBoardPosition(pos);
    }

    /**
     * Should do an intitial expansion and simulation.
     * @return true if should force an expansion and do an initial simulation.
     */
    public boolean doInitialSimulation() {
    	return (child == null  && visits < INITIAL_VISITS);
    }
    
    /**
     * Create children array.
     * 
     * @param board
     */
    public synchronized void createChild(UCTBoard board) {
    	if (validChildToAdd == null) {
        	validChildToAdd = board.getPossibleMoves();
        	child = new UCTNode[INITIAL_CHILD_SIZE];
    	}
    }
    
    // position index 1 is the pass move
    public void allowPass() {
    	validChildToAdd[GroupBoard.PASSMOVE] = true;
    }
    
    private synchronized boolean forcedContinuation() {
    	return allCreated && childCount == 1;
    }
    
    private synchronized void incrementLossCount() {
    	lossCount++;
    }
    
    /**
     * Execute the move this node represents on the board.
     * Return true and set the winner in result if the move ends the game.
     */
    public boolean executeMove(UCTBoard board, UCTResult result) {
    	assert board.moves == initialMoves : "board sync " + board.moves + " " + initialMoves;
    	// Needs a parent. The second argument is false only when the parent has all children
    	// created and exactly one of them.
    	int res = board.makeGoalMove(pos, parent.childCount > 1  || !parent.forcedContinuation());
    	if (res != 0) {
    		result.setWinner(res, board);
    		return true;
    	}
    	return false;
    }

    /**
     * Get the child node with the highest visit count.  Prefer child win, then losing children
     * before sacrifice.
     */
    public final UCTNode getBestChild( UCTBoard board) {
        UCTNode best_child = null;
        double best_value = -1.0;
        
        for( UCTNode c : child) {
            if (c == null) {
            	continue;
            }
            if (c.win && board.doPlayBest()) {
            	return c;
            }
            // Visits dominate the score: 100 visits at 0.5 gives 60. Without doPlayBest, a random
            // term up to this node's visits is added and can outweigh it.
            double value = c.visits*(c.winRate+0.1);
            if (!board.doPlayBest()) {
	            value += board.rand.nextDouble()*visits;
            }
            // The first non-null child is kept as a fallback even if the filter below skips every
            // child.
            if (best_child == null) {
                best_child = c;
            }
            // do not go for a sacrifice if a loss available.  Go for
            // a sacrifice over a loss, or a win over a sacrifice.
            if ((c.loss && !win) || (win && !board.isLegalMove(c.pos))) {
            	continue;
            }
            if (value > best_value) {
                best_child = c;
                best_value = value;
            }
        }
        return best_child;
    }

    /**
     * Is there a clear best move.
     */
    public final synchronized boolean isClearBest( UCTBoard board) {
        double best_value = 0;
        double second_value = 0;
        
        for( UCTNode c : child) {
            if (c == null) {
            	continue;
            }
            if (c.win && board.doPlayBest()) {
            	return true;
            }
            double value = c.visits*(c.winRate+0.2);
            // do not go for a sacrifice if a loss available.  Go for
            // a sacrifice over a loss, or a win over a sacrifice.
            if ((c.loss && !win) || (win && !board.isLegalMove(c.pos))) {
            	continue;
            }
            if (value > best_value) {
            	second_value = best_value;
                best_value = value;
            } else if (value > second_value) {
            	second_value = value;
            }
        }
        // do not pass if a second is almost as good
        return (second_value+20.0 < .02*best_value);
    }

    private void updateRave(int moves, short[] history, boolean  cwin)
	{
		// The node's own move sits at history[initialMoves]; credit goes to every second later
		// move, starting at the next one.
		assert pos <= 0 || pos == history[initialMoves];
		if (cwin) {
			double scale = moves-initialMoves;
			for (int ct = initialMoves+1; ct < moves; ct += 2) {
				int rpos = history[ct];
				raveVisits[rpos]++;
				// Earlier moves earn more, capped at 1. With initialMoves 10 and moves 30, move 11
				// gets min(0.55+19/20, 1) = 1 and move 29 gets 0.6.
				double add = 0.55 + (moves-ct)/scale;
				if (add > 1) {
					add = 1;
				}
				raveWins[rpos] += add;
			}
		} else {
			for (int ct = initialMoves+1; ct < moves; ct += 2) {
				int rpos = history[ct];
				raveVisits[rpos]++;
			}
		}
	}

    private void initRave(UCTBoard board) {
    	raveWins = new float[board.getArraySize()];
    	raveVisits = new int[board.getArraySize()];
    	// Seeds from the grandparent, which has the same color, only for moves still addable here,
    	// so createChild must have run. Visits cap at 3 with wins scaled in proportion: 10 visits
    	// and 6 wins become 3 and 1.8.
    	if (parent != null && parent.parent != null) {
    		UCTNode p = parent.parent;
    		if (p.raveWins != null) {
	    		for (int ct = 0; ct < raveVisits.length; ct++) {
	    			if (validChildToAdd[ct]) {
		    			int v = p.raveVisits[ct];
		    			if (v > 0) {
		    				int k = v > 3 ? 3 : v;
		    				raveWins[ct] = k*p.raveWins[ct]/v;
		    				raveVisits[ct] = k;
		    			}
	    			}
	    		}
    		}
    	}
    }
    
    /**
     * Update node used in forward search by res.
     *
     */
    private synchronized int updateThis(UCTBoard board, UCTResult res, 
    			 UCTNode cnode, int childWinAdjust) {
    	assert res.getWinner() > 0;
    	assert res.getMoves() >= initialMoves;
    	assert lossCount <= childCount;
    	boolean w = res.getWinner() == color;
    	int lastDecision[] = res.getLastDecision();
    	if (!win && !loss) {
	        visits++;
	        if (w) {
	            wins++;
	            // A proven win when the opponent's last decision came before this node's move, or
	            // when every created child is a proven loss and no more can be created.
	            if (lastDecision[SGFUtil.getAlternateColor(color)] < initialMoves) {
	            	win = board.doWinLossOpt(); 
	            } else if (cnode != null && cnode.loss && allCreated 
	            			&& lossCount == childCount) {
	            	win = board.doWinLossOpt(); 
	            }
	        } else {
	        	// A proven loss when this color's last decision is at or before this node, or a
	        	// child is a proven win. The parent then counts one more losing child.
	        	if (lastDecision[color] <= initialMoves || (cnode != null && cnode.win)) {
	        		loss = board.doWinLossOpt();
	        		if (loss && parent != null) {
	        			parent.incrementLossCount();
	        		}
	        	}
	        }
	        assert wins + childWinAdjust >= 0 : "underflow " + wins + " " + visits + " " + childWinAdjust;
	        assert wins + childWinAdjust <= visits : "overflow " + wins + " " + visits + " " + childWinAdjust;
	        // childWinAdjust corrects wins for descendants that became proven and must keep wins
	        // within 0..visits.
	        wins += childWinAdjust;
	        if (!loss && !win) {
		        winRate = (float)wins/visits;
		        sqrtVisits = (float)Math.sqrt(visits);
		        if (cnode != null) {
		        	// RAVE only updates on nodes above where this walk started; the first such
		        	// playout allocates the arrays.
		        	if (raveWins == null) {
		        		initRave(board);
		        	}
		        	updateRave(board.moves, board.getHistory(), !w);
		        }
	        }
	        // Nothing is passed up at the root, or when no adjustment came from below and this node
	        // was not just proven.
	        if (parent == null || (childWinAdjust == 0 && !win && !loss)) {
	        	return 0;
	        }
	        // Return values are in the parent's terms, since it scores the other color. A proven
	        // win subtracts this node's non-winning visits, a proven loss hands over its wins,
	        // otherwise the adjustment is negated.
	        if (win) {
	        	return -(childWinAdjust + visits-wins);
	        } else if (loss) {
	        	return -(childWinAdjust - wins); 
	        } else {
	        	return -childWinAdjust;
	        }
    	} else {
    		// An already proven node ignores the playout and halts the walk, leaving ancestors
    		// unchanged.
    		res.setPropagateUp(false);
    		return 0;
    	}
    }
    
    /**
     * Update result for all nodes from this node up to the root.
     * 
     * Update is used after a forward search.
     * 
     * @param board
     *            board after the search
     * @param res
     *            result data
     */
    public void update(UCTBoard board, UCTResult res) {
    	int adjust = 0;
    	res.setPropagateUp(true);
    	UCTNode c = null;
        // c trails one step behind, so each node sees the child the playout came through; it is
        // null for the starting node.
        for (UCTNode nd = this; nd != null && res.isPropagateUp(); c = nd, nd = nd.parent) {
            adjust = nd.updateThis(board, res, c, adjust);
        }
    }
    
    
    /**
     * Add a child for the given position if it is still valid to add.
     */
    public void addChildToExpand(UCTBoard board, int inx) {
    	// Index 0 is rejected, so getBestRave's 0 meaning "none" adds nothing.
    	if (inx == 0 || !validChildToAdd[inx]) {
    		return;
    	}
        UCTNode n = createNode(board, inx);
        validChildToAdd[n.pos] = false;
        // Grows before the array is full, so a trailing null always remains and loops over child
        // must skip nulls. 10 slots become 20 once childCount reaches 9.
        if (childCount >= child.length-1) {
        	UCTNode tmp[] = child;
        	child = new UCTNode[child.length*2];
        	System.arraycopy(tmp, 0, child, 0, tmp.length);
        }
        child[childCount++] = n;

    }

    protected abstract UCTNode createNode(UCTBoard board, int inx);
    
    protected abstract void getNewChildtoExpand(int gen, UCTBoard board, 
    		boolean passResponse);
    
    private int getBestRave(UCTBoard board) {
    	if (raveWins == null) {
    		return 0;
    	}
		int best = 0;
		float rave_best = -1.0f;
    	for (int ct = 0; ct < validChildToAdd.length; ct++) {
    		if (validChildToAdd[ct] && raveVisits[ct] > 0) {
    			float rwins = raveWins[ct]+board.rand.nextInt(4);
    			if (rwins > rave_best) {
    				best = ct;
    				rave_best = rwins;
    			}
    		}
    	}
    	return best;
    }
    
    private void getNewChildRandom(UCTBoard board) {
    	if (raveWins != null) {
        	int best = getBestRave(board);
    		addChildToExpand(board, best);
    		if (childUsed < childCount) {
    			return;
    		}
    	}
    	// Scans from a random start and wraps, stopping once more than four unused children wait.
    	// If nothing new was added, the node is marked fully created, which ends getNewChild's
    	// loop.
    	int spos = board.rand.nextInt(validChildToAdd.length);
    	for (int ct = spos; ct < validChildToAdd.length; ct++) {
    		if (validChildToAdd[ct]) {
    			addChildToExpand(board, ct);
    			if (childUsed+4 < childCount) {
    				return;
    			}
    		}
    	}
    	for (int ct = 0; ct < spos; ct++) {
    		if (validChildToAdd[ct]) {
    			addChildToExpand(board, ct);
    			if (childUsed+4 < childCount) {
    				return;
    			}
    		}
    	}
    	if (childUsed == childCount) {
    		allCreated = true;
    	}
    }
    
    /**
     * Get the next child created.
     */
    private UCTNode getNewChild(UCTBoard board, boolean passResponse) {
    	// Runs generations until an unused child exists. Returns null once everything is created
    	// and handed out.
    	while (childUsed >= childCount) {
            if (allCreated) {
            	return null;
            }
            if (createGen >= getMaxCreateGeneration()) {
            	getNewChildRandom(board);
            } else {
            	getNewChildtoExpand(createGen, board, passResponse);
            	createGen++;
            }
    	}
		return child[childUsed++];
    }
    
    /**
     * Get immediate losing move.
     */
    private UCTNode losingMove(UCTBoard board) {
		// select best immediate losing play
    	UCTNode res = null;
        double best_uct = -1.0;
        for (UCTNode  c : child) {
        	// Used when this node is already a proven win, so only valid, visited children are
        	// compared.
        	if (c == null || c.visits <= 0 || !board.isValidMove(c.pos)) {
        		continue;
        	}
            double uctvalue = c.winRate;
		    if (uctvalue > best_uct) {
		    	best_uct = uctvalue;
		    	res = c;
		    }
        }
        return res;
    }
    
    protected abstract int getMaxCreateGeneration();
    
    /**
     * Select a child to expand that is a pass only.
     */
    public final synchronized UCTNode UCTSelectPassOnlytoExpand(
    		UCTBoard board, int depth) {
    	createChild(board);
    	if (allCreated) {
    		assert childUsed < 2;
    		if (childUsed > 0) {
    			return child[0];
    		}
    	}
    	// Marked complete before adding the pass, so no other generation can add children.
    	allCreated = true;
    	allowPass();
        addChildToExpand(board, GroupBoard.PASSMOVE);
        return getNewChild(board, false);
    }
    
    /**
     * Select a child to expand.
     */
    public final synchronized UCTNode UCTSelectChildtoExpand(UCTBoard board, 
               int depth, boolean passResponse) {
    	
    	assert board.opponentToPlay == color : board.opponentToPlay + " " + color + " " + depth;
    	createChild(board);
    	if (allCreated && childUsed == 1 && childCount == 1) {
    		return child[0]; // forced move
    	}
    	
    	// if all children are losses, expand by adding another legal looking child
    	if (wins == visits || childCount < 4 || childUsed < childCount) {
    		UCTNode newNode = getNewChild(board, passResponse);
    		if (newNode != null) {
    			return newNode;
    		}
	    } 

    	if (win) {
            return losingMove(board);
        }
    		
    	double m[] = board.getHMult();
    	float uctK = (float)m[0];
    	float raveK1 = (float)m[1];
    	float raveK2 = (float)m[2];
    	if (raveMod > 0 && depth == 0) {
    		uctK = 2;
    	}
        UCTNode res = null;
        double best_uct = -1.0;
        double parentVisitPrecom = uctK * Math.sqrt(Math.log(visits));
        float raveW[] = raveWins;
        int raveV[] = raveVisits;
        int raveBest = -1;
        // Best not-yet-created move by RAVE mean, plus a tie-break under 0.004. It is used as a
        // fallback when no child is selectable.
        for (int ct = 0; ct < validChildToAdd.length; ct++) {
        	if (validChildToAdd[ct]) { 
		        double uct = board.rand.nextInt(8)/2048.0 + parentVisitPrecom/1;
		        if (raveWins != null && raveVisits[ct] > 0) {
		        	uct = uct + (double)raveW[ct]/raveV[ct];
		        }
			    if (uct > best_uct) {
			    	best_uct = uct;
			        raveBest = ct;
			    }
        	}
        }
         
        //   see if any children are leaves.
        
        int visitLimit = Integer.MAX_VALUE;
        if (depth == 0) {
	        int bestVisits = 0;
	        int secondVisits = 0;
            for (UCTNode c : child) {
                if (c != null) {
                	if (c.win) {
                		return c;
                	}
                	if (!c.loss) {
        	        	int v = c.visits;
        	        	if (bestVisits < v) {
        	        		secondVisits = bestVisits;
        	        		bestVisits = v;
        	        	} else if (secondVisits < v) {
        	        		secondVisits = v;
        	        	}
                	}
                }
            }
            // At the root, a child is skipped once its visits reach the runner-up's plus 10. With
            // 50 and 30, the limit is 40, so the leader waits while others catch up.
            visitLimit = secondVisits+10;
        }

        for (UCTNode c : child) {
            if (c != null) {
                // select move that has been
                // properly expanded
            	if (c.win) {
            		return c;
            	}
            	if (c.loss ||  c.visits >= visitLimit) {
            		continue;
            	}
            	double cvisits = c.visits;
            	double uctvalue = c.winRate;
            	int rvisit = raveV != null ? raveV[c.pos] : 0;
		        double rval = rvisit > 0 ? (double)raveW[c.pos]/rvisit : 0;
		        if (cvisits == 0) {
		        	uctvalue = rval;
		        } else if (rvisit > 0) {
		        	rvisit = (int)(rvisit*raveK2);
		        	// Blends RAVE and real win rate. Scaled rvisit 20, 10 visits and raveK1 100
		        	// give beta = 20/(20+10+2) ≈ 0.63.
		        	double beta = rvisit/(rvisit + cvisits + cvisits*rvisit/raveK1);
	        		uctvalue = beta*rval + (1-beta)*uctvalue;
		        }
                uctvalue = uctvalue + board.rand.nextInt(8)/2048.0 +
                        	parentVisitPrecom / c.sqrtVisits;
		        if (uctvalue > best_uct) {	
		            best_uct = uctvalue;
		            res = c;
	            }
        	}
        }
        if (res != null) {
	        return res;
        }
        return UCTSelectFinal(board, raveBest);
    }
    private UCTNode UCTSelectFinal(UCTBoard board, int fpos) {
    	// all nodes fully expanded, add another
        if (fpos > 0) {
        	addChildToExpand(board, fpos);
        }
        UCTNode res = getNewChild(board, false);
        if (res != null) {
        	return res;
        }
        
        // take the first non-loss
        for (UCTNode c : child) {
        	if (c != null && !c.isLoss()) {
        		return c;
        	}
        }
        return null;
    }
    public void printRave(UCTBoard board) {
    	if (raveWins == null) {
    		return;
    	}
    	System.err.printf("Rave\n");
    	for (int cy = 0; cy < board.getYSize(); cy++) {
    		for (int cx = 0; cx < board.getXSize(); cx++) {
    			int inx = board.getIndex(cx, cy);
    			float w = raveWins[inx];
    			int v = raveVisits[inx];
    			if (v > 0) {
	    			System.err.printf("(%d)%7d %3d|", board.getMoveColor(cx, cy), v, (int)(w*100/v));
    			} else {
    				System.err.printf("(%d)           |", board.getMoveColor(cx, cy));
    			}
    		}
    		System.err.printf("\n");
    	}
    	System.err.printf("\n");
    }
}
