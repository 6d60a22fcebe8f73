package com.ralnedor.foundation.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnedor.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    /**
     * Counts onCreate calls across both DAOs.
     */
    private int created;

    @Test
    public void theCreatorMakesTheTablesOnceForEveryDao() {
        Foundation.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Only onCreate does anything: it makes the note table.
        IDataBaseCreator creator = new IDataBaseCreator() {
            public void onConfigure(SQLiteDatabase db) { }
            public void onCreate(SQLiteDatabase db) {
                created++;
                db.execSQL("CREATE TABLE note (text TEXT)");
            }
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
            public void onOpen(SQLiteDatabase db) { }
        };
        BaseDao first = new BaseDao(creator);
        ContentValues cv = new ContentValues();
        cv.put("text", "hello");
        first.getDatabase().insert("note", null, cv);
        first.close();

        // The second DAO opens the same database, so the row written through the first one is
        // found and onCreate is not called again.
        BaseDao second = new BaseDao(creator);
        Cursor cursor = second.getDatabase().rawQuery("SELECT text FROM note", null);
        cursor.moveToFirst();
        assertEquals("hello", cursor.getString(0));
        cursor.close();
        second.close();
        // Two DAOs, one create.
        assertEquals(1, created);
    }
}
