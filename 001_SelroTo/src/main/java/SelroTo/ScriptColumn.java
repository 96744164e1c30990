package SelroTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A column (attr) or input of a script's rsb:info, with its xs: and other: settings.
 */
public class ScriptColumn
{
  private final ElementNode node;

  ScriptColumn(ElementNode node)
  {
    this.node = node;
  }

  public String getName()
  {
    return node.get("name");
  }

  /** xs:type; "string" when absent. */
  public String getType()
  {
    String type = node.get("xs:type");
    return StringUtils.isEmpty(type) ? "string" : type;
  }

  /** other:selectname, the JSON field (null: the field is the column's name). */
  public String getSelectName()
  {
    String name = node.get("other:selectname");
    return StringUtils.isEmpty(name) ? null : name;
  }

  /** other:IsMirrorOutput: the value is the input of the same name. */
  public boolean isMirrorOutput()
  {
    return "true".equalsIgnoreCase(node.get("other:IsMirrorOutput"));
  }

  /** other:urlname, the query-string name, or null. */
  public String getUrlName()
  {
    String name = node.get("other:urlname");
    return StringUtils.isEmpty(name) ? null : name;
  }

  /** The allowed values, trimmed (empty when not listed). */
  public List<String> getValues()
  {
    List<String> values = new ArrayList<String>();
    if (!StringUtils.isEmpty(node.get("values")))
      for (String v : StringUtils.split(node.get("values"), ",", true)) values.add(v);
    return values;
  }

  public String getDescription()
  {
    return node.get("desc") != null ? node.get("desc") : node.get("description");
  }
}
