/*
 * Holds text search terms plus a fixColor flag that defaults to true. A condition whose term list
 * is null or empty counts as empty.
 */
package net.alromex.protocols.json.search;

import java.util.List;

import net.alromex.util.NoObfuscation;

public class TextSearchCondition implements NoObfuscation {
	private List<TextSearchTerm> cond;
	private boolean fixColor = true;

	public List<TextSearchTerm> getConditions() {
		return cond;
	}

	public void setConditions(List<TextSearchTerm> cond) {
		this.cond = cond;
	}

	public boolean isFixColor() {
		return fixColor;
	}

	public void setFixColor(boolean fixColor) {
		this.fixColor = fixColor;
	}

	public boolean isEmpty() {
		return cond == null || cond.isEmpty();
	}

	@Override
	public int hashCode() {
		// Combines the flag with the list's own hash, consistent with equals, which compares the
		// flag and the lists element by element.
		int h = 3245 + (fixColor ? 234 : 0);
		h += cond != null ? cond.hashCode() : 0;
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof check and returns false. Null term lists are equal
		// only to other null lists.
		if (!(obj instanceof TextSearchCondition)) return false;
		TextSearchCondition tc = (TextSearchCondition) obj;
		if (fixColor != tc.fixColor) return false;
		return cond == null ? tc.cond == null : cond.equals(tc.cond);
	}

	@Override
	public String toString() {
		return "TextSearchCondition[fix=" + fixColor + ",cond=" + cond + "]";
	}
}
