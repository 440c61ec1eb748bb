/*
 * Runs an engine in-process on top of AbstractEngine's board state, so each session call becomes a
 * direct update of that state rather than a message.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.Game;

/**
 * A local engine extension which keeps the common engine state
 * together with a copy of the session settings.
 */
public abstract class AbstractLocalEngine extends AbstractEngine implements EngineInterface {

   protected Map<String, String> settings;
   
   @Override
   public void sessionInit(Game game, Map<String, String> s) throws IOException {
      // The map is created once and then reused; clearing it drops keys left from an earlier
      // session before the new ones are copied in, and a null s fails at putAll.
      if (settings == null) {
         settings = new HashMap<>();
      }
      settings.clear();
      settings.putAll(s);
      setState(game, s);
   }

   @Override
   public void sessionStop() {
      engineSetupDone = false;
   }

   @Override
   public boolean isEngineSetup() {
      return engineSetupDone;
   }

   @Override
   public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
      // With a move number, moveToBoard ignores a repeat of the last number and throws IOException
      // when the number skips ahead.
      moveToBoard(move.getColor(), move.getPos(), move.getNro());
   }

   @Override
   public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
      sessionSetMove(move);
      sessionMoveRequest(next);
   }

}
