/*
 * Holds per-user preference flags and two background strings, stored as JSON inside the user
 * record. toJson writes each field under its own name. fromJson reads the fields back and keeps
 * the current value for any missing key, so a new Settings supplies the defaults declared on the
 * fields. Setters return this so calls can be chained.
 */
package com.ralnedor.circle.session;

import org.json.JSONObject;

public class Settings
{
    private String bgUrl;
    private String background;

    /**
     * These initial values are the defaults fromJson keeps whenever a stored object lacks the key.
     */
    private boolean playInWifi = true;
    private boolean backgroundPlay = true;

    private boolean enableAudio = true;
    private boolean enableVibrate = false;
    private boolean inTraffic = false;
    private boolean myCircleLive = true;
    private boolean otherCircleLive = true;
    private boolean focusedAnchorLive = true;
    private boolean beFocused = true;


    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();
        try
        {
            // JSONObject.put with a null value removes the key rather than storing null, so an
            // unset bgUrl or background is simply absent from the output.
            jo.put("bgUrl", bgUrl);
            jo.put("background", background);

            jo.put("playInWifi", playInWifi);
            jo.put("enableAudio", enableAudio);
            jo.put("enableVibrate", enableVibrate);
            jo.put("inTraffic", inTraffic);
            jo.put("myCircleLive", myCircleLive);
            jo.put("otherCircleLive", otherCircleLive);
            jo.put("focusedAnchorLive", focusedAnchorLive);
            jo.put("beFocused", beFocused);
            jo.put("backgroundPlay", backgroundPlay);

        }
        catch (Exception e)
        {

        }
        return jo;
    }

    /**
     * A null argument changes nothing and still returns this; User.loadFromDatabase relies on that
     * when "Settings" is absent. Each opt call falls back to the current field, so a stored
     * {"enableVibrate":true} on a new instance sets only that flag and leaves playInWifi true.
     */
    public Settings fromJson(JSONObject jo)
    {
        if (jo != null)
        {
            // A missing key keeps the current string, which on a new instance is null.
            bgUrl = jo.optString("bgUrl", bgUrl);
            background = jo.optString("background", background);

            playInWifi = jo.optBoolean("playInWifi", playInWifi);

            enableAudio = jo.optBoolean("enableAudio", enableAudio);
            enableVibrate = jo.optBoolean("enableVibrate", enableVibrate);
            inTraffic = jo.optBoolean("inTraffic", inTraffic);
            myCircleLive = jo.optBoolean("myCircleLive", myCircleLive);
            otherCircleLive = jo.optBoolean("otherCircleLive", otherCircleLive);
            focusedAnchorLive = jo.optBoolean("focusedAnchorLive", focusedAnchorLive);
            beFocused = jo.optBoolean("beFocused", beFocused);
            backgroundPlay = jo.optBoolean("backgroundPlay", backgroundPlay);
        }
        return this;
    }

    public boolean isPlayInWifi()
    {
        return playInWifi;
    }

    public Settings setPlayInWifi(boolean value)
    {
        playInWifi = value;
        return this;
    }

    public boolean isEnableAudio()
    {
        return enableAudio;
    }

    public Settings setEnableAudio(boolean enableAudio)
    {
        this.enableAudio = enableAudio;

        return this;
    }

    public boolean isEnableVibrate()
    {
        return enableVibrate;
    }

    public Settings setEnableVibrate(boolean enableVibrate)
    {
        this.enableVibrate = enableVibrate;

        return this;
    }

    public boolean isInTraffic()
    {
        return inTraffic;
    }

    public Settings setInTraffic(boolean inTraffic)
    {
        this.inTraffic = inTraffic;

        return this;
    }

    public boolean isMyCircleLive()
    {
        return myCircleLive;
    }

    public Settings setMyCircleLive(boolean myCircleLive)
    {
        this.myCircleLive = myCircleLive;

        return this;
    }

    public boolean isOtherCircleLive()
    {
        return otherCircleLive;
    }

    public Settings setOtherCircleLive(boolean otherCircleLive)
    {
        this.otherCircleLive = otherCircleLive;

        return this;
    }

    public boolean isFocusedAnchorLive()
    {
        return focusedAnchorLive;
    }

    public Settings setFocusedAnchorLive(boolean focusedAnchorLive)
    {
        this.focusedAnchorLive = focusedAnchorLive;

        return this;
    }

    public boolean isBeFocused()
    {
        return beFocused;
    }

    public Settings setBeFocused(boolean beFocused)
    {
        this.beFocused = beFocused;

        return this;
    }

    public boolean isBackgroundPlay()
    {
        return backgroundPlay;
    }

    public Settings setBackgroundPlay(boolean backgroundPlay)
    {
        this.backgroundPlay = backgroundPlay;

        return this;
    }

}
