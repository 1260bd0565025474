/*
 * Serves the root discovery entry as a one-row cursor at the path "myacontainer", matched under
 * the DISCOVERY_CONTAINER_ID code. The row's visibility is read from DiscoveryPreference under
 * TABLE_NAME. The title, description and icon are fixed resource ids, and the remaining fields are
 * zero or null. The item paths build on TABLE_NAME, and it is also the one name the provider
 * declines to notify.
 */
package com.motorola.mya.performance.discovery.container;

import android.content.UriMatcher;
import android.database.MatrixCursor;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.discovery.ActionsSettingsProviderConstants;
import com.motorola.mya.performance.discovery.DiscoveryPreference;
import com.motorola.mya.performance.discovery.contract.DisplayStatus;

import java.util.List;

public class DiscoveryContainerItem extends ContainerProviderItem {

    /**
     * The match code is the enum ordinal, which the provider converts back with values()[code].
     */
    private static final int MATCHER_ID =
            ActionsSettingsProviderConstants.TableConstants.DISCOVERY_CONTAINER_ID.ordinal();

    public static final String TABLE_NAME = "myacontainer";

    public static void registerUri(UriMatcher matcher) {
        matcher.addURI(ActionsSettingsProviderConstants.AUTHORITY_NAME, TABLE_NAME, MATCHER_ID);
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
        // A null or empty projection means all nine columns, in the order of SETTINGS_COLUMNS_V2.
        if (projection == null || projection.length == 0) {
            projection = ActionsSettingsProviderConstants.SETTINGS_COLUMNS_V2.toArray(new
                    String[]{});
        }

        // The cursor's columns are the projection itself, so fillData has to return one value per
        // projection entry in the same order.
        MatrixCursor cursor = new MatrixCursor(projection);

        // One value per projection column, in projection order, as for the item rows. The root
        // has no uri and no link text, and is shown normally.
        addRow(cursor, fillData(projection,
                DiscoveryPreference.getInstance().getVisible(TABLE_NAME),
                R.string.pf_discovery_title, R.string.pf_discovery_description, R.drawable.pf_ic_app,
                0, 0, null, 0, DisplayStatus.NORMAL).toArray());

        return cursor;
    }

}
