package SelroTo;

/**
 * A query a ResultSource loads its results for.
 */
public interface ResultQuery
{
}
