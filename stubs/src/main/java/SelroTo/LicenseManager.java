package SelroTo;

/**
 * Stand-in for the licence checker the driver calls: it always refuses, so no runtime key is ever
 * issued (BingDriver.getRTK gives "").
 */
public class LicenseManager {

  /** Always refuses: there is no key, whatever the product id, class or flags. */
  public static String checkMachineKey(int productId, Class<?> caller, int[] flags) {
    return null;
  }
}
