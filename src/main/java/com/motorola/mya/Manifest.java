/*
 * Exposes the common-provider permission name as a constant inside a nested permission class.
 */
package com.motorola.mya;

public final class Manifest {
  public static final class permission {
    public static final String COMMON_PROVIDER="com.motorola.mya.permission.COMMON_PROVIDER";
  }
}
