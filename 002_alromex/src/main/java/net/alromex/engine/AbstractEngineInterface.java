/*
 * Forwards engine events (moves, scores, resignations, extra data and session closure) to a single
 * session listener, logging each event at FINE level with the session id. Each message method
 * copies the listener field into a local, returns quietly when no listener is set, and otherwise
 * calls the matching listener method. In this class the id appears only in these log lines, and
 * subclasses set it through setGuid.
 */
package net.alromex.engine;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.sgf.BoardPosition;

/**
 * Common functionality for engine interfaces.
 */
public abstract class AbstractEngineInterface implements EngineInterface {
   
   private static final Logger log = Logger.getLogger(AbstractEngineInterface.class.getName());
   
   /**
    * Listener which gets notified of engine exits and moves. Does not make
    * sure that methods are always called on a gui thread.
    */
   private EngineSessionListener listener;
   
   /** engine session id. */
   private UUID guid;
   
   @Override
   public void setSessionListener(EngineSessionListener listener) {
      this.listener = listener;
   }
   
   public void messageMove (EngineMoveResponseInfo moveInfo) {
      log.log(Level.FINE, "remote game {0}: responseMove {1} {2}, {3}", new Object[]{guid, moveInfo.move, moveInfo.lastState, moveInfo.legal});
      
      // Reading the field once means the null check and the call use the same reference, even if
      // setSessionListener replaces it in between.
      EngineSessionListener lst = this.listener;
      if (lst == null) 
         return;
      
      lst.engineMove(moveInfo);
   }
   public void messageScore (String res, List<BoardPosition> dead, List<BoardPosition> seki) {
      log.log(Level.FINE, "remote Game {0}: responseScore {1}", new Object[]{guid, res});
                              
      EngineSessionListener lst = this.listener;
      if (lst == null) return;
      
      lst.engineScore(new EngineResultInfo(res, dead, seki));
   }
   public void messageResign (int color) {
      log.log(Level.FINE, "remote game {0}: responseResign {1}", new Object[]{guid, color});
                              
      EngineSessionListener lst = this.listener;
      if (lst == null) return;
      
      lst.engineResign(color);
   }
   public void messageOther (EngineExtraResponseInfo extra) {
      log.log(Level.FINE, "remote game {0}: messageOther {1}", new Object[]{guid, extra});
                                       
      EngineSessionListener lst = this.listener;
      if (lst == null) return;
      
      lst.engineOther(extra);
   }
   
   /**
    * The close code is only logged and forwarded; this class keeps no setup state to reset.
    */
   public void messageClosed (int code) {
      log.log(Level.FINE, "remote game {0}: responseClosed {1}", new Object[]{guid, code});
                              
      EngineSessionListener lst = this.listener;
      if (lst == null) return;
      
      lst.engineClosed(code);
   }

   public EngineSessionListener getListener() {
      return listener;
   }

   public UUID getGuid() {
      return guid;
   }

   /**
    * Subclasses set this before logging so that messages name the session; until then the log
    * lines show null.
    */
   public void setGuid(UUID guid) {
      this.guid = guid;
   }
   
}
