package com.motorola.mya.performance.discovery;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActionsSettingsProviderConstants {

    public static final String CONTENT_SCHEMA = "content://";
    public static final String AUTHORITY_NAME = "com.motorola.mya.performance.settings.provider";
    public static final String URI_PREFIX = CONTENT_SCHEMA + AUTHORITY_NAME;

    /**
     * The order of these names becomes the cursor column order whenever a query passes a null or
     * empty projection.
     */
    public static final List<String> SETTINGS_COLUMNS_V2 = Collections.unmodifiableList(
            Arrays.asList("ENABLED", //int; visibility of the item
                    "TITLE", //int; title resource ID
                    "DESCRIPTION", //int; description resource ID
                    "ICON", //int; icon resource ID
                    "TYPE", //int; type of action
                    "VALUE", //int; value of the item
                    "URI", //String; content uri of the item
                    "LINK_ACTION", //int; link text resource ID
                    "DISCOVERY_STATUS") //int; displayStatus
    );

    /**
     * Tables served by the discovery settings provider; the ordinals are the UriMatcher codes.
     */
    public enum TableConstants {
        /**
         * Each ordinal is the UriMatcher code and is mapped back through values(). Reordering or
         * inserting constants changes the codes that the container items register.
         */
        DISCOVERY_CONTAINER_ID,
        DISCOVERY_CONTAINER_ALL_SETTINGS,
        DISCOVERY_CONTAINER_DUPLICATE_PHOTOS,
        DISCOVERY_CONTAINER_UNUSED_APPS,
    }
}
