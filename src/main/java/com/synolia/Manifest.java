/*
 * Holds the fully qualified names of two permissions as string constants for use from code.
 */
package com.synolia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.synolia.permission.C2D_MESSAGE";
    public static final String PAYMENT_BROADCAST_PERMISSION = "com.synolia.domain.PAYMENT_BROADCAST_PERMISSION";
  }
}
