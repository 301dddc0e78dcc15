/*
 * Declares Android permission name strings as constants, each prefixed with the application
 * package.
 */
package com.galrevex.kdfw;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.galrevex.kdfw.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.galrevex.kdfw.permission.MAPS_RECEIVE";
  }
}
