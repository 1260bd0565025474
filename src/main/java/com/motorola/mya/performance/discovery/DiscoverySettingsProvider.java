/*
 * Content provider that lets a reader list the discovery items as cursors and turn the unused-apps
 * and duplicate-photos switches on or off. onCreate registers each container class's path in one
 * static UriMatcher, using the ordinal of a TableConstants value as the match code, so query and
 * update can turn a match straight back into the enum with values()[code]. query hands the work to
 * a new container item that reads DiscoveryPreference. update writes the switch through
 * DiscoveryPreference and then calls notifyChange on that item's uri, which is the same uri query
 * attaches to its cursors. insert, delete and getType only log.
 */
package com.motorola.mya.performance.discovery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.discovery.container.DiscoveryContainerItem;
import com.motorola.mya.performance.discovery.container.DiscoveryContainerItemSettings;
import com.motorola.mya.performance.discovery.container.DuplicatePhotosContainerItem;
import com.motorola.mya.performance.discovery.container.UnusedAppsContainerItem;
import com.motorola.mya.performance.utils.LogUtil;

public class DiscoverySettingsProvider extends ContentProvider {

    private static final LogUtil.Logger logger = LogUtil.getLogger("DiscoverySettingsProvider");

    public static final String ENABLED = "ENABLED";
    /**
     * Shared by every instance; a path that is not registered matches as NO_MATCH (-1), which both
     * query and update treat as a negative code. The enum order must stay in step with the codes
     * the item classes register.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Registration has to happen before the first request, otherwise no uri matches, so query
        // returns null and update returns 0.
        registerURIs();
        return true;
    }

    private void registerURIs() {
        registerURIsV2AllSettings();
        registerURIsV2EachSetting();
    }

    private void registerURIsV2AllSettings() {
        DiscoveryContainerItemSettings.registerUri(URI_MATCHER);
    }

    private void registerURIsV2EachSetting() {
        DiscoveryContainerItem.registerUri(URI_MATCHER);
        UnusedAppsContainerItem.registerUri(URI_MATCHER);
        DuplicatePhotosContainerItem.registerUri(URI_MATCHER);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // result stays 0 when the uri does not match, when ENABLED is missing or when anything
        // throws; it becomes 1 as soon as ENABLED is present, even for tables that ignore the
        // update.
        int matchResult, result = 0;
        Boolean enabled;

        try {
            matchResult = URI_MATCHER.match(uri);
            if (matchResult < 0) {
                logger.d("Could not match uri " + uri);
                return 0;
            }
            logger.d("Match uri " + uri + ", " + matchResult);

            // ContentValues.getAsBoolean gives null when the key is absent or cannot be converted.
            // A null values object throws here and is caught below, so the call returns 0.
            enabled = values.getAsBoolean(ENABLED);
            if (enabled == null) {
                logger.d(ENABLED + "value is null;");
                return result;
            }
            result = 1;

            ActionsSettingsProviderConstants.TableConstants targetTableEnumValue =
                    ActionsSettingsProviderConstants.TableConstants.values()[matchResult];
            logger.d("Table: " + targetTableEnumValue);

            switch (targetTableEnumValue) {
                // The root entry and the settings list store nothing but still report one row
                // updated.
                case DISCOVERY_CONTAINER_ID:
                    logger.d("Update not available");
                    return result;
                case DISCOVERY_CONTAINER_ALL_SETTINGS:
                    logger.d("Update not available");
                    return result;
                case DISCOVERY_CONTAINER_UNUSED_APPS:
                    // For example, ENABLED=false stores 0 under
                    // "myacontainer/unusedapps_switch_enable". The following notify tells
                    // observers to query again, and the next getItem reads that 0.
                    DiscoveryPreference.getInstance().setSwitchEnable(
                            UnusedAppsContainerItem.TABLE_NAME, enabled);
                    notifyChange(UnusedAppsContainerItem.TABLE_NAME);
                    return result;
                case DISCOVERY_CONTAINER_DUPLICATE_PHOTOS:
                    DiscoveryPreference.getInstance().setSwitchEnable(
                            DuplicatePhotosContainerItem.TABLE_NAME, enabled);
                    notifyChange(DuplicatePhotosContainerItem.TABLE_NAME);
                    return result;

                default:
                    result = 0;
                    logger.d("throw IllegalArgumentException - Unknown URI: " + uri);
                    // Caught by the Throwable handler below, so the caller gets 0 and not an
                    // exception.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (Throwable error) {
            // Every failure ends here, including a null values object or a throw from a container
            // item. The method then returns whatever result held at that moment.
            logger.e("Error handling query", error);
        }

        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        logger.e("Delete called unexpectedly.");
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        logger.e("Insert called unexpectedly.");
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        logger.e("Get type called unexpectedly.");
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchResult;
        // Stays null when the uri does not match or building the cursor throws, and null is what
        // the caller then receives.
        Cursor cursor = null;

        try {
            matchResult = URI_MATCHER.match(uri);
            if (matchResult < 0) {
                logger.d("Could not match uri " + uri);
                return null;
            }
            logger.d("Match uri " + uri + ", " + matchResult);

            ActionsSettingsProviderConstants.TableConstants targetTableEnumValue =
                    ActionsSettingsProviderConstants.TableConstants.values()[matchResult];
            logger.d("Table: " + targetTableEnumValue);

            switch (targetTableEnumValue) {
                case DISCOVERY_CONTAINER_ALL_SETTINGS:
                    // A fresh item and cursor on every query, so the rows always reflect the
                    // current preference values.
                    cursor = new DiscoveryContainerItemSettings().query(projection);
                    break;
                case DISCOVERY_CONTAINER_ID:
                    cursor = new DiscoveryContainerItem().query(projection);
                    break;
                case DISCOVERY_CONTAINER_UNUSED_APPS:
                    cursor = new UnusedAppsContainerItem().query(projection);
                    break;
                case DISCOVERY_CONTAINER_DUPLICATE_PHOTOS:
                    cursor = new DuplicatePhotosContainerItem().query(projection);
                    break;
                default:
                    logger.d("throw IllegalArgumentException - Unknown URI: " + uri);
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (Throwable error) {
            logger.e("Error handling query", error);
        }

        if (cursor != null) {
            // Registers the cursor under the requested uri, so a later notifyChange for that item
            // lets the reader know to query again.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Static, so a caller can trigger a refresh without a provider instance; it resolves the
     * content resolver through the application.
     */
    public static void notifyChange(String tableName) {
        logger.d("Notify observer for " + tableName);
        // the root container table is not notified
        if (DiscoveryContainerItem.TABLE_NAME.equals(tableName)) {
            logger.d("Moto don't support notifyChange this: " + tableName + "; Moto maybe crash;");
            return;
        }
        String uri = ActionsSettingsProviderConstants.URI_PREFIX + "/" + tableName;
        PerformanceApp.getApplication().getContentResolver().notifyChange(Uri.parse(uri), null);
    }

}
