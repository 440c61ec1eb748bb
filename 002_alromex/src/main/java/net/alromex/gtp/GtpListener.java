package net.alromex.gtp;

/**
 * Receives the events of a {@link GtpChannel}. All calls come from the channel's read thread.
 *
 */
public interface GtpListener {

	/**
	 * The channel has stopped reading; called once per channel.
	 * 
	 * @param code GtpChannel.EXIT_NORMAL, EXIT_EOF or EXIT_FAILURE
	 */
	void gtpChannelClosed(int code);

	/**
	 * A response was read and no sent command awaits a reply any more.
	 */
	void gtpChannelEmpty();

	/**
	 * A response matching the oldest pending command was read; the command is in the response.
	 */
	void gtpComputerResponse(GtpChannel.Response res);
}
