/*
 * Holds the immutable options of a pattern search: whether positions or games are returned, the
 * continuation depth range, game types, collections and sort order. A mutable Builder gathers
 * these values before create(). The constructor normalizes its inputs: a depth max below the depth
 * is raised to the depth, a null or default sort is stored as null and reported as
 * SORTING_DEFAULT, and null sets become empty sets. The set getters hand out unmodifiable views,
 * and Builder.setAll followed by create rebuilds an instance from an existing one's getters.
 */
package net.alromex.protocols.json.search;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

/**
 * Search parameters.
 */
@ToString @EqualsAndHashCode
public class SearchParams implements NoObfuscation {
	public static final String SGF_TYPE_PRO = "PRO";
	public static final String SGF_TYPE_AMA_STRONG = "AMASTRONG";
	public static final String SGF_TYPE_AMA = "AMA";
	public static final String SGF_TYPE_TSUMEGO = "TSUMEGO";
	public static final String SGF_TYPE_MISC = "MISC";

	public static final String SGF_SOURCE_NET = "NET";
	public static final String SGF_SOURCE_LOCAL = "LOCAL";
	public static final String COLLECTION_PUBLIC = "DB-PUBLIC";

	public static final int SEARCH_RESULT_POSITIONS = 0;
	public static final int SEARCH_RESULT_GAMES = 1;

	@Getter private final int resultType;
	private final int contDepth;
	private final int contDepthMax;
	private final SearchGameSortOrder sorting;
	private final Set<String> sgfType;
	private final Set<String> coll;

	public SearchParams() {
		this(SEARCH_RESULT_POSITIONS, 0, 0, null, null, null);
	}

	public SearchParams(int type, int depth, int depthMax,
	                    final Set<String> sgfType, final Set<String> colls,
	                    final SearchGameSortOrder sort) {
		resultType = type;
		contDepth = depth;
		// Keeps the max from falling below the start depth. For example, depth 3 with depthMax 1
		// gives contDepthMax 3, while depthMax 5 stays 5.
		contDepthMax = Math.max(depthMax, depth);
		// A default order is stored as null, so the generated equals treats a null sort and a
		// default sort the same; getSorting maps null back to SORTING_DEFAULT.
		sorting = (sort == null || sort.isDefault()) ? null : sort;

		// The caller's sgfType set is kept as given, not copied, whereas collections are copied
		// below into an insertion-ordered set.
		Set<String> s = sgfType;
		if (s == null) s = Collections.emptySet();
		this.sgfType = s;

		if (colls == null) {
			coll = Collections.emptySet();
		} else {
			coll = new LinkedHashSet<>(colls);
		}
	}

	public int getContinuationDepth() {
		return contDepth;
	}

	public int getContinuationDepthMax() {
		return contDepthMax;
	}

	public Set<String> getSgfType() {
		return Collections.unmodifiableSet(sgfType);
	}

	public Set<String> getCollections() {
		return Collections.unmodifiableSet(coll);
	}

	public SearchGameSortOrder getSorting() {
		return sorting == null ? SearchGameSortOrder.SORTING_DEFAULT : sorting;
	}

	/**
	 * Collects the constructor's arguments. The fields start at zero and null, so create() on a
	 * fresh builder gives the same values as the no-argument constructor.
	 */
	public static class Builder {
		private int resultType;
		private int contDepth;
		private int contDepthMax;
		private Set<String> sgfType;
		private Set<String> coll;
		private SearchGameSortOrder sorting;

		public SearchParams create() {
			return new SearchParams(resultType, contDepth, contDepthMax,
				sgfType, coll, sorting);
		}

		/**
		 * A null argument leaves the builder unchanged. Sets come in as the unmodifiable views the
		 * getters return, and sorting comes back as SORTING_DEFAULT rather than null.
		 */
		public void setAll(SearchParams params) {
			if (params == null) return;
			this.resultType = params.getResultType();
			this.sgfType = params.getSgfType();
			this.coll = params.getCollections();
			this.contDepth = params.getContinuationDepth();
			this.contDepthMax = params.getContinuationDepthMax();
			this.sorting = params.getSorting();
		}

		public void setResultType(int type) {
			this.resultType = type;
		}

		public void setContinuationDepth(int depth) {
			this.contDepth = depth;
		}

		public void setContinuationDepthMax(int depth) {
			this.contDepthMax = depth;
		}

		public void setSgfType(final Set<String> sgfType) {
			this.sgfType = sgfType;
		}

		public void setCollections(final Set<String> collections) {
			this.coll = collections;
		}

		public void setSorting(SearchGameSortOrder sort) {
			this.sorting = sort;
		}
	}
}
