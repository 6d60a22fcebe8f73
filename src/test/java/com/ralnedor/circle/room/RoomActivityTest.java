package com.ralnedor.circle.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.login.LoginSelectActivity;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.activity.user.options.ChangeBackgroundActivity;
import com.ralnedor.circle.activity.user.options.CircleSettingActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.room.manager.AudienceManager;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.ServerListeners;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.CircleInfoFragment;
import com.ralnedor.circle.widget.PermissionSheet;
import com.ralnedor.circle.widget.VerticalImageSpan;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.stub.room.RoomServer;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.SocketClient;

import butterknife.internal.DebouncingOnClickListener;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    private static int accounts;
    private final List<Member> members = new ArrayList<>();
    private ActivityController<RoomActivity> controller;

    /** Another user in the room, on its own connection, which records what it receives. */
    static class Member extends UserServer implements ServerListeners {
        /**
         * The socket thread adds packages while the test thread reads them, so the list is
         * copy-on-write and the flag is volatile.
         */
        final List<PackageModel> received = new CopyOnWriteArrayList<>();
        volatile boolean connected;

        Member(long userId) {
            super("127.0.0.1", Servers.room.getPort());
            // Listeners are set before connect, so a quick onConnected is not missed and the wait
            // below can end.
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
                // Only packages wrapped in a UserSvrPckForward count; any other package, or a
                // forward with no inner package, is passed over.
                PackageModel inner = p instanceof UserSvrPckForward ? ((UserSvrPckForward) p).innerPackage : null;
                if (inner != null && inner.getPackageType() == packageType) {
                    list.add(inner);
                }
            }
            return list;
        }

        @Override
        public void socketDataArrives(SocketClient client, PackageModel data, byte type, long sequence) {
            // The base class handles the package first; the list then keeps every package,
            // forwarded or not.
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

    /**
     * As a new process: a new event bus and click debouncer (Robolectric keeps statics but drops the main looper's
     * messages between tests, which would leave them waiting for ever). As the splash screen does: the servers, and
     * the app's modules (level images, ...) unpacked.
     */
    @Before
    public void setUp() throws Exception {
        // Clearing EventBus's static default instance makes the next EventBus.getDefault() build a
        // new bus, so no subscriber or sticky event of an earlier test is left in it.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        enableClicks();
        Servers.start();
        ShadowChoreographer.setPaused(true); // frames go with the clock: the room's endless animations do not run it on
        Application.getInstance().onSplashStart();
        // The bus was just replaced, so only a FoundationEvents that this test's splash start
        // posts can end this wait.
        Servers.waitUntil(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null);
    }

    /** Re-enables ButterKnife's click debouncer, as its message posted to the clicked view does. */
    static void enableClicks() throws Exception {
        Field debouncer = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncer.setAccessible(true);
        debouncer.set(null, true);
    }

    @After
    public void tearDown() {
        // Each start() replaces the controller, so only the last room opened is torn down here; a
        // room the test already destroyed is skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish(); // as the back key does: answers coming later see a finishing room
            controller.pause().stop().destroy();
        }
        for (Member member : members) {
            member.close();
        }
        // Servers.room is shared by every test in the run, and the first test shrinks its page
        // size to 2, so it is put back for the next test.
        Servers.room.pageSize = 20;
    }

    /** Logs the app in with a third-party account (a new user the first time) with that nick; returns its id. */
    static long signIn(String account, String nick) {
        // One-element arrays let the callback set a value that the lambda polled by waitUntil can
        // read, since captured locals must be effectively final.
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
        // The static counter and nanoTime make every account name new, so each call signs in a new
        // user, even across tests in one run.
        return signIn("room-test-" + ++accounts + "-" + System.nanoTime(), nick);
    }

    /** Runs a business request of the signed-in user and returns its answer once there. */
    static Object request(Function<HttpCallbackEmptyImplements, MSHttpRequest> request) {
        // onResponse keeps the answer and onFinish ends the wait, so a request that gets no answer
        // returns null instead of hanging.
        final Object[] answer = new Object[1];
        final boolean[] done = new boolean[1];
        request.apply(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest r, Object data) {
                answer[0] = data;
            }

            @Override
            public void onFinish(MSHttpRequest r) {
                done[0] = true;
            }
        }).execute();
        Servers.waitUntil(() -> done[0]);
        return answer[0];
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
        // RoomActivity.open only starts an intent; the shadow application hands that intent over
        // so the test can build the activity from it.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    RoomActivity start(Intent intent) {
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        return controller.get();
    }

    RoomActivity open(Intent intent) {
        RoomActivity room = start(intent);
        Servers.waitUntil(room::isRoomReady);
        return room;
    }

    /** The texts of every row of a list, shown or not. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new view is built for each position, so rows scrolled off screen are read too.
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /** The dialog of that class once it shows (attached to its window: clicks before would be lost). */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        Servers.waitUntil(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // getFragments can be null when no fragment was ever added.
            for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
                // A fragment that is still being removed, or whose view is not yet attached, is
                // passed over; if several match, the last one found wins.
                if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null
                        && fragment.getView().isAttachedToWindow()) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Clicks the button and closes the dialog it opens (by its tag) before the main looper runs, then lets the
     * dialog's requests answer. */
    static void openAndCloseAtOnce(FragmentActivity activity, View button, String tag) throws Exception {
        button.performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Runs the click's pending transaction, so the dialog can be found by its tag before the
        // main looper runs. If no dialog has that tag, the cast below fails with a
        // NullPointerException.
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag(tag)).dismissAllowingStateLoss();
        fragments.executePendingTransactions();
        // The dialog is already gone when its requests answer, and that is the case under test.
        Servers.waitForAnswers();
        // The click turned the debouncer off, and its re-enabling message is lost once the dialog
        // closes.
        enableClicks();
    }

    static void waitForToast(String text) {
        Servers.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The audience list row of that user: a click opens the user's card. */
    static AudienceDialog card(RoomActivity room, String nick) {
        View[] row = new View[1];
        // The manager must list the user before the tabs are switched, or the refreshed menu would
        // not show the row yet.
        Servers.waitUntil(() -> room.getAudienceManager().getAudienceList().stream()
                .anyMatch(user -> user.nick != null && nick.contentEquals(user.nick.nickname)));
        room.findViewById(R.id.radioMic).performClick(); // the menu's list is as fresh as its last tab change
        room.findViewById(R.id.radioAudience).performClick();
        Servers.waitUntil(() -> (row[0] = row(room.findViewById(R.id.listView), nick)) != null);
        row[0].performClick();
        AudienceDialog card = shown(room, AudienceDialog.class);
        Servers.waitUntil(() -> texts(card.getView()).contains(nick)); // its user loaded
        return card;
    }

    static String texts(View view) {
        return Servers.visibleTexts(view);
    }

    /** A new view of the row of a list (under root) that shows that text: the row's clicks are the list's. */
    static View row(View root, String text) {
        // A ListView's children are only the rows on screen, so its adapter is searched first. If
        // no row matches, its children are searched like any other group's.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = row(((ViewGroup) root).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The line of the room's chat that reads that text, as the app builds it; null while there is none. */
    static Spanned line(RoomActivity room, String text) {
        ListView chat = (ListView) room.findViewById(R.id.lvChatMessage);
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            // Each message's line is built the way the chat shows it, so spans such as emoticon
            // images and name links can be checked.
            CharSequence line = ((ChatMessage) chat.getAdapter().getItem(i)).buildText();
            if (text.equals(line.toString())) {
                return (Spanned) line;
            }
        }
        return null;
    }

    @Test
    public void entersARoomFromTheHomeListAndSeesItsInfoAudienceCountAndAudience() {
        long circle = TestUser.topCircle("Night talk");
        member(70001, "Ann", circle);
        member(70002, "Bob", circle);
        member(70003, "Cid", circle);
        long me = signIn("Viewer");
        roomUser(me, "Viewer", 0);
        // Pages of two for four users: the count of 4 below can only be reached if more than one
        // page is fetched.
        Servers.room.pageSize = 2;

        ActivityController<MainActivity> home = TestUser.openApp();
        MainActivity main = home.get();
        View[] circleRow = new View[1];
        Servers.waitUntil(() -> (circleRow[0] = row(main.getWindow().getDecorView(), "Night talk")) != null);
        circleRow[0].performClick();
        Intent intent = Servers.nextStarted(main);
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        RoomActivity room = open(intent);
        assertEquals(circle, room.getRoomId());

        View content = room.getContentLayout();
        // "4" is the audience count: Ann, Bob, Cid and the viewer.
        Servers.waitUntil(() -> texts(content).contains("Night talk") && texts(content).contains("4"));
        Servers.waitUntil(() -> room.getAudienceManager().getAudienceList().size() == 4);
        room.findViewById(R.id.radioMic).performClick(); // the menu's list is as fresh as its last tab change
        room.findViewById(R.id.radioAudience).performClick();
        ListView audience = (ListView) room.findViewById(R.id.listView);
        assertEquals(4, audience.getAdapter().getCount());
        String list = rows(audience);
        for (String nick : new String[]{"Ann", "Bob", "Cid", "Viewer"}) {
            assertTrue(list, list.contains(nick));
        }
        // tearDown only ends the room's controller, so the home screen is ended here.
        home.pause().stop().destroy();
    }

    @Test
    public void leavingTheRoomTellsTheOthers() {
        long circle = TestUser.circle("Leave room");
        Member ann = member(70011, "Ann", circle);
        long me = signIn("Leaver");
        RoomActivity room = enter(circle);
        assertTrue(RoomActivity.isRunning());
        Servers.waitUntil(() -> ann.inner(311).size() == 1);

        room.onBackPressed();
        // finish() through the back key leaves the activity to be destroyed by the controller,
        // which is what sends the leave.
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        Servers.waitUntil(() -> ann.inner(312).size() == 1);
        // The leave notice Ann got names the leaver as its first user id.
        assertEquals(me, ((RlspiSvrUserLeaveNotify) ann.inner(312).get(0)).userIds[0]);
        // After the leave, only Ann is still a member of the room.
        assertEquals(1, Servers.room.members(circle).size());
        assertFalse(RoomActivity.isRunning());
    }

    @Test
    public void chatMessagesGoOutAndComeBackAsTheBroadcastWithEmoticonsParsed() throws Exception {
        long annId = signIn("Ann");
        long circle = TestUser.circle("Chat room");
        Servers.room.micUsers.put(circle, annId);
        Servers.room.roomFlags.put(circle, 2L);
        Member ann = member(annId, "Ann", circle);
        long me = signIn("Talker");
        RoomActivity room = enter(circle);
        // The room has entered and its chat shows its notices before anything is typed.
        Servers.waitUntil(() -> line(room, "Private chat is off") != null);

        room.findViewById(R.id.room_bottom_chat).performClick();
        assertTrue(room.getChatManager().isInputShown());
        ((EditText) room.findViewById(R.id.etChat)).setText("hello [e01] Idiot");
        TestUser.tap(room.findViewById(R.id.inputContainer), "Send");
        Servers.waitUntil(() -> ann.inner(323).size() == 1);
        RlsSvrPckChatMessageBC heard = (RlsSvrPckChatMessageBC) ann.inner(323).get(0);
        assertEquals(me, heard.toId);
        assertEquals("Talker", heard.senderNick.nickname.toString());
        assertEquals("hello [e01] *****", heard.textMessage.message); // a word of assets/Shield.data

        RlsSvrPckChatMessageRQ message = new RlsSvrPckChatMessageRQ();
        message.senderNick.nickname = "Ann";
        message.textMessage.message = "hi [e02][e03]";
        ann.sendWithSerial(message);
        ListView chat = (ListView) room.findViewById(R.id.lvChatMessage);
        Servers.waitUntil(() -> rows(chat).contains("Ann : hi [e02][e03]"));
        String rows = rows(chat);
        // The same index from the start and from the end means the text is on one line only, so
        // the server's echo did not add a second copy.
        assertEquals(rows, rows.indexOf("Talker : hello [e01] *****"), rows.lastIndexOf("Talker : hello [e01] *****"));
        Spanned line = line(room, "Ann : hi [e02][e03]");
        // Two emoticon codes give two image spans in the line.
        assertEquals(2, line.getSpans(0, line.length(), VerticalImageSpan.class).length);

        // a word to the user on the mic, from the card its name in the chat opens
        line.getSpans(0, line.length(), ChatMessage.NameClickSpan.class)[0].onClick(chat);
        AudienceDialog card = shown(room, AudienceDialog.class);
        card.getView().findViewById(R.id.btnTalk).performClick();
        enableClicks(); // the card's window closed in the click, and Robolectric dropped the debouncer's message
        EditText input = (EditText) room.findViewById(R.id.etChat);
        Servers.waitUntil(() -> "@Ann".equals(String.valueOf(input.getHint())));
        input.setText("to you");
        room.findViewById(R.id.btnPostMessage).performClick();
        Servers.waitUntil(() -> ann.inner(323).size() == 3); // mine, Ann's own, mine to Ann
        Servers.waitUntil(() -> line(room, "Talker to Ann : to you") != null);
        // The third broadcast is the one addressed to Ann, so it carries Ann's id.
        assertEquals(annId, ((RlsSvrPckChatMessageBC) ann.inner(323).get(2)).sessionId);
    }

    @Test
    public void aMutedUserCannotChat() {
        long circle = TestUser.circle("Quiet room");
        Member ann = member(70031, "Ann", circle);
        long me = signIn("Noisy");
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getAudienceInfo(me) != null);

        RlsSvrPckGeneralRQ mute = new RlsSvrPckGeneralRQ((short) 9);
        mute.userId = me;
        mute.sessionId = 1;
        ann.sendWithSerial(mute);
        Servers.waitUntil(() -> room.getAudienceManager().getSelfInfo().isMuted());
        EditText input = (EditText) room.findViewById(R.id.etChat);
        Servers.waitUntil(() -> {
            input.setText("");
            input.append("x");
            return input.getText().length() == 0; // the rules loaded: no room to type
        });
        room.findViewById(R.id.btnPostMessage).performClick();
        assertEquals("您被禁言了", ShadowToast.getTextOfLatestToast());
        Servers.waitUntil(() -> ann.inner(327).isEmpty() && ann.inner(302).size() == 1);
        // No chat broadcast reached Ann from the muted user.
        assertTrue(ann.inner(323).isEmpty());
    }

    @Test
    public void theUserCardFollowsAndItsModerationSheetReportsMutesAndKicks() {
        long annId = signIn("Ann");
        long circle = TestUser.circle("Busy room");
        roomUser(annId, "Ann", 0).capacity.level = 250; // a patrol: its card shows the patrol's badge
        Member ann = member(annId, "Ann", circle);
        long me = signIn("Moderator");
        roomUser(me, "Moderator", 1);
        RoomActivity room = enter(circle);
        AudienceManager audience = room.getAudienceManager();
        // Waits until checkPermission passes on Ann's info, so the card offers its moderation
        // actions.
        Servers.waitUntil(() -> audience.checkPermission(audience.getAudienceInfo(annId), 33));

        AudienceDialog card = card(room, "Ann");
        ImageView badge = (ImageView) card.getView().findViewById(R.id.ivAudienceLevel);
        assertEquals(40, ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth()); // drawable/ic_audience_xuncha.png
        TestUser.tap(card.getView(), "Follow");
        waitForToast("Followed");
        assertTrue(texts(card.getView()).contains("Unfollow"));

        card.getView().findViewById(R.id.btnAction).performClick();
        PermissionSheet sheet = shown(room, PermissionSheet.class);
        assertTrue(texts(sheet.getView()).contains("Mute"));
        TestUser.tap(sheet.getView(), "Report");
        TestUser.tap(shown(room, ActionSheet.class).getView(), "广告欺诈");
        waitForToast("举报成功");

        card.getView().findViewById(R.id.btnAction).performClick();
        TestUser.tap(shown(room, PermissionSheet.class).getView(), "Mute");
        TestUser.tap(shown(room, AlertDialog.class).getView(), "OK");
        waitForToast("禁言成功");
        Servers.waitUntil(() -> line(room, "Moderator muted Ann in this room") != null);
        // Ann's first user notice is the mute's; the kick's comes second.
        assertEquals(2, ((RlsSvrPckUserNotify) ann.inner(327).get(0)).type);
        Servers.waitUntil(() -> audience.getAudienceInfo(annId).isMuted());

        card.getView().findViewById(R.id.btnAction).performClick();
        TestUser.tap(shown(room, PermissionSheet.class).getView(), "Kick out of room");
        TestUser.tap(shown(room, AlertDialog.class).getView(), "OK");
        waitForToast("踢出成功");
        Servers.waitUntil(() -> line(room, "Moderator kicked Ann out of the room") != null);
        assertEquals(1, ((RlsSvrPckUserNotify) ann.inner(327).get(1)).type);
        // After the kick, only the moderator is still a member of the room.
        assertEquals(1, Servers.room.members(circle).size());
    }

    @Test
    public void aUserWithoutTheRightSeesNoModerationAction() {
        long annId = signIn("Ann");
        long circle = TestUser.circle("Plain room");
        member(annId, "Ann", circle);
        signIn("Plain");
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getRoleRuleManager().getRuleValue(1, 33) != 0); // the rules are in

        card(room, "Ann").getView().findViewById(R.id.btnAction).performClick();
        String actions = texts(shown(room, PermissionSheet.class).getView());
        assertTrue(actions, actions.contains("Report"));
        for (String action : new String[]{"Mute", "Kick out of room", "Remove from circle", "Make manager"}) {
            assertFalse(actions, actions.contains(action));
        }
    }

    @Test
    public void theCircleInfoPopupShowsTheCircleAndAppliesToJoinIt() {
        long circle = TestUser.circle("Open circle");
        signIn("Newcomer");
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getQuanInfo() != null);

        room.findViewById(R.id.quanziContainer).performClick();
        CircleInfoFragment info = shown(room, CircleInfoFragment.class);
        Servers.waitUntil(() -> texts(info.getView()).contains("Open circle intro"));
        assertTrue(texts(info.getView()).contains("Open circle"));
        TestUser.tap(info.getView(), "Apply to join");
        Servers.waitUntil(() -> texts(info.getView()).contains("Applied"));
        assertTrue(texts(shown(room, AlertDialog.class).getView()).contains("Your request to join was sent"));
    }

    @Test
    public void theOwnerMakesAMemberManagerAndRemovesItFromTheCircleInfo() throws Exception {
        String owner = "room-owner-" + System.nanoTime();
        long circle = Servers.business.api.addCircle(signIn(owner, "Boss"), "Own circle");
        long annId = signIn("Ann");
        request(callback -> BusinessRequestFactory.joinQuan(circle, callback));
        // Signing in again with the same account returns to the owner's user.
        signIn(owner, "Boss");
        request(callback -> BusinessRequestFactory.applyJoinQuan(false, annId, circle, 0, callback));
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getQuanInfo() != null);
        room.findViewById(R.id.quanziContainer).performClick();
        CircleInfoFragment info = shown(room, CircleInfoFragment.class);
        RecyclerView members = (RecyclerView) info.getView().findViewById(R.id.my_circle_member_audience);
        Servers.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // A holder is created and bound by hand at position 1, instead of relying on the list's
        // own layout.
        RecyclerView.ViewHolder member = members.getAdapter().createViewHolder(members, 0);
        members.getAdapter().bindViewHolder(member, 1); // the owner first, then Ann
        member.itemView.findViewById(R.id.ivAvatar).performClick();
        AudienceDialog card = shown(room, AudienceDialog.class);
        Servers.waitUntil(() -> texts(card.getView()).contains("Ann"));

        card.getView().findViewById(R.id.btnAction).performClick();
        PermissionSheet sheet = shown(room, PermissionSheet.class);
        // The button is enabled only once the sheet has loaded what it needs, and a tap before
        // that would be lost.
        Servers.waitUntil(() -> sheet.getView().findViewById(R.id.btnPermissionManager).isEnabled());
        TestUser.tap(sheet.getView(), "Make manager");
        TestUser.tap(shown(room, AlertDialog.class).getView(), "OK");
        waitForToast("Manager role changed");
        Object role = request(callback -> BusinessRequestFactory.getUserRole(circle, annId, callback));
        // After the change, the server reports role 1 for Ann.
        assertEquals(1, ((JSONObject) role).optInt("role"));
        // Opening and closing the sheet at once must leave the card working: the next click opens
        // a new sheet.
        openAndCloseAtOnce(room, card.getView().findViewById(R.id.btnAction), "permission");

        card.getView().findViewById(R.id.btnAction).performClick();
        TestUser.tap(shown(room, PermissionSheet.class).getView(), "Remove from circle");
        TestUser.tap(shown(room, AlertDialog.class).getView(), "OK");
        waitForToast("Ann was removed from the circle");
    }

    @Test
    public void theOwnerChoosesABackgroundInTheCircleSettingsAndTheRoomShowsIt() {
        String owner = "room-owner-" + System.nanoTime();
        long circle = Servers.business.api.addCircle(signIn(owner, "Painter"), "Painted room");
        signIn(owner, "Painter"); // the session knows its circle
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getQuanInfo() != null);
        room.findViewById(R.id.quanziContainer).performClick();
        shown(room, CircleInfoFragment.class).getView().findViewById(R.id.my_circle_edit).performClick();
        ActivityController<CircleSettingActivity> settings = Users.open(CircleSettingActivity.class,
                Servers.nextStarted(room), controller);
        TestUser.tap(settings.get().getWindow().getDecorView(), "Room background");
        ChangeBackgroundActivity backgrounds = Users.open(ChangeBackgroundActivity.class,
                Servers.nextStarted(settings.get()), settings).get();
        RecyclerView list = (RecyclerView) backgrounds.findViewById(R.id.recyclerView);
        // The list must hold all 10 backgrounds, and position 1 must have a holder, before it can
        // be tapped.
        Servers.waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(1) != null);
        TestUser.tap(list.findViewHolderForAdapterPosition(1).itemView, "Use");
        Servers.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null
                && texts(list.findViewHolderForAdapterPosition(1).itemView).contains("In use"));
        // The room that is still open picks up the change without being entered again.
        Servers.waitUntil(() -> ((ImageView) room.findViewById(R.id.room_bg)).getDrawable() instanceof BitmapDrawable);

        controller.get().finish();
        controller.stop().destroy();
        // Another user entering the same room sees the same background, so the choice is kept by
        // the servers and not only on the device.
        signIn("Visitor");
        RoomActivity visited = enter(circle);
        Servers.waitUntil(() -> ((ImageView) visited.findViewById(R.id.room_bg)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theConnectionPromptShowsTheStateAndTheChatOffersToReconnect() {
        long circle = TestUser.circle("Flaky room");
        long me = signIn("Flaky");
        RoomActivity room = enter(circle);
        View prompt = room.findViewById(R.id.room_connect_note_container);
        Servers.waitUntil(() -> prompt.getVisibility() == View.GONE);

        for (RoomServer.Client client : Servers.room.members(circle)) {
            // Closing every server-side client of the room drops the app's connection, as a
            // network loss would.
            client.close(); // the server drops the connection
        }
        Servers.waitUntil(() -> texts(prompt).contains("The connection was lost"));
        ListView chat = (ListView) room.findViewById(R.id.lvChatMessage);
        Servers.waitUntil(() -> rows(chat).contains("Tap here to reconnect"));
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            Spanned line = (Spanned) ((ChatMessage) chat.getAdapter().getItem(i)).buildText();
            // Every link in the chat is clicked, so the reconnect link is hit wherever it sits.
            for (ClickableSpan link : line.getSpans(0, line.length(), ClickableSpan.class)) {
                link.onClick(chat);
            }
        }
        Servers.waitUntil(() -> room.isRoomReady() && prompt.getVisibility() == View.GONE);
        // After the reconnect, the app's user is once again first among the room's members.
        assertEquals(me, Servers.room.members(circle).get(0).userId);
    }

    @Test
    public void aRefusedRoomShowsItsErrorAndLeaves() {
        long circle = TestUser.circle("Closed room");
        Servers.room.refusedRooms.add(circle);
        signIn("Refused");
        RoomActivity.open(circle, false);
        // start() instead of open(), because a refused room never becomes ready and open() would
        // wait for ever.
        RoomActivity room = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AlertDialog error = shown(room, AlertDialog.class);
        assertTrue(texts(error.getView()).contains("You cannot enter this room right now."));
        TestUser.tap(error.getView(), "OK");
        assertTrue(room.isFinishing());
        assertFalse(room.isRoomReady());
    }

    @Test
    public void beingKickedOrLoggedInElsewherePutsTheUserOutOfTheRoom() {
        long circle = TestUser.circle("Strict room");
        Member admin = member(70061, "Admin", circle);
        long me = signIn("Twice");
        RoomActivity room = enter(circle);
        RlsSvrPckGeneralRQ kick = new RlsSvrPckGeneralRQ((short) 2);
        kick.userId = me;
        admin.sendWithSerial(kick);
        AlertDialog kicked = shown(room, AlertDialog.class);
        assertTrue(texts(kicked.getView()).contains("You cannot enter this room right now."));
        TestUser.tap(kicked.getView(), "OK");
        assertTrue(room.isFinishing());
        // The first room is ended before entering again, so the second enter builds a new
        // activity.
        controller.pause().stop().destroy();

        room = enter(circle);
        members.add(new Member(me)); // the same user logs in on another device
        AlertDialog signedOut = shown(room, AlertDialog.class);
        assertTrue(texts(signedOut.getView()).contains("Your account was logged in on another device."));
        // Only one member is still in the room once the app's connection has left it.
        Servers.waitUntil(() -> Servers.room.members(circle).size() == 1);
        assertFalse(room.isRoomReady());
        TestUser.tap(signedOut.getView(), "Log in again");
        // "Log in again" takes the user to the login screen.
        assertEquals(LoginSelectActivity.class.getName(), Servers.nextStarted(room).getComponent().getClassName());
    }

    @Test
    public void theRoomShowsTodaysDateAsItsWatermark() {
        long circle = TestUser.circle("Marked room");
        signIn("Viewer");
        RoomActivity room = enter(circle);
        assertTrue(texts(room.getContentLayout()).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void inTheBackgroundTheRoomNotifiesThatItIsLive() {
        long circle = TestUser.circle("Live room");
        member(70071, "Ann", circle);
        Servers.room.micUsers.put(circle, 70071L);
        signIn("Fan");
        RoomActivity room = enter(circle);
        Servers.waitUntil(() -> room.getAudienceManager().getCurrentMicUserInfo() != null
                && room.getAudienceManager().getQuanInfo() != null);

        controller.pause().stop(); // the user goes to the home screen
        NotificationManager notifications = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the room's live notice.
        Notification live = shadowOf(notifications).getNotification(1);
        assertNotNull(live);
        String shown = texts(live.contentView.apply(room, null));
        assertTrue(shown, shown.contains("Live room") && shown.contains("Ann is live"));
        controller.start().resume();
        // Coming back to the room removes the notice.
        assertEquals(null, shadowOf(notifications).getNotification(1));
    }
}
