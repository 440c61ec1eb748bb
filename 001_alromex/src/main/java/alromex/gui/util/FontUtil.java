package alromex.gui.util;

/**
 * Names of the default fonts of the style settings. They are Java's logical fonts, which exist on
 * every platform, so a stored default always reads back under the same name.
 */
public class FontUtil {

  private FontUtil() {
  }

  /** Font for the move numbers on the stones */
  public static String getDefaultNumber() {
    return "SansSerif";
  }

  /**
   * Bold sans serif font. The style is part of the name, so the font keeps it when created with
   * Font.PLAIN.
   */
  public static String getDefaultSansBold() {
    return "SansSerif.bold";
  }

  /** Font for running text: titles, comments, exceptions */
  public static String getDefaultSerif() {
    return "Serif";
  }
}
