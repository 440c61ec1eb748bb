/*
 * Callback that a CancelStatus notifies when its operation is cancelled.
 */
package net.alromex.sgf.util;

public interface CancelListener {

	/**
	 * Also called right away by addCancelListener if already cancelled.
	 */
	void cancelled();
}
