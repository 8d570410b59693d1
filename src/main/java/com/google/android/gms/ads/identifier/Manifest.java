/*
 * Holds string constants for two permission names, grouped in the nested permission class.
 */
package com.google.android.gms.ads.identifier;

public final class Manifest
{
  public static final class permission
  {
    public static final String ACCESS_BLUETOOTH_SHARE = "android.permission.ACCESS_BLUETOOTH_SHARE";
    public static final String WHITELIST_BLUETOOTH_DEVICE = "com.android.permission.WHITELIST_BLUETOOTH_DEVICE";
  }
}
