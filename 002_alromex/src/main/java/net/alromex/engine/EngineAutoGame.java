/*
 * Plays one game between two engines until a resignation, an unexpected exit, a missing move, a
 * result, or two consecutive passes, recording each move with the engine's extra data. Each turn
 * asks the side to move for a move through a SyncEngine wrapper, then sends that move to the other
 * engine and plays it on a private board built from the starting game. Afterwards it optionally
 * asks either engine to score. On every exit, including exceptions, it stores a copy of the board,
 * detaches the listeners and stops both sessions.
 */
package net.alromex.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lombok.Data;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;

/**
 * Callable which runs an automatic game and returns result info from engines
 * and also the game with moves and how engines score. 
 */
public class EngineAutoGame implements Callable<EngineAutoGame.AutoGameResult> {
   
   private final EngineInterface black;
   private final EngineInterface white;
   /**
    * This is a bit mask: 1 asks black to score and 2 asks white, so 3 collects both results.
    */
   private int scoreColors;
   private GroupBoard board;
   private int passCount = 0;
   
   @Data
   public static class MoveData {
      private BoardMove move;
      private EngineExtraResponseInfo extra;
   }
   
   @Data
   public static class AutoGameResult {
      private GroupBoard game;
      private Exception error;
      private final List<MoveData> moveInfo = new ArrayList<>();
      private final List<EngineResultInfo> engineResults = new ArrayList<>();
   }
   
   class EngineListener extends SyncEngine {
      final int color;
      EngineListener(int c, EngineInterface e) {
         super(e);
         this.color = c;
      }
   }

   public EngineAutoGame(EngineInterface b, EngineInterface w, Game g, int scolor) {
      black = b;
      white = w;
      scoreColors = scolor;
      this.board = new GroupBoard(g, (GroupBoard) null);
   }
   
   @Override
   public AutoGameResult call() throws Exception {
      AutoGameResult res = new AutoGameResult();
      
      try {
         EngineListener be = new EngineListener(GameConf.BLACK, black);
         EngineListener we = new EngineListener(GameConf.WHITE, white);
         
         EngineListener next = board.nextToPlay == GameConf.BLACK ? be : we;
         
         for (;;) {            
            EngineMoveResponseInfo move = next.sessionMoveRequest(new EngineMoveRequestInfo(next.color));
            if (next.engineResigned()) {
               // The winner is recorded as the opposite of the resigning color.
               res.engineResults.add(new EngineResultInfo(SGFUtil.swapColor(next.getResignColor())));
               return res;
            } else if (next.engineExit()) {
               res.setError(new Exception("Unexpected engine exit"));
               return res;
            } else if (move == null) {
               break;
            } else if (next.getResultInfo() != null) {
               break;
            }

            MoveData md = new MoveData();
            md.setMove(move.move);
            md.setExtra(next.getOtherAsync());
            
            // handle pass test
            if (move.move.getPosition().isPass()) {
               passCount++;
               // The second consecutive pass ends the game before it is recorded, sent to the
               // opponent or placed on the board; any other move resets the count to zero.
               if (passCount == 2) {
                  break;
               }
            } else {
               passCount = 0;
            }
            
            res.getMoveInfo().add(md);
            next = next == be ? we : be;
            // The turn has already switched, so this sends the move just generated to the
            // opponent, with move number 0.
            next.getEngine().sessionSetMove(new EngineSetRequestInfo(move.move, 0));
            board.makeMove(move.move.getPosition(), move.move.getColor());
         }
         
         if ((scoreColors & 1) != 0) {
            EngineResultInfo bres = be.sessionResultRequest();
            if (bres != null) {
               res.engineResults.add(bres);
            }
         }
         if ((scoreColors & 2) != 0) {
            EngineResultInfo wres = we.sessionResultRequest();
            if (wres != null) {
               res.engineResults.add(wres);
            }
         }
         
      } finally {
         // This runs even when an exception escapes, so the listeners are cleared and both
         // sessions stop; the exception still propagates, and res is then not returned.
         res.game = board.clone();
         
         black.setSessionListener(null);
         white.setSessionListener(null);
         black.sessionStop();
         white.sessionStop();
      }
      
      return res;
   }
   
}
