package SelroTo;

/**
 * A row of a ResultSource.
 */
public interface Row
{
}
