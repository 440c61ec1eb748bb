/*
 * Checked exception that a GTP command throws to report a failure.
 */
package net.alromex.gtp.engine;

public class EngineError extends Exception {
	
	public EngineError(String message) {
		super(message);
	}

	public EngineError(String message, Throwable t) {
		super(message, t);
	}
}
