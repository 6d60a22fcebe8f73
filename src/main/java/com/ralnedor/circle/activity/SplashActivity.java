/*
 * Shows a full-screen splash that waits for the application to signal readiness and then hands off
 * to the guide or the main screen. onCreate hides the toolbar and reports the splash start to
 * Application. onResume subscribes to the EventBus only when Application reports ready, and
 * onPause unsubscribes. An event with what == 1 triggers navigateNext, and key presses are
 * swallowed while the splash is up.
 */
package com.ralnedor.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        this.showToolbar(false);
        this.fullScreen();
        this.getFoundationToolbar().setVisibility(View.GONE);
        Application.getInstance().onSplashStart();
        StatisticsData.trackEvent("qdjm");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Application.getInstance().isReady()) {
            // Registration depends on readiness, so nothing is subscribed if the app is not ready
            // when onResume runs.
            EventBus.getDefault().register(this);
        }

        DeviceUtils.requestDeviceId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * sticky = true delivers the last matching sticky event at registration, so an event posted
     * before onResume still arrives; MAIN lets the handler start activities directly.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true
    )
    public void onEventMainThread(FoundationEvents event) {
        // Only what == 1 navigates; other event codes are ignored.
        if (1 == event.what) {
            this.navigateNext();
        }

    }

    private void navigateNext() {
        // The server time request is only fired here; its result is not handled in this class.
        BusinessRequestFactory.getServerTime().execute();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // First launch goes to the guide pages, otherwise straight to the main screen
        if (Application.getInstance().isFirstLaunch()) {
            ActivityManager.getInstance().startActivity(".activity.Guide", intent);
            // 0 means no enter animation for the incoming screen while the splash fades out;
            // finish keeps the splash off the back stack.
            this.overridePendingTransition(0, R.anim.activity_fade_out);
            this.finish();
        } else {
            ActivityManager.getInstance().startActivity(".activity.main.Main", intent);
            this.overridePendingTransition(0, R.anim.activity_fade_out);
            this.finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key press, including Back, so keys cannot dismiss the
        // splash.
        return true;
    }
}
