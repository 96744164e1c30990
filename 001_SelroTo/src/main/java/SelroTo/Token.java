package SelroTo;

/** A token a TDS client read from a server's answer. */
public abstract class Token {
}
