/*
 * Describes the duplicate-photos item as a single cursor row at "myacontainer/duplicatephotos".
 * getItem reads the visibility and switch state from DiscoveryPreference under TABLE_NAME and adds
 * fixed title, description, link and icon resource ids. It also adds the item's own content uri,
 * which is the uri the provider notifies after an update. getItem is public so the settings list
 * can add an identical row to its multi-row cursor.
 */
package com.motorola.mya.performance.discovery.container;

import android.content.UriMatcher;
import android.database.MatrixCursor;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.discovery.ActionsSettingsProviderConstants;
import com.motorola.mya.performance.discovery.DiscoveryPreference;
import com.motorola.mya.performance.discovery.contract.DisplayStatus;

import java.util.List;

public class DuplicatePhotosContainerItem extends ContainerProviderItem {

    /**
     * One string serves as the matcher path, the preference key and the tail of the row's uri, so
     * renaming it also orphans the stored visibility and switch values.
     */
    public static final String TABLE_NAME = DiscoveryContainerItem.TABLE_NAME + "/duplicatephotos";

    private static final int MATCHER_ID =
            ActionsSettingsProviderConstants.TableConstants.DISCOVERY_CONTAINER_DUPLICATE_PHOTOS.ordinal();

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
        if (projection == null || projection.length == 0) {
            projection = ActionsSettingsProviderConstants.SETTINGS_COLUMNS_V2.toArray(new
                    String[]{});
        }

        MatrixCursor cursor = new MatrixCursor(projection);
        addRow(cursor, getItem(projection));

        return cursor;
    }

    /**
     * With nothing stored yet, enabled reads 2 and card reads 1, so a fresh install reports the
     * switch as on.
     */
    public static Object[] getItem(String[] projection) {
        int enabled = DiscoveryPreference.getInstance().getVisible(TABLE_NAME);
        int card = DiscoveryPreference.getInstance().getSwitchEnable(TABLE_NAME);
        int title = R.string.pf_similar_photos;
        int description = R.string.pf_similar_photos_introduce;
        int link = R.string.pf_learn_more;
        int icon = R.drawable.pf_ic_app;

        return fillData(projection, enabled, title, description, icon, 1,
                card, ActionsSettingsProviderConstants.URI_PREFIX + '/' + TABLE_NAME, link, DisplayStatus.NORMAL).toArray();
    }


}
