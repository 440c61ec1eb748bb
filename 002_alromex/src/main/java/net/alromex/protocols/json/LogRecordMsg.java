/*
 * Holds a java.util.logging LogRecord as plain fields so it can be carried as a message, then
 * rebuilds an equal LogRecord on the other side. Parameters become strings when copied, so the
 * rebuilt record carries their text and not the original objects.
 */
package net.alromex.protocols.json;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogRecordMsg {
    private final Level level;
    private final String msg;
    private final String[] parameters;
    private final long millis;
    private final Throwable throwable;
    private final String sourceClassName;
    private final String sourceMethodName;
    private final long seqNro;
    private final int threadId;

    public LogRecordMsg(LogRecord rec){
        level = rec.getLevel();
        msg = rec.getMessage();
        Object[] par = rec.getParameters();
        if (par == null) {
            this.parameters = null;
        } else {
            this.parameters = new String[par.length];
            for (int i = 0; i < par.length; i++) {
                // Null parameters stay null entries, so positions still match the {0}, {1}
                // placeholders in the message.
                if (par[i] != null){
                    this.parameters[i] = par[i].toString();
                }
            }
        }
        millis = rec.getMillis();
        throwable = rec.getThrown();
        sourceClassName = rec.getSourceClassName();
        sourceMethodName = rec.getSourceMethodName();
        seqNro = rec.getSequenceNumber();
        threadId = rec.getThreadID();
    }

    public LogRecord getLogRecord(){
        // The LogRecord constructor sets the current time and a new sequence number; the setters
        // below put back the copied values.
        LogRecord rec = new LogRecord(level, msg);
        rec.setParameters(parameters);
        rec.setMillis(millis);
        rec.setThrown(throwable);
        rec.setSourceClassName(sourceClassName);
        rec.setSourceMethodName(sourceMethodName);
        rec.setSequenceNumber(seqNro);
        rec.setThreadID(threadId);
        return rec;
    }
}
