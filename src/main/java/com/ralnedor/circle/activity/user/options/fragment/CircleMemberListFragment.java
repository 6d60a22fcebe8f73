/*
 * Shows a circle's members in a popup, with pull-to-refresh and load-more paging. onViewCreated
 * calls loadMembers, which fetches one page of pageSize entries for circleId. Members with a
 * nonzero role are added to the shared members list that ListAdapter renders through bindItemView;
 * a role-0 member fills the header views instead. After each page that leaves members non-empty,
 * sendMemberOrder fetches follow values for the whole list and writes them into the beans. Follow
 * toggles and dialog callbacks change the UserBean in place and then redraw the adapter, while
 * EventBus events mark when the popup opens and closes.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子成员列表
 */
public class CircleMemberListFragment extends PopupFragment implements OnRefreshListener {

    TextView noDataText;

    /**
     * Reads members directly, so every change to that list has to be followed by
     * notifyDataSetChanged on this adapter.
     */
    ListAdapter adapter = new ListAdapter();

    SwipeToRefreshLayout refreshLayout;

    /**
     * Members with a nonzero role, gathered across all pages loaded so far; only onRefresh clears
     * it.
     */
    List<UserBean> members = new ArrayList<>();


    /**
     * Sent as the circle id of the list request, and also compared with userId to choose which
     * dialog an avatar tap opens.
     */
    Long circleId;

    Long userId;

    /**
     * Set by the caller, then overwritten by totalRecord on every page response.
     */
    int recordCount;
    /**
     * Header views for the role-0 member; bindItemView declares locals with the same names for
     * rows, which hide these fields there.
     */
    ImageView avatarView;
    TextView nameView;
    ImageView sexView;
    /**
     * This field and the resource fields below are assigned by
     * CircleMemberListFragment$$ViewBinder.bind.
     */
    @BindString(R.string.circleMemberManage001)
    String strSetManage;
    @BindString(R.string.circleMemberManage002)
    String strStopManage;
    @BindString(R.string.circleMemberManage003)
    String strKickCircle;

    @BindString(R.string.manager)
    String strManager;

    @BindDrawable(R.drawable.selector_button_bg_two) //按钮背景
            Drawable btnBgWhite;
    @BindDrawable(R.drawable.selector_button_bg_default) //按钮
            Drawable btnBgBlue;
    @BindColor(R.color.defaultButtonBackground)
    int colorBlue;
    @BindDrawable(R.drawable.ic_girl) //女
            Drawable girl;
    @BindDrawable(R.drawable.ic_boy) //男
            Drawable boy;

    /**
     * Acquired in onResume and released in onPause, so each acquire is matched by one release.
     */
    private PowerManager.WakeLock wakeLock;


    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;

    /**
     * Taken from each response; it is 0 until the first page arrives, so a load-more before then
     * moves page to 2, fails 2 <= 0 and shows the no-data toast.
     */
    int totalPage = 0;

    private int pageSize = 20;
    private ListView listView;

    public void setCircleId(Long channelId) {
        this.circleId = channelId;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, getClass().getName());
    }

    public interface CircleMenberCallback {

    }

    private CircleMenberCallback callback;

    public void setCallback(CircleMenberCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is posted on creation and type 2 in onDismiss, so RoomActivity.Event subscribers
        // can track this popup.
        EventBus.getDefault().post(new RoomActivity.Event(1));
        // Registering after the post keeps this fragment from receiving its own type-1 event;
        // onDismiss undoes the registration.
        EventBus.getDefault().register(this);
        final PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    @Override
    protected View createContentView(Context context) {
        View view = getLayoutInflater(getArguments()).inflate(R.layout.fragment_circlemember_list, null);
        refreshLayout = (SwipeToRefreshLayout) view.findViewById(R.id.addcircle_list_refresh);
        refreshLayout.setHeader(new PullToRefreshHeader());
        refreshLayout.setFooter(new PullToLoadMoreFooter());
        refreshLayout.setMode(2);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.addcircle_list_list);
        noDataText = (TextView) view.findViewById(R.id.circle_list_nodata);
        avatarView = (ImageView) view.findViewById(R.id.ivAudienceAvatar);
        nameView = (TextView) view.findViewById(R.id.tvAudienceName);
        sexView = (ImageView) view.findViewById(R.id.ivAudienceSex);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.myCircle028);
        userId = Session.getInstance().getUser().getUid();
        listView.setAdapter(adapter);
        // On this first load the layout is not refreshing, so the request is made with showLoading
        // true.
        loadMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }


    /**
     * Advances page before the check: with totalPage 3 and page 3, page becomes 4 and the toast is
     * shown instead of a request.
     */
    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
        page++;
        if (page <= totalPage) {
            loadMembers();
        } else {
            Toast.showToast(R.string.noData);
            view.finishLoading();
        }
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {
        // Resets paging and empties the list before requesting, so the reloaded first page is not
        // appended to stale rows.
        page = 1;
        members.clear();
        adapter.notifyDataSetChanged();
        loadMembers();
    }

    /**
     * Fills a recycled or newly inflated row for bean, looking up each child by id through
     * ViewHolder.findView. The click listeners capture this bean, so they are set again on every
     * bind to match the member the row now shows.
     */
    protected View bindItemView(int position, View view, ViewGroup parent, final UserBean bean) {
        Context context = parent.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_circlemember_list, parent, false);
        }
        ImageView avatarView = (ImageView) ViewHolder.findView(view, R.id.ivAudienceAvatar);
        TextView nameView = (TextView) ViewHolder.findView(view, R.id.tvAudienceName);
        ImageView sexView = (ImageView) ViewHolder.findView(view, R.id.ivAudienceSex);
        TextView tvfocus = (TextView) ViewHolder.findView(view, R.id.circle_member_focus);
        Picasso.with(context).load(Uri.parse(bean.avatar)).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);

        nameView.setText(bean.nick);
        sexView.setImageDrawable(
                bean.isFemale() ? girl : boy);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manage dialog, with ban and speak enabled, opens only when the session uid
                // equals circleId; otherwise the plain audience dialog opens.
                if (userId.equals(circleId)) {
                    showManageDialog(bean);
                } else {
                    showAudienceDialog(bean);
                }
                StatisticsData.trackMyView("wd_qz_zjqz_qzcy_qxgl");
            }
        });

        // Label and color follow the bean's current flag, which toggleFocus and both dialogs
        // update before redrawing the list.
        if (bean.isFollowed()) {
            tvfocus.setText(getString(R.string.user_dialog_002_0));
            tvfocus.setTextColor(Color.parseColor("#CACACA"));
        } else {
            tvfocus.setText(getString(R.string.focus_add));
            tvfocus.setTextColor(Color.parseColor("#383838"));
        }

        tvfocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isFollowed()) {
                    StatisticsData.trackMyView("wd_fs_qxgz");
                } else {
                    StatisticsData.trackMyView("wd_fs_gz");
                }
                toggleFocus(bean);
            }
        });
        return view;
    }

    /**
     * Requests the opposite of the current follow state. The flag is flipped and the list redrawn
     * only in onResponse, so a request that never responds leaves the row unchanged.
     */
    private void toggleFocus(final UserBean bean) {
        boolean isFollow = !bean.isFollowed();
        BusinessRequestFactory.followUser(bean.userId, bean.userId, isFollow, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                bean.setFollowed(!bean.isFollowed());
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * showLoading is true when no pull gesture is running. It is passed to the request factory,
     * and onSuccess uses it to decide whether the layout's loading state must be ended.
     */
    private void loadMembers() {
        final boolean showLoading = !refreshLayout.isRefreshing();
        BusinessRequestFactory.getQuanUserList(showLoading, circleId, page, pageSize, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                JSONObject jsonObject = (JSONObject) response;
                // Totals are refreshed from every page, so onLoadMore compares against the latest
                // page count.
                totalPage = jsonObject.optInt("totalPage");
                recordCount = jsonObject.optInt("totalRecord");
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final UserBean bean = new UserBean(jsonArray.optJSONObject(i));
                    // Role-0 entries never enter members, so they count toward neither the
                    // empty-state text nor the follow check.
                    if (bean.role != 0) {
                        members.add(bean);
                    } else {
                        // A member with role 0 fills the header views instead of the list
                        if (getContext() != null)
                            Picasso.with(getContext()).load(Uri.parse(bean.avatar)).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
                        nameView.setText(bean.nick);
                        sexView.setImageDrawable(
                                bean.isFemale() ? girl : boy);
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAudienceDialog(bean);
                            }
                        });
                    }
                }
                // Because members keeps growing across pages, the empty text reflects every page
                // loaded so far, and the follow check sends the whole list again each time.
                if (members.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    sendMemberOrder();
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                super.onFailure(request, exception, response);
                // Undoes the increment made by onLoadMore so the next pull asks for the same page
                // again; at page 1 there is nothing to undo.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
                // Only a load started by a pull gesture has a loading state on the layout to end.
                if (!showLoading) {
                    refreshLayout.finishLoading();
                }
            }
        }).execute();
    }

    /**
     * Opens the profile dialog for bean; the listener copies any follow change made inside the
     * dialog back into bean so the row label stays in step.
     */
    private void showAudienceDialog(final UserBean bean) {
        AudienceDialog.Builder builder = new AudienceDialog.Builder();
        AudienceDialog dialog = builder.setUserId(bean.userId).setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
            @Override
            public void onFocusStateChanged(boolean follow) {
                bean.setFollowed(follow);
                adapter.notifyDataSetChanged();
            }
        }).build();

        dialog.showDefault();
    }


    /**
     * Works like showAudienceDialog, but enables ban and speak and passes userId as the room id.
     */
    private void showManageDialog(final UserBean bean) {
        AudienceDialog.Builder builder = new AudienceDialog.Builder();
        AudienceDialog dialog = builder.setCanBan(true).setCanSpeak(true).setRoomId(userId).setUserId(bean.userId).setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
            @Override
            public void onFocusStateChanged(boolean follow) {
                bean.setFollowed(follow);
                adapter.notifyDataSetChanged();
            }
        }).build();

        dialog.showDefault();
    }

    /**
     * Mirrors onCreate by posting type 2 and unregistering, so no further events reach the
     * fragment after the popup closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().post(new RoomActivity.Event(2));
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread because dismissSafely acts on the fragment's UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(RoomActivity.Event event) {
        if (event.type == 3) {
            dismissSafely();
        }
    }

    /**
     * Sends each member's userId in list order and expects follow values back at the same indexes.
     * ordered is a copy taken before the request, so if onRefresh clears members in the meantime,
     * index i still points at the user sent at position i.
     */
    final void sendMemberOrder() {

        JSONArray jsonArray = new JSONArray();
        final List<UserBean> ordered = new ArrayList<>(members);
        for (int i = 0; i < members.size(); i++) {
            try {
                jsonArray.put(i, members.get(i).userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BusinessRequestFactory.checkFollow(jsonArray, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                JSONArray jsonArray = (JSONArray) response;
                for (int i = 0; i < jsonArray.length(); i++) {
                    ordered.get(i).setFollowIt(jsonArray.optInt(i));
                }
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * getItemId returns the position, so item ids change whenever members is cleared or reordered.
     */
    class ListAdapter extends BaseAdapter {

        private ListAdapter() {
        }

        @Override
        public Object getItem(int position) {

            return getMember(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return members.size();
        }

        public UserBean getMember(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindItemView(position, convertView, parent, getMember(position));
        }
    }
}
