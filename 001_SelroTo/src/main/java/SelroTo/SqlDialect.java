package SelroTo;

/** The SQL texts the service reads and writes: STANDARD (LIMIT/OFFSET) and CLIENT (a SQL Server client's, TOP). */
public enum SqlDialect
{
  STANDARD, CLIENT
}
