/*
 * Exercises DbManager on SQLite under Robolectric. The annotated Note bean defines the table. One
 * test drives inserts, filtered queries, an update and deletes. The other reopens a database file
 * at a higher version to check that the version 2 column is added and that the static upgrade hook
 * runs.
 */
package com.lenovo.common.ormdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;
import com.lenovo.common.ormdb.annotation.DbUpgradeTableMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @DbTable(name = "note")
    public static class Note {
        /**
         * Static because the upgrade hook receives no Note instance; it records the version the
         * hook ran for, and the upgrade test resets it to 0 before opening at version 2.
         */
        static int upgradedTo;

        @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
        public long _id;
        @DbField
        public String title;
        /**
         * This column exists only from schema version 2 on; rows written at version 1 take the
         * default "7", which the upgrade test reads back as the int 7.
         */
        @DbField(version = 2, defauleValue = "7")
        public int stars;

        @DbUpgradeTableMethod(version = 2)
        public static void upgrade(Context context, DbManager manager) {
            upgradedTo = 2;
        }
    }

    /**
     * Builds a new list on every call, so each DbManager receives its own.
     */
    private static ArrayList<Class<?>> tables() {
        ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
        tables.add(Note.class);
        return tables;
    }

    private static Note note(String title, int stars) {
        Note note = new Note();
        note.title = title;
        note.stars = stars;
        return note;
    }

    @Test
    public void createsTablesAndRoundTripsBeans() {
        Context context = RuntimeEnvironment.getApplication();
        DbManager db = new DbManager(context, "notes.db", 2, tables(), null);
        db.openDB();
        assertTrue(db.insert(note("a", 1)));
        assertTrue(db.insertAutoIncrement(note("b", 2)) > 0);

        // Filters on title equal to "b", so only the second insert matches and its stars value is
        // 2.
        List<Note> found = db.query(Note.class,
                new DbManager.DbFieldValue[] {new DbManager.DbFieldValue("title", "b")}, null);
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).stars);

        Note b = found.get(0);
        b.stars = 5;
        assertTrue(db.update(b));
        assertEquals(5, db.query(Note.class, "title = 'b'", null).get(0).stars);

        assertTrue(db.delete(Note.class, new DbManager.DbFieldValue[] {new DbManager.DbFieldValue("title", "a")}));
        assertEquals(1, db.query(Note.class).size());
        assertTrue(db.delete(Note.class));
        // Once every row is deleted, the test expects query to return null rather than an empty
        // list.
        assertNull(db.query(Note.class));
    }

    @Test
    public void upgradeAddsLaterColumnsAndRunsTheUpgradeMethod() {
        Context context = RuntimeEnvironment.getApplication();
        DbManager v1 = new DbManager(context, "up.db", 1, tables(), null);
        // The row goes in through raw SQL because the version 1 table has no stars column; the
        // cursor below confirms this with the index -1.
        v1.getWritableDatabase().execSQL("INSERT INTO note (title) VALUES ('old')");
        Cursor cursor = v1.getReadableDatabase().rawQuery("SELECT * FROM note", null);
        assertEquals(-1, cursor.getColumnIndex("stars"));
        cursor.close();
        v1.close();

        // Reset so that the assertion below shows it was the version 2 open that ran the hook.
        Note.upgradedTo = 0;
        DbManager v2 = new DbManager(context, "up.db", 2, tables(), null);
        v2.openDB();
        assertEquals(2, Note.upgradedTo);
        assertEquals(7, v2.query(Note.class).get(0).stars);
    }
}
