/*
 * Caches notifications per user in the Message table. insertNotifications writes each bean as
 * unread (state 0) under the user id taken from Session. markAsRead flips one row to state 1.
 * Reads are filtered by user id: getNotifications returns the newest by time first, and
 * getLatestNotificationId returns the highest stored notification id.
 */
package com.ralnedor.circle.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnedor.circle.bean.NotificationBean;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {

    public static final String TABLE_MESSAGE = "Message";
    public static final String COLUMN_NOTIFICATIONID = "NotificationId";
    public static final String COLUMN_USERID = "UserID";
    public static final String COLUMN_NOTIFICATIONTITLE = "NotificationTitle";
    public static final String COLUMN_NOTIFICATIONCATEGORY = "NotificationCategory";
    public static final String COLUMN_NOTIFICATIONTIME = "NotificationTime";
    public static final String COLUMN_NOTIFICATIONCONTENT = "NotificationContent";
    public static final String COLUMN_NOTIFICATIONSTATE = "NotificationState";

    public MessageDao() {
        super(DatabaseCreator.getInstance());
    }

    public void insertNotifications(List<NotificationBean> items) {

        // An empty list inserts nothing. Rows are appended without checking for an existing
        // NotificationId, one insert per bean.
        for (int i = 0; i < items.size(); i++) {
            NotificationBean bean = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NOTIFICATIONID, bean.getId());
            // The owner comes from the current Session, not from the bean, so a user must be
            // logged in before inserting.
            cv.put(COLUMN_USERID, Session.getInstance().getUser().getUserId());
            cv.put(COLUMN_NOTIFICATIONTITLE, bean.getTitle());
            cv.put(COLUMN_NOTIFICATIONCATEGORY, bean.isSystem());
            cv.put(COLUMN_NOTIFICATIONTIME, bean.getCreateTime());
            cv.put(COLUMN_NOTIFICATIONCONTENT, bean.getContent());
            // 0 marks the row unread; markAsRead sets it to 1 and getNotifications treats any
            // nonzero value as read.
            cv.put(COLUMN_NOTIFICATIONSTATE, 0);
            getDatabase().insert(TABLE_MESSAGE, "", cv);
        }
    }

    public boolean markAsRead(String notificationId, String userId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NOTIFICATIONSTATE, 1);
        int count = getDatabase().update(TABLE_MESSAGE, cv, COLUMN_NOTIFICATIONID + " = ? and " + COLUMN_USERID + " = ?", new String[]{notificationId, userId});
        // True only when a row matched both notification id and user id; zero matches, such as an
        // unknown id, returns false.
        return count > 0;
    }

    public String getLatestNotificationId(String userId) {
        // Sorting by NotificationId DESC puts the highest id first. For stored ids 5, 9 and 7 the
        // first row gives "9", and with no rows the method returns null.
        String sql = "Select * From " + TABLE_MESSAGE + " Where " + COLUMN_USERID + " = ? Order By " + COLUMN_NOTIFICATIONID + " DESC";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId});

        String latestId = null;
        if (cr.moveToNext()) {
            latestId = String.valueOf(cr.getLong(cr.getColumnIndex(COLUMN_NOTIFICATIONID)));
        }
        cr.close();

        return latestId;
    }

    public List<NotificationBean> getNotifications(String userId) {
        List<NotificationBean> items = new ArrayList<NotificationBean>();
        // Sorted by NotificationTime DESC, so the list comes back newest first; it is empty, never
        // null, when the user has no rows.
        String sql = "Select * From " + TABLE_MESSAGE + " Where " + COLUMN_USERID + " = ? Order By " + COLUMN_NOTIFICATIONTIME + " DESC";
        Cursor cr = getDatabase().rawQuery(sql, new String[]{userId});

        while (cr.moveToNext()) {
            NotificationBean bean = new NotificationBean();
            bean.setId(cr.getLong(cr.getColumnIndex(COLUMN_NOTIFICATIONID)));
            bean.setTitle(cr.getString(cr.getColumnIndex(COLUMN_NOTIFICATIONTITLE)));
            bean.setSystem(cr.getInt(cr.getColumnIndex(COLUMN_NOTIFICATIONCATEGORY)));
            bean.setCreateTime(cr.getLong(cr.getColumnIndex(COLUMN_NOTIFICATIONTIME)));
            bean.setContent(cr.getString(cr.getColumnIndex(COLUMN_NOTIFICATIONCONTENT)));
            bean.setRead(cr.getInt(cr.getColumnIndex(COLUMN_NOTIFICATIONSTATE)) != 0);
            items.add(bean);
        }

        cr.close();
        return items;
    }

}
