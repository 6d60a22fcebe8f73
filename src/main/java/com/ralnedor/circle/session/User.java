/*
 * Holds one user's profile, balances and nested Settings and CircleSetting, persisted as a JSON
 * blob through UserDao and keyed by numeric user id. save() stores the blob under the parsed id
 * when the user is logged in, and under 0 otherwise. loadFromDatabase(id) resets the fields and
 * then reads the blob back, so absent keys fall back to empty strings or zero. The DAO is created
 * lazily by ensureDao and closed in finalize. Only save, loadFromDatabase and ensureDao are
 * synchronized.
 */
package com.ralnedor.circle.session;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.dao.UserDao;
import com.ralnedor.foundation.utils.IOUtils;

import java.io.File;

import org.json.JSONObject;

public class User
{
    /**
     * Kept as a string and parsed by getUid on each call; reset sets it to "0".
     */
    private String userId;
    private String userName;

    private String nickName;
    private int sex;
    private String token;
    private String avatar;

    private String intro;
    private int level;

    private long roomId;
    private long quanId;
    private long coin;
    private long secondaryCoin;//二级货币
    private int anchorLevel;

    private Settings settings = new Settings();
    private CircleSetting circleSettings = new CircleSetting();

    /**
     * Set true by reset and false after a successful database load.
     */
    private boolean synced;
    private UserDao dao;
    private int loginType;

    private int auStatus;

    /**
     * Closes the lazily opened DAO when the object is collected, since save and load leave it
     * open.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        if (dao != null)
        {
            dao.close();
        }
    }

    /**
     * Clears fields to empty or zero, replaces both settings objects with fresh defaults and
     * resets AuthKey as well. intro is left unchanged here.
     */
    public User reset()
    {
        userId = "0";
        this.userName = "";
        synced = true;

        nickName = "";
        sex = 0;
        token = "";
        avatar = "";

        level = 0;

        roomId = 0;
        quanId = 0;

        synced = true;

        settings = new Settings();
        circleSettings = new CircleSetting();
        secondaryCoin = 0;
        anchorLevel = 0;
        coin = 0;
        loginType = 0;
        auStatus = 0;
        AuthKey.reset();

        return this;
    }

    public synchronized void save()
    {
        ensureDao();

        JSONObject jo = new JSONObject();
        try
        {
            jo.put("UserId", userId);
            jo.put("UserName", userName);
            jo.put("NickName", nickName);
            jo.put("Sex", sex);
            jo.put("Token", token);
            jo.put("Avatar", avatar);
            jo.put("Intro", intro);
            jo.put("Level", level);
            jo.put("RoomId", roomId);
            jo.put("QuanId", quanId);
            jo.put("AnchorLevel", anchorLevel);
            jo.put("coin", coin);
            jo.put("loginType", loginType);
            // Stored under "auStatue", the same key loadFromDatabase reads, so both spellings must
            // change together.
            jo.put("auStatue", auStatus);

            if (settings != null)
            {
                jo.put("Settings", settings.toJson());
            }

            if (circleSettings != null)
            {
                jo.put("CircleSettings", circleSettings.toJson());
            }
        }
        catch (Exception e)
        {

        }

        // A user who is not logged in (empty userName or uid 0) goes to row 0, the id Session.load
        // asks for when no user id was stored.
        if (isLoggedIn())
        {
            dao.saveUserInfo(IOUtils.parseLong(userId), jo);
        }
        else
        {
            dao.saveUserInfo(0, jo);
        }
    }

    public synchronized boolean loadFromDatabase(long userId)
    {
        ensureDao();

        JSONObject jo = dao.getUserInfo(userId);
        // With no stored row, false is returned before reset, so the object keeps its current
        // fields.
        if (jo == null)
        {
            return false;
        }

        reset();

        // Falls back to the requested id, as a string, when the blob lacks "UserId".
        this.userId = jo.optString("UserId", String.valueOf(userId));
        this.userName = jo.optString("UserName", "");
        nickName = jo.optString("NickName", "");
        sex = jo.optInt("Sex");
        token = jo.optString("Token", "");
        avatar = jo.optString("Avatar", "");

        intro = jo.optString("Intro", "");
        level = jo.optInt("Level");

        roomId = jo.optLong("RoomId");
        quanId = jo.optLong("QuanId");
        anchorLevel = jo.optInt("AnchorLevel");
        coin = jo.optLong("coin");
        loginType = jo.optInt("loginType");

        // fromJson ignores null, so a missing sub-object yields a fresh default instance.
        settings = new Settings().fromJson(jo.optJSONObject("Settings"));
        circleSettings = new CircleSetting().fromJson(jo.optJSONObject("CircleSettings"));
        // Both circle flags are set to false after every load, whatever was stored.
        circleSettings.setCircleFlags(false, false);

        synced = false;
        auStatus = jo.optInt("auStatue");

        return true;
    }

    public Settings getSettings()
    {
        return settings;
    }

    public CircleSetting getCircleSettings()
    {
        return circleSettings;
    }

    public long getUid()
    {
        return IOUtils.parseLong(userId);
    }

    public String getUserId()
    {
        return userId;
    }

    public User setUserId(String userId)
    {
        this.userId = userId;
        return this;
    }

    public String getUserName()
    {
        return userName;
    }

    public User setUserName(String userName)
    {
        this.userName = userName;
        return this;
    }

    public String getNickName()
    {
        return nickName;
    }

    public User setNickName(String nickName)
    {
        this.nickName = nickName;

        return this;
    }

    public int getSex()
    {
        return sex;
    }

    public User setSex(int sex)
    {
        this.sex = sex;
        return this;
    }

    public String getToken()
    {
        return token;
    }

    public User setToken(String token)
    {
        this.token = token;
        return this;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public User setAvatar(String avatar)
    {
        this.avatar = avatar;
        return this;
    }

    /**
     * Needs both a non-empty user name and a nonzero parsed uid.
     */
    public boolean isLoggedIn()
    {
        return !TextUtils.isEmpty(userName) && getUid() != 0;
    }

    public boolean isGuest() {
        return loginType == 101;
    }

    public boolean isThirdPartyLogin() {
        int loginType = getLoginType();
        return (loginType == 1 ||
                loginType == 3 ||
                loginType == 2);
    }

    public String getIntro()
    {
        return intro;
    }

    public User setIntro(String intro)
    {
        this.intro = intro;
        return this;
    }

    public int getLevel()
    {
        return level;
    }

    public User setLevel(int level)
    {
        this.level = level;
        return this;
    }

    public int getAnchorLevel()
    {
        return anchorLevel;
    }

    public User setAnchorLevel(int anchorLevel)
    {
        this.anchorLevel = anchorLevel;
        return this;
    }

    public long getRoomId()
    {
        return roomId;
    }

    public User setRoomId(long roomId)
    {
        this.roomId = roomId;
        return this;
    }

    public long getQuanId()
    {
        return quanId;
    }

    public User setQuanId(long quanId)
    {
        this.quanId = quanId;
        return this;
    }

    public User setCoin(long coin)
    {
        this.coin = coin;
        return this;
    }

    public long getSecondaryCoin() {
        return secondaryCoin;
    }

    public User setSecondaryCoin(long secondaryCoin) {
        this.secondaryCoin = secondaryCoin;

        return this;
    }

    public int getLoginType()
    {
        return loginType;
    }

    public User setLoginType(int loginType)
    {
        this.loginType = loginType;
        return this;
    }

    /**
     * Treats url as a local file path. The image cache key comes from the current avatar value
     * rather than the path, so setAvatar must run first. default_avatar shows while loading and on
     * error.
     */
    public void loadAvatar(String url, ImageView view)
    {
        Picasso.with(Application.getContext())
                .load(new File(url))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .stableKey(getAvatar())
                .into(view);
    }

    /**
     * Synchronized lazy creation keeps save and loadFromDatabase on a single DAO instance.
     */
    private synchronized void ensureDao()
    {
        if (dao == null)
        {
            dao = new UserDao();
        }
    }

}
