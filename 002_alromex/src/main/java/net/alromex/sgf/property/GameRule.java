/*
 * Holds a go rule set name taken from SGF text and maps it to and from numeric rule codes. Names
 * are matched by case-insensitive prefix, so "japanese rules" counts as Japanese and "Atarigo3" as
 * Atarigo. For Atarigo, the text after the prefix gives the capture count. The name is kept
 * trimmed and printed back unchanged.
 */
package net.alromex.sgf.property;

public class GameRule extends SGFValue {
  public static final String RULES_AGA="AGA";
  public static final String RULES_GOE="GOE";
  public static final String RULES_JAPANESE="Japanese";
  public static final String RULES_NEWZEALAND="NZ";
  public static final String RULES_CHINESE = "Chinese";
  public static final String RULES_ATARIGO = "Atarigo";
  
  public static final int R_UNKNOWN = 0;
  
  public static final int R_AGA=1;
  public static final int R_GOE=2;
  public static final int R_JAPANESE=3;
  public static final int R_NEWZEALAND=4;
  public static final int R_CHINESE = 5;
  public static final int R_ATARIGO = 6;
  
  public static final GameRule RULE_DEFAULT=new GameRule(RULES_JAPANESE);
  
  private final String ruleName;

  public GameRule(String name) {
    ruleName=name!=null?name.trim():"";
  }

  public static GameRule createAtarigo(int nro) {
      // Appends the number straight after the prefix, e.g. 2 gives "Atarigo2", which
      // getAtarigoCapture reads back.
      return new GameRule(RULES_ATARIGO + nro);
  }

  @Override
  public String toString() {
    return ruleName;
  }
  
  public boolean isAtarigo() {
      return isRule(RULES_ATARIGO);
  }
  
  public int getAtarigoCapture() {
      if (!isAtarigo()) {
          return 0;
      }
      
      // Only the first digit after the prefix is read: "Atarigo3" gives 3, "Atarigo12" gives 1,
      // and "Atarigo" with no digit gives 1.
      String nro = ruleName.substring(RULES_ATARIGO.length()).trim();
      
      if ((nro.length() > 0) && Character.isDigit(nro.charAt(0))) {
          return Integer.parseInt(nro.substring(0, 1));
      }

      return 1;
  }

  @Override
  public String getSgfString() {
    return ruleName;
  }

  public int getRuleNro() {
    return getRuleNro(ruleName);
  }

  public boolean isRule(String rname) {
    // A name shorter than rname never matches; otherwise only its first rname.length() characters
    // are compared.
    if (ruleName.length()<rname.length()) return false;
    return ruleName.substring(0,rname.length()).equalsIgnoreCase(rname);
  }

    /**
     * Codes without a name, including R_UNKNOWN, map to an empty string.
     */
    public static String getRuleName(int nro) {
      switch(nro) {
        case R_AGA: return RULES_AGA;
        case R_GOE: return RULES_GOE;
        case R_JAPANESE: return RULES_JAPANESE;
        case R_NEWZEALAND: return RULES_NEWZEALAND;
        case R_CHINESE: return RULES_CHINESE;
        case R_ATARIGO: return RULES_ATARIGO;
        default: return "";
      }
    }    
    
    public static int getRuleNro(String name) {
      // Each test runs on the upper-cased name, so the mixed-case constants are upper-cased too;
      // the first matching prefix wins, e.g. "aga-2" gives R_AGA.
      name=name.toUpperCase();
      
      if (name.startsWith(RULES_AGA)) return R_AGA;
      if (name.startsWith(RULES_GOE)) return R_GOE;
      if (name.startsWith(RULES_NEWZEALAND)) return R_NEWZEALAND;
      if (name.startsWith(RULES_JAPANESE.toUpperCase())) return R_JAPANESE;
      if (name.startsWith(RULES_CHINESE.toUpperCase())) return R_CHINESE;
      if (name.startsWith(RULES_ATARIGO.toUpperCase())) return R_ATARIGO;
      
      return R_UNKNOWN;
    }
}
