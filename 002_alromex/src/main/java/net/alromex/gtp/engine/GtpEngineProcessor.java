package net.alromex.gtp.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processing engine for common GTP commands executed by the GtpEngine class.
 * Commands are public methods named <tt>gtp_</tt> + command name, with
 * '-' written as "__".
 */
public abstract class GtpEngineProcessor {

	private static final Logger log = 
		Logger.getLogger(GtpEngineProcessor.class.getName());

	/** set when quit done */
	private boolean terminating = false;

	protected Set<String> disableCommands = new HashSet<String>();

	protected abstract String getName();

	protected abstract String getVersion();

	private List<String> commandList() {
		ArrayList<String> res = new ArrayList<String>();
		Class<?> c = getClass();
		Method mLst[] = c.getMethods();
		for (Method m : mLst ) {
			String name = m.getName();
			if (name.startsWith("gtp_")) {
				name = name.substring(4).replace("__", "-");
				if (!disableCommands.contains(name))
					res.add(name);
			}
		}
		return res;
	}

	private Method getMethod(String cmd) {
		if (disableCommands.contains(cmd)) return null;
		cmd = cmd.replace("-", "__");
		String methodName = "gtp_" + cmd;
		try {
			return getClass().getMethod(methodName, 
				String.class, GtpParameters.class, StringBuilder.class);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	protected String executeCmd(String cmd, GtpParameters args) 
			throws EngineError {
		StringBuilder sb = new StringBuilder();
		try {
			Method m = getMethod(cmd); 
			if (m == null) {
				throw new EngineError("Unknown command");
			}
			m.invoke(this, cmd, args, sb);
		} catch (SecurityException ex) {
			throw new EngineError("Security error");
		} catch (IllegalAccessException ex) {
			throw new EngineError("Illegal access");
		} catch (IllegalArgumentException ex) {
			throw new EngineError("Illegal argument");
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if (t instanceof GtpParameterError) {
				throw (GtpParameterError) t;
			} else {
				if (t == null) {
					t = ex;
				}
				log.log(Level.SEVERE, "GTP command error", t);
				throw new EngineError("GTP command error: " 
						+ t.getClass().getName(), t);
			}
		}        
		return sb.toString();
	}

	public boolean isTerminating() {
		return terminating;
	}

	/**
	 * This command asks the engine which version of the 
	 * Go Text Protocol it is using. The command replies 
	 * with the version number of the protocol. 
	 * The version number is currently 2.
	 * Command: <syntax>protocol_version</syntax>
	 */
	public void gtp_protocol_version(String cmd, GtpParameters args, 
			StringBuilder out) {
		out.append("2");
	}

	/**
	 * This command asks the program to send its name.
	 * Command: <syntax>name</syntax>
	 */
	public void gtp_name(String cmd, GtpParameters args, StringBuilder out) {
		out.append(getName());
	}

	/**
	 * This command asks the program to send its version.
	 * Command: <syntax>version</syntax>
	 */
	public void gtp_version(String cmd, GtpParameters args, StringBuilder out) {
		out.append(getVersion());
	}

	/**
	 * This command requests the engine to terminate its execution. 
	 * The engine sends an empty response and stops reading commands.
	 * <p>Command: <syntax>quit</syntax>
	 */
	public void gtp_quit(String cmd, GtpParameters args, StringBuilder out) {
		terminating = true;
	}

	/**
	 * This command asks whether there is support for that command
	 * Command: <syntax>known_command COMMAND</syntax>
	 */
	public void gtp_known_command(String cmd, GtpParameters args, 
			StringBuilder out) {
		String c = args.nextString();
		Method m = getMethod(c);
		out.append(m != null);
	}

	/**
	 * This command lists all commands which are supported and not 
	 * disabled. 
	 * Command: <syntax>list_commands</syntax>
	 */
	public void gtp_list_commands(String cmd, GtpParameters args, 
			StringBuilder out) {
		List<String> cmdList = commandList();
		StringBuilder res = new StringBuilder();
		for (String c : cmdList) {
			if (res.length() > 0) res.append("\n");
			res.append(c);
		}
		out.append(res);
	}

}
