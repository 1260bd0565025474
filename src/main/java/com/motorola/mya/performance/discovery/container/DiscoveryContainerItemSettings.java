/*
 * Serves the full list of discovery items at "myacontainer/SETTINGS", matched under
 * DISCOVERY_CONTAINER_ALL_SETTINGS. The cursor gets one row for unused apps and then one for
 * duplicate photos. Each row is built by that item's public getItem with the same projection, so
 * it matches what the item's own path returns.
 */
package com.motorola.mya.performance.discovery.container;

import android.content.UriMatcher;
import android.database.MatrixCursor;

import com.motorola.mya.performance.discovery.ActionsSettingsProviderConstants;

import java.util.List;

public class DiscoveryContainerItemSettings extends ContainerProviderItem {

    private static final String TABLE_NAME = DiscoveryContainerItem.TABLE_NAME + "/SETTINGS";

    private static final int MATCHER_ID =
            ActionsSettingsProviderConstants.TableConstants.DISCOVERY_CONTAINER_ALL_SETTINGS.ordinal();

    public static void registerUri(UriMatcher matcher) {
        matcher.addURI(ActionsSettingsProviderConstants.AUTHORITY_NAME, TABLE_NAME,
                MATCHER_ID);
    }

    @Override
    protected List<String> getColumns() {
        return ActionsSettingsProviderConstants.SETTINGS_COLUMNS_V2;
    }

    @Override
    protected MatrixCursor getMatrixCursor(String[] projection) {
        return getCursorActionsContainer(projection);
    }

    private static MatrixCursor getCursorActionsContainer(String[] projection) {
        // The projection is resolved once here and passed to both getItem calls, so the two rows
        // and the cursor share one column order.
        if (projection == null || projection.length == 0) {
            projection = ActionsSettingsProviderConstants.SETTINGS_COLUMNS_V2.toArray(new
                    String[]{});
        }

        MatrixCursor cursor = new MatrixCursor(projection);

        // Row order is fixed: unused apps first, then duplicate photos.
        addRow(cursor, UnusedAppsContainerItem.getItem(projection));
        addRow(cursor, DuplicatePhotosContainerItem.getItem(projection));

        return cursor;
    }
}
