package SelroTo;

/**
 * The locale of the driver's messages. Only English texts exist, so a text localizes to itself.
 */
public class Localization {

  /** Any locale gives the English texts. */
  public static void setLocale(String name) {
  }

  public static String localize(String text) {
    return text;
  }
}
