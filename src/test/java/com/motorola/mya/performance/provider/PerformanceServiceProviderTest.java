/*
 * Runs the same insert, bulk insert, update and delete sequence on six tables of the performance
 * provider and counts the change notifications. It also checks that a table outside the provider's
 * list is refused, and that a bulk insert with one bad row leaves the table empty. rows() reads a
 * single column in _id order and joins the values with spaces, so each table's state compares as
 * one string.
 */
package com.motorola.mya.performance.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The performance data provider on the battery.db tables the ORM creates. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceServiceProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void eachTableTakesInsertsUpdatesAndDeletes() {
        // Pairs of table name and a text column that each table accepts.
        String[][] tables = {{"AbnormalAppOptimizeHistory", "packageName"}, {"AppCanceledOptimizeInfo", "pkg_name"},
                {"pkg_setting_user", "packageName"}, {"CheckinInfo", "packages"}, {"BatteryInfo", "packages"},
                {"BoostUpWhite", "packageName"}};
        List<Uri> changed = new ArrayList<>();
        mResolver.registerContentObserver(PerformanceProviderConstants.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        for (String[] table : tables) {
            Uri uri = Uri.withAppendedPath(PerformanceProviderConstants.CONTENT_URI, table[0]);
            String column = table[1];
            // In a fresh table the first row gets _id 1, and insert returns the table URI with
            // "/1" appended.
            assertEquals(Uri.withAppendedPath(uri, "1"), mResolver.insert(uri, row(column, "a")));
            assertEquals(2, mResolver.bulkInsert(uri, new ContentValues[] {row(column, "b"), row(column, "c")}));
            assertEquals(1, mResolver.update(uri, row(column, "d"), column + "=?", new String[] {"b"}));
            assertEquals(1, mResolver.delete(uri, column + "=?", new String[] {"c"}));
            // Rows a, b and c are inserted, b is changed to d and c is deleted, which leaves "a d"
            // in _id order.
            assertEquals(table[0], "a d", rows(uri, column));
        }
        // Four notifications per table, one per call, so the bulk insert notifies once: 4 × 6 =
        // 24.
        assertEquals(4 * tables.length, changed.size());
    }

    @Test
    public void unknownTablesAreRefusedAndAFailedBulkInsertKeepsNothing() {
        try {
            // Permission is not among this provider's tables, so even a query throws
            // IllegalArgumentException.
            mResolver.query(Uri.withAppendedPath(PerformanceProviderConstants.CONTENT_URI, "Permission"),
                    null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Uri uri = PerformanceProviderConstants.CONTENT_URL_BOOST_WHITE;
        // The second row names a column, "nothing", that the table does not have. bulkInsert then
        // returns -1, and the valid first row is not kept either.
        assertEquals(-1, mResolver.bulkInsert(uri, new ContentValues[] {row("packageName", "a"), row("nothing", "b")}));
        assertEquals("", rows(uri, "packageName"));
    }

    private static ContentValues row(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private String rows(Uri uri, String column) {
        StringBuilder rows = new StringBuilder();
        // Sorting by _id makes the joined string follow insertion order.
        try (Cursor c = mResolver.query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.append(rows.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return rows.toString();
    }
}
