package com.ralnedor.circle;

import android.app.Activity;
import android.content.Intent;

import com.ralnedor.circle.activity.GuideActivity;
import com.ralnedor.circle.activity.SplashActivity;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as Android runs it, under Robolectric (README: mvn -B -q test -Dtest=Start): both stand-in
 * servers up, a fresh install, the launcher activity, the guide, then the main screen; prints what each shows.
 * Not part of the test suite (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(Servers.visibleTexts(activity.getWindow().getDecorView()));
    }

    @Test
    public void run() throws Exception {
        // The same fresh state as the tests, so a first launch goes through the guide.
        Servers.start();
        // Granted up front, so no permission request comes between the screens.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        Intent next = Servers.nextStarted(splash);
        // The guide shows only on a first launch. Otherwise the splash's intent already leads to
        // the main screen and is used as it is.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            show(guide);
            ((android.support.v4.view.ViewPager) guide.findViewById(R.id.activity_guide_viewpager)).setCurrentItem(3);
            guide.findViewById(R.id.activity_guide_btn_ok).performClick();
            next = Servers.nextStarted(guide);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen is printed only after its session has logged in.
        Servers.waitUntil(() -> Session.getInstance().isLoggedIn());
        show(main);
    }
}
