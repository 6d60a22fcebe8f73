/*
 * Shows an ongoing system notification while the room plays in the background and removes it
 * again. postNotificationIfLive checks the conditions and builds the notification from the quan
 * info and the current mic user's nickname. updateAnchorName rewrites the nickname line of the
 * notification already posted, and hideNotification and detach cancel it. Posting, updating and
 * cancelling all use notification id 1, so each new post replaces the previous one.
 */
package com.ralnedor.circle.room.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.SplashActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.app.ActivityManager;

public class LocalNotificationManager implements IManager {
    /**
     * The last built notification, kept so updateAnchorName can edit its content view; it is null
     * before the first build and after a cancel.
     */
    private Notification notification;
    private RoomActivity activity;

    public LocalNotificationManager(RoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int position) {
        // Only stores the activity; nothing is added to the container.
        this.activity = activity;
        return this;
    }

    @Override
    public void detach() {
        cancelNotification();
    }

    public void hideNotification() {
        cancelNotification();
    }

    public void postNotificationIfLive() {
        UserInfo micUserInfo = this.activity.getAudienceManager().getCurrentMicUserInfo();
        // Every condition must hold: the app is in the background, a mic manager exists in mode 0,
        // someone is on the mic, and the user's background play setting is enabled. If any check
        // fails, nothing is posted.
        if ((ActivityManager.isAppInBackground()) && (this.activity.getMicManager() != null) && (this.activity.getMicManager().getMicMode() == 0) && (micUserInfo != null) && (Session.getInstance().getUser().getSettings().isBackgroundPlay())) {
            // A missing nick gives an empty name instead of a null in the text.
            CharSequence anchorName = micUserInfo.nick == null ? "" : micUserInfo.nick.nickname;
            // Without quan info there is no title or avatar, so no notification is posted.
            if (this.activity.getAudienceManager().getQuanInfo() != null) {
                buildNotification(this.activity.getAudienceManager().getQuanInfo().title, anchorName, this.activity.getAudienceManager().getQuanInfo().avatar);
            }
        }
    }

    public void updateAnchorName(CharSequence anchorName) {
        // Does nothing before a notification has been built or after it has been cancelled.
        if (this.notification != null) {
            // Edits the stored content view in place, and the re-notify under id 1 makes the shown
            // notification pick up the new text.
            this.notification.contentView.setTextViewText(R.id.notification_anchor_name, this.activity.getString(R.string.room_043, new Object[]{anchorName}));
            ((NotificationManager)Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, this.notification);
        }
    }

    /**
     * Builds a notification with a custom layout holding the circle name and the formatted anchor
     * line; tapping it launches SplashActivity with the launcher's action, category and flags,
     * which brings an existing task forward.
     */
    private void buildNotification(CharSequence circleName, CharSequence anchorName, String url) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getInstance());
        RemoteViews contentView = new RemoteViews(this.activity.getPackageName(), R.layout.notification_background_play);
        contentView.setTextViewText(R.id.notification_circle_name, circleName);
        contentView.setTextViewText(R.id.notification_anchor_name, this.activity.getString(R.string.room_043, new Object[]{anchorName}));
        Intent launchIntent = new Intent(Application.getInstance(), SplashActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(Application.getInstance(), 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContent(contentView).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(true).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_SOUND).setSmallIcon(R.mipmap.ic_launcher);
        this.notification = builder.build();
        // Picasso loads the avatar asynchronously, puts it into the remote view and re-notifies id
        // 1 when the image arrives, so the notification first appears without the image.
        if (url != null) {
            Picasso.with(Application.getInstance()).load(Uri.parse(url)).into(contentView, R.id.notification_circle_image, 1, this.notification);
        }
        ((NotificationManager)this.activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, this.notification);
    }

    private void cancelNotification() {
        ((NotificationManager)this.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        // Clearing the reference turns later updateAnchorName calls into no-ops until a new
        // notification is built.
        this.notification = null;
    }
}
