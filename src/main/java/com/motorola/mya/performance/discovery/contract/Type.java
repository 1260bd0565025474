/*
 * Three control-type codes: NONE 0, SWITCH 1, CHECKBOX 2.
 */
package com.motorola.mya.performance.discovery.contract;

public class Type {

  public static final int NONE = 0;
  public static final int SWITCH = 1;
  public static final int CHECKBOX = 2;
}
