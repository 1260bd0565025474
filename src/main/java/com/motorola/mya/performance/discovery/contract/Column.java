/*
 * Nine string constants whose values equal their own names, giving shared column names for the
 * discovery contract.
 */
package com.motorola.mya.performance.discovery.contract;

public class Column {

    public static final String TYPE = "TYPE";
    public static final String URI = "URI";
    public static final String ENABLED = "ENABLED";
    public static final String TITLE = "TITLE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String ICON = "ICON";
    public static final String LINK_ACTION = "LINK_ACTION";
    public static final String VALUE = "VALUE";
    public static final String DISCOVERY_STATUS = "DISCOVERY_STATUS";
}
