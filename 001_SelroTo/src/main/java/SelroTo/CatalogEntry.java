package SelroTo;

/**
 * A table as a connection lists it: catalog, schema, name, type ("TABLE") and description.
 */
public class CatalogEntry {

  public final String catalog;
  public final String schema;
  public final String name;
  public final String type;
  public final String description;

  public CatalogEntry(String catalog, String schema, String name, String type, String description) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
  }
}
