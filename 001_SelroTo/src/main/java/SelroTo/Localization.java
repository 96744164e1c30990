package SelroTo;

/**
 * The locale of the driver's messages. Only English texts exist, so a text localizes to itself.
 */
public class Localization {

  private static String locale = "en";

  public static void setLocale(String name) {
    locale = name;
  }

  public static String localize(String text) {
    return text;
  }
}
