/*
 * Tracks who is in a live room and shows it in the room's audience panel. Server packets (paged
 * user lists, enter, leave and change notices) feed a live map of users. The map is copied, sorted
 * and published as a snapshot list, with the mic holder pinned first, on GlobalThreadQueue. The
 * panel's horizontal strip shows the mic sequence with the current holder at the front. EventBus
 * events drive mic, login, session and permission changes, along with kick and mute dialogs, their
 * results and loading of circle info. attach must run first because it binds the views and
 * registers with EventBus, and detach undoes both and drops this class's sticky events;
 * hostUserId, selfInfo and the shared mic sequence list tie these paths together.
 */
package com.ralnedor.circle.room.manager;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.bean.QuanInfo;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.mcn.McnSvrPckMessageCacheNotify;
import com.ralnedor.circle.packages.message.MsgSvrPckApplyNotify;
import com.ralnedor.circle.packages.message.MsgSvrPckCommonRS;
import com.ralnedor.circle.packages.message.MsgSvrPckList;
import com.ralnedor.circle.packages.message.MsgSvrPckMemberChange;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserPermissionChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrSetViewPosRQ;
import com.ralnedor.circle.packages.rlspi.RlspiSvrSetViewPosRS;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserEnterNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserListRQ;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserListRS;
import com.ralnedor.circle.packages.user.LugcUserSvrPckNotify;
import com.ralnedor.circle.packages.user.UserSvrPckConfig;
import com.ralnedor.circle.packages.user.UserSvrPckConfigRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckNotify;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.bean.MicSequenceUserInfo;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.CircleInfoFragment;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.EventBusEvent;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudienceManager implements IManager, IReceiver {

    static final String TAG = AudienceManager.class.getSimpleName();

    /**
     * One cache shared by every AudienceManager instance, keyed by user id; LruCache evicts the
     * least recently used bean once 200 are held. The two accessors below lock on the class, and
     * onUserChanged drops a user's entry when that user's info changes.
     */
    private static LruCache<Long, UserBean> userBeanCache = new AudienceManagerUserBeanCache(200);

    /**
     * Returns null when the id was never cached or has been evicted.
     */
    public static UserBean getCachedUser(long userId) {
        synchronized (AudienceManager.class) {
            return userBeanCache.get(userId);
        }
    }

    /**
     * A later bean with the same userId replaces the earlier one; user must be non-null because
     * its userId is read.
     */
    public static void cacheUser(UserBean user) {
        synchronized (AudienceManager.class) {
            userBeanCache.put(user.userId, user);
        }
    }

    /**
     * Static bridge so code outside this class can open the private options dialog for a given
     * manager and user.
     */
    static void showUserOptionsDialog(AudienceManager manager, UserInfo info) {
        manager.showUserOptionsDialog(info);
    }

    /**
     * Posted when the current mic holder enters the room (sticky, so late subscribers still get
     * it) or when that holder's info changes.
     */
    public static class Event extends EventBusEvent {
        /**
         * TYPE_USER_ENTER is 1 and TYPE_USER_CHANGE is 2.
         */
        public static int TYPE_USER_ENTER = 1,
                TYPE_USER_CHANGE = TYPE_USER_ENTER + 1;

        public int type;

        public UserInfo userInfo;

        public Event(int type, UserInfo userInfo) {
            this.type = type;
            this.userInfo = userInfo;
        }
    }

    /**
     * Posting this on EventBus opens the user options dialog on the main thread through
     * onReceivedShowUserNotify.
     */
    public static class ShowUserNotify {
        public UserInfo user;

        public ShowUserNotify(UserInfo user){
            this.user = user;
        }
    }

    /**
     * Keeps two views of the audience: userMap is the live, insertion-ordered store that network
     * handlers write, and userList is the last sorted snapshot that the UI reads. Only one
     * snapshot runs at a time. Changes made while one runs set snapshotMissed, so exactly one more
     * snapshot follows and picks them all up.
     */
    public static class UserList {

        /**
         * Receives the sorted list with the head user first, on whichever thread runs
         * applySnapshot.
         */
        public interface OnSnapshotListChangedListener {
            void onSnapshotListChanged(List<UserInfo> snapshotList);
        }

        /**
         * Both flags are read and written under lock so that only one snapshot is ever in flight.
         */
        private boolean snapshotInProgress, snapshotMissed;
        private ArrayList<UserInfo> userList = new ArrayList<>();
        private LinkedHashMap<Long, UserInfo> userMap = new LinkedHashMap<>(2000);
        /**
         * User pinned at index 0 of every snapshot; null means nothing is pinned.
         */
        private UserInfo headUser;
        private Object lock = new Object();
        private OnSnapshotListChangedListener snapshotListener;
        /**
         * Pause before a snapshot is applied while a list is already on screen, which limits list
         * refreshes to about one per second.
         */
        private long sortDelayMs = 1000;

        /**
         * Static entry point for applying a snapshot from outside the class; the raw ArrayList is
         * passed through without a type check.
         */
        static void applySnapshot(UserList list, ArrayList list1) {
            list.applySnapshot(list1);
        }

        /**
         * Reads the live map rather than the snapshot, so a user can be found right after putUser,
         * before the next snapshot lands.
         */
        public UserInfo getUser(long userId) {
            synchronized (userMap) {
                return userMap.get(userId);
            }
        }

        /**
         * Matches by userId only, so any UserInfo carrying the same id removes the stored entry.
         */
        public void removeUser(UserInfo user) {
            synchronized (userMap) {
                userMap.remove(user.userId);
                notifySnapshotChanged();
            }
        }

        /**
         * Replacing an existing id keeps its original insertion position in the LinkedHashMap;
         * only the stored value changes.
         */
        public void putUser(UserInfo user) {
            synchronized (userMap) {
                userMap.put(user.userId, user);
                notifySnapshotChanged();
            }
        }

        /**
         * Returns the last applied snapshot, not the live map; each apply swaps in a new list, so
         * a caller holding the old reference keeps seeing old data.
         */
        public List<UserInfo> getUsers() {
            return userList;
        }

        /**
         * The head user is not put into the map here; placeHeadUser adds it during the next
         * snapshot. Passing null clears the pinning.
         */
        public void setHeadUser(UserInfo user) {
            headUser = user;
            notifySnapshotChanged();
        }

        /**
         * Counts the snapshot, so it can lag behind the live map until the pending snapshot is
         * applied.
         */
        public int size() {
            return userList.size();
        }

        /**
         * After clearing, the next snapshot is empty unless a head user is set, in which case
         * placeHeadUser puts that user back into the map and the list.
         */
        public void clearUsers() {
            synchronized (userMap) {
                userMap.clear();
                notifySnapshotChanged();
            }
        }

        public void setSnapshotListener(UserList.OnSnapshotListChangedListener listener) {
            snapshotListener = listener;
        }

        private void notifySnapshotChanged() {
            synchronized (lock) {
                if (snapshotInProgress) {
                    //如果上次快照还没有处理完,这次快照请求就不再进行了,因为一定会有下次,或者其他操作来触发快照
                    snapshotMissed = true;
                    return;
                }
                snapshotInProgress = true;
            }
            // The copy is taken under the userMap lock so the background task sorts its own list
            // while network handlers keep writing to the map.
            final ArrayList<UserInfo> snapshotList;
            synchronized (userMap) {
                snapshotList = new ArrayList<>(userMap.size());
                for (Map.Entry<Long, UserInfo> entry : userMap.entrySet()) {
                    snapshotList.add(entry.getValue());
                }

            }
            // snapshotInProgress stays true until applySnapshot clears it, and every change notice
            // until then is only recorded as missed.
            GlobalThreadQueue.getInstance().execute(new AudienceManagerUserListSnapshotTask(this, snapshotList));
        }

        /**
         * Installs a snapshot: it skips the work when old and new lists are both empty, otherwise
         * sleeps if a list is showing, sorts, pins the head user, swaps the reference, clears the
         * flag, notifies the listener and finally runs any missed snapshot. Example: three putUser
         * calls made during the sleep all set snapshotMissed, and a single follow-up snapshot then
         * carries all three.
         */
        private void applySnapshot(ArrayList<UserInfo> snapshotList) {
            int oldCount = size();
            int newCount = snapshotList.size();
            // Nothing to show and no listener call, but the in-progress flag must still be
            // cleared, otherwise every later change would be recorded as missed and no snapshot
            // would ever run again.
            if (oldCount == 0 && newCount == 0) {
                synchronized (lock) {
                    snapshotInProgress = false;
                }
                takeMissedSnapshot();
                return;
            }

            //如果列表不为空，上次显示完成后，让快照睡一下，防止刷列表太频繁。
            if (oldCount != 0 && sortDelayMs > 0) {
                try {
                    // The copy was taken before this sleep, so changes made during it are not in
                    // this snapshot; they arrive through snapshotMissed. An interrupt just ends
                    // the wait early.
                    Thread.sleep(sortDelayMs);
                } catch (InterruptedException e) {

                }
            }

            // Uses UserInfo's natural order. indexOfUser's binary search expects that order to be
            // score descending, then userId descending.
            Collections.sort(snapshotList);
            // Pinning happens after sorting so the sort cannot move the head user away from index
            // 0.
            placeHeadUser(snapshotList);
            userList = snapshotList;
            synchronized (lock) {
                snapshotInProgress = false;
            }
            // Local copy so that a listener swapped or cleared by another thread cannot change
            // between the null check and the call.
            OnSnapshotListChangedListener listener = snapshotListener;
            if (listener != null) {
                listener.onSnapshotListChanged(userList);
            }
            // The flag is already cleared at this point, so the follow-up snapshot is allowed to
            // start.
            takeMissedSnapshot();
        }

        /** Takes the snapshot that changes made while the last one was in progress asked for. */
        private void takeMissedSnapshot() {
            if (snapshotMissed) {
                snapshotMissed = false;
                notifySnapshotChanged();
            }
        }

        /**
         * Puts the head user into the map so getUser finds it, removes its stale sorted entry and
         * inserts it at index 0. Example: if the head user with id 7 sits at index 3, index 3 is
         * removed and the user is inserted at 0, so the size is unchanged. If id 7 was not in the
         * map, the list grows by one.
         */
        private void placeHeadUser(ArrayList<UserInfo> snapshotList) {
            UserInfo head = headUser;
            if (head != null) {
                UserInfo oldUserInfo;
                synchronized (userMap) {
                    // put returns the previous value for the id, and the lookup below needs that
                    // value's old score.
                    oldUserInfo = userMap.put(head.userId, head);
                }
                if (oldUserInfo != null) {
                    // The search uses the old entry's score because that score set its sorted
                    // position; if the old entry is not in this snapshot, nothing is removed.
                    int oldIndex = indexOfUser(oldUserInfo, snapshotList);
                    if (oldIndex >= 0) {
                        snapshotList.remove(oldIndex);
                    }
                }
                snapshotList.add(0, head);
            }
        }

        /**
         * Binary search over the half-open range [min, max) that returns the position of the entry
         * with the same score and userId, or -1. Example: with scores [90, 50, 50, 10], searching
         * score 10 first probes index 2 (50), moves min to 3, then probes index 3 and matches on
         * score and then id.
         */
        private int indexOfUser(UserInfo userInfo, List<UserInfo> snapshotList) {
            long score = userInfo.score;
            long userId = userInfo.userId;

            int min = 0;
            int max = snapshotList.size();
            int index = -1;
            if (max == 0) {
                return index;
            }
            // Index 0 is tested by id alone before the search starts.
            if (snapshotList.get(0).userId == userId) {
                index = 0;
                return index;
            }

            // A one-element list whose only element did not match at index 0.
            if (max == 1) {
                return index;
            }

            while (true) {
                index = min + (max - min) / 2;
                UserInfo other = snapshotList.get(index);

                // A positive result means the target lies after other in the list, zero means
                // equal, negative means before.
                int result = score < other.score ? 1 : score == other.score ? 0 : -1;
                if (result == 0) {
                    result = userId < other.userId ? 1 : userId == other.userId ? 0 : -1;
                }
                if (result == 0) {
                    return index;
                } else if (result < 0) {
                    // No room left to the left of index, so the target is absent.
                    if (min >= index) {
                        return -1;
                    }
                    max = index;
                } else {
                    min = index + 1;
                    // The range is empty, so the target is absent.
                    if (min >= max) {
                        return -1;
                    }
                }
            }
        }
    }

    /**
     * Views bound by ButterKnife in attach; they are unset before attach and are unbound again in
     * detach.
     */
    @Bind(R.id.ivQuanziName)
    ImageView ivQuanzi;

    @Bind(R.id.quanziContainer)
    View quanziContainer;

    @Bind(R.id.tvQuanziName)
    TextView tvQuanziName;

    @Bind(R.id.tvQuanziCount)
    TextView tvQuanziCount;

    @Bind(R.id.audienceContainer)
    ViewGroup audienceContainer;

    @Bind(R.id.rv_request)
    RecyclerView rvRequest;

    /**
     * Set to true the first time a nonzero host id is seen; nothing in this class sets it back.
     */
    private boolean hasMicHolder = false;
    /**
     * Shared by reference with avatarAdapter and Decoration; refreshAudienceList edits it in place
     * so both always see the current contents.
     */
    private List<MicSequenceUserInfo> micSequenceList = new ArrayList<>();
    UserAvatarAdapter avatarAdapter = new UserAvatarAdapter(micSequenceList);

    /**
     * The local user: id and nickname come from the session at construction, and score and
     * capacity are filled by onUserPermissionChanged, which then posts this same object.
     */
    UserInfo selfInfo = new UserInfo();

    private UserList audienceList = new UserList();

    RoomActivity roomActivity;
    /**
     * Id of the mic holder as of the last syncHostUser; 0 means no holder.
     */
    private long hostUserId;

    @Bind(R.id.tvTips)
    TextView tvTips;

    QuanInfo quanInfo;

    /**
     * Posted when the local user's info has bit 2048. It is cancelled when that bit is gone, on
     * session event 2 and in onDetached.
     */
    Runnable permissionRetryTask = new AudienceManagerMeTipsPollTask(this);

    /**
     * Requires Session to already hold a user, since its id and nickname are read here.
     */
    public AudienceManager(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
        this.selfInfo.userId = Session.getInstance().getUser().getUid();
        this.selfInfo.nick.nickname = Session.getInstance().getUser().getNickName();
    }

    public QuanInfo getQuanInfo() {
        return quanInfo;
    }

    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    public void setSnapshotListener(UserList.OnSnapshotListChangedListener listener) {
        audienceList.setSnapshotListener(listener);
    }

    /**
     * Returns null when nobody holds the mic, and also when the holder is not in the audience map
     * yet.
     */
    public UserInfo getCurrentMicUserInfo() {
        long userId = roomActivity.getMicManager().getMicState().micUserId;
        return userId == 0 ? null : getAudienceInfo(userId);
    }

    /**
     * False until quanInfo has been loaded.
     */
    public boolean isQuanziOwner() {
        return (quanInfo != null) && (selfInfo.userId == quanInfo.masterUserId);
    }

    public UserInfo getAudienceInfo(long userId) {
        return audienceList.getUser(userId);
    }

    /**
     * Returns the current snapshot list, not the live map.
     */
    public synchronized List<UserInfo> getAudienceList() {
        return audienceList.getUsers();
    }

    /**
     * Inflates and binds the panel, then sets up the strip. syncHostUser runs before
     * refreshAudienceList so that de-duplication and the front entry use the current holder.
     * EventBus registration comes last, so the sticky mic event it delivers finds the views
     * already bound.
     */
    @Override
    public IManager attach(RoomActivity roomActivity, ViewGroup container, int position) {
        View audienceContent = View.inflate(roomActivity, R.layout.widget_audience_panel, null);
        container.addView(audienceContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this, audienceContent);

        rvRequest.setLayoutManager(new LinearLayoutManager(this.roomActivity,
                LinearLayoutManager.HORIZONTAL, false));
        rvRequest.addItemDecoration(new Decoration(micSequenceList));
        rvRequest.setHasFixedSize(false);
        rvRequest.setAdapter(avatarAdapter);

        syncHostUser();
        refreshAudienceList();

        EventBus.getDefault().register(this);

        return this;
    }

    /**
     * Removing the sticky events keeps a later attach from replaying this room's stale events.
     */
    @Override
    public void detach() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        eventBus.removeStickyEvent(AudienceManager.Event.class);
        eventBus.removeStickyEvent(QuanInfo.class);
        eventBus.removeStickyEvent(UserInfo.class);
        ButterKnife.unbind(this);
    }

    /**
     * False when the user is not in the audience map.
     */
    public boolean canManageUser(long userId, int permission) {
        UserInfo targetInfo = getAudienceInfo(userId);
        return checkPermission(targetInfo, permission);
    }

    /**
     * The role rule manager decides from both users' capacities and the permission code.
     */
    public boolean checkPermission(UserInfo targetInfo, int permission) {
        return (targetInfo != null)
                && roomActivity.getRoleRuleManager().isAllowed(selfInfo.capacity, targetInfo.capacity, permission);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRoomSuccuss(RoomActivity.Event event) {
        // Event type 4 loads the circle info and sends a view position of 10000.
        if (event.type == 4) {
            loadQuanInfo();
            setViewPosition(1000 * 10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedSessionChangedEvent(Session.Event event) {
        // Session event 2 cancels the pending retry task and hides the tips view.
        if (event.what == 2) {
            GlobalThreadQueue.getInstance().removeCallbacks(permissionRetryTask);
            tvTips.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMyPermission(UserInfo permission) {
        // Removing before posting keeps at most one pending copy of the task; a delay of 0 queues
        // it to run next.
        if (permission.hasBit2048()) {
            GlobalThreadQueue.getInstance().removeCallbacks(permissionRetryTask);
            GlobalThreadQueue.getInstance().postDelayed(permissionRetryTask, 0L);
        } else {
            GlobalThreadQueue.getInstance().removeCallbacks(permissionRetryTask);
            tvTips.setVisibility(View.GONE);
        }
    }

    /**
     * Sticky with priority 100, so it runs on registration and ahead of lower-priority
     * subscribers. Mic event 5 resyncs the holder and event 2 rebuilds the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 100)
    public void onReceivedMicStateChangedEvent(MicManager.Event event) {
        if (5 == event.what) {
            syncHostUser();
        } else if (2 == event.what) {
            refreshAudienceList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedShowUserNotify(ShowUserNotify event){
        showUserOptionsDialog(event.user);
    }

    @OnClick(R.id.quanziContainer)
    public void onQuanziContainerClick() {
        StatisticsData.trackRoomClick("fj_qzmp");
        // When no circle info has loaded yet, it shows a toast and starts a load; otherwise it
        // opens the circle fragment, tagged with the room id.
        if (null == quanInfo) {
            Toast.showToast("正在获取圈子信息");
            loadQuanInfo();
        } else {
            CircleInfoFragment circleFragment = new CircleInfoFragment();
            circleFragment.setCircleId(quanInfo.quanId);
            circleFragment.show(roomActivity.getSupportFragmentManager(), String.valueOf(roomActivity.getRoomId()));
        }
    }

    //将麦上的人也放入观众列表中
    private void syncHostUser() {
        EventBus eventBus = EventBus.getDefault();
        long userId = roomActivity.getMicManager().getMicState().micUserId;

        // Acts only when the holder changed: it posts chat type 8 for the old holder and type 7
        // for the new one, updates the notification name and pins the new holder. If the new id is
        // not in the map yet, getAudienceInfo returns null and pinning is cleared; the later enter
        // or list handlers post a sticky Event for the user but do not pin them.
        if (hostUserId != userId) {
            UserInfo oldUserInfo = getAudienceInfo(hostUserId);
            if (null != oldUserInfo) {
                eventBus.post(new ChatMessage(oldUserInfo, null, 8, null, null));
            }
            UserInfo newUserInfo = getAudienceInfo(userId);
            if (null != newUserInfo) {
                eventBus.post(new ChatMessage(newUserInfo, null, 7, null, null));
                roomActivity.getLocalNotificationManager().updateAnchorName(newUserInfo.nick.nickname);
            }

            // hostUserId is updated before refreshAudienceList so the de-duplication uses the new
            // holder.
            hostUserId = userId;
            audienceList.setHeadUser(newUserInfo);

            refreshAudienceList();
        }

        if (!hasMicHolder && hostUserId != 0) {
            hasMicHolder = true;
        }
    }

    /**
     * Rebuilds the strip from the mic sequence, drops the first entry that matches the holder,
     * then puts the holder at the front. Example: sequence [A, B, H] with holder H becomes [A, B]
     * and then [H, A, B]. Only the first match is removed.
     */
    private void refreshAudienceList() {
        RoomActivity parent = roomActivity;

        micSequenceList.clear();
        micSequenceList.addAll(parent.getMicManager().getMicSequence());

        //麦序列表中正在直播的人需去重
        for (int i = 0; i < micSequenceList.size(); i++) {
            if (micSequenceList.get(i).userId == hostUserId) {
                micSequenceList.remove(i);
                break;
            }
        }

        UserInfo user = getCurrentMicUserInfo();
        if (null != user) {
            micSequenceList.add(0, new MicSequenceUserInfo(user));
        }

        // notifyDataSetChanged has to run on the main thread, so calls from other threads post the
        // refresh to the RecyclerView.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            avatarAdapter.notifyDataSetChanged();
        } else {
            rvRequest.post(new AudienceManagerAvatarRefreshTask(this));
        }
    }

    public void refreshQuanInfo(final IHttpCallback callback) {
        // A join request is sent only when no info is loaded or isJoin is 0; otherwise no request
        // is made and callback is not called.
        if (quanInfo == null || quanInfo.isJoin == 0) {
            BusinessRequestFactory.joinQuan(roomActivity.getRoomId(), new AudienceManagerJoinQuanCallback(this, callback)).execute();
        }
    }

    final void loadQuanInfo() {
        // The response is handled by AudienceManagerQuanInfoCallback.
        BusinessRequestFactory.getQuanInfo(false, roomActivity.getRoomId(), new AudienceManagerQuanInfoCallback(this)).execute();
    }

    /**
     * Adds a 3dp gap to the right of each item except the last. It reads the live list size, so it
     * stays in step with the adapter after each refresh.
     */
    private class Decoration extends RecyclerView.ItemDecoration {
        private List items;

        private int itemSpacing = Dimension.dpToPx(3.0F);

        public Decoration(List items) {
            this.items = items;

        }

        @Override

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);

            int count = items.size();

            if (position == count - 1) {

                outRect.right = 0;

            } else {

                outRect.right = itemSpacing;

            }

        }


    }

    /**
     * Adapter over micSequenceList; the holder, when present, is at position 0.
     */
    class UserAvatarAdapter extends RecyclerView.Adapter {
        private List items;
        final AudienceManager manager = AudienceManager.this;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindAudienceHolder((AudienceViewHolder) viewHolder, i);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createAudienceHolder(viewGroup, i);

        }

        public UserAvatarAdapter(List items) {
            this.items = items;

        }

        @Override

        public int getItemCount() {
            return items.size();
        }

        public AudienceViewHolder createAudienceHolder(ViewGroup parent, int viewType) {
            AudienceViewHolder viewHolder = null;
            View view = View.inflate(parent.getContext(), R.layout.item_member, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder = new AudienceViewHolder(view);

            return viewHolder;
        }


        /**
         * Only MicSequenceUserInfo items are bound. The tag shows on the first five positions (0
         * to 4): the holder gets the live label, and everyone else gets order plus index. Example:
         * with a holder at 0, index 1 shows 1; with hostUserId 0, index 0 shows 1. A recycled
         * holder always has its tag visibility reset and its click listener replaced.
         */
        public void bindAudienceHolder(final AudienceViewHolder holder, final int position) {
            Object obj = items.get(position);
            final int index = holder.getAdapterPosition();
            if (obj instanceof MicSequenceUserInfo) {
                final MicSequenceUserInfo info = (MicSequenceUserInfo) obj;

                holder.tagView.setVisibility(index < 5 ? View.VISIBLE : View.GONE);

                if (holder.tagView.getVisibility() == View.VISIBLE) {
                    if (hostUserId == info.userId) {
                        holder.tagView.setText(R.string.live);
                    } else {
                        int order = (hostUserId == 0 ? 1 : 0);
                        holder.tagView.setText(roomActivity.getString(R.string.room_068, (order + index)));
                    }

                }

                AvatarManager.getInstance().loadAvatar(info.userId, holder.avatarView);

                holder.itemView.setOnClickListener(new AudienceManagerUserAvatarAdapterItemClickListener(this, info));
            }

        }


    }


    public class AudienceViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView tagView;
        private ImageView applyMicView;

        public AudienceViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
            tagView = (TextView) itemView.findViewById(R.id.tvAudienceTag);
            applyMicView = (ImageView) itemView.findViewById(R.id.ivApplyMic);
        }
    }

    /**
     * Works out what the local user may do to userInfo. Only the holder flag, the target's level
     * and the results for rule ids 36 (kick) and 33 (mute) reach the dialog; the other flags are
     * only logged.
     */
    private void showUserOptionsDialog(final UserInfo userInfo) {
        RoomActivity parent = roomActivity;
        RoleRuleManager ruleManager = parent.getRoleRuleManager();
        MicManager micManager = parent.getMicManager();

        boolean isOwner = (userInfo.userId == selfInfo.userId);
        boolean isHostUser = (userInfo.userId == hostUserId);
        boolean loggedIn = Session.getInstance().getUser().isLoggedIn();
        boolean canManageUser = selfInfo.hasBit2048() || selfInfo.hasBit4();
        boolean canHangdown = micManager.canAdminMicUser();
        boolean canForbidden = ruleManager.isAllowed(selfInfo.capacity, userInfo.capacity, 33);
        boolean canKick = ruleManager.isAllowed(selfInfo.capacity, userInfo.capacity, 36);

        Logger.t(TAG).d("是否查看自己:" + isOwner + "\n" +
                "是否查看主播:" + isHostUser + "\n" +
                "是否注册:" + loggedIn + "\n" +
                "是否有权管理麦:" + canManageUser + "\n" +
                "麦管理器判断是否可以停止:" + canHangdown + "\n" +
                "是否有权踢人:" + canForbidden + "\n" +
                "是否有权禁言:" + canKick
        );

        new AudienceDialog.Builder()
                .setUserId(userInfo.userId)
                .setTalkable(isHostUser)
                .setLevel((short) userInfo.capacity.level)
                .setCanKick(canKick)
                .setCanMute(canForbidden)
                .build()
                .showDefault();
    }

    public void showUserDialogById(long userId) {
        UserInfo userInfo = getAudienceInfo(userId);
        // Shows a toast and stops when the user is no longer in the audience map.
        if (null == userInfo) {
            Toast.showToast("用户已离开房间");
            return;
        }
        showKickDialog(getAudienceInfo(userId));
    }

    public void showKickDialog(final UserInfo userInfo) {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setTitleRes(R.string.audience_item_dialog_kick_title);
        alertDialog.setLabels(roomActivity.getString(R.string.cancel), roomActivity.getString(R.string.ok));
        // The listener receives the cancel or confirm press together with the target user.
        alertDialog.setOnButtonClickListener(new AudienceManagerKickDialogListener(this, userInfo));
        alertDialog.showDefault();
    }

    public void showForbiddenDialogById(long userId) {
        UserInfo userInfo = getAudienceInfo(userId);
        if (null == userInfo) {
            Toast.showToast("用户已离开房间");
            return;
        }
        showForbiddenDialog(getAudienceInfo(userId));

    }

    public void showForbiddenDialog(final UserInfo userInfo) {
        String title = null;
        // The title depends on isMuted: one text for muting, another for lifting a mute.
        if (!userInfo.isMuted()) {
            title = roomActivity.getString(R.string.audience_item_dialog_forbidden_title1);
        } else {
            title = roomActivity.getString(R.string.audience_item_dialog_forbidden_title2);
        }
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setTitle(title);
        alertDialog.setLabels(roomActivity.getString(R.string.cancel), roomActivity.getString(R.string.ok));
        alertDialog.setOnButtonClickListener(new AudienceManagerForbiddenDialogListener(this, userInfo));
        alertDialog.showDefault();
    }

    /**
     * Serial of the latest user-list page request; case 122 in onDataArrived ignores responses
     * with any other session id.
     */
    private long userListRequestId;
    /**
     * Offset of the next page, taken from the server's totalCount in onUserListResponse.
     */
    private int userListOffset;

    /**
     * At offset 0 the map is cleared first, so a fetch from the start rebuilds the audience from
     * empty. onUserListResponse then keeps calling this until a page comes back empty.
     */
    public void requestAudienceList() {
        if (userListOffset == 0) {
            audienceList.clearUsers();
        }

        UserServer userServer = roomActivity.getUserServer();
        RlspiSvrUserListRQ request = new RlspiSvrUserListRQ(userListOffset);
        roomActivity.getUserServer().send(request, userListRequestId = userServer.nextSerial());
    }

    private void setViewPosition(int pos) {
        RlspiSvrSetViewPosRQ request = new RlspiSvrSetViewPosRQ();

        // Slot 0 receives pos as its value.
        request.posIndex = 0;
        request.posValue = pos;

        roomActivity.getUserServer().sendWithSerial(request);
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        List<Class<? extends PackageModel>> packageClasses = new ArrayList<>();

        packageClasses.add(RlspiSvrPckRoomNumberNotify.class);
        packageClasses.add(RlspiSvrUserListRS.class);
        packageClasses.add(RlspiSvrUserEnterNotify.class);
        packageClasses.add(RlspiSvrUserLeaveNotify.class);
        packageClasses.add(RlspiSvrPckUserPermissionChangeNotify.class);
        packageClasses.add(RlspiSvrPckUserChangeNotify.class);
        packageClasses.add(RlspiSvrSetViewPosRS.class);
        //踢人禁言相关返回
        packageClasses.add(RlsSvrPckUserNotify.class);
        packageClasses.add(RlsSvrPckGeneralRS.class);
        //特效
        packageClasses.add(UserSvrPckConfigResponse.class);
        //等级相关
        packageClasses.add(UserSvrPckNotify.class);

        packageClasses.add(LugcUserSvrPckNotify.class);

        //加入圈子聚乐部相关 - 群组消息
        packageClasses.add(McnSvrPckMessageCacheNotify.class);
        packageClasses.add(MsgSvrPckApplyNotify.class);
        packageClasses.add(MsgSvrPckCommonRS.class);
        packageClasses.add(MsgSvrPckList.class);

        return packageClasses;
    }

    @Override
    public void onDetached(Server server) {
        // Cancels the retry task so it does not keep running after the server is detached.
        GlobalThreadQueue.getInstance().removeCallbacks(permissionRetryTask);
    }

    @Override
    public boolean onConnected(Server server) {
        return false;
    }

    @Override
    public boolean onInvalidated(Server server, int reason) {
        return false;
    }

    @Override
    public boolean onClosed(Server server) {
        return false;
    }

    @Override
    public boolean onDataArrived(Server server, PackageModel packageInfo) {
        if (packageInfo.getPackageType() == 115) {
            UserSvrPckForward userPackage = (UserSvrPckForward) packageInfo;
            PackageModel pckModel = userPackage.innerPackage;
            int serverType = pckModel.getServerType();
            int pckType = pckModel.getPackageType();

            switch (serverType) {
                case 1201:
                    switch (pckType) {
                        case 317:
                            onRoomNumberNotify((RlspiSvrPckRoomNumberNotify) pckModel);
                            break;

                        case 313:
                            onUserChanged((RlspiSvrPckUserChangeNotify) pckModel);
                            break;

                        case 312:
                            onUserLeave((RlspiSvrUserLeaveNotify) pckModel);
                            break;

                        case 311:
                            onUserEnter((RlspiSvrUserEnterNotify) pckModel);
                            break;

                        case 122:
                            // The forward packet's session id must match the latest request
                            // serial, so responses to earlier page requests are ignored.
                            if (userListRequestId == ((UserSvrPckForward) packageInfo).sessionId) {
                                onUserListResponse((RlspiSvrUserListRS) pckModel);
                            }
                            break;

                        case 260:
                            onUserPermissionChanged((RlspiSvrPckUserPermissionChangeNotify) pckModel);
                            break;

                        case 150:
                            onSetViewPosRS((RlspiSvrSetViewPosRS) pckModel);
                            break;

                    }
                    break;
                case 1303:
                    switch (pckType) {
                        case 302:
                            onKickOrForbidResponse((RlsSvrPckGeneralRS) pckModel);
                            break;
                        case 327:
                            onUserNotify((RlsSvrPckUserNotify) pckModel);
                            break;
                    }
                    break;

                case 1101:
                    switch (pckType) {
                        case 214:
                            onUserConfigResponse((UserSvrPckConfigResponse) pckModel);
                            break;
                        case 270:
                            onHostLevelChanged((UserSvrPckNotify) pckModel);
                        default:
                            break;
                    }
                    break;
                case 1097:
                    switch (pckType) {
                        case 60:
                            onGroupNotify((LugcUserSvrPckNotify) pckModel);
                            break;

                        default:
                            break;
                    }
                    break;
                case 701:
                    //群组消息
                    switch (pckType) {
                        case 57:
                            onGroupMessageNotify((McnSvrPckMessageCacheNotify) pckModel);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void onSetViewPosRS(RlspiSvrSetViewPosRS pckModel) {
        RlspiSvrSetViewPosRS rs = pckModel;
        Logger.t(TAG).d("设置房间视图点应答,数量 = %d", rs.posValue);
    }

    /**
     * Overwrites selfInfo's score with the permission mask and its capacity with the server's
     * value, then posts that same object, which reaches onReceiveMyPermission.
     */
    private void onUserPermissionChanged(RlspiSvrPckUserPermissionChangeNotify pckModel) {
        Logger.t(TAG).d("收到用户的权限变化通知,发送事件 : UserInfo");
        User user = Session.getInstance().getUser();

        selfInfo.userId = user.getUid();
        selfInfo.score = pckModel.permissionMask;
        selfInfo.capacity = pckModel.capacityInfo;
        selfInfo.nick.nickname = user.getNickName();

        EventBus.getDefault().post(selfInfo);
    }

    /**
     * Only users with bit 2 are stored, and their cached bean is dropped first. The holder's
     * change event is posted whether or not bit 2 is set.
     */
    private void onUserChanged(RlspiSvrPckUserChangeNotify rs) {
        for (UserInfo info : rs.users) {
            if (info.hasBit2()) {
                userBeanCache.remove(info.userId);
                audienceList.putUser(info);
            }
            if (hostUserId == info.userId) {
                EventBus.getDefault().post(new Event(Event.TYPE_USER_CHANGE, info));
            }
        }
    }

    /**
     * The notice is handled by a task on GlobalThreadQueue, not on the receiving thread.
     */
    private void onRoomNumberNotify(final RlspiSvrPckRoomNumberNotify users) {
        GlobalThreadQueue.getInstance().post(new AudienceManagerRoomNumberTask(this, users));
    }

    private void onUserNotify(RlsSvrPckUserNotify notify) {
        UserInfo sendUserInfo = new UserInfo(notify.userId, notify.userInfo, notify.user);
        UserInfo targetInfo = getSelfInfo();

        // Type 1 posts chat type 4, the same type a successful kick posts. Type 2 posts 6 when
        // time is 0 and 5 otherwise, matching the unmute and mute types in onKickOrForbidResponse.
        // The local user is always the target.
        switch (notify.type) {
            case 1: {
                ChatMessage chatMessage = new ChatMessage(sendUserInfo, targetInfo, 4, null, null);
                EventBus.getDefault().post(chatMessage);
            }
            break;
            case 2: {
                int type;
                if (notify.time == 0) {
                    type = 6;
                } else {
                    type = 5;
                }
                ChatMessage chatMessage = new ChatMessage(sendUserInfo, targetInfo, type, null, null);
                EventBus.getDefault().post(chatMessage);
            }
            break;
        }
    }

    /**
     * Fills users in place with the removed infos and leaves null where an id was unknown.
     * Example: ids [5, 9] with 9 unknown give [info5, null].
     */
    private void onUserLeave(RlspiSvrUserLeaveNotify userLeaves) {
        userLeaves.users = new UserInfo[userLeaves.userCount];
        for (int i = 0; i < userLeaves.userCount; i++) {
            UserInfo info = getAudienceInfo(userLeaves.userIds[i]);
            if (info != null) {
                audienceList.removeUser(info);
                userLeaves.users[i] = info;
            }
        }
    }

    private void onUserEnter(RlspiSvrUserEnterNotify users) {
        System.currentTimeMillis();
        // For each entering user with bit 2, it stores the user, posts chat type 11, asks for
        // config 14 when bit 16777216 is set, and posts a sticky enter Event if the user holds the
        // mic.
        for (UserInfo info : users.users) {
            if (info.hasBit2()) {
                audienceList.putUser(info);
                EventBus.getDefault().post(new ChatMessage(info, null, 11, null, null));
                if (info.hasBit16777216()) {
                    UserSvrPckConfigRequest request = new UserSvrPckConfigRequest();
                    request.userId = info.userId;
                    request.setIds(14);
                    roomActivity.getUserServer().sendWithSerial(request);
                }
                if (hostUserId == info.userId) {
                    EventBus.getDefault().postSticky(new Event(Event.TYPE_USER_ENTER, info));
                }
            }
        }
    }

    /**
     * Stores each bit-2 user on the page. The next offset is set to the server's totalCount.
     * Example: a page of 50 with totalCount 50 requests offset 50 next, and an empty page ends the
     * paging and rebuilds the strip.
     */
    private void onUserListResponse(RlspiSvrUserListRS userList) {

        int count = userList.users.size();
        for (int i = 0; i < count; i++) {
            UserInfo info = userList.users.get(i);
            if (info.hasBit2()) {
                audienceList.putUser(info);
                if (hostUserId == info.userId) {
                    EventBus.getDefault().postSticky(new Event(Event.TYPE_USER_ENTER, info));
                }
            }
        }

        userListOffset = userList.totalCount;
        boolean reachEnd = (count == 0);
        if (!reachEnd) {
            requestAudienceList();
        } else {
            refreshAudienceList();
        }
    }

    /**
     * result 0 means success. Type 2 is a kick, which posts chat type 4. Type 9 is a mute change:
     * sessionId 0 means unmute (6), anything else means mute (5).
     */
    private void onKickOrForbidResponse(RlsSvrPckGeneralRS rs) {
        UserInfo targetUser = new UserInfo(rs.userId, null, rs.receiver);
        if (rs.type == 2) {
            if (rs.result == 0) {
                Toast.showToast("踢出成功");
                EventBus.getDefault().post(new ChatMessage(selfInfo, targetUser, 4, null, null));
            } else {
                Toast.showToast("踢出失败");
            }
        } else if (rs.type == 9) {
            int type = (rs.sessionId == 0) ? 6 : 5;
            if (type == 6) {
                if (rs.result == 0) {
                    Toast.showToast("解禁成功");
                    EventBus.getDefault().post(new ChatMessage(selfInfo, targetUser, type, null, null));
                } else {
                    Toast.showToast("解禁失败");
                }

            } else {
                if (rs.result == 0) {
                    Toast.showToast("禁言成功");
                    EventBus.getDefault().post(new ChatMessage(selfInfo, targetUser, type, null, null));
                } else {
                    Toast.showToast("禁言失败");
                }
            }
        }
    }

    private void onUserConfigResponse(UserSvrPckConfigResponse rs) {

        if (rs.configs != null) {
            for (UserSvrPckConfig config : rs.configs) {

                // Only config 14 for users other than the local user counts, and the user must
                // still be in the audience map for the effect to show.
                if (config.configId == 14
                        && rs.userId != Session.getInstance().getUser().getUid()) {
                    UserInfo userInfo = getAudienceInfo(rs.userId);
                    long value = config.getValue();
                    Logger.t(TAG).d("获取到进场特效 %d", value);
                    if (userInfo != null) {
                        roomActivity.getEffectManager().showGoods(value, userInfo.userId, userInfo.nick.nickname.toString());
                    }
                }
            }
        }
    }

    private void onHostLevelChanged(UserSvrPckNotify rs) {
        //主播等级变化通知
        if (rs.notifyType == 4) {
            Logger.t(TAG).d("主播等级变化通知");
        }
    }

    private void onGroupNotify(LugcUserSvrPckNotify notify) {
    }

    private void onGroupMessageNotify(McnSvrPckMessageCacheNotify rs) {

        // A member change reloads the circle info. An apply notice reloads it only when both of
        // its ids match the room id and the local user id as compared below.
        if (rs.message.body instanceof MsgSvrPckMemberChange) {
            //刷新群组信息
            Logger.t(TAG).d("收到加圈,退圈通知");
            MsgSvrPckMemberChange memberChange = (MsgSvrPckMemberChange) rs.message.body;
            loadQuanInfo();

        } else if (rs.message.body instanceof MsgSvrPckApplyNotify) {
            MsgSvrPckApplyNotify applyNotify = (MsgSvrPckApplyNotify) rs.message.body;
            Logger.t(TAG).d("收到加圈结果通知 result = %d", applyNotify.applyType);
            if (applyNotify.applicantId == roomActivity.getRoomId()) {
                if (applyNotify.circleId == selfInfo.userId) {
                    loadQuanInfo();
                }
            }
        }
    }

}
