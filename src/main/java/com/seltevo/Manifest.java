package com.seltevo;

/**
 * Holds this package's custom permission name as a constant for code use.
 */
public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.seltevo.permission.MAPS_RECEIVE";
  }
}
