package net.alromex.sgf.search;

import java.util.Iterator;

/**
 * Used to iterate over search results as they become available.
 */
public interface ResultIterator extends Iterator<SearchMatchPosition> {

	/**
	 * Moves every result this iterator has not yet returned into the listener and advances past
	 * them, so none is delivered twice.
	 */
	void updateResult(SearchResultListener patterns);

	/**
	 * Gets the size of the found results.
	 *
	 * @return the size
	 */
	int getSize();

	/**
	 * Checks whether more data is available or the search has terminated. If
	 * neither holds and maxWait is positive, waits at most maxWait milliseconds
	 * for data to come up and then checks again.
	 *
	 * @param maxWait the max wait
	 * @return <code>true</code> if more data is available or the search has
	 *         terminated
	 */
	boolean hasNextReady(long maxWait);

	/**
	 * Checks if is terminated.
	 *
	 * @return true, if is terminated
	 */
	boolean isTerminated();

}
