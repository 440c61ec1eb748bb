package net.alromex.gtp.engine;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads GTP commands and writes their responses.  
 */
public class GtpEngine {
	
	/** input with line number support */
	private LineNumberReader in;

	/** output */
	private Writer out;
	
	/** Implementation of GTP commands. */
	private GtpEngineProcessor proc;
	
	private static final Pattern cmdPattern = 
		Pattern.compile("^(?:(\\d+) )?+([-a-zA-Z_0-9_]+)");
	
	static final Logger log = Logger.getLogger(GtpEngine.class.getName());
	
	public GtpEngine(Reader reader, Writer writer, GtpEngineProcessor processor) {
		in = new LineNumberReader(reader);
		out = writer;
		proc = processor;
	}
	
	public void close() {
		try {
			in.close();
		} catch (IOException e) {}
		try {
			out.close();
		} catch (IOException e) {}
	}

	protected String executeCmd(String cmd, GtpParameters args) throws EngineError {
		return proc.executeCmd(cmd, args);
	}

	/**
	 * Execute a single GTP command. Reads and parses 
	 * input commands from <code>in</code>, generates 
	 * and includes the corresponding response to <code>out</code>.
	 * 
	 * @return <tt>true</tt> if more commands should be read
	 * 
	 * @throws IOException
	 */
	public boolean poll() throws IOException {
		String line = in.readLine();
		if (line == null) return false;
		
		int cStart = line.indexOf("#");
		if (cStart >= 0) {
			line = line.substring(0, cStart);
		}
		
		line = line.trim();
		
		// empty lines, ignored
		if ( line.length() == 0) return true; 
		
		log.log(Level.INFO, "GTP: in {0}", line);
		
		Matcher cmdMatch = cmdPattern.matcher(line);
		if (!cmdMatch.find()) {
			out.write("? Invalid GTP command\n\n");
			out.flush();
			return true;
		}
		
		String cmdNro = cmdMatch.group(1);
		String cmd = cmdMatch.group(2);
		String resType = "=";
		String result;
		try {
			result = executeCmd(cmd, 
				new GtpParameters(line.substring(cmdMatch.end())));
		} catch (GtpParameterError ex) {
			result = ex.getMessage();
			if (result == null || result.length() == 0) {
				result = "Invalid parameters";
			}
			resType = "?";
		} catch (EngineError ex) {
			log.log(Level.SEVERE, "Internal GTP error in " + line, ex);
			result = ex.getMessage();
			if (result == null || result.length() == 0) {
				result = "Unknown error";
			}
			resType = "?";
		}
		
		if (cmdNro != null && cmdNro.length() > 0) {
			out.write(String.format("%s%s %s\n\n", resType, cmdNro, result));
		} else {
			out.write(String.format("%s %s\n\n", resType, result));
		}
		log.log(Level.INFO, "GTP: out {0}", result);
		out.flush();
		
		return !proc.isTerminating();
	}
	
	/**
	 * Poll GTP commands until the input stream is closed or 
	 * quit is received.
	 *
	 * @throws IOException
	 *   thrown from {@link #poll()}
	 */
	public void pollLoop() throws IOException {
		while (poll()) {}
	}

}
