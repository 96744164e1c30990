package SelroTo;

/**
 * Base of the entry classes (DefaultEntry); it holds nothing yet.
 */
public abstract class EntryBase
{
}
