/*
 * Shows a paged list of the current user's fans with pull-to-refresh and pull-to-load-more.
 * onCreate binds views, attaches the adapter and asks for page 1. onRefresh resets the page and
 * the list, and onLoadMore moves to the next page while fewer fans are held than the server's
 * total. loadFans appends each response's result array to the fans list that FansAdapter renders;
 * the adapter's notifyDataSetChanged also rewrites the title from fansCount. The activity is
 * registered with EventBus from onCreate to onDestroy and closes itself when a session event with
 * what equal to 1 arrives.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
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
import org.json.JSONObject;

public class MyFansActivity extends ToolbarActivity implements OnRefreshListener {
    @Bind(R.id.emptyView)
    LinearLayout emptyView;
    @Bind(R.id.swipeLayout)
    SwipeToRefreshLayout swipeLayout;
    @Bind(R.id.my_fans_list)
    ListView myFansList;
    @BindDrawable(R.drawable.ic_boy)
    Drawable boy;
    @BindDrawable(R.drawable.ic_girl)
    Drawable girl;
    @BindString(R.string.fans_title)
    String titleFormat;
    @BindString(R.string.fans_btn_cancel_focus)
    String strCancel;
    @BindString(R.string.fans_btn_focus)
    String focus;
    /**
     * One-based page number: onLoadMore raises it, a failed request lowers it again while above 1,
     * and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Number of fans asked for per request.
     */
    private int pageSize = 20;
    /**
     * Server total, used only to format the screen title.
     */
    int fansCount;
    /**
     * The same server total, compared with fans.size() to decide whether another page exists.
     */
    int totalRecord;
    /**
     * Shared between the request callbacks, which append to it, and the adapter, which reads it by
     * position.
     */
    List<UserBean> fans = new ArrayList<>();
    FansAdapter adapter = new FansAdapter();
    ScanHistoryDao scanHistoryDao;
    /**
     * Filled each time the enter-room button in a fan's dialog is clicked.
     */
    String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_fans);
        // Must run before the lines below, which use the bound views and strings.
        ButterKnife.bind(this);
        scanHistoryDao = new ScanHistoryDao();
        fans.clear();
        // The list shows emptyView while the adapter has zero rows, and tapping that view leads to
        // onGoClick.
        myFansList.setEmptyView(emptyView);
        myFansList.setAdapter(adapter);
        // fansCount is still 0 here, so the title first shows a zero count.
        adapter.notifyDataSetChanged();
        loadFans();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setFooter(new PullToLoadMoreFooter());
        // Mode value passed as the library expects; header and footer are set just before it.
        swipeLayout.setMode(1);
    }

    @OnClick(R.id.emptyView)
    public void onGoClick() {
        StatisticsData.trackMyView("wd_fs_lkzb");
        long id = Session.getInstance().getUser().getRoomId();
        // A room id of 0 means the user has no room of their own, so the own-circle screen is
        // started by name with id 0 instead of opening a room.
        if (id == 0) {
            Intent intent = new Intent();
            intent.putExtra("id", 0);
            ActivityManager.getInstance().startActivity(".activity.user.options.OwnCircle", intent);
        } else {
            RoomActivity.open(id, false);
        }
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout refreshLayout) {
        // For example, with totalRecord 45 and pageSize 20, after two pages fans holds 40, which
        // is below 45, so page 3 is requested. After that page, 45 is not below 45, so the toast
        // appears and the footer's progress is stopped.
        if (fans.size() < totalRecord) {
            page++;
            loadFans();
        } else {
            Toast.showToast(R.string.noData);
            swipeLayout.stopRefreshing();
        }
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout refreshLayout) {
        page = 1;
        // Cleared before loading so the response for page 1 appends to an empty list rather than
        // after stale rows.
        fans.clear();
        loadFans();
    }

    private void loadFans() {
        // true when the swipe layout is not already showing its own progress
        final boolean showLoading = !swipeLayout.isRefreshing();
        // When the swipe layout is already refreshing, showLoading is false and its indicator is
        // stopped in onSuccess.
        BusinessRequestFactory.getFansList(showLoading, page, pageSize, new HttpCallbackEmptyImplements() {
            @Override
            public void onStart(MSHttpRequest request) {
            }

            @Override
            public void onSuccess(MSHttpRequest request) {
                if (!showLoading) {
                    swipeLayout.stopRefreshing();
                }
            }

            @Override
            public void onResponse(MSHttpRequest request, Object obj) {
                if (obj != null) {
                    JSONObject json = (JSONObject) obj;
                    JSONArray list = json.optJSONArray("result");
                    // fansCount and totalRecord both take the server's totalRecord: one feeds the
                    // title, the other the paging check in onLoadMore.
                    fansCount = json.optInt("totalRecord");
                    for (int i = 0, len = list.length(); i < len; i++) {
                        // Entries are appended in server order, with no check against fans already
                        // held.
                        fans.add(new UserBean(list.optJSONObject(i)));
                    }
                    totalRecord = json.optInt("totalRecord");
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                super.onFailure(request, exception, response);
                // Rolling the page back makes the next load-more ask for the same page again; page
                // 1 is never lowered.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancel(MSHttpRequest request) {
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event what) {
        if (1 == what.what) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the activity's fans, fansCount and bound drawables and strings directly.
     */
    class FansAdapter extends BaseAdapter {
        private FansAdapter() {
        }

        @Override
        public Object getItem(int i) {
            return getUser(i);
        }

        @Override
        public void notifyDataSetChanged() {
            // Any data change also retitles the screen, so the count in the title is refreshed
            // together with the rows.
            setTitle(String.format(titleFormat, fansCount));
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fans.size();
        }

        public UserBean getUser(int i) {
            return fans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable once the list is cleared or
            // reordered.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            Context ctx = viewGroup.getContext();
            // Rows are recycled, so every field and listener below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_circlemember_list, viewGroup, false);
            }

            final UserBean bean = getUser(i);
            ImageView avatar = (ImageView) ViewHolder.findView(convertView, R.id.ivAudienceAvatar);
            TextView tvName = (TextView) ViewHolder.findView(convertView, R.id.tvAudienceName);
            ImageView ivAudienceSex = (ImageView) ViewHolder.findView(convertView, R.id.ivAudienceSex);
            TextView tvCircle_member_focus = (TextView) ViewHolder.findView(convertView, R.id.circle_member_focus);

            // The default avatar serves both while loading and when the image fails to load.
            Picasso.with(ctx).load(Uri.parse(bean.avatar)).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar).into(avatar);
            tvName.setText(bean.nick);
            ivAudienceSex.setImageDrawable(bean.isFemale() ? girl : boy);

            // The button's label and grey or dark text reflect the fan's current follow state.
            if (bean.isFollowed()) {
                tvCircle_member_focus.setText(getString(R.string.user_dialog_002_0));
                tvCircle_member_focus.setTextColor(Color.parseColor("#CACACA"));
            } else {
                tvCircle_member_focus.setText(getString(R.string.focus_add));
                tvCircle_member_focus.setTextColor(Color.parseColor("#383838"));
            }
            // A new listener is attached on every call so that a recycled row acts on its current
            // fan and not the previous one.
            tvCircle_member_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is picked from the state before the toggle.
                    if (bean.isFollowed()) {
                        StatisticsData.trackMyView("wd_fs_qxgz");
                    } else {
                        StatisticsData.trackMyView("wd_fs_gz");
                    }
                    toggleFocus(bean);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsData.trackMyView("wd_fs_lkzb");
                    showAudienceDialog(bean);
                }
            });
            return convertView;
        }

        private void showAudienceDialog(final UserBean bean) {
            AudienceDialog.Builder builder = new AudienceDialog.Builder();
            builder.setUserId(bean.userId);
            builder.setEnabledFlag(true);
            // The enter-room button is shown only when the fan has a live room.
            builder.setVisibleFlag(bean.hasLiveRoom())
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatisticsData.trackMyView("wd_fs_jrfj");
                            currentUserId = String.valueOf(Session.getInstance().getUser().getUserId());
                            final long roomId = bean.liveRoomId;
                            if (!TextUtils.isEmpty(currentUserId)) {
                                // record the room in the user's scan history
                                BusinessRequestFactory.getRoomInfoByQuanId(roomId, new HttpCallbackEmptyImplements() {
                                    @Override
                                    public void onResponse(MSHttpRequest request, Object obj) {
                                        if (obj != null) {
                                            JSONObject json = (JSONObject) obj;
                                            CircleBean circleBean = new CircleBean(json);
                                            String quanId = String.valueOf(roomId);
                                            // An existing history entry for this user and room is
                                            // updated instead of added, so the room is recorded
                                            // once.
                                            if (!scanHistoryDao.hasScanned(currentUserId, quanId)) {
                                                scanHistoryDao.addScan(currentUserId, circleBean);
                                            } else {
                                                scanHistoryDao.updateScan(currentUserId, circleBean);
                                            }
                                        }
                                    }
                                }).execute();
                            }
                            // The room opens at once without waiting for the room-info request to
                            // finish.
                            RoomActivity.open(bean.liveRoomId, false);
                        }
                    });
            builder.setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
                @Override
                public void onFocusStateChanged(boolean isFollow) {
                    // A follow change made inside the dialog is copied into the fan's bean, and
                    // the list is redrawn to match.
                    bean.setFollowed(isFollow);
                    adapter.notifyDataSetChanged();
                }
            });

            builder.build().showDefault();
        }

        final void toggleFocus(final UserBean bean) {
            // Requests the opposite of the current follow state. The local flag flips only when a
            // response arrives, so the button changes after the server replies.
            BusinessRequestFactory.followUser(bean.userId, bean.userId, !bean.isFollowed(), new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object obj) {
                    bean.setFollowed(!bean.isFollowed());
                    notifyDataSetChanged();
                }
            }).execute();
        }
    }
}
