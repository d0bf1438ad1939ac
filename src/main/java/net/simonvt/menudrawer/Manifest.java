/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package net.simonvt.menudrawer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.torvozo.permission.C2D_MESSAGE";
  }
}
