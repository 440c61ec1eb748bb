package net.alromex.sgf.util;

import java.util.Objects;

/**
 * simple implementation to cancellable and status tracking operations
 *
 */
public class DefaultCancelStatus extends CancelStatus {

	/**
	 * volatile so a cancel from another thread is seen by checkCancel in the worker thread.
	 */
	private volatile boolean cancelled = false;
	protected int max = 1000;
	protected volatile int progress = 0;
	protected volatile String phase;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		// Listeners are notified on the first cancel only; later calls do nothing.
		if ( !cancelled ) {
			cancelled = true;
			fireCancel();
		}
	}

	@Override
	public String getPhase() {
		return phase;
	}

	@Override
	public void setPhase(String p) {
		// Objects.equals allows a null phase; listeners hear only about real changes.
		if ( !Objects.equals(phase, p) ) {
			phase = p;
			fireStatusUpdate();
		}
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int p) {
		if (p != progress) {
			progress = p;
			fireStatusUpdate();
		}
	}

	@Override
	public int getProgressMax() {
		return max;
	}

	@Override
	public void setProgressMax(int m) {
		if (max != m) {
			max = m;
			fireStatusUpdate();
		}
	}

	/**
	 * set both progress and max values with a single status update
	 * @param p the progress
	 * @param m the max value
	 */
	public void setProgress(int p, int m) {
		// Changes both values before notifying, so listeners never see the new progress with the
		// old max.
		if ( (progress != p) || (max != m)  ) {
			progress = p;
			max = m;
			fireStatusUpdate();
		}
	}

	// take over the reported state and pass it on to own listeners
	@Override
	public void onProgress(CancelStatus source, String p, int prog, int m) {
		// Mirrors another status into this one and passes it on; only a real change is passed on,
		// which stops two statuses that listen to each other from looping.
		if ( (progress != prog) || (max != m) || !Objects.equals(phase, p)  ) {
			phase = p;
			progress = prog;
			max = m;
			fireStatusUpdate();
		}
	}

	@Override
	public void cancelled() {
		// Lets this status listen to another one, so cancelling that one cancels this one too.
		cancel();
	}

}
