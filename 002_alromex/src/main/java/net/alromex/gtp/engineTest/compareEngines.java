/*
 * Runs a match of repeated games between two engines described in a JSON config and keeps a tally
 * that survives restarts. start reads the config, loads the MatchStatus from "<testName>.dat" or
 * begins a new one, builds both engines, then loops until the target game count is reached. In
 * each pass playMatch builds a fresh SGF game, opens one engine session per color and plays it out
 * through EngineAutoGame. Each finished game is saved as SGF with per-move engine log text as
 * comments, appended as a line to the results file, and counted; then the summary and status files
 * are rewritten. Engine log output reaches the moves through LogWriter, which forwards its text to
 * whatever session listener the proxy built in getEngine is given.
 */
package net.alromex.gtp.engineTest;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Data;
import net.alromex.engine.EngineAutoGame;
import net.alromex.engine.EngineAutoGame.AutoGameResult;
import net.alromex.engine.EngineAutoGame.MoveData;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineInterfaceProxy;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.util.StreamUtil;

public class compareEngines {
    private static final Logger log = Logger.getLogger(compareEngines.class.getName());
    MatchStatus status;

    /**
     * Per-engine block of the config: createEngine passes id, location and cmd to EngineInstance,
     * and getEngine lays settings over the instance's own default settings.
     */
    @Data
    static class EngineSettings {
        private String name;
        private String id;
        private String location;
        private List<String> cmd;
        /**
         * Extra session settings for this engine, e.g. BasicEngine.ENGINE_CLASS and
         * moveIterationsMax for the in-process hactar engine.
         */
        private Map<String, String> settings;
    }

    /**
     * boardSize is used for both board dimensions, hc of 0 means no handicap stones, and timelimit
     * is handed to each engine as moveTimeSettings.
     */
    @Data
    static class GameSettings {
        private int boardSize;
        private int hc;
        private float komi;
        private String timelimit;
    }

    /**
     * path is the directory for every output file, games is the number of decided games to reach,
     * and testDocumentFile is optional text appended to the summary.
     */
    @Data
    static class Config {
        private String testName;
        private String testDocumentFile;
        private int games;
        private String path;
        private GameSettings settings;
        private EngineSettings engineA;
        private EngineSettings engineB;
    }

    /**
     * name is written as the SGF player name and in the results file; start compares Engine
     * references to map a winner back to engineA or engineB.
     */
    @Data
    static class Engine {
        private String name;
        private EngineSettings config;
        EngineInstance instance;

        Engine(String n, EngineSettings conf, EngineInstance c) {
            this.name = n;
            this.config = conf;
            this.instance = c;
        }
    }

    /**
     * winStat[engine][color] counts wins, with row 0 for engineA, row 1 for engineB and column 1
     * or 2 taken from the GameResult winner, so column 0 is never incremented by updateStat. The
     * object is saved to and read from the status file with Gson.
     */
    @Data
    static class MatchStatus {
        private int games;
        private int failed;
        private final int[][] winStat;

        /**
         * Gives Gson a constructor to call when it reads a saved status; winStat then comes from
         * the JSON.
         */
        private MatchStatus() {
            winStat = null;
        }

        public MatchStatus(int players) {
            winStat = new int[players][3];
        }

        public void addResult(int color, int engine) {
            games++;
            winStat[engine][color]++;
        }

        /**
         * Only decided games pass through here, so games counts wins alone while failed counts the
         * rest.
         */
        public void updateStat(int winningEngine, int winningColor) {
            setGames(getGames() + 1);
            getWinStat()[winningEngine][winningColor]++;
        }

        /**
         * Centre of the Wilson score interval: with z 1.96, sum 10 and value 7 this gives (7 +
         * 1.9208) / 13.8416 = 0.6445.
         */
        static double estimate(double z, double sum, double value) {
            double z2 = z * z;
            return (value + 0.5 * z2) / (sum + z2);
        }

        /**
         * Half-width of the same interval: for sum 10 and value 7 it is (1.96 / 13.8416) *
         * sqrt(2.1 + 0.9604) = 0.2477, so the range prints as 0.3968-0.8922. With sum 0 the term
         * 0/0 makes the result NaN.
         */
        static double estimateDev(double z, double sum, double value) {
            double z2 = z * z;
            return (z / (sum + z2)) * Math.sqrt(value * (sum - value) / sum + z2 / 4);
        }

        public void printStat(PrintStream out) {
            // 1.96 is the normal quantile for a 95% two-sided interval.
            double z = 1.96;

            // sum counts decided games across both rows and only reads rows 0 and 1, so the table
            // must have two engines.
            int sum = winStat[0][2] + winStat[1][2] + winStat[0][1] + winStat[1][1];
            out.format("games %d, failed %d\n", sum, failed);
            for (int ct = 0; ct < winStat.length; ct++) {
                double wsum = winStat[ct][2] + winStat[ct][1];
                // Each engine's win share is taken over decided plus failed games, so a failed
                // game lowers both engines' estimates.
                double wvalue = estimate(z, sum + failed, wsum);
                double wdev = estimateDev(z, sum + failed, wsum);
                out.format("stat%d  %3d %3d     %.4f (%.4f-%.4f)\n", ct, winStat[ct][1], winStat[ct][2], wvalue, wvalue - wdev, wvalue + wdev);
            }

            // csum is the number of games won by column 2, giving that color's share of decided
            // games only.
            double csum = winStat[0][2] + winStat[1][2];
            double cvalue = estimate(z, sum, csum);
            double cdev = estimateDev(z, sum, csum);

            out.format("colors %.4f (%.4f-%.4f)\n", cvalue, cvalue - cdev, cvalue + cdev);
        }
    }

    /**
     * Turns each write into an EngineExtraResponseInfo whose ext map holds the text under "log";
     * text written before a listener is set is dropped, and flush and close have nothing buffered
     * to act on.
     */
    @Data
    class LogWriter extends Writer {
        private EngineSessionListener listener;

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            // Reading the field once means the null check and the call use the same listener even
            // if setListener runs meanwhile.
            EngineSessionListener lst = listener;
            if (lst != null) {
                Map<String, String> ext = new HashMap<>();
                String msg = new String(cbuf, off, len);
                ext.put("log", msg);
                lst.engineOther(new EngineExtraResponseInfo(true, ext));
            }
        }

        @Override
        public void flush() throws IOException {

        }

        @Override
        public void close() throws IOException {

        }
    }

    private void writeGame(File file, Engine b, Engine w, AutoGameResult res) throws IOException {
        GroupBoard gb = res.getGame();
        Game g = gb.boardAsSgf();
        GameEditor editor = g.getBackgroundEditor();
        try {
            Node rn = g.getRootNode();
            editor.editPropertyEditStart(rn);
            ValueInfo info = rn.getValueInfo();
            if (info == null)
                info = new ValueInfo();
            info.setBlackPlayer(b.getName());
            info.setWhitePlayer(w.getName());
            // The board keeps komi doubled, so a stored 13 is written as 6.5.
            info.setKomi(res.getGame().getKomi2() / 2.0);
            info.setRules(new GameRule("Chinese"));
            // Only the first engine's result string goes into the SGF root.
            if (res.getEngineResults().size() > 0) {
                info.setResultRaw(res.getEngineResults().get(0).getRes());
            }
            editor.editPropertyChange(rn, info);

            Variation var = g.getRoot();
            List<MoveData> mdList = res.getMoveInfo();
            // Node 0 is the root, so node ct pairs with moveInfo entry ct-1; nodes past the end of
            // the list or with no "log" text get no comment.
            for (int ct = 1; ct < var.getChildCount(); ct++) {
                if (mdList.size() > ct - 1) {
                    MoveData md = mdList.get(ct - 1);
                    if (md != null && md.getExtra() != null) {
                        EngineExtraResponseInfo extra = md.getExtra();
                        String logTxt = extra.getExt().get("log");
                        if(logTxt != null){
                            Node n = var.getNodeAt(ct);
                            editor.editProperty(n, new ValueComment(logTxt));
                        }
                    }
                }
            }
        } finally {
            // Commit runs in finally so the edits made so far are committed even when a step above
            // throws.
            editor.commit();
        }

        SGFFile sf = new SGFFile(g);
        sf.writeFile(file, true);
    }

    /**
     * Appends one line per game: game number, player names, every engine's result string and the
     * winner's name, where winner 1 names Black, 2 names White and anything else prints "-".
     */
    private void writeResult(File resultFile, Engine b, Engine w, AutoGameResult res, int nro, int winner) throws IOException {
        try (FileOutputStream fout = new FileOutputStream(resultFile, true)) {
            PrintStream out = new PrintStream(fout);
            List<String> resStr = new ArrayList<>();
            for (EngineResultInfo ri : res.getEngineResults()) {
                resStr.add(ri.getRes());
            }
            String winName = winner == 1 ? b.getName() : winner == 2 ? w.getName() : "-";
            out.printf("%d Black: %s, White %s, res %s %s\n", nro, b.getName(), w.getName(), resStr, winName);
        }
    }


    /**
     * Builds a square empty game with Chinese rules and the configured komi, placing handicap
     * stones on the root only when hc is not 0.
     */
    Game createGame(GameSettings gset) {
        SGFFile file = new SGFFile(new Game(gset.getBoardSize(), gset.getBoardSize()));
        Game g = file.getGame(0);
        GameEditor editor = g.getBackgroundEditor();
        try {
            ValueInfo info = new ValueInfo();
            info.setRules(new GameRule("Chinese"));
            info.setKomi(gset.getKomi());
            editor.editProperty(g.getRootNode(), info);

            if (gset.getHc() != 0) {
                editor.editAddBoardObject(g.getRootNode(), g.handicapStones(13, gset.getHc()));
            }
        } finally {
            editor.commit();
        }
        return g;
    }

    /**
     * Each session gets its own LogWriter; the proxy passes any listener set on it on to that
     * writer, so logs follow the listener EngineAutoGame installs. Settings are layered as
     * instance defaults, then the config's settings, then color and moveTimeSettings, which
     * override both; sessionInit runs on the inner session while the proxy is returned.
     */
    EngineInterface getEngine(Game g, GameSettings gset, Engine econf, int color) throws IOException {
        LogWriter logWriter = new LogWriter();
        EngineInterface session = econf.getInstance().createEngineInterface(logWriter);

        EngineInterface proxy = new EngineInterfaceProxy(session){
            @Override
            public void setSessionListener(EngineSessionListener listener) {
                super.setSessionListener(listener);
                logWriter.setListener(listener);
            }
        };
        Map<String, String> conf = new HashMap<>(econf.getInstance().getEngineSettings());
        if (econf.getConfig().getSettings() != null) conf.putAll(econf.getConfig().getSettings());
        conf.put("color", Integer.toString(color));
        conf.put("moveTimeSettings", gset.getTimelimit());

        session.sessionInit(g, conf);
        return proxy;
    }

    /**
     * Every game gets a new Game and two new sessions, so nothing carries over between games.
     */
    AutoGameResult playMatch(GameSettings gset, Engine eB, Engine eW) throws IOException, Exception {
        Game g = createGame(gset);
        EngineInterface sessionb = getEngine(g, gset, eB, GameConf.BLACK);
        EngineInterface sessionw = getEngine(g, gset, eW, GameConf.WHITE);

        EngineAutoGame gg = new EngineAutoGame(sessionb, sessionw, g, 3);

        return gg.call();
    }

    Engine createEngine(EngineSettings ec) {
        EngineInstance ei = new EngineInstance(ec.getId(), ec.getLocation(), ec.getCmd());
        // An unknown id stops start before any game is played, and the message lists the ids
        // EngineInstance knows.
        if (ei.getConfig() == null)
            throw new IllegalArgumentException("Unknown engine id " + ec.getId() + ", known ids: " + EngineInstance.engineNames());
        return new Engine(ec.getName(), ec, ei);
    }

    private static Gson gson = new Gson();

    /**
     * FileReader throws FileNotFoundException for a missing file, which start relies on for a
     * first run.
     */
    public <T> T readJson(File f, Class<T> cl) throws IOException {
        try (FileReader fr = new FileReader(f)) {
            return gson.fromJson(fr, cl);
        }
    }

    /**
     * Overwrites the file, serializing by the object's runtime class.
     */
    public void writeJson(File f, Object d) throws IOException {
        try (JsonWriter jw = new JsonWriter(new FileWriter(f))) {
            gson.toJson(d, d.getClass(), jw);
        }
    }

    public void start(String[] args) throws IOException {
        Config config = readJson(new File(args[0]), Config.class);
        File statusFile = new File(config.getPath(), config.getTestName() + ".dat");
        File resultFile = new File(config.getPath(), config.getTestName() + "-res.dat");
        File summaryFile = new File(config.getPath(), config.getTestName() + "-summary.dat");
        File testDocFile = config.getTestDocumentFile()!=null?new File(config.getTestDocumentFile()):null;

        MatchStatus status;
        // A missing status file starts a fresh two-engine tally; any other read error ends start.
        try {
            status = readJson(statusFile, MatchStatus.class);
        } catch (FileNotFoundException fnf) {
            status = new MatchStatus(2);
        }

        Engine engineA = createEngine(config.getEngineA());
        Engine engineB = createEngine(config.getEngineB());

        int noResultGames = 0;
        // Only decided games raise getGames, so after a failed game the loop replays the same game
        // number with the same colors.
        while (status.getGames() < config.getGames()) {
            try {
                // Colors alternate by game number: at games 0 engineB plays Black and engineA
                // White, at games 3 engineA plays Black.
                boolean swap = (status.getGames() & 1) == 1;
                Engine B = swap ? engineA : engineB;
                Engine W = swap ? engineB : engineA;

                AutoGameResult result = playMatch(config.getSettings(), B, W);
                if (result == null) {
                    log.log(Level.SEVERE, "No result");
                    // noResultGames restarts at 0 on each run and gives each no-result SGF its own
                    // suffix.
                    writeGame(new File(config.getPath(), config.getTestName() + "-" + status.getGames() + "-nores" + (noResultGames++) + ".sgf"), B, W, result);
                    status.setFailed(status.getFailed() + 1);
                    continue;
                }
                List<EngineResultInfo> resInfo = result.getEngineResults();
                int winner = 0;
                if(!resInfo.isEmpty()) {
                    // winner stays 0 when no engine reported a result.
                    GameResult gres = new GameResult(resInfo.get(0).res);
                    winner = gres.getWinner();
                }
                // Names come out like "t-4.sgf" for a decided game or "t-4-nores0.sgf" when winner
                // is 0.
                writeGame(new File(config.getPath(), config.getTestName() + "-" + status.getGames() + (winner==0?"-nores" + (noResultGames++):"") + ".sgf"), B, W, result);
                writeResult(resultFile, B, W, result, status.getGames(), winner);

                if (winner > 0) {
                    // winner 1 means Black won, so B is the winning engine; its row is 0 for
                    // engineA and 1 for engineB, and its column is the winner value.
                    Engine winnerEngine = winner == 1 ? B : W;
                    status.updateStat(winnerEngine == engineA ? 0 : 1, winner);
                } else {
                    status.setFailed(status.getFailed() + 1);
                }

                status.printStat(System.err);

                // The summary is rewritten from scratch after every game, not appended.
                try (PrintStream osw = new PrintStream(new FileOutputStream(summaryFile))) {
                    status.printStat(osw);
                    if(testDocFile!=null && testDocFile.exists()) {
                        osw.print(StreamUtil.readFileString(testDocFile));
                    }
                }

                // Status is saved last; if the run stops before this line, a restart replays this
                // game number and appends another line for it to the results file.
                writeJson(statusFile, status);
            } catch (Exception ex) {
                // The same error would come back in every retry (an engine that does not start),
                // so it ends the match. The status saved so far lets a restart go on.
                throw new IOException("Game " + status.getGames() + " failed", ex);
            }
        }
    }//start

    /**
     * Expects the config file path as args[0]; an IOException prints its stack trace and exits
     * with status 1.
     */
    public static void main(String[] args) {
        try {
            new compareEngines().start(args);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Ends engine sessions a failed game may have left running.
            System.exit(1);
        }

    }
}
