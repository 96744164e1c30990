/*
 * Concrete EntryBase that adds nothing to the inherited behaviour.
 */
package SelroTo;

public class DefaultEntry extends EntryBase {

  // constructor

  public DefaultEntry() {
  }

}
