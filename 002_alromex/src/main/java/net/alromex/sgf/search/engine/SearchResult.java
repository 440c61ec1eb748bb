package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchResultListener;
import net.alromex.sgf.util.GameData;

/**
 * Collects search results in memory and allows to independently monitor them
 * from other thread.
 */
public class SearchResult {

	/**
	 * ResultIterator implementation which reads data under execution lock.
	 */
	class ResultIteratorImpl implements ResultIterator {

		/** The pos. */
		int pos;

		/** {@inheritDoc} */
		@Override
		public int getSize() {
			// Every iterator keeps its own pos over the shared data list, and all reads go through
			// the lock.
			lock.lock();
			try {
				return data.size();
			}
			finally {
				lock.unlock();
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean isTerminated() {
			lock.lock();
			try {
				return searchTerminated;
			}
			finally {
				lock.unlock();
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasNext() {
			lock.lock();
			try {
				// This blocks until a result arrives or the search ends, and it ignores
				// interrupts.
				while (pos >= data.size()) {
					if (searchTerminated)
						return false;
					moreData.awaitUninterruptibly();
				}
				return true;
			}
			finally {
				lock.unlock();
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasNextReady(long maxWait) {
			lock.lock();
			try {
				// A non-positive maxWait only checks and never waits. After one timed wait, a
				// timeout or spurious wakeup falls through to the recheck.
				if (maxWait > 0) {
					if (searchTerminated || (pos < data.size()))
						return true;
					try {
						moreData.await(maxWait, TimeUnit.MILLISECONDS);
					}
					catch(InterruptedException ie) {
						// Ignore interrupts
					}
				}
				return searchTerminated || (pos < data.size());
			}
			finally {
				lock.unlock();
			}
		}

		/** {@inheritDoc} */
		@Override
		public SearchMatchPosition next() {
			lock.lock();
			try {
				while (pos >= data.size()) {
					// After termination this returns null instead of throwing
					// NoSuchElementException.
					if (searchTerminated)
						return null;
					moreData.awaitUninterruptibly();
				}
				return data.get(pos++);
			}
			finally {
				lock.unlock();
			}
		}

		/**
		 * Adds the block.
		 *
		 * @param c the c
		 */
		private void addBlock(Collection<SearchMatchPosition> c) {
			lock.lock();
			try {
				// The sublist is copied while the lock is held, and pos moves past it so those
				// items are not returned again.
				c.addAll(data.subList(pos, data.size()));
				pos = data.size();
			}
			finally {
				lock.unlock();
			}
		}

		/** {@inheritDoc} */
		@Override
		public void updateResult(SearchResultListener patterns) {
			ArrayList<SearchMatchPosition> all = new ArrayList<>();
			// The listener runs outside the lock, so a slow listener does not block the producers.
			addBlock(all);
			if (all.isEmpty())
				return;
			for (int ct = 0; ct < all.size(); ct++)
				try {  // Avoid breaking iterator
					patterns.add(all.get(ct));
				}
				catch(RuntimeException e) {
					SGFUtil.logInternal("Search showing", e);
				}
		}

		/**
		 * {@inheritDoc}
		 *
		 * @throws UnsupportedOperationException if called
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove not supported.");
		}
	}

	/** The data. */
	private final ArrayList<SearchMatchPosition> data = new ArrayList<>();

	/** The found count. */
	protected int foundCount;

	/** The match dist. */
	protected int matchDist[];

	/** The max size. */
	protected int maxSize;

	/** The limit size. */
	protected int limitSize;

	/** The limit match size. */
	protected int limitMatchSize;

	/** The lock. */
	final Lock lock = new ReentrantLock();

	/** The more data. */
	final Condition moreData = lock.newCondition();

	/** The search terminated. */
	boolean searchTerminated;

	/**
	 * Instantiates a new search result collector.
	 *
	 * @param size      the result count at which the match limit is reconsidered
	 * @param limSize   if contains less data objects in the end, set limit
	 *                  rating to show that much objects.
	 * @param matchSize if contains only less exact matches than this, set limit
	 *                  rating to show that much objects with varying moves
	 */
	public SearchResult(int size, int limSize, int matchSize) {
		this.maxSize = size;
		this.limitSize = limSize;
		this.limitMatchSize = matchSize;
	}

	/**
	 * Gets the data iterator positioned at the beginning. If a search is executing,
	 * current collected data is returned and calling next may wait for more data.
	 *
	 * @return the iterator to get the results
	 */
	public ResultIterator getIterator() {
		return new ResultIteratorImpl();
	}

	/**
	 * Adds the and notify.
	 *
	 * @param lst the lst
	 */
	protected void addAndNotify(Collection<? extends SearchMatchPosition> lst) {
		lock.lock();
		try {
			data.addAll(lst);
			moreData.signalAll();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Called when search has terminated.
	 */
	public void searchDone() {
		lock.lock();
		try {
			searchTerminated = true;
			moreData.signalAll();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Adds the game.
	 *
	 * @param target  the target
	 * @param g       the g
	 * @param info    the info
	 * @param mplst   the mplst
	 */
	public synchronized void addGame(SearchTask target, GameData g, PackedGameInfo info,
							  List<SearchAlgoMatchInfo> mplst) {
		int matchLimit = target.getIgnoreMatchLimit();
		String sortKey = target.getSortKey();
		// The array only ever grows to the current limit; a match whose diff is beyond its length
		// is dropped.
		if (matchDist == null)
			matchDist = new int[matchLimit];
		else if (matchDist.length < matchLimit)
			matchDist = Arrays.copyOf(matchDist, matchLimit);
		int len = mplst.size();
		List<EngineMatchPosition> lst = new ArrayList<>(len);
		for (SearchAlgoMatchInfo mp : mplst) {
			int diff = mp.getDiff();
			if (matchDist.length > diff) {
				String sortVal = info != null ? info.getKey(sortKey) : null;
				EngineMatchPosition p = new EngineMatchPosition(g, mp, info, sortVal);
				lst.add(p);
				matchDist[diff]++;
			}
		}
		addAndNotify(lst);
		// Reconsider the match limit whenever the found count crosses a multiple of maxSize
		if (foundCount / maxSize != (foundCount + len) / maxSize) {
			int sum = 0;
			for (int ct = 0; ct < matchLimit; ct++) {
				if (matchDist[ct] > 0) {
					// Keep the limit within 20 of the best match found
					matchLimit = Math.min(matchLimit, ct + 20);
					target.lowerIgnoreMatchLimit(matchLimit);
				}
				sum += matchDist[ct];
				if (sum >= maxSize) {
					// Once the cumulative count reaches maxSize at diff ct, that diff is excluded
					// only if the total exceeds limitSize and is not made up solely of exact
					// matches within limitMatchSize; otherwise it is kept.
					if ((sum > limitSize) && ((ct > 0) || (sum > limitMatchSize))) {
						// Reached enough results, lower the limit
						target.lowerIgnoreMatchLimit(ct);
						break;
					}
					target.lowerIgnoreMatchLimit(ct + 1);
					break;
				}
			}
		}
		// Only the matches actually kept are counted here, not len.
		foundCount += lst.size();
	}
}
