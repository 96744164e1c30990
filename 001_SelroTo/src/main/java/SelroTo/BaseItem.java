package SelroTo;

/** The base of the package's simple items (such as a value and its text). */
public class BaseItem {
}
