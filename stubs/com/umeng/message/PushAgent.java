// Stand-in for the Umeng push SDK (not served by any registry): keeps the push settings and handlers. There is no push
// server; a test hands a message over with PushAgent.deliverMessage(msg), as the server would, and it reaches the
// click handler as if its notification had been tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;

    private Context context;
    private boolean enabled;
    private boolean debugMode;
    private int displayNotificationNumber;
    private int playVibrate;
    private int playSound;
    private UmengNotificationClickHandler clickHandler;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Test hook: the push server sends msg and the user taps its notification (only once push is enabled). */
    public static void deliverMessage(UMessage msg) {
        PushAgent agent = instance;
        if (agent != null && agent.enabled && agent.clickHandler != null) {
            agent.clickHandler.launchApp(agent.context, msg);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }
}
