/*
 * Exposes a provider's names and whether the provider is enabled.
 */
package SelroTo;

public interface ProviderInfo {
    String[] getNames();
    boolean isEnabled();
}
