/*
 * Reads an element's attributes for the tag with keyword "null". "attr" and "item" become code
 * patterns, "action" is kept as text, and any other name raises a ParseException. At least one of
 * attr or item must be given.
 */
package SelroTo;

import java.util.Enumeration;

class AttributeTagHandler extends TagHandler
{
  public AttributeTagHandler(ElementNode element)
    throws ParseException
  {
    tag = element;target=null;
    Enumeration<Attribute> attributeEnumeration = tag.attributes.elements();
    while (attributeEnumeration.hasMoreElements())
    {
      Attribute attribute = attributeEnumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();
      if (name.equalsIgnoreCase("attr"))
      {
        attr = new CodePattern(value, tag);
      }
      else if (name.equalsIgnoreCase("action"))
      {
        action = value;
      }
      else
      {
        if (!name.equalsIgnoreCase("item")) {
          throw new ParseException("rsb:notexist", "Unknown attribute " + name + ".", tag);
        }
        item = new CodePattern(value, tag);
      }
    }
    keyword = "null";
    // Either attribute satisfies the check, although the message names only attr.
    if ((attr == null) && (item == null)) {
      throw new ParseException("rsb:null", "Attribute 'attr' must be specified for rsb:null.", tag);
    }
  }
}
