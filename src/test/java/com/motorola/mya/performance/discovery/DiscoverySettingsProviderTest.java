/*
 * Queries the settings provider at the root, SETTINGS and item paths of myacontainer, and compares
 * every returned row cell by cell. It does this first with the default projection, then with a
 * three-column projection in the caller's own order. It then sets an item's ENABLED value to false
 * and checks three things: the update count, the observer callback for the item URI, and that both
 * the item and SETTINGS queries now show the switch off. An update with no values returns 0.
 */
package com.motorola.mya.performance.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The assist app's discovery queries and switch updates on
 * content://com.motorola.mya.performance.settings.provider/myacontainer[/...].
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySettingsProviderTest {
    private static final String CONTAINER = "content://com.motorola.mya.performance.settings.provider/myacontainer";

    @Test
    public void answersQueriesForAnyProjectionAndStoresSwitches() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Expected rows list the default columns in order. Index 6 holds the item URI (null for
        // the root), and index 5 is the value the switch update later turns to 0.
        Object[] root = {2, R.string.pf_discovery_title, R.string.pf_discovery_description, R.drawable.pf_ic_app,
                0, 0, null, 0, 0};
        Object[] unused = {2, R.string.pf_unused_apps, R.string.pf_unused_apps_introduce, R.drawable.pf_ic_app,
                1, 1, CONTAINER + "/unusedapps", R.string.pf_learn_more, 0};
        Object[] photos = {2, R.string.pf_similar_photos, R.string.pf_similar_photos_introduce,
                R.drawable.pf_ic_app, 1, 1, CONTAINER + "/duplicatephotos", R.string.pf_learn_more, 0};
        // The root path yields exactly one row.
        assertRows(resolver, CONTAINER, null, root);
        // SETTINGS yields the two items in this order; assertRows walks the expected rows in
        // sequence, so swapping them would fail.
        assertRows(resolver, CONTAINER + "/SETTINGS", null, unused, photos);
        assertRows(resolver, CONTAINER + "/unusedapps", null, unused);
        assertRows(resolver, CONTAINER + "/duplicatephotos", null, photos);
        // A projection of its own, in its own order.
        String[] projection = {"URI", "TITLE", "DISCOVERY_STATUS"};
        // The provider returns just the requested columns in the requested order. For the root,
        // URI is null and DISCOVERY_STATUS is 0.
        assertRows(resolver, CONTAINER, projection, new Object[] {null, R.string.pf_discovery_title, 0});
        assertRows(resolver, CONTAINER + "/SETTINGS", projection,
                new Object[] {CONTAINER + "/unusedapps", R.string.pf_unused_apps, 0},
                new Object[] {CONTAINER + "/duplicatephotos", R.string.pf_similar_photos, 0});

        // The assist app turns an item's switch off: it is kept and the item's URI is notified.
        Uri item = Uri.parse(CONTAINER + "/duplicatephotos");
        List<Uri> changed = new ArrayList<>();
        // Registers on the container with descendants enabled, so a notification on the item's
        // longer URI still reaches this observer.
        resolver.registerContentObserver(Uri.parse(CONTAINER), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        ContentValues off = new ContentValues();
        off.put(DiscoverySettingsProvider.ENABLED, false);
        // Only the addressed item is updated, so the count is 1.
        assertEquals(1, resolver.update(item, off, null, null));
        // Exactly one change is reported, and it is the item's own URI rather than the
        // container's.
        assertEquals(List.of(item), changed);
        // Mirrors the stored change in the expected row: the switch column goes from 1 to 0.
        photos[5] = 0;
        assertRows(resolver, item.toString(), null, photos);
        // The SETTINGS list shows the same stored value, so both paths read one shared state.
        assertRows(resolver, CONTAINER + "/SETTINGS", null, unused, photos);
        // Empty values update nothing and return 0.
        assertEquals(0, resolver.update(item, new ContentValues(), null, null));
    }

    /**
     * Checks the row count first, then each row in order against the expected arrays, using the
     * URI as the failure message. String cells are read as String and null cells as null. Every
     * other cell is read as an Integer, so expected values must be int literals or resource ids,
     * not longs.
     */
    private static void assertRows(ContentResolver resolver, String uri, String[] projection, Object[]... rows) {
        try (Cursor cursor = resolver.query(Uri.parse(uri), projection, null, null, null)) {
            assertEquals(uri, rows.length, cursor.getCount());
            for (Object[] row : rows) {
                assertTrue(cursor.moveToNext());
                Object[] actual = new Object[cursor.getColumnCount()];
                for (int i = 0; i < actual.length; i++) {
                    actual[i] = cursor.getType(i) == Cursor.FIELD_TYPE_STRING ? cursor.getString(i)
                            : cursor.isNull(i) ? null : (Object) cursor.getInt(i);
                }
                assertArrayEquals(uri, row, actual);
            }
        }
    }
}
