/*
 * Decides whether a packed game passes a search's text criteria: the constructor turns the terms
 * into lowercase name and event word lists, an inclusive handicap range and a date range, and
 * match tests the game's info against each of them in turn.
 */
package net.alromex.sgf.search.engine;

import java.util.List;
import java.util.Locale;

import net.alromex.protocols.json.search.TextSearchCondition;
import net.alromex.protocols.json.search.TextSearchTerm;
import net.alromex.sgf.util.GameIdentity;

/**
 * Filters games according to a TextSearchCondition
 */
public class TextGameFilter<R extends GameIdentity> {

  private final TextSearchCondition cond;

  /**
   * True whenever there is at least one term; when false, match accepts every game.
   */
  private final boolean active;
  private final String[] wname;
  private final String[] bname;
  private final boolean fixedColor;
  private final int minHc;
  private final int maxHc;
  private final String minDate;
  private final String maxDate;
  private final String[] eventName;
  private static final Locale loc = Locale.ENGLISH;

  public TextGameFilter(TextSearchCondition c) {
    cond = c;
    List<TextSearchTerm> terms = cond.getConditions();
    boolean act = !terms.isEmpty();

    String wn = null;
    String bn = null;
    int minH = 0;
    // Open handicap range used when no HC term sets a bound.
    int maxH = Short.MAX_VALUE;
    String minD = null;
    String maxD = null;
    String event = null;

    for (TextSearchTerm t : terms) {
      String key = t.getKey();
      // Unknown keys are ignored; a repeated key overwrites the earlier value.
      switch (key) {
        case "PW":
          wn = t.getValue().toString().toLowerCase(loc);
          act = true;
          break;
        case "PB":
          bn = t.getValue().toString().toLowerCase(loc);
          act = true;
          break;
        case "HC":
          int hc = ((Number) t.getValue()).intValue();
          // The relation is checked for '>' before '<' and '=', so '>=' sets only the lower bound
          // and '<=' only the upper; both bounds are inclusive in match.
          if (t.getRelation().contains(">")) {
            minH = hc;
            act = true;
          } else if (t.getRelation().contains("<")) {
            maxH = hc;
            act = true;
          } else if (t.getRelation().contains("=")) {
            minH = hc;
            maxH = hc;
            act = true;
          }
          break;
        case "DT":
          String dateStr = t.getValue().toString();
          if (t.getRelation().contains(">")) {
            minD = dateStr;
            act = true;
          } else if (t.getRelation().contains("<")) {
            maxD = dateStr;
            act = true;
          } else if (t.getRelation().contains("=")) {
            minD = dateStr;
            maxD = dateStr;
            act = true;
          }
          break;
        case "EV":
          event = t.getValue().toString().toLowerCase(loc);
          break;
      }
    }
    active = act;
    // Splitting on single whitespace characters can yield empty words, which contains skips.
    bname = bn != null ? bn.split("\\s") : null;
    wname = wn != null ? wn.split("\\s") : null;
    minHc = minH;
    maxHc = maxH;
    minDate = minD;
    maxDate = maxD;
    eventName = event != null ? event.split("\\s") : null;

    fixedColor = c.isFixColor();
  }

  private boolean contains(String[] term, String value) {
    value = value != null ? value.toLowerCase(loc) : null;
    for (String t : term) {
      // Each non-empty word must appear as a substring, e.g. words lee and sedol both occur in Lee
      // Sedol 9p; a null value fails unless every word is empty.
      if (t.length() > 0 && (value == null || !value.contains(t))) {
        return false;
      }
    }
    return true;
  }

  public boolean match(PackedGame<R> game) {
    PackedGameInfo pi = game.getInfo();
    if (!active) {
      return true;
    }

    if (pi == null) {
      return false;
    }

    // Unless colors are fixed, a white-name term may also be met by the black player, and vice
    // versa.
    if (wname != null && !contains(wname, pi.getWhite())
        && (fixedColor || !contains(wname, pi.getBlack()))) {
      return false;
    }
    if (bname != null && !contains(bname, pi.getBlack())
        && (fixedColor || !contains(bname, pi.getWhite()))) {
      return false;
    }
    Integer hc = pi.getHandicap();
    // A game without a handicap counts as handicap 0.
    int h = hc != null ? hc : 0;
    if (h < minHc || h > maxHc) {
      return false;
    }
    String d = pi.getStartDate();
    // Dates compare as plain strings; a game without a date fails any date bound.
    if (minDate != null && (d == null || d.compareTo(minDate) < 0)) {
      return false;
    }
    if (maxDate != null && (d == null || d.compareTo(maxDate) > 0)) {
      return false;
    }
    if (eventName != null && !contains(eventName, pi.getEvent())) {
      return false;
    }
    return true;
  }

}
