/*
 * Adds nothing to TagSupport and only gives subclasses an abstract type to extend.
 */
package SelroTo;

public abstract class BaseTagSupport extends TagSupport
{
}
