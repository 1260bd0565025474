/*
 * Two boolean-style codes: ENABLE_FALSE 0, ENABLE_TRUE 1.
 */
package com.motorola.mya.performance.discovery.contract;

public class Value {

  public static final int ENABLE_FALSE = 0;
  public static final int ENABLE_TRUE = 1;
}
