/*
 * Keeps one app-wide Session holding the current User plus last known location, city and last
 * login account, and persists them. save() writes the session fields as a JSON string under the
 * "Session" preference key and then calls user.save(). load() reads that string back and reloads
 * the user from the database by the stored user id. Until load() succeeds, the user is a fresh,
 * empty User.
 */
package com.ralnedor.circle.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralnedor.circle.app.Application;
import com.ralnedor.foundation.app.EventBusEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session
{
    private static Session instance;
    private User user;
    private double latitude;
    private double longitude;
    private String city;
    private String lastLoginUserAccount;

    private Session()
    {
        user = new User();
        latitude = longitude = 0.0;
    }

    /**
     * Lazily created under synchronization, so concurrent first calls share one instance.
     */
    public static synchronized Session getInstance()
    {
        if (instance == null)
        {
            instance = new Session();
        }

        return instance;
    }

    public User getUser()
    {
        return user;
    }

    public Session setLocation(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;

        return this;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public Session setCity(String city)
    {
        this.city = city;

        return this;
    }

    public String getCity()
    {
        return city;
    }

    /**
     * Requires a non-empty token and a nonzero uid. User.isLoggedIn checks the user name instead,
     * so the two checks can disagree.
     */
    public boolean isLoggedIn()
    {
        return !TextUtils.isEmpty(getUser().getToken()) && getUser().getUid() != 0;
    }


    public String getLastLoginUserAccount()
    {
        return lastLoginUserAccount;
    }

    public Session setLastLoginUserAccount(String value)
    {
        lastLoginUserAccount = value;
        return this;
    }

    public void save()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor ed = preferences.edit();

        JSONObject jo = new JSONObject();
        try
        {
            jo.put("City", city);
            // JSONObject.put throws on NaN or infinite doubles; the empty catch then stops filling
            // jo, and the partial object is still written.
            jo.put("Latitude", latitude);
            jo.put("Longitude", longitude);

            jo.put("LastLoginUserAccount", lastLoginUserAccount);
            // A user who is not logged in is recorded as id 0, which load() passes to
            // loadFromDatabase to match the row User.save writes for such users.
            if(user.isLoggedIn())
            {
                jo.put("UserId", user.getUid());
            }
            else
            {
                jo.put("UserId", 0);
            }
        }
        catch (Exception e)
        {

        }

        ed.putString("Session", jo.toString());
        ed.apply();

        user.save();
    }

    public boolean load()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        // A null value means nothing has been saved yet: load returns false and leaves every field
        // and the user untouched.
        String str = preferences.getString("Session", null);
        if (str == null)
            return false;

        long userId = 0;
        try
        {
            JSONObject jo = new JSONObject(str);
            city = jo.optString("City", null);
            latitude = jo.optDouble("Latitude", 0.0);
            longitude = jo.optDouble("Longitude", 0.0);
            lastLoginUserAccount = jo.optString("LastLoginUserAccount", null);
            // optLong gives 0 when the key is missing, which selects the row for a user who was
            // not logged in.
            userId = jo.optLong("UserId");
        }
        catch (JSONException e)
        {

        }

        // Resetting first means a missing database row leaves a blank user rather than stale
        // fields; load still returns true in that case.
        user.reset();
        user.loadFromDatabase(userId);

        return true;
    }

    public static class Event extends EventBusEvent
    {
        public Event(int name)
        {
            super(name);
        }
    }
}
