package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * Search worker that runs a {@link SearchTask} over the games of a
 * {@link SearchGameSource}.
 *
 * @param <R> the type of {@link PackedGame} reference
 */
public class LocalSearchThread<R extends GameIdentity> implements Callable<Object> {

	/** The games. */
	private final SearchGameSource<R> games;

	/** The cancel. */
	private final CancelStatus cancel;

	/** The target. */
	private final SearchTask target;

	/** The result. */
	private final SearchResult result;

	/** The check game mod. */
	protected int checkGameMod = 100;

	/**
	 * Instantiates a new search thread.
	 *
	 * @param c      the CancelStatus object used for search cancellation and
	 *               progress report
	 * @param g      the SearchGameSource object used to get packed game info
	 * @param t      the SearchTask object used to get parameters of search and
	 *               process the games
	 * @param result the SearchResult where the search results will be sent
	 */
	public LocalSearchThread(CancelStatus c, SearchGameSource<R> g, SearchTask t, SearchResult result) {
		this.games = g;
		this.cancel = c;
		this.target = t;
		this.result = result;
	}

	/**
	 * Gets the mod of the handled game number to call checkCancel.
	 *
	 * @return the mod of the games number when CancelStatus checkCancel method
	 *         is called
	 */
	public int getCheckGameMod() {
		return checkGameMod;
	}

	/**
	 * Sets the mod of the handled game number to call checkCancel.
	 *
	 * @param pCheckGameMod the mod of the games number when CancelStatus checkCancel
	 *                      method is called
	 */
	public void setCheckGameMod(int pCheckGameMod) {
		checkGameMod = pCheckGameMod;
	}

	/**
	 * The method responsible for thread activity.
	 *
	 * @return always null
	 * @throws Exception if a canceled exception is thrown
	 */
	@SuppressWarnings({"java:S2259", "java:S1181"})
	@Override
	public Object call() throws Exception {
		int pos = 0;
		try {
			while (true) {
				pos++;
				// pos counts loop passes, so with the default of 100 the first check happens on
				// the 100th pass; checkGameMod must be non-zero or the modulo throws.
				if ((pos % checkGameMod == 0) && (cancel != null)) {
					// The game source is stopped before checkCancel, so no more games are handed
					// out after cancellation.
					if (cancel.isCancelled())
						games.stop();
					cancel.checkCancel();
					cancel
							.setProgress(games.size() > 0 ? 999 * games.getReadGameCount() / games.size() : 0);
				}
				try {
					PackedGame<R> game = games.getNextGame();
					if (game == null)
						break;
					ArrayList<SearchAlgoMatchInfo> res = target.searchGame(game);
					if ((res != null) && !res.isEmpty())
						result.addGame(target, game.getGameData(), game.getInfo(), res);
				}
				catch(RuntimeException | AssertionError e) {
					SGFUtil.logInternal("Search processing", e);
				}
			}
		}
		catch(ThreadDeath e) {
			SGFUtil.logInternal("Search cancelled");
		}
		return null;
	}
}
