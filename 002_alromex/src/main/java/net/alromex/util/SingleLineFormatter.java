package net.alromex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record on one line: optional prefix, time, level, logger name and the formatted
 * message, e.g. "12:30:05.123 INFO GtpChannel: text". A thrown exception follows on the next lines.
 * With the date flag (used for log files) the time is preceded by the date.
 */
class SingleLineFormatter extends Formatter {

    private final String prefix;
    private final String datePattern;

    SingleLineFormatter(boolean withDate) {
        this(withDate, "");
    }

    SingleLineFormatter(boolean withDate, String prefix) {
        this.prefix = prefix != null ? prefix : "";
        this.datePattern = withDate ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss.SSS";
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(prefix);
        // SimpleDateFormat is not thread safe, so each record gets its own.
        sb.append(new SimpleDateFormat(datePattern).format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName()).append(' ');
        String name = record.getLoggerName();
        if (name != null) {
            sb.append(name.substring(name.lastIndexOf('.') + 1)).append(": ");
        }
        sb.append(formatMessage(record));
        sb.append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            try (PrintWriter pw = new PrintWriter(sw)) {
                record.getThrown().printStackTrace(pw);
            }
            sb.append(sw);
        }
        return sb.toString();
    }
}
