/*
 * Holds the string constants shared by the check-in sender and service: intent actions and extra
 * names, the stored date key, check-in tags and versions, attribute codes and segment keys.
 * CheckinManager builds intents with these names, and CheckinService reads them back with the same
 * constants.
 */
package com.motorola.mya.common.checkin;

import java.util.HashSet;
import java.util.Set;

public class EventsConstants {

    public static final boolean sEventOpen = true;
    /**
     * CHECKIN_TAG is the default check-in tag; CIM_CHECKIN_TAG replaces it only for the three
     * CIM_CHECKIN_ID event names.
     */
    public static final String CHECKIN_TAG = "MOT_MAYA";
    public static final String CIM_CHECKIN_TAG = "CALLIN_MTG";

    public static final String EVENT_PERFORMANCE = "Performance";
    public static final String CIM_CHECKIN_ID_INIT = "INIT";
    public static final String CIM_CHECKIN_ID_SETTINGS = "SET";
    public static final String CIM_CHECKIN_ID_DAILYSTAT = "DailyStat";

    /**
     * CheckinService.getEventVersion picks one of these per event name; any other event name is
     * published with EVENTS_VERSION.
     */
    public static final String CIM_CHECKIN_INIT_VERSION = "1.1";
    public static final String CIM_CHECKIN_SETTINGS_VERSION = "1.1";
    public static final String CIM_CHECKIN_DAILYSTAT_VERSION = "1.1";
    public static final String EVENTS_VERSION = "1.2";

    /**
     * Extra keys on the request intent. For count and value requests the long payload is stored
     * under the attribute key itself rather than under a fixed extra name.
     */
    public static final String EVENT_NAME = "event_name";
    public static final String ATTRIBUTE_KEY = "attribute_key";
    public static final String EXTRA_VALUE = "extra_value";
    /**
     * Stored key that receives the current date on every request other than the daily report.
     */
    public static final String KEY_DDATE = "ddate";
    /**
     * Each action selects one branch in CheckinService.handleCheckinRequest; ACTION_REPORT_DAILY
     * instead triggers publishing of all stored events.
     */
    public static final String ACTION_STORE_COUNT_INCREASE = "com.motorola.maya.count.increase";
    public static final String ACTION_EVENT_STRING = "com.motorola.maya.event.string";
    public static final String ACTION_EVENT_VALUE = "com.motorola.maya.event.value";
    public static final String ACTION_EVENT_VALUES = "com.motorola.maya.event.values";
    public static final String ACTION_REPORT_DAILY = "com.motorola.maya.daily";
    public static final String ACTION_SEGMENT = "com.motorola.maya.segment";

    public static final String PERFORMANCE_LF = "lf";
    public static final String PERFORMANCE_AD = "ad";
    public static final String PERFORMANCE_AO = "ao";
    public static final String PERFORMANCE_SH = "sh";
    public static final String PERFORMANCE_NO = "no";
    public static final String PERFORMANCE_CO = "co";
    public static final String PERFORMANCE_UP = "up";
    public static final String PERFORMANCE_BO = "bo";
    public static final String PERFORMANCE_PF = "pf";
    public static final String PERFORMANCE_AF = "af";
    public static final String PERFORMANCE_UA = "ua";
    public static final String PERFORMANCE_UR = "ur";
    public static final String PERFORMANCE_UF = "uf";
    @Deprecated
    public static final String PERFORMANCE_SD = "sd";

    public static final String SEGMENT_KEY = "segment_key";
    public static final String SEGMENT_VALUE = "segment_value";
    public static final String SEGMENT_DRAIN_UI = "drain_ui";
    /**
     * Stored keys in this set are published as segments rather than attributes, and their stored
     * value is read as a set of JSON strings.
     */
    public static final Set<String> SEGMENT_CLASS_SET = new HashSet<String>();

    static {
        SEGMENT_CLASS_SET.add(SEGMENT_DRAIN_UI);
    }

}
