/*
 * Sets up java.util.logging output. defaultConfig clears all existing handlers and attaches a
 * single-line console handler to the root logger, plus a rotating file handler when a path is
 * given. The add methods stack further handlers on whatever logger is passed.
 */
package net.alromex.util;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogUtils {

    public static void resetLog() {
        // Removes and closes the handlers of every logger, so any earlier configuration is lost.
        LogManager.getLogManager().reset();
    }

    public static void addConsoleLog(Logger rootLogger,String pf) {
        ConsoleHandler con = new ConsoleHandler();
        con.setFormatter(new SingleLineFormatter(false,pf));
        rootLogger.addHandler(con);
    }

    public static void addConsoleLog(Logger rootLogger) {
        addConsoleLog(rootLogger,"");
    }

    public static void addFileLog(Logger rootLogger, String path) {
        try {
            // Rotates across up to 10 files of about 1,000,000 bytes each and appends rather than
            // overwrites; on failure the error is logged and no file handler is added.
            FileHandler fileh = new FileHandler(path, 1000000, 10, true);
            fileh.setFormatter(new SingleLineFormatter(true));
            rootLogger.addHandler(fileh);
        } catch (IOException | SecurityException ex) {
            Logger.getLogger(LogUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void defaultConsoleLog(String pf) {
        resetLog();
        addConsoleLog(Logger.getLogger(""),pf);
    }

    public static void defaultConsoleLog() {
        defaultConsoleLog("");
    }

    public static void defaultConfig(String path) {
        defaultConsoleLog();
        Logger rootLogger = Logger.getLogger("");
        if (path!=null) {
            addFileLog(rootLogger, path);
        }
    }
}
