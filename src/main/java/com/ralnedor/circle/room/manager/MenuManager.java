/*
 * Drives the room's first page: a header with the circle's owner, title, notice and current
 * anchor, plus one list that shows the audience, the mic queue or the circle members depending on
 * the checked tab. attach inflates the page, binds the views, wires the tabs, swipe layout and
 * adapter, and then registers for bus events; detach unregisters and unbinds. Bus events, snapshot
 * changes and forwarded server packages all end in the adapter's notifyDataSetChanged, which
 * rebuilds displayList from the checked tab before the list redraws. Most handlers first test a
 * bound view for null, because views are unset before attach binds them and after detach unbinds
 * them.
 */
package com.ralnedor.circle.room.manager;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.QuanInfo;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;
import com.ralnedor.circle.packages.rrdc.RrdcServerRoomConfigInfo;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.bean.MicSequenceUserInfo;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.CircleImageView;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.DeviceUtils;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.helper.SmoothScrollHelper;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 目录Page0的相关处理
 */
public class MenuManager implements RadioGroup.OnCheckedChangeListener,
        AudienceManager.UserList.OnSnapshotListChangedListener,
        IManager, IReceiver,
        OnRefreshListener {

    @Bind(R.id.swipeLayout)
    SwipeToRefreshLayout swipeLayout;
    @Bind(R.id.listView)
    ListView listView;

    @Bind(R.id.radioMic)
    RadioButton radioMic;
    @Bind(R.id.radioAudience)
    RadioButton radioAudience;
    @Bind(R.id.radioMember)
    RadioButton radioMember;

    @Bind(R.id.tv_description)
    TextView tvDescription;

    @Bind(R.id.tvOwnerName)
    TextView tvOwnerName;
    @Bind(R.id.ivOwerAvatar)
    CircleImageView ivOwerAvatar;

    @Bind(R.id.tvAnchorName)
    TextView tvAnchorName;
    @Bind(R.id.ivAnchorAvatar)
    CircleImageView ivAnchorAvatar;

    @Bind(R.id.tvQuanziName)
    TextView tvQuanziName;
    @Bind(R.id.tvQuanziNotice)
    TextView tvQuanziNotice;

    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    @Bind(R.id.btnJoinApply)
    TextView btnJoinApply;

    @Bind(R.id.anchorContainer)
    ViewGroup anchorContainer;


    /**
     * Sex icons used by getView; a row shows girl or boy according to the item's flag.
     */
    @BindDrawable(R.drawable.ic_boy)
    Drawable boy;
    @BindDrawable(R.drawable.ic_girl)
    Drawable girl;

    /**
     * 当前显示的列表
     */
    List<Object> displayList = new ArrayList<>();
    /**
     * Its notifyDataSetChanged also rebuilds displayList, so every redraw of the list re-reads the
     * managers.
     */
    MyListAdapter listAdapter = new MyListAdapter();


    ViewGroup rootView;
    GestureDetector gestureDetector;

    /**
     * True from an ACTION_DOWN inside the list's visible rect until the matching ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean touchingList;

    int selectedTab;

    /**
     * 判断当前媒体是否拥有管理麦序权限
     */
    private boolean hasPermission;

    /**
     * Member rows for the member tab; refreshList requests the first page when this list is empty.
     */
    List<UserBean> memberList = new ArrayList<>();
    /**
     * Page number sent to queryJoinApply, starting at 1, with a page size of 10.
     */
    int pageIndex = 1;
    /**
     * Once set, loadMoreMembers sends no request and only stops the refresh indicator.
     */
    boolean noMoreData;


    RoomActivity roomActivity;

    /**
     * Package-level static bridge so helper classes in this package can reach the private
     * showAudienceCount.
     */
    static void showAudienceCount(MenuManager manager, int i) {
        manager.showAudienceCount(i);
    }

    /**
     * Does nothing until circle info has been loaded; the kick and mute flags come from
     * canManageUser with codes 36 and 33 for the circle master.
     */
    @OnClick(R.id.tvOwnerName)
    public void onOwnerContainerClick() {
        AudienceManager audienceManager = roomActivity.getAudienceManager();
        QuanInfo quanInfo = audienceManager.getQuanInfo();
        if (quanInfo != null) {
            AudienceDialog.Builder builder = new AudienceDialog.Builder();
            builder.setUserId(quanInfo.masterUserId);
            builder.setCanKick(audienceManager.canManageUser(quanInfo.masterUserId, 36));
            builder.setCanMute(audienceManager.canManageUser(quanInfo.masterUserId, 33));
            builder.build().showDefault();
        }
    }

    /**
     * The refreshed circle info is delivered to the callback, which acts on the join request.
     */
    @OnClick(R.id.btnJoinApply)
    public void onJoinClick() {
        //申请入圈
        roomActivity.getAudienceManager().refreshQuanInfo(new MenuManagerJoinQuanCallback(this));
    }

    /**
     * A mic user id of 0 means nobody holds the mic, so no dialog is shown.
     */
    @OnClick(R.id.anchorContainer)
    public void onAnchorContainerClick() {
        AudienceManager audienceManager = roomActivity.getAudienceManager();
        long currentAnchorId = roomActivity.getMicManager().getMicState().micUserId;
        if (currentAnchorId != 0L) {
            AudienceDialog.Builder builder = new AudienceDialog.Builder();
            builder.setUserId(currentAnchorId);
            builder.setCanKick(audienceManager.canManageUser(currentAnchorId, 36));
            builder.setCanMute(audienceManager.canManageUser(currentAnchorId, 33));
            builder.build().showDefault();
        }
    }

    public MenuManager(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    /**
     * Sticky, so the last posted QuanInfo is delivered as soon as attach registers. The owner
     * never sees the join button. For others, isJoin 0 enables it and sets the first label, 1 and
     * 2 show other labels with the button disabled, and any other value keeps the old text.
     * Avatar, title, owner nick and member count are updated in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQuanInfoEvent(QuanInfo quanInfo) {
        if (btnJoinApply != null) {
            if (roomActivity.getAudienceManager().isQuanziOwner()) {
                btnJoinApply.setVisibility(View.GONE);
            } else {
                btnJoinApply.setVisibility(View.VISIBLE);
                btnJoinApply.setEnabled(quanInfo.isJoin == 0);
                switch (quanInfo.isJoin) {
                    case 0:
                        btnJoinApply.setText(R.string.quanzi_dialog_001);
                        break;
                    case 1:
                        btnJoinApply.setText(R.string.quanzi_dialog_003);
                        break;
                    case 2:
                        btnJoinApply.setText(R.string.quanzi_dialog_002);
                        break;
                }
            }
            Picasso.with(roomActivity).load(Uri.parse(quanInfo.masterAvatar)).into(ivOwerAvatar);
            tvQuanziName.setText(quanInfo.title);
            tvOwnerName.setText(quanInfo.masterNick);
            showMemberCount(quanInfo.memberCount);
        }
    }

    /**
     * Redraws only when the mic tab is checked, since the other tabs do not depend on mic
     * permissions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedMyPermission(UserInfo userInfo) {
        hasPermission = roomActivity.getMicManager().canAdminMicUser();
        if (radioGroup != null) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioMic) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Event code 2 rebuilds and redraws the list, including the mic count; code 5 refreshes the
     * anchor header; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMicStateChangedEvent(MicManager.Event micStateChanged) {
        if (tvAnchorName != null) {
            if (micStateChanged.what == 2) {
                listAdapter.notifyDataSetChanged();
            } else if (5 == micStateChanged.what) {
                showAnchor(roomActivity.getAudienceManager().getCurrentMicUserInfo());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveAudienceManagerEvent(AudienceManager.Event event) {
        if (radioGroup != null) {
            if (event.type == AudienceManager.Event.TYPE_USER_ENTER) {
                showAnchor(roomActivity.getAudienceManager().getCurrentMicUserInfo());
                // Posting with a zero delay makes the list refresh run on a later main-loop pass
                // instead of inside this bus handler.
                radioGroup.postDelayed(new MenuManagerUserEnterRefreshTask(this), 0L);
            }
        }
    }

    /**
     * Any tab change rebuilds displayList through the adapter's notifyDataSetChanged override.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {

    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
        // Pull-up on the swipe layout asks for the next page of members.
        loadMoreMembers();
    }

    /**
     * The request is for this room, page pageIndex, 10 rows; its callback receives the results.
     */
    public void loadMoreMembers() {
        if (noMoreData) {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.stopRefreshing();
            }
        } else {
            BusinessRequestFactory.queryJoinApply(false, roomActivity.getRoomId(), pageIndex, 10, new MenuManagerMemberListCallback(this)).execute();
        }
    }

    /**
     * When nobody is on the mic, the container is hidden and the avatar and name are reset, so
     * stale values never reappear when it is shown again.
     */
    private void showAnchor(UserInfo userInfo) {
        if (userInfo == null) {
            anchorContainer.setVisibility(View.GONE);
            ivAnchorAvatar.setImageResource(R.drawable.default_avatar);
            tvAnchorName.setText("无人直播");
        } else {
            anchorContainer.setVisibility(View.VISIBLE);
            AvatarManager.getInstance().loadAvatar(userInfo.userId, ivAnchorAvatar);
            tvAnchorName.setText(userInfo.nick.nickname);
        }
    }

    @Override
    public IManager attach(RoomActivity roomActivity, ViewGroup viewPager, int position) {
        // Order matters: the views must be bound before any field is used. The tab listener is set
        // before radioAudience is checked, so that check fires onCheckedChanged and fills the
        // list. EventBus registration comes last, so sticky events land on views that already
        // exist.
        rootView = (ViewGroup) View.inflate(roomActivity, R.layout.layout_room_page0, null);
        viewPager.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this, rootView);
        swipeLayout.setMode(0);
        swipeLayout.setFooter(new PullToLoadMoreFooter());
        swipeLayout.setOnRefreshListener(this);
        listView.setAdapter(listAdapter);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.radioAudience);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MenuManagerRootLayoutListener(this));

        // The counts start at zero until real data arrives.
        showMicCount(0);
        showMemberCount(0);
        showAudienceCount(0);
        showAnchor(this.roomActivity.getAudienceManager().getCurrentMicUserInfo());
        // From here on, audience snapshot changes reach onSnapshotListChanged.
        this.roomActivity.getAudienceManager().setSnapshotListener(this);

        EventBus.getDefault().register(this);

        return this;
    }

    @Override
    public void detach() {
        // Unregistering first stops bus events from reaching fields after unbind has cleared them.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    /**
     * Returns false when there is no gesture detector. A touch that starts on the list while the
     * page is unscrolled (scrollY 0) returns false so the list handles it. Once the page is
     * scrolled, even touches on the list go to the detector, which scrolls the page.
     */
    public boolean handleTouch(MotionEvent event) {
        if (gestureDetector != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Rect listRect = new Rect();
                    listView.getGlobalVisibleRect(listRect);
                    touchingList = listRect.contains((int) event.getX(), (int) event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchingList = false;
                    break;
            }
            if (touchingList && rootView.getScrollY() == 0) {
                return false;
            }
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onSnapshotListChanged(final List<UserInfo> snapshot) {
        if (listView != null) {
            // The snapshot is handed to a task posted on GlobalThreadQueue; the null check skips
            // this while the views are unbound.
            GlobalThreadQueue.getInstance().post(new MenuManagerSnapshotRefreshTask(this, snapshot));
        }
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        // These are the package classes the server should dispatch to this receiver.
        List<Class<? extends PackageModel>> packageInfoList = new ArrayList<>();
        packageInfoList.add(RrdcSvrPckRoomConfigResponse.class);
        packageInfoList.add(RlspiSvrPckRoomNumberNotify.class);
        return packageInfoList;
    }

    @Override
    public void onDetached(Server server) {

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
    public boolean onDataArrived(Server server, PackageModel data) {
        // Only package type 115 is read. Its inner package is routed by server type and package
        // type: 202 with 131 updates the notice, and 1201 with 317 updates the room number. Every
        // other combination is ignored, and the method returns false in all cases.
        switch (data.getPackageType()) {
            case 115: {
                UserSvrPckForward forward = (UserSvrPckForward) data;
                PackageModel forwardPack = forward.innerPackage;
                int forwardServerType = forwardPack.getServerType();
                int forwardPackageType = forwardPack.getPackageType();
                switch (forwardServerType) {
                    case 202: {
                        switch (forwardPackageType) {
                            case 131: {
                                showNotice((RrdcSvrPckRoomConfigResponse) forwardPack);
                                break;
                            }
                        }
                        break;
                    }
                    case 1201: {
                        switch (forwardPackageType) {
                            case 317: {
                                showRoomNumber((RlspiSvrPckRoomNumberNotify) forwardPack);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Uses the value of the first config entry whose type is 16. If there is no such entry or the
     * config array is null, it uses the fallback text. The label is updated by a task posted to
     * GlobalThreadQueue, not in place.
     */
    private void showNotice(RrdcSvrPckRoomConfigResponse forward) {
        if (tvQuanziNotice != null) {
            final String notice;
            if (forward.roomConfigs != null) {
                String gonggao = "暂无公告";
                for (int i = 0; i < forward.roomConfigs.length; i++) {
                    RrdcServerRoomConfigInfo roomConfigInfo = forward.roomConfigs[i];
                    if (roomConfigInfo.configType == 16) {
                        gonggao = roomConfigInfo.configValue;
                        break;
                    }
                }
                notice = gonggao;
            } else {
                notice = "暂无公告";
            }
            GlobalThreadQueue.getInstance().post(new MenuManagerShowNoticeTask(this, notice));
        }
    }

    private void showRoomNumber(final RlspiSvrPckRoomNumberNotify forward) {
        if (radioAudience != null) {
            // The update is posted to GlobalThreadQueue, and only while the audience tab view is
            // bound.
            GlobalThreadQueue.getInstance().post(new MenuManagerShowRoomNumberTask(this, forward));
        }
    }

    private void showAudienceCount(int count) {
        if (radioAudience != null) {
            radioAudience.setText(buildCountLabel("围观", count));
        }
    }

    private void showMemberCount(int count) {
        if (radioMember != null) {
            radioMember.setText(buildCountLabel("圈子成员", count));
        }
    }

    private void showMicCount(int count) {
        if (radioMic != null) {
            radioMic.setText(buildCountLabel("麦序", count));
        }
    }

    /**
     * Puts the count on the first line and the title on the second, with a 20dp size span over the
     * count's characters only. For example, count 128 gives len 3, so the span covers indices 0 to
     * 3 and enlarges just the digits; a negative count includes the minus sign in the span.
     */
    private Spannable buildCountLabel(String title, int count) {
        String countString = String.valueOf(count);
        int len = countString.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("%s\n%s", countString, title));
        builder.setSpan(new AbsoluteSizeSpan(Dimension.dpToPx(20.0F)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Reads and rewrites the outer displayList, so the list contents always match the last
     * refreshList.
     */
    class MyListAdapter extends BaseAdapter {
        long lastClickedId;

        private MyListAdapter() {
        }

        /**
         * Static bridges so the listener classes can call this adapter's private methods.
         */
        static void showMicActionSheet(MyListAdapter adapter, MicSequenceUserInfo info) {
            adapter.showMicActionSheet(info);
        }

        static void showUserDialog(MyListAdapter adapter, Object item) {
            adapter.showUserDialog(item);
        }

        /**
         * The mic count label is updated on every refresh, whatever tab is checked. Each tab stops
         * the refresh indicator, sets the swipe mode (2 only for members, 0 otherwise), then
         * clears and refills displayList. An unknown checked id leaves displayList unchanged.
         */
        private void refreshList() {
            if (radioGroup != null) {
                List<UserInfo> audienceList = roomActivity.getAudienceManager().getAudienceList();
                List<MicSequenceUserInfo> micList = roomActivity.getMicManager().getMicSequence();
                showMicCount(micList.size());
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioAudience:
                        swipeLayout.stopRefreshing();
                        swipeLayout.setMode(0);
                        displayList.clear();
                        displayList.addAll(audienceList);
                        tvDescription.setText("围观");
                        break;
                    case R.id.radioMember:
                        swipeLayout.stopRefreshing();
                        swipeLayout.setMode(2);
                        displayList.clear();

                        // The first member page is requested here; until its callback fills
                        // memberList, the member tab shows an empty list.
                        if (memberList.isEmpty()) {
                            loadMoreMembers();
                        } else {
                            displayList.addAll(memberList);
                        }
                        tvDescription.setText("圈子成员");
                        break;
                    case R.id.radioMic:
                        swipeLayout.stopRefreshing();
                        swipeLayout.setMode(0);
                        displayList.clear();
                        displayList.addAll(micList);
                        tvDescription.setText("麦序");
                        break;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding comes before super so the ListView reads the new contents when it
            // redraws.
            refreshList();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        /**
         * Rows are recycled. Mic rows show the menu button only when checkPermission with code 10
         * passes; audience and member rows always hide it. Both listeners are created again on
         * every bind, so a recycled row always acts on its current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_menu_member, null);
            }
            ImageView ivAvatar = (ImageView) ViewHolder.findView(convertView, R.id.ivAvatar);
            TextView tvUserName = (TextView) ViewHolder.findView(convertView, R.id.tvUserName);
            ImageView ivSex = (ImageView) ViewHolder.findView(convertView, R.id.ivSex);
            View btnMenu = ViewHolder.findView(convertView, R.id.btnMenu);
            Object item = getItem(position);
            if (item instanceof MicSequenceUserInfo) {
                MicSequenceUserInfo micSequenceUserInfo = (MicSequenceUserInfo) item;
                AvatarManager.getInstance().loadAvatar(micSequenceUserInfo.userId, ivAvatar);
                tvUserName.setText(micSequenceUserInfo.nick.nickname);
                ivSex.setImageDrawable(micSequenceUserInfo.hasBit4194304() ? girl : boy);
                if (roomActivity.getAudienceManager().checkPermission(micSequenceUserInfo, 10)) {
                    btnMenu.setVisibility(View.VISIBLE);
                } else {
                    btnMenu.setVisibility(View.GONE);
                }
            } else if (item instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) item;
                AvatarManager.getInstance().loadAvatar(userInfo.userId, ivAvatar);
                tvUserName.setText(userInfo.nick.nickname);
                ivSex.setImageDrawable(userInfo.hasBit4194304() ? girl : boy);
                btnMenu.setVisibility(View.GONE);
            } else if (item instanceof UserBean) {
                UserBean bean = (UserBean) item;
                AvatarManager.getInstance().loadAvatar(bean.userId, ivAvatar);
                tvUserName.setText(bean.nick);
                ivSex.setImageDrawable(bean.isFemale() ? girl : boy);
                btnMenu.setVisibility(View.GONE);
            }
            btnMenu.setOnClickListener(new MenuManagerMyListAdapterMenuClickListener(this, item));
            convertView.setOnClickListener(new MenuManagerMyListAdapterItemClickListener(this, convertView, item));
            return convertView;
        }

        /**
         * @param item MicSequenceUserInfo/UserInfo/UserBean
         */
        private void showUserDialog(Object item) {
            // Mic rows are marked talkable when the user holds the mic. Audience rows get kick and
            // mute flags from checkPermission with codes 36 and 33. Member rows carry the room id,
            // and ban and speak are allowed only for the circle owner. Any other item type shows a
            // dialog with none of these set.
            AudienceManager audienceManager = roomActivity.getAudienceManager();
            MicManager micManager = roomActivity.getMicManager();
            AudienceDialog.Builder builder = new AudienceDialog.Builder();
            if (item instanceof MicSequenceUserInfo) {
                MicSequenceUserInfo info = (MicSequenceUserInfo) item;
                builder.setUserId(info.userId);
                builder.setTalkable(info.userId == micManager.getMicState().micUserId);
                builder.setLevel((short) info.capacity.level);
            } else if (item instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) item;
                builder.setUserId(userInfo.userId);
                builder.setLevel((short) userInfo.capacity.level);
                builder.setCanKick(audienceManager.checkPermission(userInfo, 36));
                builder.setCanMute(audienceManager.checkPermission(userInfo, 33));
            } else if (item instanceof UserBean) {
                builder.setUserId(((UserBean) item).userId);
                builder.setRoomId(roomActivity.getRoomId());
                builder.setCanBan(audienceManager.isQuanziOwner());
                builder.setCanSpeak(audienceManager.isQuanziOwner());
            }
            builder.build().showDefault();
        }

        private void showMicActionSheet(final MicSequenceUserInfo info) {
            ActionSheet dialog = new ActionSheet();
            // Each action is tagged with its own string resource id, and the listener passes that
            // id to handleMicAction.
            dialog.addItem(R.string.mic_manager_delete, Integer.valueOf(R.string.mic_manager_delete));
            dialog.addItem(R.string.mic_manager_move, Integer.valueOf(R.string.mic_manager_move));
            dialog.addItem(R.string.mic_manager_start_now, Integer.valueOf(R.string.mic_manager_start_now));
            dialog.setOnActionSelectedListener(new MenuManagerMyListAdapterMicActionListener(this, info));
            dialog.showOnCurrentActivity();
        }

        /**
         * Maps the chosen id to a MicManager call that passes the user's id, the nickname as a
         * string and 0. Any id not listed is ignored.
         */
        final void handleMicAction(MicSequenceUserInfo info, int menuId) {
            MicManager micManager = roomActivity.getMicManager();

            switch (menuId) {
                case R.string.mic_manager_delete:
                    micManager.sendMicForbid(info.userId, info.nick.nickname.toString(), 0, new MenuManagerMyListAdapterMicForbidCallback(this));
                    break;
                case R.string.mic_manager_move:
                    micManager.sendMicRemove(info.userId, info.nick.nickname.toString(), 0, new MenuManagerMyListAdapterMicRemoveCallback(this));
                    break;
                case R.string.mic_manager_start_now:
                    micManager.sendMicClear(info.userId, info.nick.nickname.toString(), 0, new MenuManagerMyListAdapterMicClearCallback(this));
                    break;
                case R.string.mic_manager_stop:
                    micManager.cancelMic(new MenuManagerMyListAdapterCancelMicCallback(this));
                    break;
            }
        }
    }

    /**
     * Moves the whole page vertically so the tabs and list can be pulled up.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Non-null while a smooth scroll runs; onScroll and onFling do nothing while it is set.
         */
        SmoothScrollHelper scrollHelper;
        private int touchSlop;
        private int maxScrollOffset;
        private int screenHeight;

        /**
         * Reads laid-out view positions, so the listener must be built after layout. For example,
         * a swipe layout bottom of 1800 and a tab top of 600 give a maxScrollOffset of -1200.
         */
        public MyOnGestureListener() {
            touchSlop = ViewConfiguration.get(roomActivity).getScaledTouchSlop();
            maxScrollOffset = -(swipeLayout.getBottom() - radioGroup.getTop());
            screenHeight = DeviceUtils.getScreenHeight();
        }

        private void smoothScrollTo(int curPos, int destPos) {
            // A new animation starts only when none is running; it runs as a Runnable posted to
            // rootView.
            if (scrollHelper == null) {
                scrollHelper = new SmoothScrollHelper(rootView, curPos, destPos);
                scrollHelper.setFinishListener(new MenuManagerMyOnGestureListenerScrollFinishListener(this));
                rootView.post(scrollHelper);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only mostly vertical moves scroll the page, by the raw finger delta and with no
            // clamping.
            if (scrollHelper == null && Math.abs(distanceY) > Math.abs(distanceX)) {
                rootView.scrollBy(0, (int) (distanceY));
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Acts only when both events are present and the fling ends with ACTION_UP.
            if (scrollHelper == null && e1 != null && e2 != null && e2.getAction() == MotionEvent.ACTION_UP) {
                //垂直方向的滑动速度大于水平方向
                boolean hrztSlide = Math.abs(velocityX) < Math.abs(velocityY);
                //判断当前滚动位置是否在0和maxScrollOffset之间
                int maxOffset = -(swipeLayout.getBottom() - radioGroup.getTop());
                boolean notBetweenScrollRange = rootView.getScrollY() > 0 || rootView.getScrollY() < maxOffset;
                if (!hrztSlide && !notBetweenScrollRange) {
                    return false;//不处理，要把事件传还给listView处理
                }
                int curPos = rootView.getScrollY();
                int destPos = 0;
                // A finger moving up, for example from y 900 to 700 (delta -200), animates back to
                // 0; any other direction goes to maxOffset.
                if (e2.getY() - e1.getY() < 0) {
                    destPos = 0;
                } else {
                    destPos = maxOffset;
                }
                smoothScrollTo(curPos, destPos);
                return true;
            }
            return false;
        }
    }
}
