package SelroTo;

import java.util.ArrayList;

/**
 * A list of nodes of a SQL statement (columns, conditions, sources, ...).
 */
public class NodeList<T> extends ArrayList<T> {

  /** The first node, or null when the list is empty. */
  public T getFirst() {
    return isEmpty() ? null : get(0);
  }
}
