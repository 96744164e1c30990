package SelroTo;

/**
 * Checks of the script tree made while a script is parsed.
 */
class Validator
{
  /** A keyword needs the enclosing element it is checked against. */
  static void validate(ElementNode parent) throws ParseException
  {
    if (parent == null) throw new ParseException("rsb:parse", "The keyword must be inside an element.", null);
  }
}
