/*
 * Supplies the schema for the app's local SQLite database as a single shared instance that each
 * DAO passes to BaseDao. When the database is created, the three nested helpers issue CREATE TABLE
 * statements whose table and column names come from the constants in UserDao, MessageDao and
 * ScanHistoryDao. This keeps each schema in step with the DAO that queries it. The other lifecycle
 * hooks run nothing.
 */
package com.ralnedor.circle.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ralnedor.foundation.database.IDataBaseCreator;

import java.text.MessageFormat;

public class DatabaseCreator implements IDataBaseCreator {
    /**
     * Eagerly built singleton; every DAO constructor passes this same object to BaseDao.
     */
    private static DatabaseCreator instance = new DatabaseCreator();

    public static DatabaseCreator getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each helper uses IF NOT EXISTS, so running them again against an existing database
        // leaves the tables unchanged.
        TableUser.createTable(db);
        TableMessage.createTable(db);
        TableScan.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static class TableScan {

        public static void createTable(SQLiteDatabase db) {
            // MessageFormat substitutes {0} to {6} in order: table name, then the six column
            // constants, each typed TEXT, including the one filled with a millisecond timestamp.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "{1} TEXT," +
                            "{2} TEXT," +
                            "{3} TEXT," +
                            "{4} TEXT," +
                            "{5} TEXT," +
                            "{6} TEXT)",
                    ScanHistoryDao.TABLE_SCANHISTORY,
                    ScanHistoryDao.COLUMN_CIRCLEID,
                    ScanHistoryDao.COLUMN_USERID,
                    ScanHistoryDao.COLUMN_CIRCLENAME,
                    ScanHistoryDao.COLUMN_CIRCLEINTRO,
                    ScanHistoryDao.COLUMN_CIRCLE_IMG_URL,
                    ScanHistoryDao.COLUMN_CIRCLESTATE);
            db.execSQL(sql);
        }
    }

    public static class TableMessage {

        public static void createTable(SQLiteDatabase db) {
            // Placeholders {1}, {4} and {7} become INTEGER columns: notification id, time and read
            // state. The other four are TEXT.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "{1} INTEGER," +
                            "{2} TEXT," +
                            "{3} TEXT," +
                            "{4} INTEGER," +
                            "{5} TEXT," +
                            "{6} TEXT," +
                            "{7} INTEGER)",
                    MessageDao.TABLE_MESSAGE,
                    MessageDao.COLUMN_NOTIFICATIONID,
                    MessageDao.COLUMN_USERID,
                    MessageDao.COLUMN_NOTIFICATIONTITLE,
                    MessageDao.COLUMN_NOTIFICATIONCATEGORY,
                    MessageDao.COLUMN_NOTIFICATIONTIME,
                    MessageDao.COLUMN_NOTIFICATIONCONTENT,
                    MessageDao.COLUMN_NOTIFICATIONSTATE);
            db.execSQL(sql);
        }
    }

    public static class TableUser {

        public static void createTable(SQLiteDatabase db) {
            // UserId is the INTEGER PRIMARY KEY, so the table holds one row per user, and
            // UserDao.saveUserInfo's replace overwrites that row.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY,{2} TEXT)", UserDao.TABLE_USERINFO,
                    UserDao.COLUMN_USERID, UserDao.COLUMN_DATA);
            db.execSQL(sql);
        }
    }
}
