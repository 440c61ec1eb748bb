/*
 * Parses a player rank such as "3k", "5 dan", "9p" or "p9" from the start of an SGF text into a
 * number and a unit (kyu, dan or pro), keeping the rest as a comment. Text without a rank at its
 * start becomes a 0 kyu rank whose comment is the whole text. compareTo orders ranks by strength,
 * and max uses it to pick the stronger of two.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;

/**
 * Equality and hash code cover only rank and unit, not the inherited comment, so "3d" and "3d
 * strong" are equal, matching compareTo returning 0.
 */
@EqualsAndHashCode(callSuper=false)
public class PlayerRank extends SGFValue implements Comparable<PlayerRank> {
    public final static int RANK_KYU=0;
    public final static int RANK_DAN=1;
    public final static int RANK_PRO=2;

    private final int rank;
    private final int unit;

    private final static String KYU_PART="(?<kv>[0-9]+) *(?<k>k(yu)?|级|級|級|급|級)";
    private final static String DAN_PART="(?<dv>[0-9]+) *(?<d>d(an)?|段|段|단)";
    /**
     * Pro ranks come in two forms: number first ("9 pro", groups p and pv) or letter first ("p9",
     * groups p2 and pv2).
     */
    private final static String PRO_PART="((?<pv>[0-9]+) *(?<p>p(ro)?)|(?<p2>p)(?<pv2>[0-9]+))";

    private final static String RANK_PATTERN_TEXT="("+KYU_PART+"|"+DAN_PART+"|"+PRO_PART+")";
    private final static Pattern RANK_PATTERN=Pattern.compile(RANK_PATTERN_TEXT,Pattern.CASE_INSENSITIVE);

    // TODO Kyu,Dan and Pro rankings
    // Dan+
    // Kyu-
    // K
    // pro (0p is pro, too)
    // K Pro
    // pro. 5
    // D-Pro
    // Amateur 3Dan
    public PlayerRank(String sgfValue) {
      int rankValue=0,unitValue=0;
      sgfValue=sgfValue.trim();

      Matcher m=RANK_PATTERN.matcher(sgfValue);
      if (m.lookingAt()) {
        // Groups are tested in the order kyu, number-first pro, letter-first pro; a match that is
        // none of these must be the dan alternative.
        if (m.group("k")!=null) {
          unitValue=RANK_KYU;
          if (m.group("kv")!=null) rankValue=Integer.parseInt(m.group("kv"));
        } else if (m.group("p")!=null) {
          unitValue=RANK_PRO;
          if (m.group("pv")!=null) rankValue=Integer.parseInt(m.group("pv"));
        } else if (m.group("p2")!=null) {
          unitValue=RANK_PRO;
          if (m.group("pv2")!=null) rankValue=Integer.parseInt(m.group("pv2"));
        } else {
          if (m.group("dv")!=null) rankValue=Integer.parseInt(m.group("dv"));
          unitValue=RANK_DAN;
        }

        comment=sgfValue.substring(m.end());
      } else
        comment=sgfValue;

      if (comment!=null) comment=comment.trim(); else comment="";

      rank=rankValue;
      unit=unitValue;
    }

    public int getUnit() {
      return unit;
    }

    public int getRank() {
      return rank;
    }

    private static String getUnitString(int u) {
      switch(u) {
        case RANK_KYU: return "kyu";
        case RANK_DAN: return "dan";
        case RANK_PRO: return "pro";
      }

      return "";
    }

    private String addComment() {
      if (comment.length()==0) return "";
      return " "+comment;
    }

    @Override
    public String getSgfString() {
      // The SGF form puts a space between number and unit ("3 dan"), while toString below does not
      // ("3dan").
      return rank+" "+getUnitString(unit)+addComment();
    }

    @Override
    public String toString() {
        return rank+getUnitString(unit)+addComment();
    }

    @Override
    public int compareTo(PlayerRank t) {
        int u1=getUnit();
        
        int u=Integer.compare(u1, t.getUnit());

        if (u==0) {
          // Units compare as kyu < dan < pro. Within kyu a larger number is weaker, so the result
          // is negated: for 5k vs 3k, compare(5,3) gives 1, times -1 is -1, so 5k sorts below 3k.
          // Dan and pro numbers compare directly.
          return Integer.compare(getRank(), t.getRank())*(u1==RANK_KYU ? -1 : 1);
        }

        return u;
    }

    public PlayerRank max(PlayerRank r) {
        System.err.println(this+" "+r);
        // Returns r only when it is strictly stronger; on equal ranks this is returned.
        return (compareTo(r)<0 ? r : this);
    }
    
}
