/*
 * Popup showing one circle: its name, intro, avatar, creation date, member count and a horizontal
 * strip of up to six member avatars, plus the pending join-request count when the circle is the
 * current user's own. Each onResume fires independent HTTP requests whose callbacks write cached
 * fields and views directly, so results can arrive in any order. The caller must call setCircleId
 * before the view is created, because bindViews, onResume and the click handlers compare circleId
 * with the session user's quan id to choose owner or visitor behaviour. The popup announces itself
 * on EventBus in onCreate and onDismiss and closes on a type 3 room event; a screen-dim wake lock
 * is held from onResume to onPause.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.login.LoginSelectActivity;
import com.ralnedor.circle.activity.user.options.fragment.AddCircleListFragment;
import com.ralnedor.circle.activity.user.options.fragment.CircleMemberListFragment;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.widget.RecyclerViewAdapterWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircleInfoFragment extends PopupFragment implements View.OnClickListener {

    private ImageView circlePicture;
    private TextView circleName;
    private TextView circleInfo;
    private TextView createTime;
    private ImageView editButton;
    private LinearLayout addRequestLayout;
    private LinearLayout memberLayout;
    private TextView enterButton;
    private View rootView;
    private LinearLayout haveCircleLayout;
    private LinearLayout noCircleLayout;
    private Button openCircleButton;

    long circleId;

    RecyclerViewAdapterWrapper adapterWrapper;

    /**
     * Read from the session once, when the instance is built; equality with circleId is the single
     * test for owner mode throughout this class.
     */
    long userId = Session.getInstance().getUser().getQuanId();

    /**
     * Puts a 5dp gap on the right of every avatar in the member strip; the pixel value is computed
     * once per fragment instance.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private int spacing = Dimension.dpToPx(5.0F);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    };

    /**
     * Must be called before the view is created; with the default of 0, owner mode holds only if
     * the user's quan id is also 0.
     */
    public void setCircleId(long target){
        this.circleId = target;
    }

    @Override
    protected View createContentView(Context context) {
        rootView = View.inflate(context, R.layout.fragment_my_circle, null);
        return  rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted before registering, so this instance never receives its own type 1 event;
        // onDismiss posts the matching type 2.
        EventBus.getDefault().post(new RoomActivity.Event(1));
        EventBus.getDefault().register(this);
        // Created here and used only by onResume and onPause, whose acquire and release calls pair
        // up and keep the screen on while the popup is visible.
        wakeLock = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("圈子信息");
        bindViews(view);
    }


    private void bindViews(View view){
        circlePicture = (ImageView) view.findViewById(R.id.my_circle_picture);
        circlePicture.setOnClickListener(this);

        circleName = (TextView) view.findViewById(R.id.my_circle_name);
        createTime = (TextView) view.findViewById(R.id.my_circle_create_time);
        circleInfo = (TextView) view.findViewById(R.id.my_circle_info);

        editButton = (ImageView) view.findViewById(R.id.my_circle_edit);
        editButton.setOnClickListener(this);

        addRequestCountView = (TextView) view.findViewById(R.id.my_circle_addrequest_number) ;
        memberCountView = (TextView) view.findViewById(R.id.my_circle_member_number);

        memberList = (RecyclerView) view.findViewById(R.id.my_circle_member_audience);

        view.findViewById(R.id.my_circle_member_arrow).setOnClickListener(this);

        addRequestLayout = (LinearLayout) view.findViewById(R.id.my_circle_addrequest);
        addRequestLayout.setOnClickListener(this);

        memberLayout = (LinearLayout) view.findViewById(R.id.my_circle_member);
        memberLayout.setOnClickListener(this);

        enterButton = (TextView) view.findViewById(R.id.my_circle_entercircle) ;
        enterButton.setOnClickListener(this);

        haveCircleLayout = (LinearLayout) view.findViewById(R.id.have_circle);
        noCircleLayout = (LinearLayout) view.findViewById(R.id.no_circle);

        openCircleButton = (Button) view.findViewById(R.id.opencircle_button);
        openCircleButton.setOnClickListener(this);

        requestRedPoint = (ImageView) view.findViewById(R.id.my_circle_addrequest_redpoint);

        // A visitor sees no edit button, request row or no-circle layout, and the enter button
        // gets the room_048 text; the owner branch leaves those layouts as inflated.
        if(circleId != userId){
            editButton.setVisibility(View.GONE);
            addRequestLayout.setVisibility(View.GONE);
            noCircleLayout.setVisibility(View.GONE);
            enterButton.setText(R.string.room_048);
        }else
            editButton.setVisibility(View.VISIBLE);

    }



    /**
     * Cache filled by loadCircleDetail and drawn by updateViews; before the first successful
     * response they are null, and TextView shows null as empty text.
     */
    String title2;
    String intro;
    String avatarUrl;
    String createTimeText;
    TextView memberCountView;
    TextView addRequestCountView;

    /**
     * Filled from resources by CircleInfoFragment$$ViewBinder and used only by updateEnterButton.
     */
    @BindString(R.string.quanzi_dialog_002)
    String strApplied;
    @BindString(R.string.quanzi_dialog_001)
    String strApply;
    @BindString(R.string.quanzi_dialog_003)
    String strJoined;
    /**
     * Shared by the success and failure paths of loadCircleDetail. The avatar is requested only
     * while the fragment still has a context, so a response that arrives after detaching updates
     * the text views but starts no image load.
     */
    final void updateViews(){
        circleName.setText(title2);
        circleInfo.setText(intro);
        createTime.setText(createTimeText);

        if(avatarUrl != null && getContext() != null)
            Picasso.with(getContext()).load(Uri.parse(avatarUrl))
                        .placeholder(R.drawable.live_default)
                        .error(R.drawable.live_default)
                        .fit()
                        .into(circlePicture);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_circle_edit:
                StatisticsData.trackMyView("wd_qz_zjqz_qzsz");
                ActivityManager.getInstance().startActivity(".activity.user.options.CircleSetting");
                break;

            // The request list gets the owner's id and the last count from loadRequestCount; in
            // its callback, type 0 adds count to memberCount, e.g. 12 members plus 2 shows 13,
            // without reloading the strip.
            case R.id.my_circle_addrequest:
                StatisticsData.trackMyView("wd_qz_zjqz_jqqq");

                AddCircleListFragment fragment = new AddCircleListFragment();
                fragment.setCircleId(userId);
                fragment.setTotalRecord(requestCount);
                fragment.setCallback(new AddCircleListFragment.AddCircleListCallback() {
                    @Override
                    public void onActionDone(int type, int count) {
                        if(type == 0){
                            memberCount += count;
                            memberCountView.setText(String.valueOf(memberCount));
                        }
                    }
                });

                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                fragment.showFragment(getActivity().getSupportFragmentManager());
                break;

            case R.id.my_circle_member_arrow:
            case R.id.my_circle_member:
                StatisticsData.trackMyView("wd_qz_zjqz_qzcy'");
                CircleMemberListFragment memberListFragment = new CircleMemberListFragment();
                // Unlike the request list, the member list takes circleId, so visitors can open it
                // too.
                memberListFragment.setRecordCount(memberCount);
                memberListFragment.setCircleId(circleId);
                memberListFragment.setCallback(new CircleMemberListFragment.CircleMenberCallback() {
                });

                memberListFragment.showDialog(getActivity().getSupportFragmentManager());
                break;
            case R.id.my_circle_entercircle:
                // Logged-out users only get the login screen; nothing is sent.
                if(!Session.getInstance().getUser().isLoggedIn()){
                    startActivity(new Intent(getActivity(), LoginSelectActivity.class));
                    return ;
                }
                // The cast requires the host activity to be a RoomActivity. On success the button
                // shows strApplied and is disabled (status 2), and a confirmation alert opens.
                RoomActivity activity = (RoomActivity) getActivity();
                activity.getAudienceManager().refreshQuanInfo(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest request, Object response) {
                        updateEnterButton(2);
                        AlertDialog d = new AlertDialog();
                        d.setMessageRes(R.string.myCircle040).setLabelResIds(new Integer[]{R.string.myCircle042}).showDefault();
                    }
                });

            default:
                ;
        }
    }
    private PowerManager.WakeLock wakeLock ;
    @Override
    public void onResume() {
        super.onResume();
        // The join-request count is fetched only in owner mode; the detail and the member requests
        // run on every resume, so returning from a child screen refreshes all of them.
        if(circleId == userId)
            loadRequestCount();
        loadCircleDetail();
        loadMembers();

        // Acquired on every resume and released in onPause, so each acquire has exactly one
        // matching release.
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    int memberCount;
    List<UserBean> members;

    /**
     * Maps the server's isJoin value: 0 enables the button with strApply, 1 disables it with
     * strJoined, 2 disables it with strApplied; any other value leaves the button as it was.
     */
    private void updateEnterButton(final int status) {
        switch (status) {
            case 0:
                enterButton.setEnabled(true);
                enterButton.setText(strApply);
                break;
            case 1:
                enterButton.setEnabled(false);
                enterButton.setText(strJoined);
                break;
            case 2:
                enterButton.setEnabled(false);
                enterButton.setText(strApplied);
                break;
            default:
                break;
        }
    }

    RecyclerView memberList;

    /**
     * Missing keys fall back to the JSON defaults: empty strings, a createTime of 0 (epoch start)
     * and isJoin 0, which means the Apply state.
     */
    private void loadCircleDetail(){
        BusinessRequestFactory.getQuanInfo(false, circleId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                JSONObject data = (JSONObject) response;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

                title2 = data.optString("title");
                intro = data.optString("intro");
                avatarUrl = data.optString("avatar");
                // SimpleDateFormat formats a Number as epoch milliseconds, so the boxed Long works
                // as it is; the pattern gives text like "2020.03.15" followed by the suffix.
                Long t = data.optLong("createTime");
                createTimeText = sdf.format(t) + "建立";
                // May be overwritten by loadMembers, whichever response comes last.
                memberCount = data.optInt("memberCount");

                updateEnterButton(data.optInt("isJoin"));
                updateViews();

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                // Redraws with whatever was cached before, so a failed reload keeps the previous
                // values on screen.
                updateViews();
            }
        }).execute();
    }
    MemberAdapter memberAdapter;

    /**
     * Builds a fresh adapter on every load. The wrapper is kept so that showAudienceDialog can
     * refresh it, and the decoration is removed before it is added so that repeated loads do not
     * stack 5dp gaps.
     */
    final void setupMemberList(RecyclerView recyclerView, List<UserBean> items){
        memberAdapter = new MemberAdapter(items);
        adapterWrapper = new RecyclerViewAdapterWrapper(memberAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        // 适配器关联
        recyclerView.setAdapter(adapterWrapper);
        recyclerView.setHasFixedSize(true);
        recyclerView.removeItemDecoration(itemDecoration);

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Keeps the list it is given, not a copy, so changes to a UserBean show after the wrapper is
     * notified.
     */
    class MemberAdapter extends RecyclerView.Adapter {
        private List<UserBean> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder only ever returns MemberViewHolder.
            bindViewHolder((MemberViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createMemberViewHolder(parent, i);
        }

        public MemberAdapter(List<UserBean> items){
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public MemberViewHolder createMemberViewHolder(ViewGroup parent, int i){

            View v = View.inflate(parent.getContext(), R.layout.item_member_avatar, null);
            // The view is inflated without a parent and so has no layout params; these make each
            // avatar as tall as the strip and only as wide as its content.
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new MemberViewHolder(v);
        }

        public void bindViewHolder(MemberViewHolder holder, int i){
            final UserBean bean = items.get(i);

            // Null entries are skipped: no avatar is loaded and no listener is set for them.
            if(bean != null) {
                AvatarManager.getInstance().loadAvatar(bean.userId, holder.avatarView);
                holder.avatarView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The owner gets the moderation dialog and visitors get the plain
                                // profile dialog; circleId is read at click time, not at bind
                                // time.
                                if(circleId == userId){
                                    showAudienceDialog(bean);
                                }else{
                                    showMemberDialog(bean);
                                }

                            }
                        }
                );
            }
        }

    }

    private void showMemberDialog(UserBean bean){
        AudienceDialog.Builder builder = new AudienceDialog.Builder();

        builder.setUserId(bean.userId);
        StatisticsData.trackMyView("wd_qz_zjqz_qzcy_cyxq");
        // Compares against the session uid, not the quan id, so the flag stays off only when the
        // tapped member is the viewer.
        if (bean.userId != Session.getInstance().getUser().getUid()) {
            builder.setEnabledFlag(true);
        }
        AudienceDialog dialog = builder.build();
        dialog.showDefault();
    }

    /**
     * Only reached in owner mode, so userId is used as the room id as well as the circle id. A
     * follow change updates the bean in place and redraws the strip through the wrapper.
     */
    private void showAudienceDialog(final UserBean bean) {
        StatisticsData.trackMyView("wd_qz_zjqz_qzcy_cyxq");
        AudienceDialog dialog = new AudienceDialog.Builder()
                .setCanBan(true)
                .setCanSpeak(true)
                .setRoomId(userId)
                .setUserId(bean.userId)
                .setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
                    @Override
                    public void onFocusStateChanged(boolean state) {
                        bean.setFollowed(state);
                        adapterWrapper.notifyDataSetChanged();
                    }
                })
                .build();
        dialog.showDefault();
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        public MemberViewHolder(View v){
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
        }
    }

    private void loadMembers(){
        // Asks for page 1 with six members, enough to fill the avatar strip.
        BusinessRequestFactory.getQuanUserList(false, circleId, 1, 6, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);

                JSONObject data = (JSONObject) response;
                // The cast requires totalRecord to be present as an integer.
                memberCount = (Integer) data.opt("totalRecord");
                memberCountView.setText(String.valueOf(memberCount));

                JSONArray array = data.optJSONArray("result");
                if(array.length() == 0){
                    memberList.setVisibility(View.GONE);
                }else {
                    members = new ArrayList<>();
                    // Role 0 members are inserted at the front and the rest are appended, so role
                    // 0 members end up first in reverse order of arrival. With roles A1, B0, C2,
                    // D0 the list becomes [A], [B,A], [B,A,C], and then [D,B,A,C].
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        UserBean bean = new UserBean(item);
                        if(bean.role != 0)
                            members.add(bean);
                        else
                            members.add(0, bean);
                    }
                    setupMemberList(memberList, members);
                }

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                super.onFailure(request, e, response);
            }
        }).execute();
    }

    ImageView requestRedPoint;
    int requestCount;

    private void loadRequestCount(){
        // Uses the session quan id directly, which equals userId, since this runs only in owner
        // mode.
        BusinessRequestFactory.getMeTips(Session.getInstance().getUser().getQuanId(), new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                if(response == null)
                    return ;
                JSONObject data = (JSONObject) response;
                requestCount = data.optInt("reqCount");
                addRequestCountView.setText(String.valueOf(requestCount));
                // INVISIBLE rather than GONE, so the red point keeps its space and the row does
                // not shift when the count changes.
                if(requestCount == 0)
                    requestRedPoint.setVisibility(View.INVISIBLE);
                else
                    requestRedPoint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                super.onFailure(request, e, response);
            }
        }).execute();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with onCreate: type 2 is posted and the listener is removed, so later room events
        // no longer reach this popup.
        EventBus.getDefault().post(new RoomActivity.Event(2));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(RoomActivity.Event event) {
        // Other event types are ignored.
        if (event.type == 3){
            dismissSafely();
        }
    }
}
