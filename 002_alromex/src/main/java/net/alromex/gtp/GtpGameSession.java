/*
 * Drives one engine session over GTP. startSession stops any earlier session, starts a process or
 * socket runner for the instance, wraps its streams in a GtpChannel with this object as listener
 * and starts reading. Set moves, move requests and result requests go to inherited send methods. A
 * closed channel closes the session and stops both channel and runner, and computerPlay adds hint
 * positions and legal points before handing the move to the superclass.
 */
package net.alromex.gtp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineSetRequestInfo;
import net.alromex.engine.MoveEstimate;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;

/**
 * Implements session with GTP engine
 *
 */
public class GtpGameSession extends AbstractGtpSession implements EngineInterface {
	private static final Logger log = Logger.getLogger(GtpGameSession.class.getName());
	
	/**
	 * Passed to createRunner and on to getEnginePath; empty by default.
	 */
	protected String instanceId = "";
	
	private GtpRunner runner;
	
	private GtpChannel gc;
	
	/**
	 * Debug file name from startSession; the process runner appends engine error output to it, and
	 * the instance receives it when building start parameters and config.
	 */
	protected String debugOutput;
	
	public GtpGameSession() {		
	}

	@Override
	public GtpChannel getChannel() {
		return gc;
	}	
	
	/**
	 * The writer's close flushes it and closes os only when closeStream is set.
	 */
	public void startSession(EngineInstance instance, OutputStream os, boolean closeStream) throws IOException {
		startSession(instance, os == null ? null : new PrintWriter(os) {
			@Override
			public void close() {
				flush();
				if(closeStream && os != null) try {os.close();} catch (IOException e) {}
			}			
		},null);
	}

	public void startSession(EngineInstance instance, Writer debugWriter) throws IOException {
		startSession(instance, debugWriter, null);
	}

	public void startSession(EngineInstance instance, String debugFile) throws IOException {
		startSession(instance, null, debugFile);
	}
	
	public void startSession(EngineInstance instance, Writer debugWriter, String debugFile) throws IOException {
		sessionStop();		
		// The cast needs the instance's config to be an EngineGtp; any other type throws
		// ClassCastException.
		econf = (EngineGtp)instance.getConfig();		
		debugOutput = debugFile;
		runner = createRunner(instance, debugWriter, instanceId);				
		gc = new GtpChannel(runner.getInputStream(), runner.getOutputStream(), this); 		
		gc.startChannel();		
	}
	
	@Override
	synchronized public void sessionStop() {
		GtpChannel cc = getChannel();
		if(cc != null) {			
			cc.stopChannel();
			gc = null;
		}
		if(runner != null) {
			runner.stopRunner();
			runner = null;
		}
	}
		
	@Override
	public void sessionInit(Game game, Map<String,String> settings) throws IOException {
		setState(game, settings);
		initEngineState();
	}	
	
	public void configureEngine(EngineInstance instance, GtpChannel gc) throws IOException {
		// Only the first config entry is used, and each of its lines is sent as one GTP command.
		String cc = instance.getConfig(debugOutput).get(0);
		log.log(Level.FINE, "GTP config: {0}", cc);		
		gc.sendConfigString(cc);
	}

	/**
	 * Engine path first, then the start parameters, as the argument array for Runtime.exec.
	 */
	public String[] getCommandLine(EngineInstance instance, String instanceId) {
		ArrayList<String> pars = new ArrayList<>();
		pars.add(instance.getEnginePath(instanceId));
		pars.addAll(instance.getStartParameters(debugOutput));
		return pars.toArray(new String[pars.size()]);
	}

	private String mergeArray(String[] cmd) {
		StringBuilder sb = new StringBuilder();
		for(String c : cmd) sb.append(c).append(" ");
		return sb.toString();
	}	
	
	/**
	 * Writes a start marker to the debug writer before launching. A socket address is "host:port"
	 * split at the first colon, e.g. "localhost:5000" gives host localhost and port 5000, and the
	 * start parameters are joined with tabs and sent as the first line. Any other engine type
	 * gives null.
	 */
	public GtpRunner createRunner(EngineInstance instance, Writer debugOut, String instanceId) throws IOException {
		EngineInstance.EngineType type = instance.getType();
		if(debugOut != null) debugOut.write("Start of debug\n");
		switch(type) {
			case GTP_PROCESS: {
				GtpProcessRunner gtpRunner = new GtpProcessRunner(debugOut,
					debugOutput != null ? new File(debugOutput) : null);				
				String[] cmdLine = getCommandLine(instance, instanceId);
				log.log(Level.FINE, "Config: GTP_PROCESS: {0}", mergeArray(cmdLine));				
				gtpRunner.startRunner(cmdLine);			
				return gtpRunner;
			}
			case GTP_SOCKET: {
				GtpSocketRunner gtpRunner = new GtpSocketRunner();
				String hostAddr = instance.getEngineSocket();
				int hend = hostAddr.indexOf(":");
				String host = hostAddr.substring(0, hend);
				int port =  Integer.parseInt(hostAddr.substring(hend+1));
				ArrayList<String> pars = new ArrayList<String>();
				pars.addAll(instance.getStartParameters(debugOutput));
				StringBuilder sb = new StringBuilder();
				for(String p : pars) sb.append(p).append("\t");	
				log.log(Level.FINE, "Config: GTP_SOCKET: {0}  {1}  {2}", new Object[]{host, port, sb});				
				gtpRunner.startRunner(host, port, sb.toString());
				return gtpRunner;
			}
			default:
				return null;
		}
	}		

	@Override
	public void gtpChannelClosed(int code) {
		// Closes with the channel's exit code, then releases the channel and the runner.
		close(code);
		sessionStop();
	}

	@Override
	public void gtpChannelEmpty() {		
	}

	@Override
	public boolean isEngineSetup() {
		return getChannel() != null;
	}

	@Override
	public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
		opponentMove(move.getColor(), move.getPos(), move.getNro());
	}

	@Override
	public void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
		sendGenmove(move.getColor(), move.getNro(), true, true);
	}
	
	@Override
	public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
		sessionSetMove(move);
		sessionMoveRequest(next);
	}
	
	@Override
	public void sessionResultRequest() throws IOException {
		sendResultRequest(null);		
	}
	
	@Override
	public void computerPlay(EngineMoveResponseInfo state) {
		BoardMove engineMove = state.move;
		if(engineMove == null) return;

		// Up to three hints: the most visited moves with at least a third of the top visits
		ArrayList<BoardPosition> pos = null;
		if(state.treeData != null) {
			pos = new ArrayList<>(3);
			int maxVisit = 0;
			for(MoveEstimate e : state.treeData) {
				// The first entry sets the bar, so entries are taken in their given order: visits
				// 900, 400, 290 keep 900 and 400, since 290 is under 900 / 3 = 300. Without tree
				// data the hints stay null.
				if(maxVisit == 0) maxVisit = e.visits;
				if(e.visits < maxVisit / 3) break;
				pos.add(e.pos);
				if(pos.size() >= 3) break;				
			}
		}
		state.hints = pos;
		// Scans every empty point. The list is attached to state only when some empty point is
		// illegal, and because the same list keeps filling, it then ends up holding all legal
		// empty points. If every empty point is legal, state.legal keeps its earlier value.
		ArrayList<BoardPosition> legals = new ArrayList<>();
		for(int cx = 0; cx < board.getXSize(); ++cx) {
			for(int cy = 0; cy < board.getYSize(); ++cy) {				
				if(board.getMoveColor(cx, cy) == GameConf.EMPTY) {
					BoardPosition bp = BoardPosition.getPosition(cx, cy);
					if(board.isLegalMove(bp)) legals.add(bp);
					else if(state.legal == null) state.legal = legals;
				}
			}
		}
		super.computerPlay(state);
		
	}
	
}
