package net.alromex.engine;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.gtp.engine.GtpTimeSettings;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;

/**
 * Abstract base class which holds common state related functionality for
 * local and remote engines.
 */
public abstract class AbstractEngine {
   
   private static final Logger log = Logger.getLogger(AbstractEngine.class.getName());
   
   /** ready to play */
   protected boolean engineSetupDone = false;
   
   /** Whether there are changes to baord position since last engine setup */
   protected boolean engineInitNeeded = false;
   
   
   /** initial board state */
   protected GroupBoard startBoard;
   
   /** moves played so far */
   protected GroupBoard board;
   
   /** Komi used */
   protected double currentKomi = 0;
   
   /** Ruleset to be used */
   protected RuleSet rules = RuleSet.GO_JAPANESE;
   
   /** move number of last move played on this engine state. */
   protected int lastMoveNro = 0;
   
   /** color of "engine" player. */
   protected int engineColor;
   
   /** time settings used by this engine. */
   protected GtpTimeSettings engineTimeSettings;
   
   /** listener for this engine */
   private EngineSessionListener listener;

   
   /**
    * Initializes the engine with the current game position.
    * @param game 
    * @throws IOException 
    */
   protected abstract void initGameCurrentState (Game game) throws IOException;
   
   /**
    * @return true if the engine needs initialization due to the game state changing
    */
   protected boolean initEngineNeeded() {
      return engineInitNeeded;
   }
   
   /**
    * Gets time settings override from engine settings.
    * @param s engine settings map 
    * @param def default time settings
    * @return 
    */
   protected GtpTimeSettings parseTimeSettings (Map<String, String> s, GtpTimeSettings def) {
      // "moveTimeSettings" takes precedence over "moveWallTimeMax". For example, "2.5" as wall
      // time gives GtpTimeSettings(0, 2.5f, 1). A malformed number throws NumberFormatException.
      if (s == null) {
         return def;
      }
      String time = s.get("moveTimeSettings");
      if (time != null) {
         return new GtpTimeSettings(time);
      }
      
      String wt = s.get("moveWallTimeMax");
      if (wt != null) {
         return new GtpTimeSettings(0, Float.parseFloat(wt), 1);
      }
      return def;
   }
   
   /**
    * Gets engine color from settings or returns provided
    * default.
    * @param s settings 
    * @param def default
    * @return 
    */
   protected int parseEngineColor (Map<String, String> s, int def) {
      if (s == null) {
         return def;
      }
      // A non-numeric value throws NumberFormatException instead of falling back to def.
      String c = s.get("color");
      if (c != null) {
         return Integer.parseInt(c);
      }
      return def;
   }
   
   
   /**
    * Is this engine state one move ahead of the argument engine
    * state?
    * @param eng
    * @return true if this engine has one move more than the 
    *          engine in the argument.
    */
   public boolean isOneAhead (AbstractEngine eng) {
      // Accepts only when this engine's move number is exactly one above the argument's. For
      // example, this engine at 11 and eng at 10 passes, but 11 and 11 does not.
      if (lastMoveNro != eng.lastMoveNro+1) {
         return false;
      }
      // Both states must start from the same number of start-board moves, so the history check
      // below compares from the same offset.
      if (startBoard.moves != eng.startBoard.moves) {
         return false;
      }
      if (currentKomi != eng.currentKomi) {
         return false;
      }
      if (engineColor != eng.engineColor) {
         return false;
      }
      // History is compared after the start-board moves, over the argument's move count.
      return board.historyEquals(eng.board, startBoard.moves, startBoard.moves + eng.lastMoveNro);
   }
   
   /**
    * Retrieve last move coordinate position. 
    * @return
    */
   public BoardPosition getLastMovePos() {
      // Assumes at least one move is on the board; with none the index is -1.
      return board.getHistoryPosition(board.moves-1);
   }
   
   /**
    * Gets color of last move generated.
    * @return 
    */
   public int getLastMoveColor() {
      // Same precondition as getLastMovePos: board.moves must be at least 1.
      return GroupBoard.getHistoryColor(board.moves-1);
   }
   
   /**
    * Returns move number for last move played by this engine state.
    * @return last move nro
    */
   public int getLastMoveNro() {
      return lastMoveNro;
   }
   
   /**
    * Check if this is next move we are waiting for.
    * If move number is out of order then throw error. If this move
    * was already processed then return false.
    * @param color
    * @param pos position or null if this is a miss.
    * @param nro master move number.
    * @return
    * @throws IOException 
    */
   protected boolean isNextMove (int color, BoardPosition pos, int nro) throws IOException {
      // A non-positive nro, or a state that has not counted any moves yet, skips ordering and
      // accepts the move. With lastMoveNro 5, nro 5 returns false (duplicate), nro 6 returns true
      // and nro 7 throws.
      if (nro > 0 && lastMoveNro > 0) {
         if (lastMoveNro == nro) {
            // engine/daemon sent a double response
            return false;
         } else if (lastMoveNro+1 != nro) {
            // move out of order
            throw new IOException("move generation out-of-sync " + "(isNextMove " + lastMoveNro + " " + nro  + ")");
         }
      }
      return true;
   }

   /**
    * Helper method which is run to update the board internal state with
    * a new move.
    *
    * @param col
    * @param pos position or marker to indicate pass....
    */
   public final void moveToBoard (int col, BoardPosition pos) {
      // Colors must alternate on the board, so an out-of-turn color first gets a pass for the
      // other side. Both moves are counted, so lastMoveNro then rises by 2.
      if (board.nextToPlay != col) {
         // possible double move, play a pass first.
         board.makeMove(BoardPosition.getPassPosition());
         lastMoveNro++;
      }
      board.makeMove(pos);
      lastMoveNro++;
   }
   
   /**
    * Helper method which is run to update the board internal state with
    * a new move. Performs some validations and possible incrementing of the move nro.
    * @param col
    * @param pos position. null for a miss.
    * @param nro master move number.
    * @throws IOException
    */
   public final void moveToBoard (int col, BoardPosition pos, int nro) throws IOException {
      if (isNextMove(col, pos, nro)) {
         moveToBoard(col, pos);
         // The master number overrides the increments made above. With nro 0 the counter becomes
         // 0, which also turns off the ordering check in isNextMove for the next call.
         lastMoveNro = nro;
      }
   }

   /**
    * Clears board state and updates engine color.
    * @param eColor player color
    */
   protected void clearState (int eColor) {
      engineColor = eColor;
      lastMoveNro = 0;
   }

   /**
    * Parses game info to find out board rules and komi.
    * @param info 
    */
   protected void initGameInfo (ValueInfo info) {
      // Defaults are reset on each call, so a game without info or rules does not keep the
      // previous game's komi or ruleset.
      rules = RuleSet.GO_JAPANESE;
      currentKomi = 0;
      if (info != null) {
         currentKomi = info.getKomi();
         GameRule grule = info.getRules();
         if (grule != null) {
            rules = RuleSet.getRuleSet(grule);
         }
      }
   }
      
   /**
    * Seet extra field state directly from a source abstract engine.
    * 
    * @param eng source engine.
    */
   public void setState (AbstractEngine eng) {
      // Marks the copied position as changed since the last engine setup.
      this.engineInitNeeded = true;
      this.engineColor = eng.engineColor;
      this.lastMoveNro = eng.lastMoveNro;
      this.currentKomi = eng.currentKomi;
      this.rules = eng.rules;
      
      // This engine gets its own board objects instead of holding eng's references.
      this.board = new GroupBoard(eng.board);
      this.startBoard = new GroupBoard(eng.startBoard);
      
      this.board.copyBoard(eng.board);
      this.startBoard.copyBoard(eng.startBoard);
      
      // The copy is treated as ready to play without calling initGameCurrentState.
      this.engineSetupDone = true;
      // The time settings object is shared with eng by reference.
      this.engineTimeSettings = eng.engineTimeSettings;
   }
   
   /**
    * Sets engine state from the game. Engine color is taken from settings.
    * @param game current game with changes done.
    * @throws IOException
    */
   public void setState (Game game, Map<String, String> settings) throws IOException {
      setState(game, settings, 0);
   }
   
   /**
    * Sets engine state from the game. Player color is taken from settings if
    * the argument is 0.
    * @param game current game with changes done.
    * @throws IOException
    */
   public void setState (Game game, Map<String, String> settings, int eColor) throws IOException {
      this.engineInitNeeded = true;
      
      // A color of 0 means "read it from settings". It stays 0 if settings has no "color" key.
      if (eColor == 0) {
         eColor = parseEngineColor(settings, 0);
      }
      
      // clear current state
      clearState(eColor);
      
      // Rules and komi must be parsed before the board is built, because the board constructor
      // takes the rules.
      ValueInfo info = game.getFirstGameinfo();
      initGameInfo(info);
      
      board = new GroupBoard(game, rules);
      startBoard = board.replayMainVariation(game);
      // The field is re-read from the board so it matches the rules the board actually uses.
      rules = board.getRules();
      
      // Counts only moves after the start position. For example, 25 board moves with 3 start moves
      // gives 22.
      lastMoveNro = board.moves - startBoard.moves;
      
      // The current settings act as the default, so settings without time keys keep the previous
      // value.
      engineTimeSettings = parseTimeSettings(settings, engineTimeSettings);
      
      // The subclass hook runs after board, komi, rules and color are set, so it can read them.
      initGameCurrentState(game);
      
      // Set last, so a failed init leaves the engine marked as not set up.
      engineSetupDone = true;
   }
   
   /**
    * Sets listener (can be null)
    * @param sessionListener
    */
   public void setSessionListener (EngineSessionListener sessionListener) {
      listener = sessionListener;
   }

   /**
    * Gets listener for this game
    * @return
    */
   protected EngineSessionListener getListener() {
      return listener;
   }

   protected void close (int code) {
      engineSetupDone = false;
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineClosed(code);
      }
   }


   public void computerPlay (EngineMoveResponseInfo state) {
      // The listener is read once into a local, so clearing it between the null check and the call
      // cannot cause a NullPointerException.
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineMove(state);
      }
   }

   public void computerScore (String res, List<BoardPosition> deadList, List<BoardPosition> sekiList) {
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineScore(new EngineResultInfo(res, deadList, sekiList));
      }
   }

   public void computerResign (int color) {
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineResign(color);
      }
   }
   
   public void computerOther (EngineExtraResponseInfo extra) {
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineOther(extra);
      }
   }
   
   public void computerSessionClosed (int code) {
      // Unlike close, this also flags that the engine needs initialization before the next use.
      engineSetupDone = false;
      engineInitNeeded = true;
      EngineSessionListener lst = listener;
      if (lst != null) {
         lst.engineClosed(code);
      }
   }

   /**
    * logs an irregular next color situation.
    * @param col
    * @param next 
    */
   protected void logIrregularColor (int col, int next) {
      log.log(Level.SEVERE, "Irregular color {0} should be {1} (moves {2})", new Object[]{col, next, board.moves});
   }

}
