/*
 * Routes push-notification clicks to screens according to the notification's "type" extra. Each
 * Umeng click entry point calls dispatch. When dispatch returns false, the default Umeng action
 * runs for openActivity and launchApp. If no activity is current yet, dispatch saves the extras in
 * a static field. handlePendingParams replays them later.
 */
package com.ralnedor.circle.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.app.ActivityManager;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    /**
     * Holds only the latest deferred extras; a newer click before replay overwrites them.
     */
    private static Map<String, String> pendingParams;

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        // The return value is ignored here, so no default action follows a custom action.
        dispatch(msg.extra);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        if (!dispatch(msg.extra)) {
            super.openActivity(context, msg);
        }
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        if (!dispatch(msg.extra)) {
            super.launchApp(context, msg);
        }
    }

    /**
     * Replays the saved extras once and clears them; with nothing saved it does nothing.
     */
    public static void handlePendingParams() {
        if (pendingParams != null) {
            dispatch(pendingParams);
            pendingParams = null;
        }
    }

    /**
     * Returns false, leaving default handling, when the extras are null or lack "type". Otherwise
     * it returns true, even for unknown types, which then open nothing.
     */
    private static boolean dispatch(Map<String, String> params) {
        if (params == null || !params.containsKey("type")) {
            return false;
        }
        if (ActivityManager.getInstance().getCurrentActivity() == null) {
            // No activity yet: keep the params for later and let the default handling run
            pendingParams = params;
            return false;
        }
        String type = params.get("type");
        if ("0".equals(type)) {
            // Type "0" opens a room. parseLong throws NumberFormatException if "roomId" is missing
            // or not numeric.
            RoomActivity.open(Long.parseLong(params.get("roomId")), false);
        } else if ("1".equals(type)) {
            String url = params.get("url");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because the intent is started from the application context, not
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().startActivity(intent);
        } else if ("2".equals(type)) {
            // Type "2" opens the fans screen only for a logged-in user; otherwise the click is
            // consumed with no screen.
            if (Session.getInstance().getUser().isLoggedIn()) {
                ActivityManager.getInstance().startActivity(".activity.user.options.MyFans");
            }
        }
        return true;
    }
}
