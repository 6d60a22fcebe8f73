/*
 * Shows the signed-in user's own circle: its title, intro, avatar, creation date, member count, a
 * horizontal strip of member avatars and the pending join-request count. When the user has no
 * circle it shows a separate panel instead. Views are bound in onViewCreated, and loadData runs
 * only once the fragment is both resumed and visible. loadData fills the header from the cached
 * CircleSetting or from the server, then fires separate member-list and request-count requests
 * whose callbacks write into shared fields and views. Clicks open settings, the join-request and
 * member dialogs, the circle room or the open-circle screen.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.CircleSetting;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.widget.RecyclerViewAdapterWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwnCircleFragment extends LazyFragment implements View.OnClickListener {
    private View rootView;

    /**
     * Set to true in onResume and never reset in this class; together with the inherited visible
     * flag it gates loadData.
     */
    private boolean resumed;
    private ImageView pictureView;
    private TextView nameView;
    private TextView infoView;
    private TextView createTimeView;
    private ImageView editView;
    /**
     * Header values shared by refreshCircleInfo, the server callback and showCircleInfo; they are
     * null until the first load fills them.
     */
    String title, intro, avatar, createTime;
    TextView memberNumberView;
    TextView requestNumberView;
    private LinearLayout addRequestLayout;
    private LinearLayout memberLayout;
    private TextView enterCircleView;
    /**
     * Totals from the last server answer or the cache; requestCount is handed to the join-request
     * dialog, and memberCount decides whether closing that dialog reloads the avatar strip.
     */
    int memberCount, requestCount;
    List<UserBean> members;
    RecyclerView memberRecyclerView;
    MemberAdapter memberAdapter;
    RecyclerViewAdapterWrapper memberAdapterWrapper;

    /**
     * Read once, at field initialisation, from the session user and used as the circle id in every
     * request; a value of 0 sends loadData to the no-circle panel.
     */
    private Long userId = Session.getInstance().getUser().getQuanId();
    private LinearLayout haveCircleLayout;
    private LinearLayout noCircleLayout;
    private Button openCircleButton;
    /**
     * Cached circle data held by the session user; requestCircleInfo writes to it and persists it
     * by saving the user.
     */
    CircleSetting circleSetting = Session.getInstance().getUser().getCircleSettings();
    ImageView addRequestRedPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the child views are looked up afterwards in
        // bindViews.
        rootView = inflater.inflate(R.layout.fragment_my_circle, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here sets every view field before onResume calls loadData, which, like all the
        // callbacks, touches these fields.
        bindViews(view);
    }

    /**
     * Looks up each view and registers this fragment as the click listener for the clickable ones;
     * onClick then dispatches on the view id.
     */
    private void bindViews(View rootView) {
        pictureView= (ImageView) rootView.findViewById(R.id.my_circle_picture);
        pictureView.setOnClickListener(this);
        nameView = (TextView) rootView.findViewById(R.id.my_circle_name);
        createTimeView= (TextView) rootView.findViewById(R.id.my_circle_create_time);
        infoView= (TextView) rootView.findViewById(R.id.my_circle_info);
        editView = (ImageView) rootView.findViewById(R.id.my_circle_edit);
        editView.setOnClickListener(this);
        requestNumberView= (TextView) rootView.findViewById(R.id.my_circle_addrequest_number);
        memberNumberView= (TextView) rootView.findViewById(R.id.my_circle_member_number);
        memberRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_circle_member_audience);
        rootView.findViewById(R.id.my_circle_member_arrow).setOnClickListener(this);
        addRequestLayout = (LinearLayout) rootView.findViewById(R.id.my_circle_addrequest);
        addRequestLayout.setOnClickListener(this);
        memberLayout = (LinearLayout) rootView.findViewById(R.id.my_circle_member);
        memberLayout.setOnClickListener(this);
        enterCircleView= (TextView) rootView.findViewById(R.id.my_circle_entercircle);
        enterCircleView.setOnClickListener(this);
        haveCircleLayout = (LinearLayout) rootView.findViewById(R.id.have_circle);
        noCircleLayout = (LinearLayout) rootView.findViewById(R.id.no_circle);
        openCircleButton= (Button) rootView.findViewById(R.id.opencircle_button);
        openCircleButton.setOnClickListener(this);
        addRequestRedPoint = (ImageView) rootView.findViewById(R.id.my_circle_addrequest_redpoint);
    }

    /**
     * When the cache flag is set, the header is filled from local values with no network call;
     * otherwise requestCircleInfo fetches the data and sets the flag, so later loads take the
     * local path.
     */
    private void refreshCircleInfo() {
        if (circleSetting.getCircleInfo()) {
            //从本地获取数据
            title = circleSetting.getTitle();
            intro = circleSetting.getIntro();
            avatar = circleSetting.getAvatar();
            createTime = circleSetting.getCircleTime();
            memberCount = circleSetting.getCircleNumber();
            showCircleInfo();
        } else {
            //从服务器获取数据,并显示,并把数据存到本地
            requestCircleInfo();
        }
    }

    /**
     * The avatar is loaded only when it is non-null and the fragment still has a context; the
     * default drawable is shown while loading and on error.
     */
    final void showCircleInfo() {
        nameView.setText(title);
        infoView.setText(intro);
        createTimeView.setText(createTime);
        if (avatar != null && getContext() != null) {
            Picasso.with(getContext()).load(Uri.parse(avatar)).placeholder(R.drawable.live_default).error(R.drawable.live_default).fit().into(pictureView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_circle_edit:
                StatisticsData.trackEvent("wd_qz_zjqz_qzsz");
                ActivityManager.getInstance().startActivity(".activity.user.options.CircleSetting");
                break;
            case R.id.my_circle_addrequest:
                StatisticsData.trackEvent("wd_qz_zjqz_jqqq");
                // The join-request dialog receives the circle id and the requestCount from the
                // last load as its total.
                AddCircleListFragment addCircleListFragment = new AddCircleListFragment();
                addCircleListFragment.setCircleId(userId);
                addCircleListFragment.setTotalRecord(requestCount);
                addCircleListFragment.setCallback(new AddCircleListFragment.AddCircleListCallback() {
                    @Override
                    public void onActionDone(int result, int position) {
                    }
                });
                // The request count is refreshed every time the dialog closes, but the strip is
                // reloaded only while memberCount is below 6. For example, with 4 members an
                // accepted request changes what the strip shows; with 6 or more, the first six
                // shown stay the same.
                addCircleListFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (memberCount < 6){
                            //成员达到6个人以上不需要更新成员列表
                            requestMembers();
                        }
                        requestAddRequestCount();
                    }
                });
                addCircleListFragment.showFragment(getActivity().getSupportFragmentManager());
                break;
            case R.id.my_circle_member:
            case R.id.my_circle_member_arrow:
                StatisticsData.trackEvent("wd_qz_zjqz_qzcy'");
                CircleMemberListFragment circleMemberListFragment = new CircleMemberListFragment();
                // Passes the memberCount last held, which may still be the cached value if
                // requestMembers has not answered yet.
                circleMemberListFragment.setRecordCount(memberCount);
                circleMemberListFragment.setCircleId(userId);
                circleMemberListFragment.setCallback(new CircleMemberListFragment.CircleMenberCallback() {
                });
                circleMemberListFragment.showDialog(getActivity().getSupportFragmentManager());
                break;
            case R.id.my_circle_entercircle:
                RoomActivity.open(userId, false);
                break;
            case R.id.opencircle_button:
                ActivityManager.getInstance().startActivity(".activity.user.options.OpenCircle");
                // The host activity is finished after the open-circle screen starts, so going back
                // does not return to it.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; because this is the only place resumed is set, loadData does
        // nothing before the first onResume.
        resumed = true;
        loadData();

    }

    private void requestCircleInfo() {
        HttpCallbackEmptyImplements callback = new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                JSONObject data = (JSONObject) result;
                // createTime is read as epoch milliseconds and formatted as year.month.day with a
                // suffix appended; a missing key gives 0, which formats as the epoch date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                title = data.optString("title");
                intro = data.optString("intro");
                avatar = data.optString("avatar");
                createTime = sdf.format(data.optLong("createTime")) + "建立";
                memberCount = data.optInt("memberCount");
                // Stores the values, sets the cache flag and saves the user, so refreshCircleInfo
                // stays local from then on.
                circleSetting.setTitle(title);
                circleSetting.setIntro(intro);
                circleSetting.setAvatar(avatar);
                circleSetting.setCircleTime(createTime);
                circleSetting.setCircleNumber(memberCount);
                circleSetting.setCircleInfo(true);
                Session.getInstance().getUser().save();
                showCircleInfo();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object result) {
                // On failure the header is redrawn from whatever fields are held, which are null
                // or empty if nothing has been loaded yet.
                showCircleInfo();
            }
        };
        BusinessRequestFactory.getQuanInfo(false, userId, callback).execute();
    }

    /**
     * Each call builds a new adapter and wrapper around the given list and attaches them with a
     * horizontal layout manager. The spacing decoration is removed before it is added again, so
     * repeated calls do not stack the spacing.
     */
    final void setupMemberList(RecyclerView recyclerView, List<UserBean> members) {
        memberAdapter = new MemberAdapter(members);
        memberAdapterWrapper = new RecyclerViewAdapterWrapper(memberAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(memberAdapterWrapper);
        recyclerView.setHasFixedSize(true);
        recyclerView.removeItemDecoration(itemDecoration);
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    protected void loadData() {
        // Both flags must be true, so loading waits until the fragment is resumed and visible.
        if (!resumed || !visible) {
            return;
        }
        // With a circle, three independent requests start, and their responses may arrive in any
        // order.
        if (userId != 0L) {
            refreshCircleInfo();
            requestMembers();
            requestAddRequestCount();
        } else {
            //如果没有圈子显示以下控件
            haveCircleLayout.setVisibility(View.INVISIBLE);

            noCircleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a right gap of 5 dp, converted to pixels once at field initialisation, after each
     * avatar item.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private int rightSpacing = Dimension.dpToPx(5);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = rightSpacing;
        }
    };

    /**
     * Displays the exact list object passed to its constructor, so the bean updates in
     * showAudienceDialog show up on the next redraw.
     */
    class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserBean> members;

        public MemberAdapter(List<UserBean> members) {
            this.members = members;
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMemberViewHolder((MemberViewHolder) holder, position);
        }

        public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
            View root = View.inflate(parent.getContext(), R.layout.item_member_avatar, null);
            // Items wrap their width and fill the strip's height.
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new MemberViewHolder(root);
        }

        public void bindMemberViewHolder(MemberViewHolder holder, int position) {
            final UserBean bean = members.get(position);
            // Null entries are left unbound; for any other entry the avatar is loaded by user id
            // and a tap opens that member's dialog.
            if (bean == null) {
                return;
            }
            AvatarManager.getInstance().loadAvatar(bean.userId, holder.avatarView);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAudienceDialog(bean);
                }
            };

            holder.avatarView.setOnClickListener(listener);
        }
    }

    /**
     * 显示观众信息对话框
     */
    private void showAudienceDialog(final UserBean bean) {
        StatisticsData.trackEvent("wd_qz_zjqz_qzcy_cyxq");
        // Opens the member dialog for this circle with the ban and speak options enabled. When the
        // follow state changes, the bean is updated and the strip is redrawn through the wrapper.
        new AudienceDialog.Builder()
                .setCanBan(true)
                .setCanSpeak(true)
                .setRoomId(userId)
                .setUserId(bean.userId)
                .setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
                    @Override
                    public void onFocusStateChanged(boolean isFollowed) {
                        bean.setFollowed(isFollowed);
                        memberAdapterWrapper.notifyDataSetChanged();
                    }
                })
                .build()
                .showDefault();
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
        }

    }

    final void requestMembers() {
        // The arguments 1 and 6 match the memberCount < 6 check in onClick, which treats the strip
        // as showing at most six members.
        BusinessRequestFactory.getQuanUserList(false, userId, 1, 6, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                super.onResponse(request, result);
                JSONObject rs = (JSONObject) result;
                // totalRecord replaces memberCount and its label, overriding any cached count.
                memberCount = (Integer) rs.opt("totalRecord");
                memberNumberView.setText(String.valueOf(memberCount));
                JSONArray array = rs.optJSONArray("result");
                // Builds a fresh list in which members with role 0 are inserted at the front and
                // all others are appended. For example, roles [2, 0, 1] become the order [0, 2,
                // 1]; when several members have role 0, each later one goes ahead of the earlier
                // ones.
                if (array.length() != 0) {
                    members = new ArrayList<UserBean>();
                    for (int i = 0; i < array.length(); i++) {
                        UserBean user = new UserBean(array.optJSONObject(i));
                        if(user.role!=0){
                            members.add(user);
                        }else{
                            members.add(0,user);
                        }

                    }
                    setupMemberList(memberRecyclerView, members);
                } else {
                    // With an empty result the strip is hidden rather than rebuilt.
                    memberRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object result) {
                super.onFailure(request, exception, result);
            }
        }).execute();
    }

    final void requestAddRequestCount() {
        // Asks for the count using the session user's current quan id.
        BusinessRequestFactory.getMeTips(Session.getInstance().getUser().getQuanId(), new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                super.onResponse(request, result);
                // A null result leaves the count and views unchanged. Otherwise the red point
                // shows for any non-zero count: 3 shows "3" with the point, while 0 shows "0" with
                // the point invisible but still taking up its space.
                if (result != null) {
                    JSONObject object = (JSONObject) result;
                    requestCount = object.optInt("reqCount");
                    requestNumberView.setText(String.valueOf(requestCount));
                    if (requestCount == 0) {
                        addRequestRedPoint.setVisibility(View.INVISIBLE);
                    } else {
                        addRequestRedPoint.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object result) {
                super.onFailure(request, exception, result);
            }
        }).execute();
    }


}
