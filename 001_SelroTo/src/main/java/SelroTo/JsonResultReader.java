package SelroTo;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON page into rows: each object found at the given paths (/root/a/b, arrays walked
 * through) is a row whose nested fields are flattened with '_' (image_thumbnail_contentUrl); each
 * row is set as the call's row set and the callback told of it.
 */
public class JsonResultReader
{
  /** The paths start with the root element's name, which stands for the top value. */
  public boolean useRootElement;
  private final RssbusCall call;
  private final List<ItemData> rows = new ArrayList<ItemData>();
  private OperationCallback callback;
  private boolean caseSensitive = true;
  private String rootElement = "json";

  public JsonResultReader(RssbusCall call)
  {
    this.call = call;
  }

  public void setCallback(OperationCallback callback)
  {
    this.callback = callback;
  }

  /** Whether path names must match the JSON names' case. */
  public void setCaseSensitive(boolean caseSensitive)
  {
    this.caseSensitive = caseSensitive;
  }

  public void setRootElement(String rootElement)
  {
    this.rootElement = rootElement;
  }

  /** Paths whose values would be counted, by name; the reader counts none, so they are not kept. */
  public void setAggregates(Hashtable<String, String> aggregates)
  {
  }

  /** The rows parsed so far (the caller clears them between passes). */
  public List<ItemData> getRows()
  {
    return rows;
  }

  /** Parses text (or, when it is null, the reader) and adds the rows at the paths; with notify each is handed on. */
  public void parse(String text, Reader input, List<String> paths, boolean notify) throws RssbusBaseException
  {
    Object json;
    try
    {
      json = (text != null ? new JSONTokener(text) : new JSONTokener(input)).nextValue();
    }
    catch (JSONException ex)
    {
      throw new RssbusBaseException("500", "The response is not valid JSON: " + ex.getMessage());
    }
    int first = rows.size();
    for (String path : paths)
    {
      String[] names = path.replaceFirst("^/", "").split("/");
      if (useRootElement && !same(names[0], rootElement)) continue;
      walk(json, names, useRootElement ? 1 : 0);
    }
    if (!notify) return;
    for (int i = first; i < rows.size(); i++)
    {
      call.removeProperty("*");
      Map<String, Integer> seen = new HashMap<String, Integer>();
      for (String[] e : rows.get(i).entries())
        call.addPropertyWithIndex(e[0], e[1], seen.merge(e[0].toLowerCase(), 1, Integer::sum) - 1);
      if (callback != null) callback.nextRow(call);
    }
  }

  private void walk(Object value, String[] names, int at)
  {
    if (value instanceof JSONArray)
    {
      for (Object element : (JSONArray) value) walk(element, names, at);
    }
    else if (value instanceof JSONObject)
    {
      JSONObject object = (JSONObject) value;
      if (at == names.length)
      {
        ItemData row = new ItemData();
        flatten(object, "", row);
        rows.add(row);
        return;
      }
      for (String key : object.keySet())
        if (same(key, names[at])) walk(object.get(key), names, at + 1);
    }
  }

  private static void flatten(Object value, String name, ItemData row)
  {
    if (value instanceof JSONObject)
    {
      JSONObject object = (JSONObject) value;
      for (String key : object.keySet()) flatten(object.get(key), name.isEmpty() ? key : name + "_" + key, row);
    }
    else if (value instanceof JSONArray)
    {
      for (Object element : (JSONArray) value) flatten(element, name, row);
    }
    else if (value != JSONObject.NULL)
    {
      row.add(name, String.valueOf(value));
    }
  }

  private boolean same(String a, String b)
  {
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }
}
