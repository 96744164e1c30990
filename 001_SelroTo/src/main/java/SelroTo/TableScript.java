package SelroTo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table's script from ResourceDefinitions: its rsb:info columns and inputs, the request URL for
 * its inputs, and a run of it through the engine giving the pushed rows by column.
 */
public class TableScript
{
  private static final Map<String, String> PATHS = Map.of(
      "imagesearch", "images/search", "newssearch", "news/search", "videosearch", "videos/search");

  private final ElementNode root;
  private ElementNode info;
  private final List<ScriptColumn> columns = new ArrayList<ScriptColumn>();
  private final List<ScriptColumn> inputs = new ArrayList<ScriptColumn>();

  private TableScript(ElementNode root)
  {
    this.root = root;
    for (ElementNode child : root.getChildren())
      if (child.getName().equals("info")) info = child;
    for (ElementNode child : info.getChildren())
      (child.getName().equals("attr") ? columns : inputs).add(new ScriptColumn(child));
  }

  /** The table's script (name ignoring case). */
  public static TableScript forTable(String table) throws RssbusBaseException
  {
    String text = ResourceDefinitions.forBing().lookup(table + ".rsd");
    if (text == null) throw new RssbusBaseException("rsb:script", "There is no script for the table " + table + ".");
    return new TableScript(ScriptElement.parse(text));
  }

  /** The tables' titles, sorted. */
  public static String[] getTableNames() throws RssbusBaseException
  {
    String[] keys = ResourceDefinitions.forBing().getKeys();
    String[] names = new String[keys.length];
    for (int i = 0; i < keys.length; i++) names[i] = forTable(keys[i].substring(0, keys[i].length() - 4)).getTitle();
    Arrays.sort(names);
    return names;
  }

  public String getTitle()
  {
    return info.get("title");
  }

  public String getDescription()
  {
    return info.get("description");
  }

  /** The attr elements: the result columns. */
  public List<ScriptColumn> getColumns()
  {
    return columns;
  }

  /** The input elements. */
  public List<ScriptColumn> getInputs()
  {
    return inputs;
  }

  /**
   * The request URL: the endpoint, the table's path, count (a full page as BingSearchSource pages)
   * and urlname=value for each column or input with other:urlname given in values.
   */
  public String requestUrl(String endpoint, Map<String, String> values)
  {
    String table = getTitle().toLowerCase();
    StringBuilder url = new StringBuilder(endpoint.endsWith("/") ? endpoint : endpoint + "/")
        .append(PATHS.getOrDefault(table, "search"))
        .append("?count=").append(PATHS.containsKey(table) ? 100 : BingSearchSource.PAGE_LIMIT);
    List<ScriptColumn> all = new ArrayList<ScriptColumn>(columns);
    all.addAll(inputs);
    for (ScriptColumn c : all)
    {
      String value = find(values, c.getName());
      if (c.getUrlName() != null && value != null)
        url.append('&').append(c.getUrlName()).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
    return url.toString();
  }

  /**
   * Runs the script with the parameters (see the run's inputs in BingSearchSource); Rows@Next
   * "url|offset" becomes the url with that offset and resultsSoFar.
   */
  public ScriptResult run(Map<String, String> params) throws RssbusBaseException
  {
    ItemData p = new ItemData();
    params.forEach(p::add);
    String next = p.get("Rows@Next");
    p.remove("Rows@Next");
    if (!StringUtils.isEmpty(next))
    {
      int bar = next.lastIndexOf('|');
      String offset = next.substring(bar + 1), url = next.substring(0, bar).replaceAll("([?&])offset=[^&]*&?", "$1");
      p.set("url", url.replaceAll("[?&]$", "") + (url.indexOf('?') < 0 ? "?" : "&") + "offset=" + offset);
      p.set("resultsSoFar", offset);
    }
    if (p.get("requesttype") == null) p.set("requesttype", "GET");
    if (p.get("query:table") == null) p.set("query:table", getTitle());
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    RssbusContext context = new RssbusContext();
    context.setResultCallback((ctx, row) -> {
      Map<String, String> mapped = new LinkedHashMap<String, String>();
      for (ScriptColumn c : columns)
        mapped.put(c.getName(), c.isMirrorOutput() ? p.get(c.getName())
            : row.get(c.getSelectName() != null ? c.getSelectName() : c.getName()));
      rows.add(mapped);
    });
    context.pushInput(p);
    context.setItem(p);
    ((Executable) root.firstChild).execute(context);
    context.waitTasks();
    return new ScriptResult(rows, p.get("rows@next"));
  }

  private static String find(Map<String, String> values, String name)
  {
    for (Map.Entry<String, String> e : values.entrySet())
      if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    return null;
  }
}
