/*
 * Shows a ranking of users for a day, week or month period and lists them in a ListView with
 * pull-to-refresh. Fetches start when the view is created while visible, when the page becomes
 * visible, on pull-down, on the reload button or on picking a period in the popup, and all of them
 * end in requestRankList. Its response replaces that period's cached list and refills the shared
 * displayList that the adapter reads. The period field is shared state: the popup sets it before
 * refreshing, and the response handler reads it when the response arrives. Each row can follow or
 * unfollow the user, open an audience dialog from the avatar, or open the user's live room, which
 * also records a view in scan history.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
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
 * 米豆排行榜
 */
public class RankRiceFragment extends LazyFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Inflated once in onCreateView and passed to initViews.
     */
    private View rootView;

    /**
     * Set only after the views are bound, so refresh calls from setUserVisibleHint or loadData
     * that arrive earlier do not touch unbound views.
     */
    private boolean viewCreated;

    private FrameLayout starListContainer;
    /**
     * Overlay inside starListContainer that shows loading, network-error and connect-error states
     * and supplies the reload button.
     */
    LoadingState loadingState;
    private Button reloadButton;

    SwipeToRefreshLayout swipeLayout;
    ListView dataList;
    RankListAdapter adapter;
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and
     * notifyDataSetChanged is enough to redraw it.
     */
    List<Object> displayList = new ArrayList<>();

    private LinearLayout dateLayout;
    private TextView dateText;
    ImageView dateArrow;
    private PopupWindow datePopup;

    private TextView noDataText;

    /**
     * These are compile-time constants, which lets them serve as case labels in the switch in
     * onResponse and as the period argument sent to getRichRank.
     */
    private final int periodDay = 0;
    private final int periodWeek = 1;
    private final int periodMonth = 2;
    /**
     * Starts at day to match the initial date label set in initViews.
     */
    int period = periodDay;

    /**
     * Per-period copies of the last parsed response; each is refilled only when a response arrives
     * while its own period is selected.
     */
    List<Object> dayList = new ArrayList<>();
    List<Object> weekList = new ArrayList<>();
    List<Object> monthList = new ArrayList<>();

    ScanHistoryDao scanHistory;
    /**
     * Read again on every follow tap, so a login made after the list was shown is picked up.
     */
    boolean loggedIn;
    private boolean networkAvailable;

    public RankRiceFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_rank, container, false);
        // Views must be bound before viewCreated is set and before loadData, because loadData may
        // call refreshData, which uses dataList and loadingState.
        initViews(rootView);
        viewCreated = true;
        loadData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View rootView) {
        starListContainer = (FrameLayout) rootView.findViewById(R.id.rank_star_list);

        swipeLayout = (SwipeToRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setMode(3);
        swipeLayout.setOnRefreshListener(this);

        // The overlay fills the list container and centres its content.
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingParams.gravity = Gravity.CENTER;
        loadingState = new LoadingState(starListContainer, loadingParams);
        reloadButton = loadingState.getReloadButton();
        // Reload runs the full refresh, including the network check and the loading indicator.
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        dataList = (ListView) rootView.findViewById(R.id.rank_data_list);
        adapter = new RankListAdapter();
        // The adapter and the fragment share displayList.
        adapter.setData(displayList);
        dataList.setAdapter(adapter);

        dateLayout = (LinearLayout) rootView.findViewById(R.id.rank_date);
        dateLayout.setOnClickListener(this);
        dateText = (TextView) rootView.findViewById(R.id.rank_date_text);
        // The label starts on the day title, matching the default period.
        dateText.setText(getString(R.string.rankNavigationTitle004));
        dateArrow = (ImageView) rootView.findViewById(R.id.rank_date_arrow);
        dateArrow.setImageResource(R.drawable.icon_rank_down);

        noDataText = (TextView) rootView.findViewById(R.id.rank_nodata);
    }

    /**
     * Shows either the list or the no-data text, depending on whether displayList has rows;
     * loadingState is hidden only in the non-empty branch.
     */
    final void updateEmptyState() {
        if (displayList.size() > 0) {
            dataList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.INVISIBLE);
            loadingState.hide();
        } else {
            noDataText.setVisibility(View.VISIBLE);
            dataList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches only once the views exist; before that, the fetch is left to loadData, which
        // onCreateView calls.
        if (viewCreated && isVisibleToUser) {
            refreshData();
        }
    }

    /**
     * Full refresh used on becoming visible, on reload and on period changes. It hides the list,
     * then either shows loading and sends the request, or shows the network-error state without
     * sending a request.
     */
    final void refreshData() {
        dataList.setVisibility(View.INVISIBLE);
        networkAvailable = NetStateCheck.isNetworkConnected();
        if (networkAvailable) {
            loadingState.showLoading();
            requestRankList();
        } else {
            loadingState.showNetError();
        }
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {
        // Pull-down path, where the swipe header already shows progress, so no loading overlay is
        // shown. With no network the header has to be stopped here, because no request callback
        // will stop it.
        networkAvailable = NetStateCheck.isNetworkConnected();
        if (networkAvailable) {
            requestRankList();
        } else {
            view.stopRefreshing();
            dataList.setVisibility(View.INVISIBLE);
            loadingState.showNetError();
        }
    }

    @Override
    protected void loadData() {
        // Both flags must hold, so the fetch runs only when views exist and the page is shown;
        // visible comes from LazyFragment.
        if (viewCreated && visible) {
            refreshData();
        }
    }

    final void requestRankList() {
        // A pull-down leaves the layout refreshing, so showLoading is false and onSuccess stops
        // the header. A fetch from refreshData sees no refresh in progress, so showLoading is true
        // and loadingState shows progress instead.
        final boolean showLoading = !swipeLayout.isRefreshing();
        BusinessRequestFactory.getRichRank(showLoading, period, new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest msHttpRequest) {
                // Keeps the base callback behaviour before stopping the header.
                super.onSuccess(msHttpRequest);
                if (!showLoading) {
                    swipeLayout.stopRefreshing();
                }
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // A response that is not a JSONArray is ignored, leaving the list, the overlay and
                // the visibility as they were.
                if (response instanceof JSONArray) {
                    JSONArray array = (JSONArray) response;
                    loadingState.hide();
                    displayList.clear();
                    // period is read when the response arrives, not when the request was sent, so
                    // the list filled is the one for the period selected at that moment; each
                    // branch also records its own statistics event.
                    switch (period) {
                        case periodDay:
                            dayList.clear();
                            dayList.addAll(ParseHomeDatas.getInstance().parseRankUsers(array, 2));
                            displayList.addAll(dayList);
                            StatisticsData.trackHomepage("phb_m_r");
                            break;
                        case periodWeek:
                            weekList.clear();
                            weekList.addAll(ParseHomeDatas.getInstance().parseRankUsers(array, 2));
                            displayList.addAll(weekList);
                            StatisticsData.trackHomepage("phb_m_z");
                            break;
                        case periodMonth:
                            monthList.clear();
                            monthList.addAll(ParseHomeDatas.getInstance().parseRankUsers(array, 2));
                            displayList.addAll(monthList);
                            StatisticsData.trackHomepage("phb_m_y");
                            break;
                    }
                    // Empty state is settled before the adapter redraws the new rows.
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                    // Runs after every parsed response, including an empty one, after
                    // updateEmptyState.
                    dataList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(MSHttpRequest msHttpRequest, MSHttpException e, Object obj) {
                // Hides the list and shows the overlay's connect-error state; the cached period
                // lists keep their previous contents.
                dataList.setVisibility(View.INVISIBLE);
                loadingState.showConnectError();
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        // Handles the date bar and the three popup entries, which showDatePopup wires to this
        // fragment.
        switch (v.getId()) {
            case R.id.rank_date:
                showDatePopup();
                break;
            case R.id.rank_popup_day:
                // period is set before refreshData so the request carries the new value. datePopup
                // is set here because these entries are only wired in showDatePopup, which assigns
                // datePopup before showing it.
                period = periodDay;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle004));
                datePopup.dismiss();
                break;
            case R.id.rank_popup_week:
                period = periodWeek;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle005));
                datePopup.dismiss();
                break;
            case R.id.rank_popup_month:
                period = periodMonth;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle006));
                datePopup.dismiss();
                break;
        }
    }

    /**
     * Renders rows from displayList; getView casts each item to RankUserBean, so every element
     * must be one.
     */
    class RankListAdapter extends BaseAdapter {
        private List<Object> data;

        public RankListAdapter() {
            super();
        }

        public void setData(List<Object> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Needs setData to have been called first; initViews does this before attaching the
            // adapter.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, and the child views are looked up through
                // ViewHolder.findView.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rank_star, parent, false);
            }
            final RankUserBean bean = (RankUserBean) data.get(position);
            ImageView order = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_order);
            ImageView avatar = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_avatar);
            TextView name = (TextView) ViewHolder.findView(convertView, R.id.rank_star_name);
            ImageView point = (ImageView) ViewHolder.findView(convertView, R.id.rank_star_point);
            TextView live = (TextView) ViewHolder.findView(convertView, R.id.rank_star_live);
            TextView focus = (TextView) ViewHolder.findView(convertView, R.id.rank_star_focus);

            // Only positions 0, 1 and 2 get rank images; other rows hide the image but keep its
            // space, so the names stay aligned.
            if (position == 0) {
                order.setVisibility(View.VISIBLE);
                order.setImageResource(R.drawable.icon_rank_order_one);
            } else if (position == 1) {
                order.setVisibility(View.VISIBLE);
                order.setImageResource(R.drawable.icon_rank_order_two);
            } else if (position == 2) {
                order.setVisibility(View.VISIBLE);
                order.setImageResource(R.drawable.icon_rank_order_three);
            } else {
                order.setVisibility(View.INVISIBLE);
            }

            // The default avatar serves as both the placeholder and the error image.
            Picasso.with(getContext()).load(Uri.parse(bean.getAvatar())).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatar);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAudienceDialog(bean);
                }
            });

            name.setText(bean.getNick());

            point.setImageResource(R.drawable.icon_rank_point_pueple);

            // The user's consume value is formatted into the rankNavigationRice string.
            live.setText(getString(R.string.rankNavigationRice, bean.getConsume()));
            live.setTextColor(Color.parseColor("#625A6A"));

            final boolean notFollowed = !bean.isNotFollowed();   // true when followed, as the lines below read it
            // Chooses the label and colour from the flag computed above; the same flag drives the
            // follow request below.
            if ( notFollowed ) {
                focus.setText(getString(R.string.user_dialog_002_0));
                focus.setTextColor(Color.parseColor("#CACACA"));
            } else {
                focus.setText(getString(R.string.focus_add));
                focus.setTextColor(Color.parseColor("#383838"));
            }

            focus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = Session.getInstance().getUser().isLoggedIn();
                    if (loggedIn) {
                        // The flag sent is the negation of notFollowed as it was captured when the
                        // row was bound. On response, a toast matching that captured state is
                        // shown and the whole ranking is fetched again, so the row is rebound with
                        // the server's state.
                        BusinessRequestFactory.followUser(bean.getId(), bean.getId(), !notFollowed, new HttpCallbackEmptyImplements() {
                            @Override
                            public void onResponse(MSHttpRequest request, Object response) {
                                if (notFollowed) {
                                    Toast.showToast(R.string.user_dialog_002_1);
                                } else {
                                    Toast.showToast(R.string.user_dialog_002_0);
                                }
                                requestRankList();
                            }
                        }).execute();
                    } else {
                        // With no login, only the login page opens and no request is sent.
                        LoginManager.openLoginPage();
                    }
                }
            });

            // Set on every bind, because rows are recycled.
            convertView.setBackgroundResource(R.drawable.bg_cell_item_full);
            // The row click listener is replaced on every bind, so a recycled row never keeps the
            // previous user's action.
            if (bean.isInLiveRoom()) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsData.trackHomepage("phb_q_c");
                        // The same id opens the room and is passed to the history lookup as the
                        // quan id.
                        long liveRoomId = bean.getLiveRoomId();
                        RoomActivity.open(liveRoomId, false);

                        // History entries are keyed by the current user's id as a string.
                        String curUser = String.valueOf(Session.getInstance().getUser().getUserId());
                        if (!TextUtils.isEmpty(curUser)) {
                            fetchUserAndRecordHistory(liveRoomId, curUser);
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.showToast(R.string.noLive);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Fetches room info for the given id and stores it in scan history under the current user. An
     * existing entry for that pair is updated, and otherwise a new one is added. The DAO is
     * created on first use and then reused.
     */
    final void fetchUserAndRecordHistory(final Long userQuanId, final String curUserId) {
        if (scanHistory == null) {
            scanHistory = new ScanHistoryDao();
        }
        BusinessRequestFactory.getRoomInfoByQuanId(userQuanId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // A null response records nothing; a non-null one must be a JSONObject for the
                // cast to hold.
                if (response != null) {
                    CircleBean bean = new CircleBean((JSONObject) response);
                    // The existence check uses the id as a string, while update and add take the
                    // parsed bean.
                    String targetUser = String.valueOf(userQuanId);
                    if (scanHistory.hasScanned(curUserId, targetUser)) {
                        scanHistory.updateScan(curUserId, bean);
                    } else {
                        scanHistory.addScan(curUserId, bean);
                    }
                }
            }
        }).execute();
    }

    private void showDatePopup() {
        // A new popup view and window are built on each open.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rank_popup, null);
        TextView day = (TextView) view.findViewById(R.id.rank_popup_day);
        // All three entries get the selector colour first, and then only the entry for the current
        // period is turned white.
        day.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        day.setOnClickListener(this);
        TextView week = (TextView) view.findViewById(R.id.rank_popup_week);
        week.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        week.setOnClickListener(this);
        TextView month = (TextView) view.findViewById(R.id.rank_popup_month);
        month.setTextColor(getResources().getColor(R.color.selector_button_text_three));
        month.setOnClickListener(this);

        if (period == periodDay) {
            day.setTextColor(getResources().getColor(R.color.white));
        } else if (period == periodWeek) {
            week.setTextColor(getResources().getColor(R.color.white));
        } else if (period == periodMonth) {
            month.setTextColor(getResources().getColor(R.color.white));
        }

        // The window is 72 by 132 dp and focusable; outside-touchable with a background drawable
        // lets a tap outside close it.
        datePopup = new PopupWindow(view, Dimension.dpToPx(72), Dimension.dpToPx(132), true);
        datePopup.setFocusable(true);
        datePopup.setOutsideTouchable(true);
        datePopup.setBackgroundDrawable(new BitmapDrawable());
        // Opens below the date bar, shifted 20 dp left and 6 dp up.
        datePopup.showAsDropDown(dateLayout, -Dimension.dpToPx(20), -Dimension.dpToPx(6));
        // The arrow points up while the popup is open; the dismiss listener resets it however the
        // popup closes, whether by a choice or by an outside tap.
        dateArrow.setImageResource(R.drawable.icon_rank_up);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateArrow.setImageResource(R.drawable.icon_rank_down);
            }
        });
    }

    /**
     * Opens the audience dialog for the row's user; a follow change made in the dialog refetches
     * the ranking so the row labels match.
     */
    private void showAudienceDialog(RankUserBean bean) {
        AudienceDialog.Builder builder = new AudienceDialog.Builder();
        builder.setUserId(bean.getId());
        builder.setOnFocusStateChangedListener(new AudienceDialog.OnFocusStateChangedListener() {
            @Override
            public void onFocusStateChanged(boolean focus) {
                requestRankList();
            }
        });
        AudienceDialog dialog = builder.build();
        dialog.showDefault();
    }
}
