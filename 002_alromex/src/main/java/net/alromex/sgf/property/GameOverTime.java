/*
 * Parses and prints an SGF overtime text such as "5/30 Canadian" or "1x30 byo-yomi". The
 * constructor looks for a count, a separator, a seconds value and a method word at the start of
 * the trimmed text. On a match it fills rep, time and type and keeps whatever follows as the
 * comment; otherwise the whole text becomes the comment and type stays TYPE_NONE. getSgfString
 * rebuilds a normalized form from those fields and appends the comment.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameOverTime extends SGFValue {    
    public final static int TYPE_NONE=0; /** Standard SGF does not have byo yomi time limits*/
    public final static int TYPE_JAPANESE=1;
    public final static int TYPE_CANADIAN=2;    
    
    private int type;
    private int time;
    private int rep;
    
    // number/seconds - byo-yomi
    private final static String PATTERN_TEXT="(?:([0-9]+)(/|x|\\*)([0-9]+)) (J(?:apanese)|byo(?:-yomi)|C(?:anadian(?: byo(?:-yomi)?)?))";
    /**
     * Group 1 is the count, group 2 the separator, group 3 the seconds and group 4 the method
     * word. The word is required, so a bare "5/30" does not match and ends up entirely in the
     * comment.
     */
    private final static Pattern PATTERN=Pattern.compile(PATTERN_TEXT,Pattern.CASE_INSENSITIVE);
    
    public GameOverTime(String sgfValue) {
      sgfValue=sgfValue.trim();
      
      comment=sgfValue;
      
      Matcher m=PATTERN.matcher(sgfValue);
      
      if (m.lookingAt() && (m.group(1)!=null) && (m.group(3)!=null)) {
        comment=sgfValue.substring(m.end());

        rep=Integer.parseInt(m.group(1));
        time=Integer.parseInt(m.group(3));
        // The separator does not decide the type: only a method word starting with "c" gives
        // Canadian, so "5/30 byo-yomi" is Japanese while "5/30 canadian misc" is Canadian with
        // comment "misc".
        type=TYPE_JAPANESE; // Default
        
        if (m.group(4)!=null) {
          if (m.group(4).toLowerCase().startsWith("c")) type=TYPE_CANADIAN;
        } else if ((m.group(2)!=null)) {
          if (m.group(4).toLowerCase().startsWith("/")) type=TYPE_CANADIAN;          
        }
        
      }
      
      
      if (comment!=null) comment=comment.trim(); else comment="";
    }
    
    @Override
    public String getSgfString() {
      StringBuilder sb=new StringBuilder();
      
      if (type==TYPE_CANADIAN) {
        sb.append(rep);
        sb.append("/");
        sb.append(time);
        sb.append(" Canadian");
      } else if (type==TYPE_JAPANESE) {
        sb.append(rep);
        sb.append("x");
        sb.append(time);
        sb.append(" byo-yomi");
      }
      
      if ((comment!=null) && (comment.length()>0)) {
        if (sb.length()>0) sb.append(" "); 
        sb.append(comment);
      }
      
      return sb.toString();
    }

  public int getType() {
    return type;
  }

  public int getTime() {
    return time;
  }

  public int getRepetition() {
    return rep;
  }

	public static void main(String[] args) {
    System.err.println(new GameOverTime("1x30 byo-yomi").getSgfString());
    System.err.println(new GameOverTime("5/30 canadian").getSgfString());
    System.err.println(new GameOverTime("5/30 canadian misc").getSgfString());
  }
  
  @Override
  public String toString() {
    return getSgfString();
  }
}
