package net.alromex.gtp.engine;

/**
 * A GTP command with missing or invalid arguments, or one that cannot be done on the current
 * board. GtpEngine answers it with a '?' response carrying the message.
 */
public class GtpParameterError extends RuntimeException {

	public GtpParameterError(String message) {
		super(message);
	}
}
