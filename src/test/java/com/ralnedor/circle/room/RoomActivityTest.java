package com.ralnedor.circle.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.ServerListeners;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.VerticalImageSpan;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.SocketClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    private static int accounts;
    private final List<Member> members = new ArrayList<>();
    private ActivityController<RoomActivity> controller;

    /** Another user in the room, on its own connection, which records what it receives. */
    static class Member extends UserServer implements ServerListeners {
        final List<PackageModel> received = new CopyOnWriteArrayList<>();
        volatile boolean connected;

        Member(long userId) {
            super("127.0.0.1", Servers.room.getPort());
            setListeners(this);
            connect(userId, "token", 0, "");
            Servers.waitUntil(() -> connected);
        }

        void enter(long roomId) {
            UserSvrPckLoginRoomRequest request = new UserSvrPckLoginRoomRequest();
            request.roomId = roomId;
            send(request);
            Servers.waitUntil(this::isRoomLoggedIn);
        }

        /** The forwarded packages of that type it received. */
        List<PackageModel> inner(int packageType) {
            List<PackageModel> list = new ArrayList<>();
            for (PackageModel p : received) {
                PackageModel inner = p instanceof UserSvrPckForward ? ((UserSvrPckForward) p).innerPackage : null;
                if (inner != null && inner.getPackageType() == packageType) {
                    list.add(inner);
                }
            }
            return list;
        }

        @Override
        public void socketDataArrives(SocketClient client, PackageModel data, byte type, long sequence) {
            super.socketDataArrives(client, data, type, sequence);
            received.add(data);
        }

        @Override public void onLoginFailed(Server s, int code) { }
        @Override public void onConnectionFailed(Server s, int errcode, int syserr) { }
        @Override public boolean onConnected(Server s) { connected = true; return true; }
        @Override public boolean onDataArrived(Server s, PackageModel pck) { return true; }
        @Override public boolean onClosed(Server s) { return true; }
        @Override public boolean onInvalidated(Server s, int reason) { return true; }
    }

    /** As the splash screen does: the servers, and the app's modules (level images, ...) unpacked. */
    @Before
    public void setUp() throws Exception {
        Servers.start();
        EventBus.getDefault().removeStickyEvent(FoundationEvents.class);
        Application.getInstance().onSplashStart();
        Servers.waitUntil(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        for (Member member : members) {
            member.close();
        }
    }

    /** Logs the app in with a third-party account (a new user the first time) with that nick; returns its id. */
    static long signIn(String account, String nick) {
        final boolean[] done = new boolean[1];
        LoginManager.loginByType(account, nick, 1, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object data) {
                done[0] = true;
            }
        });
        Servers.waitUntil(() -> done[0]);
        return Session.getInstance().getUser().getUid();
    }

    static long signIn(String nick) {
        return signIn("room-test-" + ++accounts + "-" + System.nanoTime(), nick);
    }

    /** The signed-in user opens a circle with that title; returns its id (the id of its room). */
    static long openCircle(String title) {
        final long[] id = new long[1];
        BusinessRequestFactory.openQuan("", title, "intro of " + title).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object data) {
                id[0] = ((JSONObject) data).optLong("quanId");
            }
        }).execute();
        Servers.waitUntil(() -> id[0] != 0);
        return id[0];
    }

    /** Runs a business request of the signed-in user and waits for its answer. */
    static void request(java.util.function.Function<HttpCallbackEmptyImplements, MSHttpRequest> request) {
        final boolean[] done = new boolean[1];
        request.apply(new HttpCallbackEmptyImplements() {
            @Override
            public void onFinish(MSHttpRequest r) {
                done[0] = true;
            }
        }).execute();
        Servers.waitUntil(() -> done[0]);
    }

    /** The room stand-in's record of a user: listed in the audience, with its nick and role (0: none). */
    static UserInfo roomUser(long userId, String nick, int role) {
        UserInfo user = Servers.room.user(userId);
        user.nick.nickname = nick;
        user.capacity.richLevel = (short) role;
        Servers.room.users.put(userId, user);
        return user;
    }

    Member member(long userId, String nick, long roomId) {
        roomUser(userId, nick, 0);
        Member member = new Member(userId);
        members.add(member);
        member.enter(roomId);
        return member;
    }

    /** Opens the room of a circle as the app does (RoomActivity.open) and waits until it is in. */
    RoomActivity enter(long circle) {
        RoomActivity.open(circle, false);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    RoomActivity open(Intent intent) {
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        RoomActivity room = controller.get();
        Servers.waitUntil(room::isRoomReady);
        return room;
    }

    /** The texts of every row of a list, shown or not. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /** The dialog of that class once it shows. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        Servers.waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** The audience list row of that user: a click opens the user's card. */
    static AudienceDialog card(RoomActivity room, String nick) {
        ListView audience = (ListView) room.findViewById(R.id.listView);
        Servers.waitUntil(() -> rows(audience).contains(nick));
        for (int i = 0; i < audience.getAdapter().getCount(); i++) {
            View row = audience.getAdapter().getView(i, null, audience);
            if (texts(row).contains(nick)) {
                row.performClick();
            }
        }
        AudienceDialog card = shown(room, AudienceDialog.class);
        Servers.waitUntil(() -> texts(card.getView()).contains(nick)); // its user loaded
        return card;
    }

    static String texts(View view) {
        return Servers.visibleTexts(view);
    }

    /** The view of a list item showing that text. */
    static View listItem(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void entersARoomFromTheHomeListAndSeesItsInfoAudienceCountAndAudience() {
        signIn("Owner");
        long circle = openCircle("Night talk");
        member(70001, "Ann", circle);
        member(70002, "Bob", circle);
        member(70003, "Cid", circle);
        long me = signIn("Viewer");
        roomUser(me, "Viewer", 0);
        Servers.room.pageSize = 2;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Servers.waitUntil(() -> find(main.getWindow().getDecorView(), "Night talk") != null);
        listItem(main.getWindow().getDecorView(), "Night talk").performClick();
        Intent intent = Servers.nextStarted(main);
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        RoomActivity room = open(intent);
        assertEquals(circle, room.getRoomId());

        View content = room.getContentLayout();
        Servers.waitUntil(() -> texts(content).contains("Night talk") && texts(content).contains("4"));
        ListView audience = (ListView) room.findViewById(R.id.listView);
        Servers.waitUntil(() -> audience.getAdapter().getCount() == 4);
        String list = rows(audience);
        for (String nick : new String[]{"Ann", "Bob", "Cid", "Viewer"}) {
            assertTrue(list, list.contains(nick));
        }
    }

    @Test
    public void leavingTheRoomTellsTheOthers() {
        signIn("Host");
        long circle = openCircle("Leave room");
        Member ann = member(70011, "Ann", circle);
        long me = signIn("Leaver");
        RoomActivity room = enter(circle);
        assertTrue(RoomActivity.isRunning());
        Servers.waitUntil(() -> ann.inner(311).size() == 1);

        room.onBackPressed();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        Servers.waitUntil(() -> ann.inner(312).size() == 1);
        assertEquals(me, ((RlspiSvrUserLeaveNotify) ann.inner(312).get(0)).userIds[0]);
        assertEquals(1, Servers.room.members(circle).size());
        assertFalse(RoomActivity.isRunning());
    }

    @Test
    public void chatMessagesGoOutAndComeBackAsTheBroadcastWithEmoticonsParsed() {
        signIn("Host");
        long circle = openCircle("Chat room");
        Member ann = member(70021, "Ann", circle);
        long me = signIn("Talker");
        RoomActivity room = enter(circle);

        room.findViewById(R.id.room_bottom_chat).performClick();
        assertTrue(room.getChatManager().isInputShown());
        ((EditText) room.findViewById(R.id.etChat)).setText("hello [e01]");
        room.findViewById(R.id.btnPostMessage).performClick();
        Servers.waitUntil(() -> ann.inner(323).size() == 1);
        RlsSvrPckChatMessageBC heard = (RlsSvrPckChatMessageBC) ann.inner(323).get(0);
        assertEquals(me, heard.toId);
        assertEquals("Talker", heard.senderNick.nickname.toString());
        assertEquals("hello [e01]", heard.textMessage.message);

        RlsSvrPckChatMessageRQ message = new RlsSvrPckChatMessageRQ();
        message.senderNick.nickname = "Ann";
        message.textMessage.message = "hi [e02][e03]";
        ann.sendWithSerial(message);
        ListView chat = (ListView) room.findViewById(R.id.lvChatMessage);
        Servers.waitUntil(() -> rows(chat).contains("Ann : hi [e02][e03]"));
        String rows = rows(chat);
        assertEquals(rows, rows.indexOf("Talker : hello [e01]"), rows.lastIndexOf("Talker : hello [e01]"));
        Spanned line = null;
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            CharSequence text = ((ChatMessage) chat.getAdapter().getItem(i)).buildText();
            line = text.toString().startsWith("Ann") ? (Spanned) text : line;
        }
        assertEquals(2, line.getSpans(0, line.length(), VerticalImageSpan.class).length);
    }

    @Test
    public void aMutedUserCannotChat() {
        signIn("Host");
        long circle = openCircle("Quiet room");
        Member ann = member(70031, "Ann", circle);
        long me = signIn("Noisy");
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getAudienceInfo(me) != null);

        RlsSvrPckGeneralRQ mute = new RlsSvrPckGeneralRQ((short) 9);
        mute.userId = me;
        mute.sessionId = 1;
        ann.sendWithSerial(mute);
        Servers.waitUntil(() -> room.getAudienceManager().getSelfInfo().hasBit262144());
        EditText input = (EditText) room.findViewById(R.id.etChat);
        Servers.waitUntil(() -> {
            input.setText("");
            input.append("x");
            return input.getText().length() == 0; // the rules loaded: no room to type
        });
        room.findViewById(R.id.btnPostMessage).performClick();
        assertEquals("您被禁言了", ShadowToast.getTextOfLatestToast());
        Servers.waitUntil(() -> ann.inner(327).isEmpty() && ann.inner(302).size() == 1);
        assertTrue(ann.inner(323).isEmpty());
    }
}
