/*
 * Sets up Umeng push and keeps the server informed of this device's registration id. init enables
 * the push agent and installs the click and message handlers, then uploads the id.
 * updateNotificationSettings copies the user's vibrate and sound settings to the agent.
 * uploadRegistrationId sends the id only for a logged-in user. On failure it schedules a shared
 * retry task, which calls it again.
 */
package com.ralnedor.circle.push;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.Settings;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

public class PushManager {

    /**
     * One shared instance, so removeCallbacks can find and cancel a retry already posted.
     */
    static Runnable updateDeviceIdTask = new UpdateDeviceId();

    public static void init() {
        PushAgent pushAgent = PushAgent.getInstance(Application.getInstance());
        pushAgent.enable();

        NotificationClickHandler notificationClickHandler = new NotificationClickHandler();
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        PushMessageHandler messageHandler = new PushMessageHandler();
        pushAgent.setMessageHandler(messageHandler);

        pushAgent.setDebugMode(false);

        // Limits how many notifications the agent keeps displayed at once to 10.
        pushAgent.setDisplayNotificationNumber(10);

        uploadRegistrationId();
    }

    /**
     * Each disabled setting passes 2 to the agent and each enabled one passes 0.
     */
    public static void updateNotificationSettings() {
        PushAgent pushAgent = PushAgent.getInstance(Application.getInstance());
        Settings settings = Session.getInstance().getUser().getSettings();
        if (!settings.isEnableVibrate()) {
            pushAgent.setNotificationPlayVibrate(2);
        } else {
            pushAgent.setNotificationPlayVibrate(0);
        }

        if (!settings.isEnableAudio()) {
            pushAgent.setNotificationPlaySound(2);
        } else {
            pushAgent.setNotificationPlaySound(0);
        }
    }

    /**
     * Synchronized, so concurrent calls from init and the retry task run one at a time. When the
     * user is not logged in, nothing is sent and no retry is scheduled.
     */
    public synchronized static void uploadRegistrationId() {
        if (Session.getInstance().getUser().isLoggedIn()) {
            // Report the Umeng registration id to the server; retry after a minute on failure
            String deviceId = UmengRegistrar.getRegistrationId(Application.getInstance());
            // Cancels any pending retry before this attempt, so at most one retry is queued at a
            // time.
            GlobalThreadQueue.getInstance().removeCallbacks(updateDeviceIdTask);
            BusinessRequestFactory.uploadUmDeviceId(deviceId, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object success) {
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException e, Object failure) {
                    GlobalThreadQueue.getInstance().postDelayed(updateDeviceIdTask, 60000L);
                }
            }).execute();
        }
    }

    /**
     * Retry task that calls uploadRegistrationId again, which re-checks login before sending.
     */
    private static class UpdateDeviceId implements Runnable {
        @Override
        public void run() {
            uploadRegistrationId();
        }
    }

}
