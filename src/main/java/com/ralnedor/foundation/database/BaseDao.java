/*
 * Each BaseDao owns one SQLiteOpenHelper on the "circle.db" database, and that helper forwards
 * every lifecycle callback unchanged to the IDataBaseCreator it was given, so the schema work
 * lives there. The first getDatabase call opens or creates the file and runs those callbacks.
 */
package com.ralnedor.foundation.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnedor.foundation.Foundation;

/**
 * Base of the DAOs: an open helper on the app's database whose callbacks go to the creator.
 */
public class BaseDao {

    public static final String DATABASE_NAME = "circle.db";
    /**
     * Raising this makes the next open call onUpgrade with the old and new numbers; lowering it
     * calls onDowngrade.
     */
    public static final int DATABASE_VERSION = 1;

    private final SQLiteOpenHelper helper;

    public BaseDao(IDataBaseCreator creator) {
        helper = new Helper(creator);
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    private static class Helper extends SQLiteOpenHelper {

        private final IDataBaseCreator creator;

        Helper(IDataBaseCreator creator) {
            // Takes the context from Foundation, so the application must be set there before any
            // BaseDao is built.
            super(Foundation.getInstance().getContext(), DATABASE_NAME, null, DATABASE_VERSION);
            this.creator = creator;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            creator.onConfigure(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            creator.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            creator.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            creator.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            creator.onOpen(db);
        }
    }
}
