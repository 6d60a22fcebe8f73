/*
 * Keeps a per-user history of scanned circles, capped at the 20 most recent by scan time. addScan
 * inserts a row stamped with the current time and then trims that user's rows past the twentieth.
 * updateScan refreshes an existing entry's details and timestamp, and hasScanned lets a caller
 * choose between the two. getScans lists the history newest first, and countScans and trimScans
 * maintain the cap.
 */
package com.ralnedor.circle.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.foundation.database.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScanHistoryDao extends BaseDao {

    public static final String TABLE_SCANHISTORY = "ScanHistory";
    public static final String COLUMN_CIRCLEID = "CircleId";
    public static final String COLUMN_USERID = "UserID";
    public static final String COLUMN_CIRCLENAME = "CircleName";
    public static final String COLUMN_CIRCLEINTRO = "CircleIntro";
    public static final String COLUMN_CIRCLE_IMG_URL = "CircleImgUrl";
    /**
     * Despite the constant's name, this CircleScanDate column holds the scan time as epoch
     * milliseconds and drives both trimming and ordering.
     */
    public static final String COLUMN_CIRCLESTATE = "CircleScanDate";

    public ScanHistoryDao() {
        super(DatabaseCreator.getInstance());
    }

    public void addScan(String userId, CircleBean circle) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CIRCLEID, circle.getQuanId());
        cv.put(COLUMN_USERID, userId);
        cv.put(COLUMN_CIRCLENAME, circle.getTitle());
        cv.put(COLUMN_CIRCLEINTRO, circle.getIntro());
        cv.put(COLUMN_CIRCLE_IMG_URL, circle.getAvatar());
        cv.put(COLUMN_CIRCLESTATE, new Date().getTime());
        getDatabase().insert(TABLE_SCANHISTORY, "", cv);
        // The count is taken after the insert, so the twenty-first row triggers trimScans and
        // drops the oldest row past the cap.
        if (countScans(userId) > 20) {
            trimScans(userId);
        }
    }

    public int countScans(String userId) {
        String sql = "Select count(*) From " + TABLE_SCANHISTORY + " WHERE " + COLUMN_USERID + " = ?";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId});
        // count(*) always yields exactly one row, so moveToFirst is safe and getInt(0) is the
        // count, 0 for a user with no history.
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        return count;
    }

    public boolean hasScanned(String userId, String quanId) {
        String sql = "Select count(*) From " + TABLE_SCANHISTORY + " WHERE " + COLUMN_USERID + " = ? and " + COLUMN_CIRCLEID + " = ?";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId, quanId});
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        return count > 0;
    }

    /**
     * Refreshing the timestamp moves the circle to the top of getScans. A false return means no
     * row matched, and the caller can fall back to addScan.
     */
    public boolean updateScan(String userId, CircleBean circle) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CIRCLENAME, circle.getTitle());
        cv.put(COLUMN_CIRCLEINTRO, circle.getIntro());
        cv.put(COLUMN_CIRCLE_IMG_URL, circle.getAvatar());
        cv.put(COLUMN_CIRCLESTATE, new Date().getTime());
        int count = getDatabase().update(TABLE_SCANHISTORY, cv, COLUMN_USERID + " = ? and " + COLUMN_CIRCLEID + " = ?", new String[]{userId, String.valueOf(circle.getQuanId())});
        return count > 0;
    }

    public void trimScans(String userId) {
        // Rows are read newest first and counted. Every row after the twentieth is deleted by
        // circle id and user id, so with 23 rows the three oldest go.
        String sql = "Select * From " + TABLE_SCANHISTORY + " Where " + COLUMN_USERID + " = ? Order By " + COLUMN_CIRCLESTATE + " DESC";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId});
        int count = 0;
        while (cr.moveToNext()) {
            count++;
            if (count > 20) {
                String quanId = cr.getString(cr.getColumnIndex(COLUMN_CIRCLEID));
                getDatabase().delete(TABLE_SCANHISTORY, COLUMN_CIRCLEID + " = ? and " + COLUMN_USERID + " = ?", new String[]{quanId, userId});
            }
        }
        cr.close();
    }

    public List<CircleBean> getScans(String userId) {
        List<CircleBean> items = new ArrayList<CircleBean>();
        String sql = "Select * From " + TABLE_SCANHISTORY + " WHERE " + COLUMN_USERID + " = ? Order By " + COLUMN_CIRCLESTATE + " DESC";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId});

        while (cr.moveToNext()) {
            CircleBean bean = new CircleBean();
            // The stored timestamp is not copied into the bean; it only decides the order of the
            // list.
            bean.setQuanId(cr.getLong(cr.getColumnIndex(COLUMN_CIRCLEID)));
            bean.setTitle(cr.getString(cr.getColumnIndex(COLUMN_CIRCLENAME)));
            bean.setIntro(cr.getString(cr.getColumnIndex(COLUMN_CIRCLEINTRO)));
            bean.setAvatar(cr.getString(cr.getColumnIndex(COLUMN_CIRCLE_IMG_URL)));
            items.add(bean);
        }
        cr.close();
        return items;
    }

}
