/*
 * The live room screen. onCreate builds the video layer and two pages, a menu page and the content
 * page, creates the managers and attaches each to its container. It registers the managers and
 * players that read server packets with UserServer and only then connects. A successful server
 * login leads to onConnected, which sends the room login. A successful room login response posts
 * Event(4) and requests the audience list. Once leaveRoom has run, the left flag suppresses
 * connection prompts, reconnects and queued login work. onDestroy detaches the managers in reverse
 * order.
 */
package com.ralnedor.circle.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.ChangeBackgroundActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLogoutRoomRequest;
import com.ralnedor.circle.room.manager.AnimationManager;
import com.ralnedor.circle.room.manager.AudienceManager;
import com.ralnedor.circle.room.manager.ChatManager;
import com.ralnedor.circle.room.manager.ConnectPromptManager;
import com.ralnedor.circle.room.manager.GiftManager;
import com.ralnedor.circle.room.manager.IManager;
import com.ralnedor.circle.room.manager.LiveButtonManager;
import com.ralnedor.circle.room.manager.LocalNotificationManager;
import com.ralnedor.circle.room.manager.MenuManager;
import com.ralnedor.circle.room.manager.MicManager;
import com.ralnedor.circle.room.manager.MicPrepareManager;
import com.ralnedor.circle.room.manager.RightBottomDataManager;
import com.ralnedor.circle.room.manager.RoleRuleManager;
import com.ralnedor.circle.room.manager.RoomExceptionManager;
import com.ralnedor.circle.room.manager.ShareManager;
import com.ralnedor.circle.room.manager.TopControlPanelManager;
import com.ralnedor.circle.room.manager.VideoManager;
import com.ralnedor.circle.room.manager.WatermarkManager;
import com.ralnedor.circle.room.video.CylaLorPlayer;
import com.ralnedor.circle.room.video.KSYPublisher;
import com.ralnedor.circle.room.video.KSYVideoSurfaceView;
import com.ralnedor.circle.room.video.PublishSettings;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.ServerListeners;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.AppUtils;
import com.ralnedor.foundation.utils.DeviceUtils;
import com.ralnedor.tcp.PackageModel;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room screen. It connects to the room server of the settings, enters the room of its circle and leaves it
 * when it closes; the room's managers, each attached to its part of the layout, do the rest.
 */
public class RoomActivity extends ToolbarActivity implements ServerListeners {

    /**
     * Set to the newest instance in onCreate. onDestroy clears it only if it still points to that
     * instance.
     */
    private static RoomActivity running;

    /** Events of the room: 1 a popup opened over it, 2 that popup closed, 3 close all popups, 4 logged in. */
    public static class Event {
        public int type;

        public Event(int type) {
            this.type = type;
        }
    }

    /** Opens the room of the circle; created: the circle has just been created by this user. */
    public static void open(long quanId, boolean created) {
        // Uses the application context so that open works from anywhere. Starting an activity from
        // a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(Application.getContext(), RoomActivity.class);
        intent.putExtra("quanId", quanId).putExtra("created", created).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    /** True while a room screen exists. */
    public static boolean isRunning() {
        return running != null;
    }

    /**
     * Taken from the "quanId" extra, and 0 when the extra is missing.
     */
    private long roomId;
    private UserServer userServer;
    /**
     * Set once by leaveRoom and never reset, so this screen never re-enters the room after
     * leaving.
     */
    private boolean left;
    /**
     * Holds the values returned by attach, in attach order. onDestroy walks the list from the end.
     */
    private final List<IManager> managers = new ArrayList<>();

    private RootLayout rootLayout;
    private ViewGroup contentLayout;
    private BottomBar bottomBar;
    private KSYVideoSurfaceView playerView;
    private final PublishSettings publishSettings = new PublishSettings();

    private MicManager micManager;
    private AudienceManager audienceManager;
    private ChatManager chatManager;
    private GiftManager giftManager;
    private MenuManager menuManager;
    private AnimationManager animationManager;
    private RoleRuleManager roleRuleManager;
    private LiveButtonManager liveButtonManager;
    private LocalNotificationManager localNotificationManager;
    private MicPrepareManager micPrepareManager;
    private VideoManager videoManager;
    private KSYPublisher publisher;
    private CylaLorPlayer player;
    private ConnectPromptManager connectPromptManager;
    private ShareManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
        // The circle's id doubles as the room id in the login and logout requests.
        roomId = getIntent().getLongExtra("quanId", 0);
        setContentView(R.layout.activity_room);
        showToolbar(false);
        keepScreenOn();

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.room_video);
        playerView = new KSYVideoSurfaceView(this);
        videoLayout.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout menuPage = new FrameLayout(this);
        contentLayout = (ViewGroup) View.inflate(this, R.layout.layout_room_content, null);
        rootLayout = (RootLayout) findViewById(R.id.room_pager);
        // Page 0 is the menu and page 1 is the content. The screen opens on the content page.
        rootLayout.setPages(menuPage, contentLayout);
        rootLayout.setCurrentItem(1);
        bottomBar = (BottomBar) contentLayout.findViewById(R.id.room_bottom_bar);
        bottomBar.findViewById(R.id.room_bottom_chat).setOnClickListener(this);
        bottomBar.findViewById(R.id.room_bottom_gift).setOnClickListener(this);
        bottomBar.findViewById(R.id.room_bottom_share).setOnClickListener(this);

        JSONObject settings = Application.getInstance().getSettings();
        // roomHost and roomPort come from the app settings. optString and optInt give "" and 0
        // when the keys are missing.
        userServer = new UserServer(settings.optString("roomHost"), settings.optInt("roomPort"));
        userServer.setListeners(this);

        videoManager = new VideoManager(this);
        publisher = new KSYPublisher(this);
        player = new CylaLorPlayer(this);
        micManager = new MicManager(this);
        audienceManager = new AudienceManager(this);
        roleRuleManager = new RoleRuleManager(this);
        chatManager = new ChatManager(this);
        connectPromptManager = new ConnectPromptManager(this);
        menuManager = new MenuManager(this);
        animationManager = new AnimationManager(this);
        giftManager = new GiftManager(this);
        liveButtonManager = new LiveButtonManager(this);
        micPrepareManager = new MicPrepareManager(this);
        localNotificationManager = new LocalNotificationManager(this);
        RightBottomDataManager rightBottomDataManager = new RightBottomDataManager(this);
        TopControlPanelManager topControlPanelManager = new TopControlPanelManager(this);
        RoomExceptionManager roomExceptionManager = new RoomExceptionManager(this);

        // The attach order is also the reverse of the detach order. For example, the publisher is
        // detached before the videoManager.
        attach(videoManager, videoLayout);
        attach(publisher, videoLayout);
        // The publisher and player are handed to the videoManager. The player is never passed to
        // attach, so it is not in the detach list.
        videoManager.setPublisher(publisher).setPlayer(player);
        attach(micManager, contentLayout);
        attach(roleRuleManager, contentLayout);
        attach(audienceManager, (ViewGroup) contentLayout.findViewById(R.id.room_audience));
        attach(chatManager, (ViewGroup) contentLayout.findViewById(R.id.room_chat));
        attach(connectPromptManager, (ViewGroup) contentLayout.findViewById(R.id.room_prompt));
        attach(menuManager, menuPage);
        attach(new WatermarkManager(this), contentLayout);
        attach(animationManager, contentLayout);
        attach(rightBottomDataManager, contentLayout);
        attach(topControlPanelManager, contentLayout);
        attach(liveButtonManager, contentLayout);
        attach(giftManager, contentLayout);
        attach(micPrepareManager, contentLayout);
        attach(localNotificationManager, contentLayout);
        // shareManager is assigned inside the call because onViewClick needs it later.
        attach(shareManager = new ShareManager(this), contentLayout);
        attach(roomExceptionManager, contentLayout);
        // The like button lives in the bottom bar, outside the container the manager was attached
        // to, so it is passed in separately.
        rightBottomDataManager.setLikeButton((ImageView) bottomBar.findViewById(R.id.room_bottom_like));
        topControlPanelManager.updateVisibility(false);
        giftManager.refreshInBackground();

        // Eleven objects receive server packets: nine managers plus the publisher and player. They
        // are all registered before connect, at the end of onCreate, starts the connection.
        userServer.registerReceiver(micManager);
        userServer.registerReceiver(audienceManager);
        userServer.registerReceiver(chatManager);
        userServer.registerReceiver(giftManager);
        userServer.registerReceiver(menuManager);
        userServer.registerReceiver(rightBottomDataManager);
        userServer.registerReceiver(roleRuleManager);
        userServer.registerReceiver(roomExceptionManager);
        userServer.registerReceiver(topControlPanelManager);
        userServer.registerReceiver(publisher);
        userServer.registerReceiver(player);
        // Registered so that background changes made elsewhere reach onChangeBackgroundEvent.
        EventBus.getDefault().register(this);
        loadBackground();
        connect();
    }

    /** Shows the background the circle's owner chose (ChangeBackgroundActivity), on opening and on each change. */
    private void loadBackground() {
        BusinessRequestFactory.getRoomBg(roomId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object data) {
                // The response is taken to be a JSONObject. An empty bgUrl leaves the current
                // background unchanged.
                String url = ((JSONObject) data).optString("bgUrl");
                if (!url.isEmpty()) {
                    Picasso.with(RoomActivity.this).load(url).into((ImageView) findViewById(R.id.room_bg));
                }
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBackgroundEvent(ChangeBackgroundActivity.ChangeBackgroundEvent event) {
        loadBackground();
    }

    private void attach(IManager manager, ViewGroup container) {
        // Stores whatever attach returns, and that is the object detach is called on later.
        managers.add(manager.attach(this, container, 0));
    }

    /** Logs in to the room server as the session's user; entering the room follows the login. */
    private void connect() {
        User user = Session.getInstance().getUser();
        // showState receives 2 before connecting, 3 in onConnected, 0 after a successful room
        // login, and 15 on each failure path.
        connectPromptManager.showState(2);
        // A non-zero return means the connection did not start. Unlike connectionLost, this shows
        // state 15 without the reconnect message.
        if (userServer.connect(user.getUid(), user.getToken(), AppUtils.getVersionCode(), DeviceUtils.getDeviceUuid()) != 0) {
            connectPromptManager.showState(15);
        }
    }

    /** Connects again after the connection was lost. */
    public void reconnect() {
        // Does nothing after leaving or while still connected, so repeated calls cannot open a
        // second connection.
        if (!left && !userServer.isConnected()) {
            connect();
        }
    }

    /** Leaves the room and closes the connection. */
    public void leaveRoom() {
        // Runs only once: later calls, including the one from onDestroy, do nothing.
        if (!left) {
            left = true;
            UserSvrPckLogoutRoomRequest request = new UserSvrPckLogoutRoomRequest();
            request.roomId = roomId;
            // The logout is sent before close so that it goes out on the open connection.
            userServer.send(request);
            userServer.close();
        }
    }

    public boolean isRoomReady() {
        return userServer.isRoomLoggedIn();
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.room_bottom_chat) {
            chatManager.showInput();
        } else if (view.getId() == R.id.room_bottom_gift) {
            giftManager.startRefreshing();
        } else if (view.getId() == R.id.room_bottom_share) {
            shareManager.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, a shown chat input is hidden if the touch falls outside it. A touch
        // outside a showing gift panel calls refreshInBackground. The event is still dispatched
        // normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (chatManager.isInputShown() && !chatManager.isTouchOnInput(event)) {
                chatManager.hideInput();
            }
            if (giftManager.isPanelShowing() && !giftManager.isTouchInsidePanel(event)) {
                giftManager.refreshInBackground();
            }
        }
        // On the menu page, menuManager may consume the event. Returning true then keeps it from
        // the views.
        if (rootLayout.getCurrentItem() == 0 && menuManager.handleTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The notification that onStop may post is removed when the screen is visible again.
        localNotificationManager.hideNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Managers resume after the base class in onResume and pause before it in onPause.
        micManager.onResume();
        publisher.resume();
    }

    @Override
    protected void onPause() {
        micManager.onPause();
        publisher.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        micManager.onForeground();
        // The notification is posted only when postNotificationIfLive decides so.
        localNotificationManager.postNotificationIfLive();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no background event arrives while teardown runs.
        EventBus.getDefault().unregister(this);
        // Leaving first sets left, so the close that follows shows no lost-connection prompt.
        leaveRoom();
        // Detached in reverse attach order, so the last manager attached is the first one
        // detached.
        for (int i = managers.size() - 1; i >= 0; i--) {
            managers.get(i).detach();
        }
        // Receivers and listeners are removed so that the server no longer calls into this
        // activity.
        userServer.clearReceivers();
        userServer.setListeners(null);
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoginFailed(Server s, int code) {
        connectPromptManager.showState(15);
    }

    @Override
    public void onConnectionFailed(Server s, int errcode, int syserr) {
        connectionLost();
    }

    @Override
    public boolean onConnected(Server s) {
        connectPromptManager.showState(3);
        UserSvrPckLoginRoomRequest request = new UserSvrPckLoginRoomRequest();
        request.roomId = roomId;
        // Room login is sent with an empty password.
        request.password = "";
        userServer.send(request);
        return false;
    }

    @Override
    public boolean onDataArrived(Server s, PackageModel pck) {
        // Only a room login response with resultCode 0 triggers the steps below; any other packet
        // is passed over here.
        if (pck instanceof UserSvrPckLoginRoomResponse && ((UserSvrPckLoginRoomResponse) pck).resultCode == 0) {
            // The work is queued on GlobalThreadQueue. left is checked when it runs, because the
            // room may have been left in the meantime.
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!left) {
                        connectPromptManager.showState(0);
                        EventBus.getDefault().post(new Event(4));
                        audienceManager.requestAudienceList();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public boolean onClosed(Server s) {
        connectionLost();
        return false;
    }

    @Override
    public boolean onInvalidated(Server s, int reason) {
        connectionLost();
        return false;
    }

    private void connectionLost() {
        // After leaveRoom the connection is closed on purpose, so no prompt or reconnect message
        // is shown.
        if (!left) {
            connectPromptManager.showState(15);
            connectPromptManager.showReconnectMessage(getString(R.string.room_026));
        }
    }

    public long getRoomId() {
        return roomId;
    }

    public UserServer getUserServer() {
        return userServer;
    }

    public MicManager getMicManager() {
        return micManager;
    }

    public AudienceManager getAudienceManager() {
        return audienceManager;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public RoleRuleManager getRoleRuleManager() {
        return roleRuleManager;
    }

    public AnimationManager getEffectManager() {
        return animationManager;
    }

    public ConnectPromptManager getLiveStatusManager() {
        return connectPromptManager;
    }

    public LiveButtonManager getControlBarManager() {
        return liveButtonManager;
    }

    public LocalNotificationManager getLocalNotificationManager() {
        return localNotificationManager;
    }

    public MicPrepareManager getMicPrepareManager() {
        return micPrepareManager;
    }

    public VideoManager getVideoManager() {
        return videoManager;
    }

    public KSYVideoSurfaceView getPlayerView() {
        return playerView;
    }

    public PublishSettings getPublishSettings() {
        return publishSettings;
    }

    public RootLayout getRootLayout() {
        return rootLayout;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }
}
