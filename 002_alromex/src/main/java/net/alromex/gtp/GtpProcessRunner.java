/*
 * Launches the engine as a local process and uses its standard output and input as the GTP
 * streams. A background thread copies each line of the process's error output to the debug writer,
 * flushing per line and closing the writer when that stream ends or fails. stopRunner closes the
 * three streams, destroys the process and interrupts that thread.
 */
package net.alromex.gtp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Execute a GTP engine program
 * 
 *
 */
public class GtpProcessRunner extends GtpRunner {
	private static final Logger log = Logger.getLogger(GtpProcessRunner.class.getName());
	
	private Process proc;
	
	private Thread debugMsg; 
	
	Writer debugOut;		
	
	InputStream in;
	InputStream err;
	OutputStream out;	
	
	/**
	 * The debugOut field is still null here, so when debugFile is given a writer appending to that
	 * file is used and debugWriter is ignored.
	 */
	public GtpProcessRunner(Writer debugWriter, File debugFile) throws IOException {
		if(debugOut == null && debugFile != null) {
			debugOut = new BufferedWriter(new FileWriter(debugFile, true));
		} else {
			debugOut = debugWriter;
		}
	}
	
	public void startRunner(String[] cmdLine) throws IOException {
		// Only the first call starts a process; later calls do nothing until stopRunner clears
		// proc.
		if(proc != null) return;		
		Runtime rt = Runtime.getRuntime();
		proc = rt.exec(cmdLine);
		out = proc.getOutputStream();
		in = proc.getInputStream();
		err = proc.getErrorStream();
		// Copy the engine's error output to the debug writer
		debugMsg = new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader stream = new BufferedReader(new InputStreamReader(err));
					String line;
					for(;;) {
						line = stream.readLine();
						if(line == null) break;
						// Read into a local once per line, so the null check and the writes use
						// the same writer.
						Writer db = debugOut;
						if(db != null) {
							db.write(line);
							db.write("\n");
							db.flush();
						}
					}
				} catch (IOException e) {
				} finally {
					closeClosable(debugOut);
				}
			}
		} );
		debugMsg.start();						
	}
	
	@Override
	public void stopRunner() {
		if(proc != null) {
			log.log(Level.INFO, "Closing GTP process ({0})", proc.isAlive());			
			closeClosable(in);			
			closeClosable(out);	
			closeClosable(err);
			proc.destroy();	
			proc = null;
		}
		if(debugMsg != null) {			
			debugMsg.interrupt();
		}
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}
	
}
