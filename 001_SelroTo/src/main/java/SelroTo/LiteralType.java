package SelroTo;

/** The kinds of literal a statement built in code can hold. */
public enum LiteralType
{
  NUMBER
}
