/*
 * Exercises the common provider through the ContentResolver. The first test reads the six system
 * tables, where only config has a row, and runs insert, bulk insert, update and delete on the
 * user's Permission rows. The other tests insert UpdateLog rows that point at a downloaded
 * database. A log row with the file's MD5 swaps in config version 3 and an extra pkg_setting row,
 * and every system table URI and the log URI are notified. Without an MD5 the update is only
 * logged, and with a missing file the shipped tables stay in place. systemDatabase builds these
 * downloads by copying the battery_sys.db asset and editing the copy.
 */
package com.motorola.mya.performance.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.database.contract.CommonProviderContract.Permission;
import com.motorola.mya.performance.database.contract.CommonProviderContract.UpdateLog;
import com.motorola.mya.performance.database.dao.AppStatusMappingSysDao;
import com.motorola.mya.performance.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The settings and threshold provider: the shipped system tables, the user's Permission rows, an update. */
@RunWith(RobolectricTestRunner.class)
public class CommonProviderTest {
    /**
     * The six tables the provider serves read-only; the tests iterate over them for counts,
     * refusals and expected notifications.
     */
    private static final String[] SYS_TABLES = {"config", "Permission_sys", "threshold_sys", "pkg_setting_sys",
            "policy_threshold", "policy_type"};
    /**
     * A parameterised insert for one pkg_setting_sys row, giving the package name, type and status
     * in that order.
     */
    private static final String PKG_SETTING = "INSERT INTO pkg_setting_sys (packageName, type, status) VALUES (?, ?, ?)";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    @Test
    public void servesSystemTablesKeepsPermissionsAndTakesAnUpdatedSystemDatabase() throws Exception {
        // The shipped system tables.
        for (String table : SYS_TABLES) {
            try (Cursor c = mResolver.query(uri(table), null, null, null, null)) {
                // The shipped database has exactly one config row and no rows in the other five
                // tables.
                assertEquals(table, "config".equals(table) ? 1 : 0, c.getCount());
            }
        }
        // config() joins the channel and the version, so "product 1" means the shipped database is
        // active.
        assertEquals("product 1", config(mResolver));

        // The user's Permission rows.
        Uri first = mResolver.insert(Permission.CONTENT_URI_USER, permission("pkg.a", 1));
        // bulkInsert returns the number of rows it stored, here 2.
        assertEquals(2, mResolver.bulkInsert(Permission.CONTENT_URI_USER,
                new ContentValues[] {permission("pkg.b", 1), permission("pkg.c", 1)}));
        ContentValues off = new ContentValues();
        off.put(Permission.VALUE, 0);
        // Updating through the id URI that insert returned touches only that row.
        assertEquals(1, mResolver.update(first, off, null, null));
        assertEquals(1, mResolver.delete(Permission.CONTENT_URI_USER, "pkg_name=?", new String[] {"pkg.b"}));
        // The expected string fixes the cursor order, pkg.c before pkg.a; the query passes no sort
        // order, so this depends on the provider's default ordering.
        assertEquals("pkg.c=1 pkg.a=0", permissions(Permission.CONTENT_URI_USER));
        // A query on the id URI returns only that row.
        assertEquals("pkg.a=0", permissions(first));

        // A downloaded system database logged with its MD5 replaces the shipped one, and the system
        // tables' observers hear of it.
        File download = systemDatabase(mApp, 3, PKG_SETTING, "pkg.x", 1, 1);
        List<Uri> changed = new ArrayList<>();
        mResolver.registerContentObserver(CommonProviderContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        // The MD5 of the file and its path in EXTRA_DATA_1 are what let the provider take the
        // download.
        Uri log = mResolver.insert(UpdateLog.CONTENT_URI,
                update(3, MD5Utils.getFileMD5String(download.getPath()), download.getPath()));
        // The channel is unchanged and the version comes from the download, so the provider is now
        // reading the new file.
        assertEquals("product 3", config(mResolver));
        // The DAO sees the row that was added only in the download.
        assertEquals(1, new AppStatusMappingSysDao(mApp).getBy("pkg.x", 1).status);
        Set<Uri> expected = new HashSet<>();
        for (String table : SYS_TABLES) {
            expected.add(uri(table));
        }
        expected.add(log);
        // Comparing as sets checks that every system table URI and the new log row URI were
        // notified, and nothing else, regardless of order or repeats.
        assertEquals(expected, new HashSet<>(changed));
    }

    @Test
    public void systemTablesAreReadOnlyAndAnUpdateWithoutMd5IsOnlyLogged() throws Exception {
        for (String table : SYS_TABLES) {
            try {
                // Any row will do: the provider rejects inserts into system tables with
                // IllegalArgumentException, and fail(table) names a table that accepted one.
                mResolver.insert(uri(table), permission("pkg.a", 1));
                fail(table);
            } catch (IllegalArgumentException expected) {
            }
            try {
                mResolver.delete(uri(table), null, null);
                fail(table);
            } catch (IllegalArgumentException expected) {
            }
        }
        File download = systemDatabase(mApp, 4, PKG_SETTING, "pkg.y", 1, 1);
        // No MD5, so the download is not applied, but the request is still logged.
        mResolver.insert(UpdateLog.CONTENT_URI, update(4, null, download.getPath()));
        assertEquals("product 1", config(mResolver));
        try (Cursor c = mResolver.query(UpdateLog.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The log row keeps the requested version, 4, even though config still reports version
            // 1.
            assertEquals(4, c.getInt(c.getColumnIndexOrThrow(UpdateLog.VERSION)));
        }
    }

    @Test
    public void anUpdateWhoseCopyFailsKeepsTheShippedSystemTables() throws Exception {
        File missing = new File(mApp.getCacheDir(), "missing-5.db");
        // A well-formed MD5 string paired with a path that was never created, so copying the
        // download fails.
        mResolver.insert(UpdateLog.CONTENT_URI, update(5, "0123456789abcdef0123456789abcdef", missing.getPath()));
        assertEquals("product 1", config(mResolver));
    }

    private static Uri uri(String table) {
        return Uri.withAppendedPath(CommonProviderContract.CONTENT_URI, table);
    }

    /** The config row: channel and version. */
    static String config(ContentResolver resolver) {
        try (Cursor c = resolver.query(CommonProviderContract.SysConfig.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow("channel")) + " " + c.getInt(c.getColumnIndexOrThrow("version"));
        }
    }

    /**
     * Builds "pkg=value" pairs separated by spaces in cursor order, or returns "" when there are
     * no rows.
     */
    private String permissions(Uri uri) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.append(rows.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndexOrThrow(Permission.PKG_NAME)))
                        .append('=').append(c.getInt(c.getColumnIndexOrThrow(Permission.VALUE)));
            }
        }
        return rows.toString();
    }

    /**
     * Builds one Permission row with its type fixed at 1.
     */
    private static ContentValues permission(String pkg, int value) {
        ContentValues values = new ContentValues();
        values.put(Permission.PKG_NAME, pkg);
        values.put(Permission.TYPE, 1);
        values.put(Permission.VALUE, value);
        return values;
    }

    /**
     * Builds an UpdateLog row; md5 may be null, which is stored as a null value.
     */
    private static ContentValues update(int version, String md5, String path) {
        ContentValues values = new ContentValues();
        values.put(UpdateLog.VERSION, version);
        values.put(UpdateLog.MD5, md5);
        values.put(UpdateLog.EXTRA_DATA_1, path);
        return values;
    }

    /** The shipped system database with another config version and one more row. */
    static File systemDatabase(Context context, int version, String insert, Object... row) throws Exception {
        File file = new File(context.getCacheDir(), "download-" + version + ".db");
        try (InputStream in = context.getAssets().open("battery_sys.db")) {
            Files.copy(in, file.toPath());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE config SET version = ?", new Object[] {version});
        db.execSQL(insert, row);
        db.close();
        return file;
    }
}
