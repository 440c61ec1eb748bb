package net.alromex.sgf.util;

/**
 * Receives the progress of a long task such as reading a large file.
 */
public interface ProgressListener {
	/**
	 * @param status	the task's status object
	 * @param phase	text of the current phase
	 * @param progress	work done so far
	 * @param max	total work
	 */
	void onProgress(CancelStatus status, String phase, int progress, int max);
}
