/*
 * Declares the app's custom permission name as a nested string constant.
 */
package com.quabezo.park;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.quabezo.park.permission.JPUSH_MESSAGE";
  }
}
