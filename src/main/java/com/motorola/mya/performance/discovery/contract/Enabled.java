/*
 * Three enabled-state codes: DISABLED 0, ENABLED 1, HIDDEN 2.
 */
package com.motorola.mya.performance.discovery.contract;

public class Enabled {

  public static final int DISABLED = 0;
  public static final int ENABLED = 1;
  public static final int HIDDEN = 2;
}
