package SelroTo;

import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An element of a parsed script: its DOM element, attributes, parent and children, and the
 * Executable it compiled to (firstChild; null for plain elements such as attr).
 */
public class ElementNode
{
  public final Element node;
  public final Vector<Attribute> attributes = new Vector<Attribute>();
  public Object firstChild;
  private final ElementNode parent;
  private final Vector<ElementNode> children = new Vector<ElementNode>();

  public ElementNode(Element node, ElementNode parent)
  {
    this.node = node;
    this.parent = parent;
    NamedNodeMap map = node.getAttributes();
    for (int i = 0; i < map.getLength(); i++)
      attributes.add(new Attribute(map.item(i).getNodeName(), map.item(i).getNodeValue()));
  }

  public ElementNode getParent()
  {
    return parent;
  }

  /** The name without its prefix: "call" for rsb:call. */
  public String getName()
  {
    String tag = node.getTagName();
    return tag.substring(tag.indexOf(':') + 1);
  }

  /** The parent's full name, e.g. rsb:set ("" at the top). */
  public String getParentName()
  {
    return parent == null ? "" : parent.node.getTagName();
  }

  public Vector<ElementNode> getChildren()
  {
    return children;
  }

  /** The attribute's value, or null when it is absent. */
  public String get(String name)
  {
    return node.hasAttribute(name) ? node.getAttribute(name) : null;
  }
}
