/*
 * Drives a remote engine: each session call is logged and encoded as a PlayFrame handed to
 * sendResponse, and incoming PlayResponse frames are decoded by processResponse into the base
 * class's listener messages. sessionInit must come first, because it takes the session id from the
 * game and sends the game with its configuration. Later frames carry only moves, generate requests
 * or a count request. Stopping sends no frame and leaves teardown to closeSession.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.levels.AttemptGameState;
import net.alromex.protocols.json.engine.PlayFrame;
import net.alromex.protocols.json.engine.PlayResponse;
import net.alromex.sgf.Game;

/**
 * Controller which passes session calls to a remote engine as play frames
 * and turns responses into listener calls.
 */
public abstract class AbstractRemoteEngineInterface extends AbstractEngineInterface {
   
   private static final Logger log = Logger.getLogger(AbstractRemoteEngineInterface.class.getName());
   
   protected abstract void sendResponse(PlayFrame frame);

   /**
    * Closes the remote session.
    */
   protected abstract void closeSession ();
   
   @Override
   public void sessionInit(Game game, Map<String, String> settings) throws IOException {
      // The id is set before logging so that this line and every later log line for the session
      // name it.
      setGuid(AttemptGameState.getGameGuid(game));
      log.log(Level.FINE, "remote game {0}: doInit", getGuid());
      
      PlayFrame er = new PlayFrame();
      er.setGame(game);
      er.setConfig(settings);
      sendResponse(er);
   }

   @Override
   public void sessionStop() {
      log.log(Level.FINE, "remote game {0}: doStop ", getGuid());
      closeSession();
   }

   @Override
   public void sessionSetMove(EngineSetRequestInfo move) {
      log.log(Level.FINE, "remote game {0}: doSetMove {1}", new Object[]{getGuid(), move});
                              
      PlayFrame er = new PlayFrame();
      er.setBoardMove(move.createMove());
      sendResponse(er);
   }

   @Override
   public void sessionMoveRequest(EngineMoveRequestInfo move) {
      log.log(Level.FINE, "remote game {0}: doMoveRequest {1}", new Object[]{getGuid(), move});
                              
      PlayFrame er = new PlayFrame();
      er.setGenerateColor(move.getColor());
      er.setGenerateNro(move.getNro());
      sendResponse(er);
   }

   @Override
   public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next)
      throws IOException {
      log.log(Level.FINE, "remote game {0}: doSetMoveRequest {1};  {2}", new Object[]{getGuid(), move, next});
                              
      // Setting the move and the generate fields on one frame lets the remote side apply the
      // opponent's move and start generating from a single frame.
      PlayFrame er = new PlayFrame();
      er.setBoardMove(move.createMove());
      er.setGenerateColor(next.getColor());
      er.setGenerateNro(next.getNro());
      sendResponse(er);
   }

   @Override
   public void sessionResultRequest() {
      log.log(Level.FINE, "remote game {0}: doResultRequest", getGuid());
      
      PlayFrame er = new PlayFrame();
      // Only the count flag is set; a score request carries no move or color.
      er.setCountResult(true);      
      sendResponse(er);
   }
   
   /**
    * Transforms a play result frame into a call on listener.
    *
    * @param f frame
    * @return true if the frame contained a handled response
    */
   public boolean processResponse (PlayResponse f) {
      // Fields are checked in a fixed order (move, resign, result, exit code), and only the first
      // non-null one is dispatched, so a frame carrying both a result and an exit code yields just
      // messageScore. False means none of the four was present.
      EngineMoveResponseInfo moveInfo = f.getEngineMove();
      
      if (moveInfo != null) {
         messageMove(moveInfo); 
         return true;
      }
      
      Integer rcolor = f.getResign();
      if (rcolor != null) {
         messageResign(rcolor);
         return true;
      }

      String result = f.getResult();
      if (result != null) {
         messageScore(result, f.getDead(), f.getSeki());
         return true;
      }
      

      Integer ecode = f.getExitCode();
      if (ecode != null) {
         messageClosed(ecode);
         return true;
      }
      
      return false;
   }


}
