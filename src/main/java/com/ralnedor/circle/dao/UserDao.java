/*
 * Stores each user's profile as a JSON string keyed by numeric user id in the UserInfo table.
 * saveUserInfo writes or overwrites the single row for that id, and getUserInfo parses it back
 * into a JSONObject.
 */
package com.ralnedor.circle.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnedor.foundation.database.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDao extends BaseDao {

    public static final String TABLE_USERINFO = "UserInfo";
    public static final String COLUMN_USERID = "UserId";
    public static final String COLUMN_DATA = "Data";
    public UserDao() {
        super(DatabaseCreator.getInstance());
    }

    public JSONObject getUserInfo(long userId) {
        String[] whereArgs = new String[]{String.valueOf(userId)};
        String sql = String.format("Select %s,%s From %s Where %s=?", COLUMN_USERID, COLUMN_DATA, TABLE_USERINFO, COLUMN_USERID);
        Cursor cr = getDatabase().rawQuery(sql, whereArgs);
        JSONObject object = null;
        // No matching row and unparsable stored text both produce null, so callers cannot tell the
        // two cases apart.
        if (cr.moveToFirst()) {
            String data = cr.getString(cr.getColumnIndex(COLUMN_DATA));
            try {
                object = new JSONObject(data);
            } catch (JSONException e) {
                object = null;
            }
        }
        cr.close();
        return object;
    }

    public void saveUserInfo(long userId, JSONObject user) {
        ContentValues value = new ContentValues();

        value.put(COLUMN_USERID, userId);
        value.put(COLUMN_DATA, user.toString());
        // replace deletes any row with the same UserId primary key before inserting, so saving
        // twice keeps only the latest JSON.
        getDatabase().replace(TABLE_USERINFO, "", value);
    }
}
