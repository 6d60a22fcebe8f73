package com.ralnedor.circle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What a user does around the screens under test: has an account on the business stand-in and logs in as the login
 * screen does, has circles, taps texts.
 */
public final class TestUser {

    private TestUser() {
    }

    /** A new account (registered as the register screens do), logged in by phone and password; returns its id. */
    public static long login() {
        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        final boolean[] done = new boolean[1];
        LoginManager.loginByPhone(mobile, "secret1", new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object data) {
                done[0] = true;
            }
        });
        Servers.waitUntil(() -> done[0]);
        return Session.getInstance().getUser().getUid();
    }

    /** The main screen, once the splash screen has unpacked the app's bundles (level images). */
    public static ActivityController<MainActivity> openApp() {
        EventBus.getDefault().removeStickyEvent(FoundationEvents.class);
        Application.getInstance().onSplashStart();
        Servers.waitUntil(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Checks that the activity has opened the room of this circle. */
    public static void assertRoomOpened(Activity from, long quanId) {
        Intent room = Servers.nextStarted(from);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(quanId, room.getLongExtra("quanId", 0));
    }

    /** A circle of a new user; returns the circle id. */
    public static long circle(String title) {
        return Servers.business.api.addCircle(Servers.business.api.addUser(), title);
    }

    private static int audience = 100000;

    /** A circle of a new user with more audience than any before it: first in the lists by audience. */
    public static long topCircle(String title) {
        long quanId = circle(title);
        Servers.business.api.setOnline(quanId, audience++);
        return quanId;
    }

    /** Taps the shown text: clicks the nearest view around it that takes clicks. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in\n" + Servers.visibleTexts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
