package com.ralnedor.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralnedor.circle.activity.GuideActivity;
import com.ralnedor.circle.activity.SplashActivity;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Servers.nextStarted(splash);
    }

    @Test
    public void theFirstLaunchShowsTheGuideThenTheMainScreenAndLaterLaunchesGoStraightToIt() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.activity_guide_viewpager);
        ((android.support.v4.view.ViewPager) guideActivity.findViewById(R.id.activity_guide_viewpager)).setCurrentItem(3);
        guideActivity.findViewById(R.id.activity_guide_btn_ok).performClick();
        Intent main = Servers.nextStarted(guideActivity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theMainScreenLogsAGuestInAndKeepsTheSession() {
        assertFalse(Session.getInstance().isLoggedIn());
        Robolectric.buildActivity(MainActivity.class).setup();
        Servers.waitUntil(() -> Session.getInstance().isLoggedIn());
        assertTrue(Session.getInstance().getUser().isGuest());

        Session.getInstance().getUser().reset();
        Session.getInstance().load();
        assertTrue(Session.getInstance().isLoggedIn());
    }
}
