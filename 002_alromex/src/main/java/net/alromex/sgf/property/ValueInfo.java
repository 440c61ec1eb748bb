package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Provides abstraction for information that applies to the entire game, including results,
 * information about the players and the event, rules and other settings. Instances of this
 * class will normally appear in an SGF file only once, at the start of the file, before
 * any moves.
 * @see FamilyInfo
 */
public class ValueInfo extends ValueTextBase {
    /**
     * Every part is optional, so find() always matches at the start. Group 1 holds the decimal
     * part and group 2/3 an optional fraction, preceded by "又" or whitespace. Group 4 is the
     * optional "子" unit that marks a value in stones.
     */
    static Pattern komiPattern = Pattern.compile("^\\s*(\\d*\\.?\\d*)(?:(?:\\s*又\\s*|\\s*)"
            + "(\\d+)/(\\d+))?\\s*(子)?");
    
    public ValueInfo() {
        super(true);
    }
    
    /**
     * Parses komi from a string containing what was meant to be the komi. Return values
     * are in points; values given in stones are doubled.
     * This routine understands many forms including "7.5", "7 又1/2", and "6.5子".
     * A value of 0 can be returned if komi is truly 0, or it can be returned if a parse
     * could not be successfully completed. It is possible that invalid komi values will
     * succeed and in an incorrect way (e.g. "21.5" should be 0.5, but it will be 21.5)
     * @param txt   komi value from SGF file
     * @param chinese   true if game rules are Chinese, false if not -- this will be overidden by
     *                  the text if that contains a unit character
     */
    public static double parseKomi(String txt, boolean chinese) {
        // 0 is returned both for a real zero komi and for any text that fails to parse.
        double k = 0.0;
        try {
            // txt must not be null, because only NumberFormatException is caught below.
            Matcher match = komiPattern.matcher(txt);
            if (match.find()) {
                // A lone "." would make parseDouble throw. Skipping it keeps k at 0 and still
                // reads the fraction. An empty group 1 does throw, so the whole result stays 0.
                if (!match.group(1).equals(".")) {
                    k = Double.parseDouble(match.group(1));
                }
                String unit = match.group(4);
                // A "子" in the text forces stone units regardless of the caller's rules flag.
                if (unit != null && unit.length() > 0) {
                    chinese = true;
                }
                String nom = match.group(2);
                String denom = match.group(3);
                if (nom != null && denom != null) {
                    double den = Double.parseDouble(denom);
                    // A zero denominator is ignored rather than adding an infinite value.
                    if (den > 0.0) {
                        // For example, "7 又1/2" gives 7 + 1/2 = 7.5.
                        k += (Double.parseDouble(nom) / Double.parseDouble(denom));
                    }
                }
            }
        } catch (NumberFormatException e) {   // leave at zero
        }
        // Stone values are doubled into points; "3又3/4子" gives (3 + 0.75) * 2 = 7.5.
        return (chinese ? 2 : 1) * k;
    }

    
    @Override
    public FamilyDef getFamily() {
        return FamilyInfo.getFamilyInfo();
    }
    
    /**
     * Returns full name of black player (internally concatenates strings from
     * SGF file); may return null if not set
     */
    public String getBlackPlayer() {
        return combineSGFString(getTextValues().get("PB"));
    }
    
    /**
     * Sets black player name (null to delete)
     */
    public void setBlackPlayer(String p) {
        getTextValues().put("PB",p);
    }
    
    
    /**
     * Returns full name of white player (internally concatenates strings from
     * SGF file); may return null if not set
     */
    public String getWhitePlayer() {
        return combineSGFString(getTextValues().get("PW"));
    }
    
    /**
     * Sets white player name (null to delete)
     */
    public void setWhitePlayer(String p) {
        getTextValues().put("PW",p);
    }

    
    /**
     * Returns rank of black player; may return null if not set
     */
    public String getBlackRank() {
        return combineSGFString(getTextValues().get("BR"));
    }
    
    /**
     * Sets black player rank (null to delete)
     */
    public void setBlackRank(String r) {
        getTextValues().put("BR",r);
    }

    
    /**
     * Returns rank of white player; may return null if not set
     */
    public String getWhiteRank() {
        return combineSGFString(getTextValues().get("WR"));
    }
    
    /**
     * Sets white player rank (null to delete)
     */
    public void setWhiteRank(String r) {
        getTextValues().put("WR",r);
    }

    
    /**
     * Returns raw game result; may return null if not set
     */
    public String getResultRaw() {
        return combineSGFString(getTextValues().get("RE"));
    }
    
    /**
     * Sets raw game result (null to delete)
     */
    public void setResultRaw(String r) {
        getTextValues().put("RE",r);
    }

    /**
     * Returns raw game date; may return null if not set
     */
    public String getDateRaw() {
        return combineSGFString(getTextValues().get("DT"));
    }
    
    /**
     * Sets raw game date (null to delete)
     */
    public void setDateRaw(String d) {
        getTextValues().put("DT",d);
    }

    
    /**
     * Returns raw handicap; may return null if not set
     */
    public String getHandicapRaw() {
        return combineSGFString(getTextValues().get("HA"));
    }
    
    /**
     * Sets raw handicap (null to delete)
     */
    public void setHandicapRaw(String hc) {
        getTextValues().put("HA",hc);
    }

    /**
     * Returns handicap
     */
    public int getHandicap() {
        // A missing HA, or text that isn't an integer, yields 0.
        String txt = getHandicapRaw();
        try {
            if (txt != null) return Integer.parseInt(txt.trim());
        } catch (NumberFormatException e) {
        }
        return 0;
    }
    
    /**
     * Sets handicap
     */
    public void setHandicap(int hc) {
        setHandicapRaw(Integer.toString(hc));
    }

    /**
     * Returns raw komi; may return null if not set
     */
    public String getKomiRaw() {
        return combineSGFString(getTextValues().get("KM"));
    }
    
    /**
     * Sets raw komi (null to delete)
     */
    public void setKomiRaw(String k) {
        getTextValues().put("KM",k);
    }
    
    /**
     * Provides access to komi as a numeric value, based on what the SGF file says.
     */
    public double getKomi() {
        String txt = getKomiRaw();
        // A game without KM has no komi.
        if (txt == null) {
            return 0.0;
        }
        // The rules flag is false, so only an explicit "子" in KM doubles the value.
        return parseKomi(txt,false);
    }
    
    /**
     * Sets raw komi value
     */
    public void setKomi(double k) {
        // Stored with Double.toString, so 7 becomes "7.0" and 6.5 becomes "6.5".
        setKomiRaw(Double.toString(k));
    }
    
    /**
     * Provides access to game result, interpreted from raw string.
     * It is possible that the value returned will contain no result
     * information (that is, its method isValid() will return false).
     */
    public GameResult getResult() {
        String raw = getResultRaw();
        // An empty RE is treated the same as an unset one.
        if (raw == null || raw.length() == 0) {
            return null;
        }
        return new GameResult(raw);
    }
    
    /**
     * Sets result. Note that result can have invalid, empty, or something you
     * don't expect; null stores an empty result.
     */
    public void setResult(GameResult res) {
        // A null result stores "", which getResult() reads back as null.
        setResultRaw(res == null ? "" : res.toString());
    }
    
    /**
     * Provides access to game date, interpreted from raw string.
     * If no raw date is set, return value may be null.
     * It is possible that the value returned will contain no date
     * information (that is, its method isValid() will return false).
     */
    public GameDate getDate() {
        String raw = getDateRaw();
        if (raw == null || raw.length() == 0) {
            return null;
        }
        return new GameDate(raw);
    }
    
    /**
     * Sets date. Date can be in a non-standard format, or it can be completely
     * empty, and you should set it that way (a null return value from getDate() can
     * be set as the date and it will be ignored with no error).
     */
    public void setDate(GameDate d) {
        // A null date stores null, which deletes DT.
        setDateRaw(d == null ? null : d.getSgfString());
    }
    
    /**
     * Returns game time limits, in the form as found in the SGF file
     * (null if not set)
     */
    public GameTime getTime() {
        String raw = combineSGFString(getTextValues().get("TM"));
        if (raw == null || raw.length() == 0) {
            return null;
        }
        return new GameTime(raw);
    }
    
    /**
     * Returns overtime setting, in the form as found in the SGF file; may
     * return null if not set
     */
    public GameOverTime getOverTime() {
        String raw = combineSGFString(getTextValues().get("OT"));
        if (raw == null || raw.length() == 0) {
            return null;
        }
        return new GameOverTime(raw);
    }
    
    /**
     * Returns raw rules setting; may return null if not set
     */
    public String getRulesRaw() {
        return combineSGFString(getTextValues().get("RU"));
    }
    
    /**
     * Sets raw game rules (null to delete)
     */
    public void setRulesRaw(String rules) {
        getTextValues().put("RU", rules);
    }
    
    public GameRule getRules() {
        String raw = getRulesRaw();
        // An empty RU is treated as unset.
        return raw == null || raw.isEmpty() ? null : new GameRule(raw);
    }
    
    public void setRules(GameRule rule) {
        if (rule == null) {
            // null deletes RU rather than storing an empty string.
            setRulesRaw(null);
        } else {
            setRulesRaw(rule.toString());
        }
    }
    
    /**
     * Returns raw consecutive pass count for game end detection (custom AlroMex extension).
     */
    public String getPassCountRaw() {
      return combineSGFString(getTextValues().get("GWRIPC"));
    }
    
    public void setPassCountRaw(String pc) {
      getTextValues().put("GWRIPC", pc);
    }
    
    /**
     * Returns version of program which wrote the file, according to custom GW extension
     * entry GWRVER.
     * Return value is 0 if not set.
     */
    public int getGameVersion() {
      try {
        // Integer.parseInt throws NumberFormatException for null as well, so a missing GWRVER also
        // falls through to 0.
        return Integer.parseInt(combineSGFString(getTextValues().get("GWRVER")));
      } catch (NumberFormatException e) {}
      // fall-through: use default values
      return 0;
    }
    
    public void setGameVersion(Integer ver) {
      if (ver == null) {
        // null removes the entry instead of storing a null value.
        getTextValues().remove("GWRVER");
      } else {
        getTextValues().put("GWRVER", ver.toString());
      }
    }
    
    /**
     * Returns pass count, cleaning up any deviations from the requirement that it be
     * 2 or more.
     */
    public int getPassCount() {
      String txt = getPassCountRaw();
      // 2 is the default used when GWRIPC is missing or the text isn't an integer.
      int pc = 2;
      try {
        if (txt != null) pc = Integer.parseInt(txt.trim());
      } catch (NumberFormatException e) {}
      // Values below 2 are raised to 2; "0" or "1" give 2, and "5" stays 5.
      return pc> 2 ? pc : 2;
    }
    
    /**
     * Sets pass count.
     */
    public void setPassCount(int pc) {
      setPassCountRaw(Integer.toString(pc));
    }
    
    
    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        // record this node as the informational node
        d.setGameInfoNode(node);
        // The info is added as a comment only when the current pass collects comments.
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d,node,this));
        }
    }
    
    @Override
    public void clearValue(Game game, Node node, Diagram d) {
        // nothing to undo
    }
}
