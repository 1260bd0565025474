package com.motorola.mya.performance.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.motorola.assist.provider.SuggestionProvider;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The assist app as the card tests see it: its SuggestionProvider (the stand-in, registered here),
 * the rows it advertises, and the storage card writes the app makes to it.
 */
public final class AssistApp {
    static final String AUTHORITY = "com.motorola.assist.provider.SuggestionProvider";
    private final ContentResolver mResolver;
    private final Semaphore mCardWrites = new Semaphore(0);

    public AssistApp(Context context) {
        Robolectric.setupContentProvider(SuggestionProvider.class, AUTHORITY);
        mResolver = context.getContentResolver();
        mResolver.registerContentObserver(uri("storage"), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                mCardWrites.release();
            }
        });
    }

    /** The assist app binds the app; the storage service then sends its three cached summaries. */
    public AssistApp start() {
        StartTest.bindMayaManager();
        awaitCard(3);
        return this;
    }

    /** Waits for the app's next storage card writes and for the card work that made them to end. */
    public void awaitCard(int writes) {
        try {
            assertTrue("storage card written", mCardWrites.tryAcquire(writes, 20, TimeUnit.SECONDS));
            ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "sExecutor");
            while (pool.getActiveCount() > 0) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void assertNoCardWrite() {
        assertEquals(0, mCardWrites.availablePermits());
    }

    public void set(String path, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        mResolver.update(uri(path), values, null, null);
    }

    public ContentValues row(String path) {
        try (Cursor cursor = mResolver.query(uri(path), null, null, null, null)) {
            ContentValues row = new ContentValues();
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, row);
            }
            return row;
        }
    }

    public JSONObject card() throws Exception {
        return new JSONObject(row("storage").getAsString("content"));
    }

    static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }
}
