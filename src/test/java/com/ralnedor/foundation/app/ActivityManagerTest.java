package com.ralnedor.foundation.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnedor.circle.Servers;
import com.ralnedor.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    /**
     * Setting up a Screen is enough for the manager to put it on its stack.
     */
    public static class Screen extends BaseToolbarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }
    }

    @Test
    public void startsByNameFromTheCurrentActivityAndKeepsTheStack() throws Exception {
        Servers.start(); // a new process: no activities yet
        Foundation.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ActivityManager manager = ActivityManager.getInstance();
        ActivityController<Screen> home = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> top = Robolectric.buildActivity(Screen.class).setup();
        assertEquals(2, manager.getActivityStack().size());
        assertSame(top.get(), manager.getCurrentActivity());
        assertSame(home.get(), manager.getHomeActivity());

        // A name with a leading dot gets the app package in front and "Activity" appended:
        // ".activity.user.options.Settings" becomes
        // "com.ralnedor.circle.activity.user.options.SettingsActivity".
        manager.startActivity(".activity.user.options.Settings", new Intent().putExtra("acTitle", "Settings"));
        // The intent is started from the current activity, so it is read from top's shadow.
        Intent started = shadowOf(top.get()).getNextStartedActivity();
        assertEquals("com.ralnedor.circle.activity.user.options.SettingsActivity", started.getComponent().getClassName());
        assertEquals("Settings", started.getStringExtra("acTitle"));

        // backTo finishes top; top leaves the stack only once it is destroyed.
        manager.backTo(home.get(), 0, null);
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        assertEquals(1, manager.getActivityStack().size());
        assertSame(home.get(), manager.getCurrentActivity());

        // With its only activity stopped, the app counts as in the background.
        home.pause().stop();
        assertTrue(ActivityManager.isAppInBackground());
        home.destroy();
    }
}
