/*
 * Runs a local Go engine whose move choice and final scoring are delegated to a BestMoveSearch,
 * which is either passed to the constructor or created by reflection from a class name in the
 * settings. A move request or a result request each starts its own worker thread and records it as
 * the current task. Both workers go through generateMove. It turns settings into a deadline and an
 * iteration cap, builds a fresh root TreeNode from the board, and keeps the search's
 * BestMoveSearchResult in a field. Scoring reuses that stored result when one exists.
 */
package net.alromex.engine.go.basic;

import java.io.IOException;
import java.lang.reflect.Constructor;

import net.alromex.engine.AbstractLocalEngine;
import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.go.GameScoreStat;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

public class BasicEngine extends AbstractLocalEngine {

    /**
     * Settings key whose value is the fully qualified class name of the BestMoveSearch to create
     * when none was given to the constructor.
     */
    public static final String ENGINE_CLASS = "BasicEngine.ENGINE_CLASS";

    protected BestMoveSearch search;
    protected TreeNode root;
    /**
     * Filled by the latest generateMove call. ScorePosition reuses it, and clearSearch sets it
     * back to null, so the next score request runs a new search first.
     */
    protected BestMoveSearchResult searchResult;
    protected boolean debugPrint;
    
    /**
     * Read and written only inside the synchronized setCurrentTask and clearCurrentTask, so
     * updates are made under this engine's monitor.
     */
    protected Thread currentTask;

    public BasicEngine() {
        debugPrint = false;
    }

    public BasicEngine(BestMoveSearch s) {
        debugPrint = false;
        search = s;
    }

    @Override
    public void sessionMoveRequest(EngineMoveRequestInfo move) 
            throws IOException {
        // The engine plays for the colour asked for; moveToBoard and the reply use it. When the
        // other side is to play, it passes first, so that the search is made for this colour.
        engineColor = move.getColor();
        if (board.nextToPlay != engineColor) moveToBoard(board.nextToPlay, BoardPosition.PASS);
        Thread task = new SearchMove();
        setCurrentTask(task);
        task.start();
    }
    
    @Override
    public void sessionResultRequest() throws IOException {
        Thread task = new ScorePosition();
        setCurrentTask(task);
        task.start();
    }
    
    @Override
    protected void initGameCurrentState(Game game) throws IOException {
        // Reflection is used only when no search was injected. The class needs a public
        // no-argument constructor, and any reflective failure is rethrown as IOException.
        if (search == null) {
            // Search implementation is instantiated by class name from settings
            String modelClassName = settings.get(ENGINE_CLASS);
            try {
                Class<?> clazz = Class.forName(modelClassName);
                Constructor<?> ctor = clazz.getConstructor();
                search = (BestMoveSearch)ctor.newInstance();
            } catch (ReflectiveOperationException|SecurityException|IllegalArgumentException ex) {
                throw new IOException(ex);
            }
        }
        // Runs on every game initialisation for both construction paths, so an injected search is
        // also given the settings, the game and the current komi.
        search.init(settings, game, currentKomi);
    }
    
    class SearchMove extends Thread {

        @Override
        public void run() {
            debugPrint = settings.get("debugPrint") != null;
            try {
                TreeNode best = generateMove();
                // A null best node is answered with a pass. A non-null node is still checked for a
                // resign flag that the search set in searchResult.
                if (best == null) {
                    if (debugPrint)
                        System.err.println("MOVE: engine pass.");
                    computerPlay(new EngineMoveResponseInfo(
                            new BoardMove(engineColor, BoardPosition.PASS)));
                }
                else if (searchResult.isResign()) {
                    if (debugPrint)
                        System.err.println("MOVE: engine resign.");
                    computerResign(engineColor);
                }
                else {
                    BoardPosition pos = best.getPosition();
                    if (debugPrint)
                        System.err.println("MOVE: engine " + pos.toGtpPos(best));
                    // The move goes onto this engine's board before it is reported, so later
                    // searches start from the position that was played.
                    moveToBoard(engineColor, pos);
                    computerPlay(new EngineMoveResponseInfo( 
                            new BoardMove(engineColor, pos)));
                }
            }
            finally {
                // Done in finally, so the task slot is released even if the search or the reply
                // throws.
                clearCurrentTask(this);
            }
        }
    }
    
    class ScorePosition extends Thread {

        @Override
        public void run() {
            debugPrint = settings.get("debugPrint") != null;
            try {
                if (searchResult == null) {                
                    generateMove();
                }
                GameScoreStat score = searchResult.getScore();
                EngineResultInfo res = score.calculateResult(rules, board, currentKomi);
                computerScore(res.res, res.dead, res.seki);
            }
            finally {
                clearCurrentTask(this);
            }
        }
    }

    void clearSearch() {
        root = null;
        searchResult = null;
    }

    synchronized void setCurrentTask(Thread t) {
        currentTask = t;
    }

    synchronized void clearCurrentTask(Thread t) {
        // Clears the slot only if t is still the current task. A worker that was replaced by a
        // newer setCurrentTask call leaves the newer task in place.
        if (currentTask == t) {
            currentTask = null;
        }
    }

    TreeNode generateMove() {
        String maxCoreTimeStr = settings.get("moveCoreTimeMax");
        String maxCoresStr = settings.get("moveCoresMax");
        String maxMoveTimeStr = settings.get("moveWallTimeMax");
        
        float maxMoveTime;
        
        // Wall time takes precedence, then core time divided by cores, then a one-second default.
        // For example, moveCoreTimeMax 8 and moveCoresMax 4 give 2.0 s, which makes the deadline
        // now plus 2000 ms.
        if (maxMoveTimeStr != null) {
            maxMoveTime = Float.parseFloat(maxMoveTimeStr);
        } else if (maxCoreTimeStr != null && maxCoresStr != null) {   
            float maxCoreTime = Float.parseFloat(maxCoreTimeStr);
            int coresCount = Integer.parseInt(maxCoresStr);
            
            maxMoveTime = maxCoreTime / coresCount;
        } else {
            maxMoveTime = 1.0f;
        }
        // A non-positive move time means no deadline
        long deadline =
                maxMoveTime <= 0 ? 0 : System.currentTimeMillis() + (int) (maxMoveTime * 1000.0f);
        String maxIterationsStr = settings.get("moveIterationsMax");
        // Falls back to 10,000,000 iterations when moveIterationsMax is not set.
        int maxIterations = maxIterationsStr != null ? 
                Integer.parseInt(maxIterationsStr) : 10000000;

        // A new tree is built on every call, and any previous tree is dropped.
        root = search.createRoot(board);

        // A fresh result object is created for each search, and the search fills it in.
        searchResult = new BestMoveSearchResult();
        GamePolicy policy = new GamePolicy();
        
        TreeNode best = search.search(System.err, root, 
                maxIterations, 
                deadline, 
                searchResult,
                policy);

        // The board is printed only when a move was found and debugPrint, read from the settings
        // by the calling worker, is on.
        if (debugPrint && best != null) {
            board.printBoard(System.err, best.getPosition());
        }
        
        return best;
    }
}
