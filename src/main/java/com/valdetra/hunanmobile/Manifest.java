/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.valdetra.hunanmobile;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.valdetra.hunanmobile.permission.JPUSH_MESSAGE";
  }
}
