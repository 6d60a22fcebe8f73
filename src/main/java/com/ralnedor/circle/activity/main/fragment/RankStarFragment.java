/*
 * Shows a ranked list of users for a day, week or month period, loaded from the server and shown
 * in a swipe-to-refresh list. Loading starts from refreshData once the view exists: on first
 * creation, when the tab becomes visible, from the reload button, or when a period is picked in
 * the drop-down popup. pull-down refreshes go straight to requestRankList. requestRankList sends
 * rankPeriod with the request, and its callback refills the period's cached list and the shared
 * rankList that the adapter reads. Each row shows a medal for the top three, an avatar that opens
 * a user dialog, a live status that opens the room and records browse history, and a follow toggle
 * that reloads the list afterwards.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.activity.main.ParseHomeDatas;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.bean.RankUserBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.LoadingState;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.net.NetStateCheck;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the date header and the three period entries in the popup, and as
 * the pull-to-refresh listener for the swipe layout.
 */
public class RankStarFragment extends LazyFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Set once onCreateView has inflated and wired the views. The visibility hooks check it
     * because refreshData touches views that are null before then.
     */
    private boolean viewCreated;

    private View rootView;
    SwipeToRefreshLayout swipeRefreshLayout;
    private FrameLayout listContainer;
    LoadingState loadingState;
    private Button reloadButton;

    ListView rankListView;
    private LinearLayout dateLayout;
    private TextView dateText;
    private TextView noDataText;
    ImageView dateArrow;
    private PopupWindow popupWindow;

    /**
     * Built in initViews over rankList, the same list instance that requestRankList clears and
     * refills, so notifyDataSetChanged is enough to show new data.
     */
    RankListAdapter rankAdapter;
    private boolean netAvailable;
    boolean loggedIn;
    ScanHistoryDao scanHistoryDao;

    /**
     * The three period codes double as the value sent to getStarRank and as switch labels in the
     * response handler, so they must stay compile-time constants.
     */
    private final int dayPeriod = 0;
    private final int weekPeriod = 1;
    private final int monthPeriod = 2;
    /**
     * Currently selected period, starting at dayPeriod. It is read by requestRankList, the
     * response switch and showPeriodPopup for highlighting, and written only by onClick.
     */
    int rankPeriod = 0;
    /**
     * Backing list of the adapter, holding RankUserBean objects despite the Object type. getView
     * casts each element to RankUserBean.
     */
    List<Object> rankList = new ArrayList<>();
    /**
     * Per-period copies of the last parsed response. Each response clears and refills only the
     * list for the current period, then copies it into rankList.
     */
    List<Object> dayRankList = new ArrayList<>();
    List<Object> weekRankList = new ArrayList<>();
    List<Object> monthRankList = new ArrayList<>();

    /**
     * Inflates the tab layout and wires views before marking the view as created. The flag must be
     * set before loadData, or its check would skip the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_rank, container, false);
        initViews(rootView);
        viewCreated = true;
        loadData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up and configures every view the fragment later uses. The loading overlay sits in
     * listContainer, and the adapter is attached before any data arrives, so its first count is
     * zero.
     */
    private void initViews(View view) {
        listContainer = (FrameLayout)view.findViewById(R.id.rank_star_list);
        swipeRefreshLayout = (SwipeToRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setHeader(new PullToRefreshHeader());
        swipeRefreshLayout.setMode(3);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The loading overlay fills the whole list container and is centred, so loading,
        // network-error and connection-error states cover the list area.
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        loadingParams.gravity = Gravity.CENTER;
        loadingState = new LoadingState(listContainer, loadingParams);
        reloadButton = loadingState.getReloadButton();
        // Reload goes through refreshData rather than requestRankList, so the network check and
        // loading indicator run again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        rankListView = (ListView)view.findViewById(R.id.rank_data_list);
        rankAdapter = new RankListAdapter();
        rankAdapter.setData(rankList);
        rankListView.setAdapter(rankAdapter);
        dateLayout = (LinearLayout)view.findViewById(R.id.rank_date);
        dateLayout.setOnClickListener(this);
        dateText = (TextView)view.findViewById(R.id.rank_date_text);
        // The header starts with the day title to match the initial rankPeriod of dayPeriod.
        dateText.setText(getString(R.string.rankNavigationTitle004));
        dateArrow = (ImageView)view.findViewById(R.id.rank_date_arrow);
        dateArrow.setImageResource(R.drawable.icon_rank_down);
        noDataText = (TextView)view.findViewById(R.id.rank_nodata);
    }

    /**
     * Called after each successful response. With rows, the empty text and loading overlay are
     * hidden. With zero rows, the empty text is shown and the list hidden, though the response
     * handler makes the list visible again right after.
     */
    final void updateEmptyState() {
        if (rankList.size() > 0) {
            noDataText.setVisibility(View.INVISIBLE);
            loadingState.hide();
        } else {
            noDataText.setVisibility(View.VISIBLE);
            rankListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when the tab's visibility changes. Every time the tab becomes visible after view
     * creation, the list is reloaded for the current period.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated && isVisibleToUser) refreshData();
    }

    /**
     * Entry point for a full reload with the list hidden. Without a connection, only the
     * network-error state is shown and no request is sent.
     */
    final void refreshData() {
        rankListView.setVisibility(View.INVISIBLE);
        netAvailable = NetStateCheck.isNetworkConnected();
        if (netAvailable) {
            loadingState.showLoading();
            requestRankList();
        } else {
            loadingState.showNetError();
        }
    }

    /**
     * Loading more pages is not supported, so load-more gestures do nothing.
     */
    @Override
    public void onLoadMore(SwipeToRefreshLayout swipeToRefreshLayout) {

    }

    /**
     * Pull-down refresh. Unlike refreshData it leaves the list visible and skips the loading
     * overlay while the request runs. Without a connection it ends the refresh gesture itself and
     * shows the network error.
     */
    @Override
    public void onRefresh(SwipeToRefreshLayout swipeToRefreshLayout) {
        netAvailable = NetStateCheck.isNetworkConnected();
        if (netAvailable) {
            requestRankList();
        } else {
            swipeToRefreshLayout.stopRefreshing();
            rankListView.setVisibility(View.INVISIBLE);
            loadingState.showNetError();
        }
    }

    /**
     * Called by the inherited lazy-loading base, relying on its visible flag. It also runs from
     * onCreateView, so a fragment already visible at creation loads immediately.
     */
    @Override
    protected void loadData() {
        if (viewCreated && visible) refreshData();
    }

    /**
     * Sends the rank request for the current rankPeriod. It is also re-run after a follow toggle
     * or a follow change in the audience dialog, so those reloads go through the same response
     * handling.
     */
    final void requestRankList() {
        // A pull-to-refresh already shows its own indicator, which is finished once the request ends.
        final boolean showLoading = !swipeRefreshLayout.isRefreshing();
        BusinessRequestFactory.getStarRank(showLoading, rankPeriod,
                new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest httpRequest) {
                        super.onSuccess(httpRequest);
                        // showLoading is false only when a pull-down refresh started this request,
                        // so only that case has to end the refresh animation here.
                        if (!showLoading) swipeRefreshLayout.stopRefreshing();
                    }

                    @Override
                    public void onResponse(MSHttpRequest httpRequest, Object response) {
                        // Responses that are not a JSON array are ignored, leaving the previous
                        // list and overlay as they were.
                        if (response instanceof JSONArray) {
                            JSONArray rankData = (JSONArray)response;
                            loadingState.hide();
                            // rankList is cleared before the switch, so an unknown rankPeriod
                            // falls to default and leaves it empty. updateEmptyState then shows
                            // the no-data text.
                            rankList.clear();
                            // For example, with rankPeriod equal to 1 only weekRankList is
                            // replaced and the week tracking key is sent. The day and month caches
                            // keep their older contents.
                            switch (rankPeriod) {
                                case dayPeriod:
                                    dayRankList.clear();
                                    dayRankList.addAll(ParseHomeDatas.getInstance().parseRankUsers(rankData, 1));
                                    rankList.addAll(dayRankList);
                                    StatisticsData.trackHomepage("phb_m_r");
                                    break;
                                case weekPeriod:
                                    weekRankList.clear();
                                    weekRankList.addAll(ParseHomeDatas.getInstance().parseRankUsers(rankData, 1));
                                    rankList.addAll(weekRankList);
                                    StatisticsData.trackHomepage("phb_m_z");
                                    break;
                                case monthPeriod:
                                    monthRankList.clear();
                                    monthRankList.addAll(ParseHomeDatas.getInstance().parseRankUsers(rankData, 1));
                                    rankList.addAll(monthRankList);
                                    StatisticsData.trackHomepage("phb_m_y");
                                    break;
                                default:
                                    break;
                            }
                            updateEmptyState();
                            rankAdapter.notifyDataSetChanged();
                            // Set after updateEmptyState, so the list view is visible even when it
                            // has zero rows, with the empty text showing over it.
                            rankListView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest httpRequest, MSHttpException exception,
                                          Object response) {
                        // Hides the list and shows the connection error, whichever path started
                        // the request.
                        rankListView.setVisibility(View.INVISIBLE);
                        loadingState.showConnectError();
                    }
                }).execute();
    }

    /**
     * Handles the date header and the popup entries. Each period entry stores the new period
     * before refreshData, so the request sends the chosen period, then updates the header title
     * and closes the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_popup_day:
                rankPeriod = dayPeriod;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle004));
                popupWindow.dismiss();
                break;
            case R.id.rank_popup_week:
                rankPeriod = weekPeriod;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle005));
                popupWindow.dismiss();
                break;
            case R.id.rank_popup_month:
                rankPeriod = monthPeriod;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle006));
                popupWindow.dismiss();
                break;
            // Only the header opens the popup. Period clicks can only come from a popup built by
            // showPeriodPopup, so popupWindow is set when they run.
            case R.id.rank_date:
                showPeriodPopup();
                break;
        }
    }

    /**
     * A new popup window is inflated on every open and replaces the previous popupWindow
     * reference. Its entries use this fragment as click listener.
     */
    private void showPeriodPopup() {
        View popupWindowV = LayoutInflater.from(getContext()).inflate(R.layout.rank_popup, null);
        TextView dayText = (TextView) popupWindowV.findViewById(R.id.rank_popup_day);
        // All three entries first get the default selector colour, then only the entry matching
        // rankPeriod is set to white. Opened while the month period is active, only the month
        // entry is white.
        dayText.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        dayText.setOnClickListener(this);
        TextView weekText = (TextView) popupWindowV.findViewById(R.id.rank_popup_week);
        weekText.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        weekText.setOnClickListener(this);
        TextView monthText = (TextView) popupWindowV.findViewById(R.id.rank_popup_month);
        monthText.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        monthText.setOnClickListener(this);
        if (rankPeriod == dayPeriod) {
            dayText.setTextColor(getResources().getColor(R.color.white));
        } else if (rankPeriod == weekPeriod) {
            weekText.setTextColor(getResources().getColor(R.color.white));
        } else if (rankPeriod == monthPeriod) {
            monthText.setTextColor(getResources().getColor(R.color.white));
        }
        // Fixed size of 72 by 132 dp. The last argument makes the window focusable so it takes
        // touches while shown.
        popupWindow = new PopupWindow(popupWindowV, Dimension.dpToPx(72.0F), Dimension.dpToPx(132.0F), true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches close the window, together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dropped below the date header and shifted 20 dp left and 6 dp up so it overlaps the
        // header slightly.
        popupWindow.showAsDropDown(dateLayout, -Dimension.dpToPx(20.0F), -Dimension.dpToPx(6.0F));
        // The arrow points up while the popup is open. The dismiss listener turns it back down
        // whether the popup closed from a selection or an outside touch.
        dateArrow.setImageResource(R.drawable.icon_rank_up);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateArrow.setImageResource(R.drawable.icon_rank_down);
            }
        });
    }

    /**
     * Opens the user dialog for a ranked user from its avatar. Any follow change made inside the
     * dialog reloads the rank list, so the row's follow label matches the server.
     */
    private void showAudienceDialog(final RankUserBean audienceItem) {
        AudienceDialog.Builder builder = new AudienceDialog.Builder();
        builder.setUserId(audienceItem.getId());
        builder.setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
            @Override
            public void onFocusStateChanged(boolean isFocus) {
                requestRankList();
            }
        });
        builder.build().showDefault();
    }

    /**
     * Records that the current user browsed a room. The DAO is created lazily on first use and
     * then reused.
     */
    final void saveScanHistory(Long roomId, String curUserId) {
        if (scanHistoryDao == null) {
            scanHistoryDao = new ScanHistoryDao();
        }
        // Room details are fetched by id, and the history entry is written only once the response
        // arrives. A null response writes nothing.
        BusinessRequestFactory.getRoomInfoByQuanId(roomId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest httpRequest, Object response) {
                if (response != null) {
                    JSONObject jsonObject = (JSONObject)response;
                    CircleBean selectedCircle = new CircleBean(jsonObject);
                    // The history lookup uses the room id as a string, while the stored entry is
                    // built from the fetched room details.
                    String selectedRoomId = String.valueOf(roomId);
                    boolean hasScanned = scanHistoryDao.hasScanned(curUserId, selectedRoomId);
                    // An entry for a room already in the user's history is updated in place.
                    // Otherwise a new entry is added.
                    if (hasScanned) {
                        scanHistoryDao.updateScan(curUserId, selectedCircle);
                    } else {
                        scanHistoryDao.addScan(curUserId, selectedCircle);
                    }
                }
            }
        }).execute();
    }

    /**
     * Inner adapter, so row clicks can call the fragment's methods and read its context and
     * resources. It holds a reference to the list passed in and reads it live.
     */
    class RankListAdapter extends BaseAdapter {
        private List<Object> data;

        /**
         * Must be called before the adapter is attached to a list, since getCount reads data
         * without a null check.
         */
        public void setData(List<Object> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reuses convertView when the list passes one in and looks up child views through
         * ViewHolder. Every per-row property, including click listeners, is reset on each bind so
         * a recycled view shows nothing from its previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rank_star, parent, false);
            }
            // Every element of data is expected to be a RankUserBean. Another type would fail this
            // cast.
            final RankUserBean bean = (RankUserBean) data.get(position);
            ImageView orderIcon = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_order);
            ImageView starAvatar = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_avatar);
            TextView starName = (TextView) ViewHolder.findView(convertView, R.id.rank_star_name);
            ImageView pointIcon = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_point);
            TextView liveText = (TextView) ViewHolder.findView(convertView, R.id.rank_star_live);
            TextView focusText = (TextView) ViewHolder.findView(convertView, R.id.rank_star_focus);
            // Only the first three positions get medal icons. From the fourth row on the icon is
            // made invisible rather than gone, so names stay aligned with the medal rows.
            if (position == 0) {
                orderIcon.setVisibility(View.VISIBLE);
                orderIcon.setImageResource(R.drawable.icon_rank_order_one);
            } else if (position == 1) {
                orderIcon.setVisibility(View.VISIBLE);
                orderIcon.setImageResource(R.drawable.icon_rank_order_two);
            } else if (position == 2) {
                orderIcon.setVisibility(View.VISIBLE);
                orderIcon.setImageResource(R.drawable.icon_rank_order_three);
            } else {
                orderIcon.setVisibility(View.INVISIBLE);
            }
            // The default avatar is shown while the image loads and if loading fails.
            Picasso.with(getContext()).load(Uri.parse(bean.getAvatar())).
                    placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(starAvatar);
            starAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAudienceDialog(bean);
                }
            });
            starName.setText(bean.getNick());
            // A live user's row opens their room. For a user who is not live, the row shows a
            // toast instead, and both branches replace any listener left from a recycled row.
            if (bean.isInLiveRoom()) {
                pointIcon.setImageResource(R.drawable.icon_rank_point_brown);
                liveText.setText(getString(R.string.rankNavigationLive));
                liveText.setTextColor(getResources().getColor(R.color.colorTabSelected));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsData.trackHomepage("phb_q_c");
                        // The room is opened first, and browse history is saved afterwards for the
                        // current session user, keyed by that user's id as a string.
                        final long roomId = bean.getLiveRoomId();
                        RoomActivity.open(roomId, false);
                        final String curUserId = String.valueOf(Session.getInstance().getUser().getUserId());
                        if (!TextUtils.isEmpty(curUserId)) {
                            saveScanHistory(Long.valueOf(roomId), curUserId);
                        }
                    }
                });
            } else {
                pointIcon.setImageResource(R.drawable.icon_rank_point_gray);
                liveText.setText(getString(R.string.rankNavigationNoLive));
                liveText.setTextColor(getResources().getColor(R.color.colorN));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.showToast(R.string.noLive);
                    }
                });
            }
            // followed is captured per bind, so a tap uses the state this row showed. The list
            // reloads after a toggle and the row is bound again with the server's new state.
            final boolean followed = !bean.isNotFollowed();
            if (followed) {
                focusText.setText(getString(R.string.user_dialog_002_0));
                focusText.setTextColor(getResources().getColor(R.color.colorN));
            } else {
                focusText.setText(getString(R.string.focus_add));
                focusText.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            }
            focusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login state is read at tap time, not bind time. A user who is not logged
                    // in is sent to the login page and no request is made.
                    loggedIn = Session.getInstance().getUser().isLoggedIn();
                    if (loggedIn) {
                        // The third argument is the requested new state: the opposite of what the
                        // row currently shows.
                        BusinessRequestFactory.followUser(Long.valueOf(bean.getId()), bean.getId(), !followed,
                                new HttpCallbackEmptyImplements() {
                                    @Override
                                    public void onResponse(MSHttpRequest httpRequest, Object response) {
                                        // The toast text is picked from the state before the
                                        // toggle, so unfollowing and following show different
                                        // messages.
                                        if (followed) {
                                            Toast.showToast(R.string.user_dialog_002_1);
                                        } else {
                                            Toast.showToast(R.string.user_dialog_002_0);
                                        }
                                        // Reloads the whole list so the follow label and order
                                        // match the server after the change.
                                        requestRankList();
                                    }
                                }).execute();
                    } else {
                        LoginManager.openLoginPage();
                    }
                }
            });
            // The background selector is set on every bind so recycled rows keep the same pressed
            // feedback.
            convertView.setBackgroundResource(R.drawable.selector_menu_item_bg_full);
            return convertView;
        }
    }
}
