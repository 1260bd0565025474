/*
 * Two display status codes: NORMAL is 0 and HIGHLIGHTED is 1.
 */
package com.motorola.mya.performance.discovery.contract;

public class DisplayStatus {
  public static int NORMAL = 0;
  public static int HIGHLIGHTED = 1;
}
