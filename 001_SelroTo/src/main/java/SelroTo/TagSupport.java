package SelroTo;

/**
 * Common base of tag support classes; nothing uses it yet beyond BaseTagSupport.
 */
public abstract class TagSupport
{
}
