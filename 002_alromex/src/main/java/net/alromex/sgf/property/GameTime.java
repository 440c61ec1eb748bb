/*
 * Parses an SGF main time value into seconds, keeping any unparsed rest as a comment. A plain
 * number filling the whole text is taken as seconds. Otherwise an hours figure with optional
 * minutes and seconds is recognised at the start. Failing both, a minutes figure found anywhere is
 * used. getSgfString prints the seconds as a double followed by the comment.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.SGFUtil;

public class GameTime extends SGFValue {
    private double time;

    private final static String HOUR_PART="(?:\\:|시간|h(?:our(?:s)?)?)";
    private final static String MINUTE_PART="(?:\\:|\\.|분|m(?:in(?:ute(?:s)?)?)?)?";
    private final static String SECOND_PART="(?:s(?:ec(?:ond(?:s)?)?)?)?";
    private final static String SPACE_PART="(?:\\s*)";

    /**
     * The first alternative matches only when the number runs to the end of the text, so "90" is
     * 90 seconds but "90 sec" falls through; in the second alternative the hours unit is required
     * while minutes and seconds are optional.
     */
    private final static String TIME_PATTERN_TEXT="((?:\\d+)(?:\\.(?:\\d*))?)$"+"|"+
                                                  "(?:"+
                                                    "(\\d+)"+SPACE_PART+HOUR_PART+SPACE_PART+
                                                    "(?:(\\d+)"+SPACE_PART+MINUTE_PART+SPACE_PART+
                                                    "(?:(\\d+)"+SPACE_PART+SECOND_PART+")?)?)"
;


    private final static Pattern TIME_PATTERN=Pattern.compile(TIME_PATTERN_TEXT,Pattern.CASE_INSENSITIVE);

    private final static Pattern HEURISTIC_PATTERN = Pattern.compile("(?<min>\\d+)(?:m(in)?|분)\\s*(?<com>.*)", Pattern.CASE_INSENSITIVE);

    public GameTime(String sgfValue) {
      sgfValue=sgfValue.trim();

      time=0;

      Matcher m=TIME_PATTERN.matcher(sgfValue);
      if (m.lookingAt()) {
        comment=sgfValue.substring(m.end());

        if (m.group(1)!=null) {
          String val=m.group(1);
          if (val.length()>0)
            try {
              time=Double.parseDouble(val);
            } catch (NumberFormatException err) {
              SGFUtil.printLog("Number error in time",err);
            }
        } else if (m.group(2)!=null) {
          try { 
            String val=m.group(2);
            // Groups 2 to 4 are hours, minutes and seconds, e.g. "1h 30m 15s" gives 3600 + 1800 +
            // 15 = 5415, and "1:30" gives 5400 because the colon counts as the hour mark.
            if (val.length()>0) time=Integer.parseInt(val)*60*60.0;            
            val=m.group(3);
            if ((val!=null) && (val.length()>0)) time+=Integer.parseInt(val)*60.0;
            val=m.group(4);
            if ((val!=null) && (val.length()>0)) time+=Integer.parseInt(val);
          } catch (NumberFormatException err) {
            SGFUtil.printLog("Number error in time",err);
          }
        }
      } else {
          // find searches anywhere, so "about 30min each" gives 1800 seconds with comment "each"
          // and the text before the number is dropped; the minute unit must follow the digits with
          // no space.
          Matcher heuristicMatcher = HEURISTIC_PATTERN.matcher(sgfValue);
          
          if (heuristicMatcher.find()) {
              time = 60 * Integer.parseInt(heuristicMatcher.group("min"));
              comment = heuristicMatcher.group("com");
          } else {
              comment=sgfValue;              
          }
      }
      
      sgfValue=null;
      if (comment!=null) comment=comment.trim(); else comment="";
    }

    @Override
    public String getSgfString() {
      StringBuilder sb=new StringBuilder();

      // A zero time is left out, so text that did not parse prints only its comment; a parsed time
      // prints as a double such as 5400.0.
      if (time>0) sb.append(time);

      if ((comment!=null) && (comment.length()>0)) {
        if (sb.length()>0) sb.append(" ");
        sb.append(comment);
      }

      return sb.toString();
    }

	public double getGameTime() {
      return time;
    }
    
    @Override
    public String toString() {
      return getSgfString();
    }
}
