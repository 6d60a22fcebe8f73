package com.ralnedor.foundation.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the app's database; BaseDao's open helper hands each of its callbacks to it.
 */
public interface IDataBaseCreator {

    void onConfigure(SQLiteDatabase db);

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void onOpen(SQLiteDatabase db);
}
