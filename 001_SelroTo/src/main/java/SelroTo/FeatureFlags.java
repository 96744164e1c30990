/*
 * Holds a single compile-time boolean constant, set to true.
 */
package SelroTo;

public class FeatureFlags
{
  public static final boolean enabled = true;
}
