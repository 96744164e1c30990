package SelroTo;

/**
 * Base class of the package's JDBC drivers.
 */
public abstract class DriverBase {
}
