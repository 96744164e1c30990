package SelroTo;

import java.util.Enumeration;

/**
 * Handler for rsb:null. Only attr, action and item attributes are accepted, case-insensitively.
 * Any other attribute throws. At least one of attr or item must be present.
 */
class AttributeTagHandler extends TagHandler
{
  public AttributeTagHandler(TagElement element)
    throws TagException
  {
    tag = element;target=null; int index=0;
    Enumeration attributeEnumeration = tag.attributes.elements();
    while (attributeEnumeration.hasMoreElements())
    {
      TagAttribute attribute = (TagAttribute)attributeEnumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();
      if (name.equalsIgnoreCase("attr"))
      {
        attr = new AttributeExpression(value, tag);
      }
      else if (name.equalsIgnoreCase("action"))
      {
        action = value;
      }
      else
      {
        if (!name.equalsIgnoreCase("item")) {
          throw new TagException("rsb:notexist", "Unknown attribute " + name + ".", tag);
        }
        item = new AttributeExpression(value, tag);
      }
      index++;
    }
    keyword = "null";
    if ((attr == null) && (item == null)) {
      throw new TagException("rsb:null", "Attribute 'attr' must be specified for rsb:null.", tag);
    }
  }
}
