/*
 * Runs a line-based request and reply exchange with a GTP engine over a pair of streams. A sender
 * numbers each command, adds it to the pending queue and writes it, all in one locked step. A
 * single reader thread, started by startChannel, splits the input into tokenized lines and
 * collects them until a blank line. It parses them into a Response and pairs it with the head of
 * the queue. Matched replies, a drained queue and the end of reading are reported to the
 * GtpListener, and the shutdown flag, set by stopChannel or when reading ends, makes further reads
 * abort.
 */
package net.alromex.gtp;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.EngineSessionListener;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Protocol to talk to a GTP engine through input and output streams.
 *
 */
public class GtpChannel {
	private static final Logger log = Logger.getLogger(GtpChannel.class.getName());
	
	public static final int EXIT_NORMAL = 0;
	/**
	 * Exit codes handed to gtpChannelClosed: EXIT_EOF when the engine's output ends unexpectedly,
	 * EXIT_FAILURE on another read error, and EXIT_NORMAL otherwise, including after stopChannel.
	 */
	public static final int EXIT_EOF = 0x00010000;
	public static final int EXIT_FAILURE = 0x00020000;
	
	/**
	 * Inner class, so each command belongs to one channel; nro stays 0 until sendAsynchronous
	 * assigns the sequence number that the engine echoes back in its reply id.
	 */
	public class Command {
		private boolean sendSequence = true;
		private EngineSessionListener listener;
		private int nro;
		private String name;
		private String[] par;
		
		public Command(boolean seq, EngineSessionListener l, String n, String...p) {
			sendSequence = seq; listener = l; name = n; par = p;
		}

		public EngineSessionListener getListener() {
			return listener;
		}
		public boolean isSendSequence() {
			return sendSequence;
		}		
		public String getCmd() {
			return name;
		}

		public String[] getPar() {
			return par;
		}

		/**
		 * Builds the wire line without its newline and drops null parameters, e.g. nro 5, name
		 * play, par {"b", null, "D4"} gives "5 play b D4".
		 */
		public String getProtocolMessage() {
			StringBuilder sb = new StringBuilder();
			sb.append(nro).append(" ").append(name);		
			for(String pp : par) if(pp != null) sb.append(" ").append(pp);	
			return sb.toString();
		}

		@Override
		public String toString() {
			return nro + " " + name;		
		}
		
	}
	
	public static class Response {
		private char type;		
		private int nro;
		private ArrayList<ArrayList<String>> result;		
		private Command cmd;
	
		private Response() {}
		
		/**
		 * True when the first line held only the id token, e.g. the reply "=3" to a command that
		 * returns nothing.
		 */
		public boolean isEmpty() {
			return result.size() == 1 && result.get(0).isEmpty();
		}
		
		public Command getCommand() {
			return cmd;
		}
		
		static Response parse(ArrayList<ArrayList<String>> inData) {
			ArrayList<String> fline = inData.get(0);
			if(fline.isEmpty()) return null;
			String msgId = fline.get(0);
			Response r = new Response();
			r.type = msgId.charAt(0);
			String nroStr = msgId.substring(1);
			if(nroStr.charAt(nroStr.length()-1) == ',') {
				nroStr = nroStr.substring(0, nroStr.length() - 1);
			}
			try {
				r.nro = Integer.parseInt(nroStr);
			} catch (NumberFormatException e) {
				throw new RuntimeException("GTP: Number parse error in line " + fline, e);
			}
			r.result = inData;
			fline.remove(0);
			return r;
		}

		public char getType() {
			return type;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(cmd).append("\n");
			for(ArrayList<String> ln : result) {
				for( String l : ln ) {
					sb.append(l); sb.append(' ');
				}
				sb.append('\n');
			}
			return sb.toString();
		}

		public int getDataLines() {
			return result.size();
		}
		
		/**
		 * Returns null when the line or position is out of range, or when the token is a '#'
		 * comment ending the line.
		 */
		public String getDataParam(int line, int pos) {
			if(line >= result.size()) return null;
			ArrayList<String> r = result.get(line);
			if(pos >= r.size()) return null;
			if(pos == r.size() - 1 && r.get(pos).charAt(0) == '#') {
				//Comment end of line
				return null;
			}
			return r.get(pos);
		}
		
	}
	
	/**
	 * Next sequence number; it starts at 1 and is read and bumped only under the pending lock.
	 */
	protected int cmdNro = 1;
	
	protected OutputStream out;
	protected InputStream in;
	
	protected GtpListener listener;
	
	/**
	 * Commands written but not yet answered, oldest first; replies are matched strictly in this
	 * order.
	 */
	protected final ConcurrentLinkedQueue<Command> pending = new ConcurrentLinkedQueue<>();

	protected AtomicBoolean shutdown = new AtomicBoolean(false);
	
	protected Thread readThread;
	
	public GtpChannel(InputStream i, OutputStream o, GtpListener list) {
		in = i; out = o; listener = list;
	}
	
	/**
	 * Starts the reader thread once, and later calls do nothing; stopChannel interrupts
	 * readThread, so it needs this to have run first.
	 */
	public void startChannel() {
		if(readThread != null) return;
		readThread = new Thread( new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		} );		
		readThread.start();
	}
	
	public void stopChannel() {
		// The flag is set before the interrupt so that getChar, which checks it after each read,
		// ends the reader with TerminateGtpException.
		shutdown.set(true);
		readThread.interrupt();
	}
	
	public int getPendingEvents() {
		return pending.size();
	}
	
	public static String getColorCoding(int color) {
		return color == GameConf.BLACK ? "b" : "w";
	}
	
	/**
	 * Any string other than b or w decodes to 0 rather than to a color.
	 */
	public static int getDecodeColor(String color) {
		if(color.equalsIgnoreCase("b")) return GameConf.BLACK;
		if(color.equalsIgnoreCase("w")) return GameConf.WHITE;
		return 0;
	}	
	
	/**
	 * GTP columns skip the letter I, so letters after it step back by one: "J10" gives x 8, y 9,
	 * and "A1" gives 0, 0. A non-numeric row gives null, and "pass" in any case gives the pass
	 * position.
	 */
	public static BoardPosition getPosition(String txt) {
		if(txt.toLowerCase().equals("pass")) return BoardPosition.getPassPosition();
		char ch = Character.toLowerCase(txt.charAt(0));
		if(ch > 'i') --ch; //Skip 'i' coordinate
		int x = ch - 'a';
		try {
			int y = Integer.parseInt(txt.substring(1)) - 1;
			return BoardPosition.getPosition(x, y);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Inverse of the parser: x 8 first maps to 'I', which is bumped to 'J', so (8, 9) becomes
	 * "J10".
	 */
	public static String getPosition(BoardPosition pos) {
		if(pos.isPass()) return "pass";
		int ch = pos.getX() + 'A';
		if(ch >= 'I') ++ch; //Skip 'i' coordinate		
		return (char)ch + Integer.toString(pos.getY() + 1); 
	}
	
	/**
	 * Reads one byte and turns -1 into EOFException. The flag is also checked in the finally
	 * block, so a stop during a blocking read replaces its result or exception with
	 * TerminateGtpException.
	 */
	private int getChar(InputStream inStream) throws IOException {
		if(shutdown.get()) throw new TerminateGtpException();
		try {
			int ch = inStream.read();
			if(ch == -1) throw new EOFException("GTP: EOF on game process");
			return ch;
		} finally {
			if(shutdown.get()) throw new TerminateGtpException();
		}		
	}

	/**
	 * Splits one input line into tokens at spaces and tabs, dropping other control bytes such as
	 * '\r' and turning each byte into a char on its own. A '#' ends the line, and the rest of the
	 * line, including its newline, becomes one last token. A blank line gives an empty list.
	 */
	protected ArrayList<String> readLine(InputStream inStream) throws IOException {
		ArrayList<String> res = new ArrayList<>();
		StringBuilder sb = new StringBuilder();

		for(;;) {
			int ch;
			try {
				ch = getChar(inStream);
			} catch (EOFException e) {
				// A last line without its newline still gives its tokens.
				if(sb.length() == 0 && res.isEmpty()) throw e;
				ch = '\n';
			}
			if(ch == '#') {
				if(sb.length() > 0) res.add(sb.toString());
				sb.setLength(0);
				sb.append("#");
				do {
					ch = getChar(inStream);
					sb.append((char)ch);
				} while(ch != '\n');
				if(sb.length() > 0) res.add(sb.toString());
				return res;
			}
			if(ch > 0x20) {
				sb.append((char)ch);
			} else if (ch == '\t' || ch == ' ') {
				if(sb.length() > 0) {
					res.add(sb.toString());
					sb.setLength(0);
				}
			} else if (ch == '\n') {
				if(sb.length() > 0) res.add(sb.toString());
				return res;				
			}
		}
	}
	
	/**
	 * Lines are gathered until a blank line, and blank lines before any data are skipped. Each
	 * reply takes the head of pending even when the ids differ; in that case it is only logged and
	 * the listener is not called.
	 */
	void readLoop() {
		boolean exitSent = false;
		try {
			for(;;) {
				ArrayList<ArrayList<String>> inData = new ArrayList<>();
				for(;;) {
					ArrayList<String> line = readLine(in);
					if(line.isEmpty()) {
						if(inData.size() > 0) {
							Response res = Response.parse(inData);
							if(res == null) {
								break;
							}
							Command cmd = pending.peek();
							if(cmd == null) {
								log.log(Level.SEVERE, "GTP: No command nor res {0}" , res.nro);
								break;
							}
							pending.remove();
							if(res.nro != cmd.nro) {
								log.log(Level.SEVERE, "GTP: Out of sync: {0} {1} ", new Object[] { res.nro, cmd });
							} else {
								res.cmd = cmd;
								listener.gtpComputerResponse(res);
							}
							// Signals each time the queue drains after a reply.
							if(pending.isEmpty()) {
								listener.gtpChannelEmpty();
							}
							break;
						}
					} else {
						inData.add(line);
					}
					log.log(Level.FINEST, "GTP: read {0}", line);
				}
			}
		} catch (EOFException ex) {
			// An EOF after stopChannel is expected and is not reported as a failure.
			if(!shutdown.get()) {
				log.log(Level.SEVERE, "GTP: EOF in GTP command IO");				
				listener.gtpChannelClosed(EXIT_EOF);
				exitSent = true;				
			}
		} catch (IOException ex) {
			// TerminateGtpException also lands here; with the flag set it stays silent, and the
			// finally block reports EXIT_NORMAL.
			if(!shutdown.get()) {
				log.log(Level.SEVERE, "GTP: Exception in GTP command IO", ex);
				listener.gtpChannelClosed(EXIT_FAILURE);
				exitSent = true;				
			}			
		} finally {
			// Marks the channel dead so any later read fails at once; the close notice goes out
			// here only if no catch block sent one.
			shutdown.set(true);		
			if(!exitSent) listener.gtpChannelClosed(EXIT_NORMAL);
		}
	}
	
	public Command sendAsynchronous(boolean sendSeq, EngineSessionListener listener, String n, String...par) {		
		Command cmd = new Command(sendSeq, listener, n, par);
		sendAsynchronous(cmd);
		return cmd;
	}

	/**
	 * Numbering, queueing and writing share one lock, so ids rise in the same order in which
	 * commands reach the queue and the stream. The command is queued before it is written, so a
	 * fast reply always finds it. On a write error it is removed again and the caller is not told.
	 */
	public void sendAsynchronous(Command cmd) {				
		try {
			synchronized(pending) {				
				pending.add(cmd);
				cmd.nro = cmdNro++;
				String txt = cmd.getProtocolMessage();
				log.log(Level.FINEST, "GTP: write {0} ({1})", new Object[]{cmd, txt});
				out.write(txt.getBytes("UTF-8"));
				out.write('\n');		
			}
			// Flushing outside the lock lets other senders queue while this one waits on the
			// stream.
			out.flush();
		} catch (IOException ex) {			
			log.log(Level.SEVERE, "GTP: Sending command to engine", ex);
			pending.remove(cmd);
		}				
	}

	/**
	 * Sends each non-blank, non-comment line of the stream as a command: the first token is the
	 * name and the rest are parameters, e.g. "komi 7.5" sends name komi with par {"7.5"}. Reading
	 * stops at the first IOException, which includes the EOFException at the end of input.
	 */
	public void sendAsynchronous(EngineSessionListener listener, InputStream inStream) {		
		for(;;) {
			ArrayList<String> line;			
			try {
				line = readLine(inStream);
			} catch (IOException e) {
				break;		
			}	
			if(line == null) break;			
			if(line.size() > 0) {
				String cmd = line.get(0);
				if(cmd.length() == 0 || cmd.charAt(0) == '#') {
					continue;
				}
				line.remove(0);
				if(line.isEmpty()) {					
					sendAsynchronous(true, listener, cmd);continue;
				}
				String[] par = line.toArray(new String[line.size()]);				
				sendAsynchronous(true, listener, cmd, par);				
			}
		}
	}
	
	public void sendConfigString(String cc) throws IOException {
		// Bytes use the platform default charset, and replies go to a null listener.
		ByteArrayInputStream bs = new ByteArrayInputStream(cc.getBytes());
		sendAsynchronous(null, bs);
	}

	public void sendConfigFile(File f) throws IOException {
		log.log(Level.FINE, "Using config {0}", f.getName());								
		try (InputStream bconf = new FileInputStream(f)) {
			sendAsynchronous(null, bconf);
		}
	}
}
