package com.ralnedor.circle.room;

import static com.ralnedor.circle.room.RoomActivityTest.roomUser;
import static com.ralnedor.circle.room.RoomActivityTest.rows;
import static com.ralnedor.circle.room.RoomActivityTest.signIn;
import static com.ralnedor.circle.room.RoomActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cylalor.player.SCMediaPlayer;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ksy.recordlib.service.core.KSYStreamer;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestRequest;
import com.ralnedor.circle.room.manager.MicManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.packages.ma.MaSvrPckC2SSetUpDownMicId;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.CircleInfoFragment;
import com.ralnedor.circle.widget.EmergencyStopDialog;
import com.ralnedor.circle.widget.MicRequestDialog;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Applying for the mic from the live button, the mic queue in the room's menu, going live (its camera controls) and stopping. */
@RunWith(RobolectricTestRunner.class)
public class MicTest extends RoomTestBase {

    @After
    public void resetQueueLimit() {
        Servers.room.services.micQueueLimit = 10;
    }

    /** A circle's room, its anchor on the mic when live; the signed-in user, allowed to go live, enters it. */
    RoomActivity room(String title, boolean live) {
        // The anchor signs in first and Singer last, so the session is Singer's when entering.
        long anchor = signIn("Anchor");
        long circle = openCircle(title);
        member(anchor, "Anchor", circle);
        if (live) {
            Servers.room.micUsers.put(circle, anchor);
        }
        long me = signIn("Singer");
        // 0x800 is 2048, the bit hasBit2048 reads back once the room has the user's own info.
        roomUser(me, "Singer", 0).capacity.flags |= 0x800;
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getSelfInfo().hasBit2048()
                && room.findViewById(R.id.room_live_button).isShown());
        // The tests press the live button right after this, so both fields must be known before
        // the click.
        Servers.waitUntil(() -> knows(room.getMicManager(), "userInfo") && knows(room.getMicManager(), "micState"));
        return room;
    }

    /** Whether the mic manager has heard the own rights (userInfo: 1201/260) or the mic's state (micState: 126). */
    static boolean knows(MicManager micManager, String field) {
        try {
            Field known = MicManager.class.getDeclaredField(field);
            known.setAccessible(true);
            return known.get(micManager) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void apply(RoomActivityTest.Member member) {
        // An empty request sent from that member's connection; the room side queues the sender.
        MrsSvrPckMicRequestRequest apply = new MrsSvrPckMicRequestRequest();
        member.sendWithSerial(apply);
    }

    @Test
    public void applyingWhileSomeoneIsLiveQueuesTheUserAndTheMenuListsTheQueue() {
        RoomActivity room = room("Mic room", true);
        long me = com.ralnedor.circle.session.Session.getInstance().getUser().getUid();
        room.findViewById(R.id.room_live_button).performClick();
        Servers.waitUntil(() -> ShadowToast.showedToast("Live request sent"));
        assertTrue(Servers.room.services.micQueue(room.getRoomId()).containsKey(me));

        Servers.waitUntil(() -> room.getMicManager().getMicSequence().size() == 1);
        RadioButton micTab = (RadioButton) room.findViewById(R.id.radioMic);
        micTab.performClick(); // the menu's list is as fresh as its last tab change or mic queue page
        ListView list = (ListView) room.findViewById(R.id.listView);
        assertTrue(rows(list).contains("Singer"));
        // The tab's text begins with the queue's length.
        assertTrue(micTab.getText().toString().startsWith("1"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFullQueueTakesNoMore() {
        RoomActivity room = room("Full room", true);
        // Lowered after room() has finished, so Bob takes the only place and the user's own
        // request finds the queue full.
        Servers.room.services.micQueueLimit = 1;
        RoomActivityTest.Member bob = member(70201, "Bob", room.getRoomId());
        apply(bob);
        Servers.waitUntil(() -> Servers.room.services.micQueue(room.getRoomId()).containsKey(70201L));

        room.findViewById(R.id.room_live_button).performClick();
        Servers.waitUntil(() -> ShadowToast.showedToast("The live queue is full"));
        assertEquals(1, Servers.room.services.micQueue(room.getRoomId()).size());
        // A refused request must not put the user on the mic.
        assertFalse(room.getMicManager().isMicOn());
    }

    @Test
    public void goingLiveStreamsWithThePublishKeyAndStoppingFreesTheMic() throws InterruptedException {
        // Both permissions are granted up front, so the live button goes straight to streaming
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomActivity room = room("Live room", false);
        long me = com.ralnedor.circle.session.Session.getInstance().getUser().getUid();
        room.findViewById(R.id.room_live_button).performClick();
        Servers.waitUntil(() -> KSYStreamer.streaming() != null);
        // The publish URL is built from the room id and the user's own uid.
        assertEquals("rtmp://127.0.0.1/live/" + room.getRoomId() + "?user=" + me, KSYStreamer.streaming().getUrl());
        assertEquals(19, KSYStreamer.streaming().getBeautyFilter()); // the publish settings' beauty filter is on
        assertEquals(me, (long) Servers.room.micUsers.get(room.getRoomId()));
        assertTrue(room.getMicManager().isOnMic());
        assertTrue(room.findViewById(R.id.room_top_control_switch).isShown()); // the live user's camera controls
        room.findViewById(R.id.room_top_control_switch).performClick();
        // The stream starts on the front camera; the switch moves it to the back camera.
        assertFalse(KSYStreamer.streaming().isFrontCamera());
        room.findViewById(R.id.room_top_control_beauty).performClick();
        assertFalse(room.getVideoManager().isVideoEnabled());

        Thread.sleep(900); // a click soon after the last one is ignored
        room.findViewById(R.id.room_live_button).performClick();
        // Stopping needs confirmation; only OK ends the stream and frees the mic on the room side.
        AlertDialog confirm = RoomActivityTest.shown(room, AlertDialog.class);
        TestUser.tap(confirm.getView(), "OK");
        Servers.waitUntil(() -> KSYStreamer.streaming() == null && !Servers.room.micUsers.containsKey(room.getRoomId()));
        Servers.waitUntil(() -> !room.getMicManager().isOnMic() && !room.findViewById(R.id.room_top_control_switch).isShown());
    }

    @Test
    public void goingLiveWithTheCameraRefusedTellsOfTheCamera() throws Exception {
        // pendingCallbacks is static, so requests left by earlier tests in the same process would
        // still be waiting.
        java.lang.reflect.Field waiting = RuntimePermissionRequest.class.getDeclaredField("pendingCallbacks");
        waiting.setAccessible(true);
        ((java.util.List<?>) waiting.get(null)).clear(); // as in a new process: no earlier request waits for its answer
        // Only audio is granted, so the live button must ask for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomActivity room = room("Camera-shy room", false);
        room.findViewById(R.id.room_live_button).performClick();
        Servers.waitUntil(() -> shadowOf(room).getLastRequestedPermission() != null);
        // Answers as the system would: camera denied, audio granted.
        room.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog refused = RoomActivityTest.shown(room, AlertDialog.class);
        assertTrue(texts(refused.getView()).contains("No camera access"));
        assertFalse(room.getMicManager().isOnMic());
    }

    /** The device's display: Robolectric's SurfaceView has no surface to play on, this one has. */
    @Implements(SurfaceView.class)
    public static class ShadowDisplaySurfaceView extends ShadowSurfaceView {
        /**
         * One surface per shadow, handed out by every getHolder call, so the player always finds a
         * surface.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The device's network becomes one of that type, as the system announces it. */
    static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is what tells the app; setting the info alone changes only what a later
        // query returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static boolean logged(String message) {
        // Only exact messages under the SCMediaPlayer tag count; the player's progress is seen
        // only through its log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SCMediaPlayer")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aManagerLetsAnApplicationIntoTheQueueFromTheRequestDialog() {
        long anchor = signIn("Anchor");
        long circle = openCircle("Approval room");
        member(anchor, "Anchor", circle);
        Servers.room.micUsers.put(circle, anchor);
        // In an approval room, Bob's request goes to a dialog for the keeper instead of straight
        // into the queue.
        Servers.room.services.approvalRooms.add(circle);
        roomUser(signIn("Keeper"), "Keeper", 1);
        RoomActivity room = enter(circle);

        RoomActivityTest.Member bob = member(70301, "Bob", circle);
        apply(bob);
        MicRequestDialog request = RoomActivityTest.shown(room, MicRequestDialog.class);
        assertEquals("用户Bob发出直播申请", ((TextView) request.getView().findViewById(R.id.tv_description)).getText().toString());
        TestUser.tap(request.getView(), "Approve");
        // Waits for any toast first, so the assertion reports the wrong text instead of timing
        // out.
        Servers.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Servers.room.services.micQueue(circle).containsKey(70301L));
    }

    @Test
    @Config(shadows = ShadowDisplaySurfaceView.class)
    public void theAudiencePlaysTheMicUsersStreamAsTheWifiAndBackgroundSettingsLetItUntilTheMicIsFree() {
        long anchor = signIn("Anchor");
        long circle = openCircle("Mobile room");
        member(anchor, "Anchor", circle);
        Servers.room.micUsers.put(circle, anchor);
        signIn("Commuter");
        // Both settings are set before entering, since entering decides whether to play.
        Session.getInstance().getUser().getSettings().setPlayInWifi(true).setBackgroundPlay(true);
        RoomActivity room = enter(circle); // Robolectric's network is mobile data

        AlertDialog alert = RoomActivityTest.shown(room, AlertDialog.class);
        assertTrue(texts(alert.getView()).contains("You are not on Wi-Fi. Going on uses mobile data."));
        // Nothing plays while the mobile-data warning is up.
        assertFalse(logged("native_StartPlay:rtmp://127.0.0.1/live/" + circle));
        network(ConnectivityManager.TYPE_WIFI);
        // Changing to Wi-Fi closes the warning and starts playing.
        Servers.waitUntil(() -> !alert.isAdded() && logged("native_StartPlay:rtmp://127.0.0.1/live/" + circle));
        network(ConnectivityManager.TYPE_MOBILE);
        AlertDialog again = RoomActivityTest.shown(room, AlertDialog.class);
        assertTrue(texts(again.getView()).contains("You are not on Wi-Fi. Going on uses mobile data."));
        Servers.waitUntil(() -> logged("handleMessage player finished"));
        // Clears the log, so the next native_StartPlay can only come from Go on.
        ShadowLog.clear();
        TestUser.tap(again.getView(), "Go on");
        Servers.waitUntil(() -> logged("native_StartPlay:rtmp://127.0.0.1/live/" + circle)
                && logged("postEventFromNative:sendMessage what=" + SCMediaPlayer.SCMEDIA_PLAYER_EVENT_CONNECTED));

        controller.pause();
        // The player view hides while paused, and resume shows it again.
        assertFalse(room.getPlayerView().isShown()); // in the background only the sound plays
        controller.resume();
        assertTrue(room.getPlayerView().isShown());

        MaSvrPckC2SSetUpDownMicId down = new MaSvrPckC2SSetUpDownMicId(); // the anchor leaves the mic
        down.roomId = circle;
        members.get(0).sendWithSerial(down);
        // The audience's player finishes once the mic is free.
        Servers.waitUntil(() -> logged("handleMessage player finished"));
    }

    @Test
    public void whenTheTurnComesOverAPopupTheUserCanStopAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The anchor is live, so the user is queued behind the anchor instead of going on the mic.
        RoomActivity room = room("Turn room", true);
        long me = Session.getInstance().getUser().getUid();
        room.findViewById(R.id.room_live_button).performClick();
        Servers.waitUntil(() -> Servers.room.services.micQueue(room.getRoomId()).containsKey(me));
        Servers.waitUntil(() -> room.getAudienceManager().getQuanInfo() != null);
        // The circle info fragment is opened, so the turn's popup must come over it.
        room.findViewById(R.id.quanziContainer).performClick();
        RoomActivityTest.shown(room, CircleInfoFragment.class);

        MaSvrPckC2SSetUpDownMicId down = new MaSvrPckC2SSetUpDownMicId(); // the anchor leaves the mic
        down.roomId = room.getRoomId();
        members.get(0).sendWithSerial(down);
        EmergencyStopDialog turn = RoomActivityTest.shown(room, EmergencyStopDialog.class);
        // The popup offers the stop before the live show begins.
        assertTrue(texts(turn.getView()).contains("Your live show is about to start"));
        TestUser.tap(turn.getView(), "Stop");
        Servers.waitUntil(() -> !Servers.room.micUsers.containsKey(room.getRoomId()) && !room.getMicManager().isOnMic()
                && KSYStreamer.streaming() == null); // a stream begun meanwhile stops too
    }
}
