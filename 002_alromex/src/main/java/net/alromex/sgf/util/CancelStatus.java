package net.alromex.sgf.util;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

/**
 * class to encapsulate observer pattern with weak object listener handling
 * eliminating the need for explicit listener removal
 *
 */
public abstract class CancelStatus implements ProgressListener, CancelListener {

	private Set<ProgressListener> progresslistener;
	private Set<CancelListener> cancelListener;

	/**
	 * listener lists keep weak references
	 * completions listeners can be added with out explicitly removing them
	 */
	public CancelStatus() {
		super();
		// Weak keys let a listener that nothing else references be garbage collected without
		// removeProgressListener; Guava weak keys also compare by identity, so equal but distinct
		// listeners are separate entries.
		progresslistener = Collections.newSetFromMap(new MapMaker().weakKeys().<ProgressListener,Boolean>makeMap());
		cancelListener = Collections.newSetFromMap(new MapMaker().weakKeys().<CancelListener,Boolean>makeMap());
	}

	public abstract boolean isCancelled();

	public abstract void cancel();

	public abstract String getPhase();

	public abstract void setPhase(String string);

	/**
	 * @return current status of operation.
	 */
	public abstract int getProgress();

	/**
	 * set current status of operation
	 * @param i the status
	 */
	public abstract void setProgress(int i);

	/**
	 * @return the max value
	 */
	public abstract int getProgressMax();

	/**
	 * @param i the max value
	 */
	public abstract void setProgressMax(int i);

	/**
	 * throws ThreadDeath if the operation has been cancelled
	 */
	public void checkCancel() {
		// ThreadDeath is an Error, so catch (Exception) blocks in the worker do not swallow it and
		// the operation unwinds.
		if (isCancelled() ) throw new ThreadDeath();
	}

	public void addProgressListener( ProgressListener l ) {
		progresslistener.add(l);
		String p = getPhase();
		int prog = getProgress();
		int max = getProgressMax();
		// A new listener gets the current phase and progress at once instead of waiting for the
		// next change.
		l.onProgress(this, p, prog, max );
	}

	public void removeProgressListener( ProgressListener l ) {
		progresslistener.remove(l);
	}

	public void addCancelListener( CancelListener cl ) {
		cancelListener.add(cl);
		// Registering after cancellation still notifies the listener immediately, so late
		// listeners cannot miss the cancel.
		if (cl!=null && isCancelled() ) cl.cancelled();
	}

	public void removeCancelListener( CancelListener cl ) {
		cancelListener.remove(cl);
	}

	/**
	 * report the status to all listeners
	 */
	protected void fireStatusUpdate() {
		String p = getPhase();
		int prog = getProgress();
		int max = getProgressMax();
		// The weak set comes from a concurrent map, so a listener may add or remove listeners
		// during its callback without a ConcurrentModificationException.
		for ( ProgressListener pl : getProgresslistener() ) {
			pl.onProgress(this, p, prog, max);
		}
	}

	/**
	 * notify listeners we are cancelled
	 */
	protected void fireCancel() {
		// Only sends a notification while the cancelled state is set.
		if (isCancelled()) {
			for ( CancelListener cl : getCancelListener() ) {
				cl.cancelled();
			}
		}
	}

	/**
	 * @return the cancelListener
	 */
	protected Set<CancelListener> getCancelListener() {
		return cancelListener;
	}

	/**
	 * @return the progresslistener
	 */
	protected Set<ProgressListener> getProgresslistener() {
		return progresslistener;
	}

}
