package com.ralnedor.circle.room;

import static org.robolectric.Shadows.shadowOf;

import com.ralnedor.circle.Servers;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.app.FoundationEvents;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The set-up of RoomActivityTest for the room's other tests: a new process, the servers, the room's other members. */
abstract class RoomTestBase {

    final List<RoomActivityTest.Member> members = new ArrayList<>();
    ActivityController<RoomActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears EventBus's default instance through reflection so each test gets a new bus; a
        // sticky FoundationEvents left by the previous test would let the wait below pass at once.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        RoomActivityTest.enableClicks();
        Servers.start();
        ShadowChoreographer.setPaused(true);
        Application.getInstance().onSplashStart();
        // Splash start counts as done once FoundationEvents is posted as a sticky event.
        Servers.waitUntil(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null);
    }

    @After
    public void tearDown() {
        // A test may never open a room, and an activity already destroyed is not driven through
        // its lifecycle again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        // Member connections are closed after the activity.
        for (RoomActivityTest.Member member : members) {
            member.close();
        }
    }

    /** The signed-in user opens a circle with that title; returns its id (the id of its room). */
    static long openCircle(String title) {
        return Servers.business.api.addCircle(Session.getInstance().getUser().getUid(), title);
    }

    /**
     * Registers the room user, enters the room and keeps the member so tearDown closes it.
     */
    RoomActivityTest.Member member(long userId, String nick, long roomId) {
        RoomActivityTest.roomUser(userId, nick, 0);
        RoomActivityTest.Member member = new RoomActivityTest.Member(userId);
        members.add(member);
        member.enter(roomId);
        return member;
    }

    /** Opens the room of a circle as the app does (RoomActivity.open) and waits until it is in. */
    RoomActivity enter(long circle) {
        // The activity is built from the intent that open started, so it gets the same extras as
        // in the app.
        RoomActivity.open(circle, false);
        controller = Robolectric.buildActivity(RoomActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RoomActivity room = controller.get();
        Servers.waitUntil(room::isRoomReady);
        return room;
    }
}
