/*
 * Shows a ranked list of circles for one period (day, week or month) inside a lazily loaded tab.
 * onCreateView builds the views and sets viewCreated. loadData, setUserVisibleHint, the reload
 * button and a period choice all lead to refreshData, which checks connectivity and then calls
 * requestRankList. A JSON array response is parsed into that period's cache list and copied into
 * dataList, which the adapter shares by reference, before updateEmptyView switches between list
 * and no-data text. Tapping a row opens the circle's room and, in the background, records or
 * updates a scan-history entry through loadCircleDetail.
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
import com.ralnedor.circle.bean.RankCircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.LoadingState;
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
 * Serves as click listener for both the date bar and the popup's period entries, and as refresh
 * listener for the swipe layout.
 */
public class RankCircleFragment extends LazyFragment implements View.OnClickListener, OnRefreshListener {

    private View rootView;
    SwipeToRefreshLayout refreshLayout;
    private FrameLayout starListContainer;
    private LinearLayout dateLayout;
    private TextView dateText;
    ImageView dateArrow;
    private PopupWindow popupWindow;

    LoadingState loadingState;
    private Button reloadButton;
    /**
     * Set again on every refresh or pull and read straight after, so it only reflects the most
     * recent check.
     */
    private boolean netAvailable;
    /**
     * Guards refreshData, which dereferences views, against setUserVisibleHint or loadData
     * arriving before onCreateView has run.
     */
    private boolean viewCreated;

    ListView dataListView;
    private TextView noDataView;
    RankListAdapter adapter;
    ScanHistoryDao scanHistoryDao;

    /**
     * These are compile-time constants, so they can serve as switch labels. The same values go to
     * getQuanRank as the period argument.
     */
    private final int periodDay = 0;
    private final int periodWeek = 1;
    private final int periodMonth = 2;

    /**
     * Defaults to the day period, matching the date bar text set in initViews.
     */
    int selectedPeriod = periodDay;

    /**
     * The adapter holds this exact list, so clearing and refilling it is what changes the rows.
     * notifyDataSetChanged must follow each change. The three lists below keep the last parsed
     * result for each period; each is only overwritten by a new response for that period.
     */
    List<Object> dataList = new ArrayList<>();
    List<Object> dayList = new ArrayList<>();
    List<Object> weekList = new ArrayList<>();
    List<Object> monthList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_rank, container, false);
        initViews(rootView);

        // Set before loadData so its guard lets the first load through when the tab is already
        // visible.
        viewCreated = true;
        loadData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view){
        starListContainer = (FrameLayout)view.findViewById(R.id.rank_star_list);
        refreshLayout = (SwipeToRefreshLayout)view.findViewById(R.id.swipeLayout);
        refreshLayout.setHeader(new PullToRefreshHeader());
        refreshLayout.setMode(3);
        refreshLayout.setOnRefreshListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The loading, error and reload views overlay the star list container, filling it and
        // centred.
        loadingState = new LoadingState(starListContainer, params);
        reloadButton = loadingState.getReloadButton();
        // Re-runs the full refresh, including the connectivity check, rather than calling
        // requestRankList directly.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

        dataListView = (ListView)view.findViewById(R.id.rank_data_list);
        adapter = new RankListAdapter();
        // Passes the shared list itself, not a copy; see dataList.
        adapter.setItems(dataList);
        dataListView.setAdapter(adapter);

        dateLayout = (LinearLayout)view.findViewById(R.id.rank_date);
        dateLayout.setOnClickListener(this);
        dateText = (TextView)view.findViewById(R.id.rank_date_text);
        dateText.setText(getString(R.string.rankNavigationTitle004));
        dateArrow = (ImageView)view.findViewById(R.id.rank_date_arrow);
        dateArrow.setImageResource(R.drawable.icon_rank_down);

        noDataView = (TextView)view.findViewById(R.id.rank_nodata);

    }

    /**
     * Only the data branch hides loadingState. On an empty result the loading view was already
     * hidden by onResponse, so only the no-data text is left showing.
     */
    final void updateEmptyView() {
        if (dataList.size() > 0){
            dataListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.INVISIBLE);
            loadingState.hide();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            dataListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the tab becomes visible after the view exists. Calls that arrive
        // before onCreateView are skipped; onCreateView's own loadData covers the first load.
        if (viewCreated && isVisibleToUser) {
            refreshData();
        }
    }

    /**
     * Hides the list first so rows from an earlier period are not shown under the loading or
     * network-error view.
     */
    final void refreshData() {
        dataListView.setVisibility(View.INVISIBLE);
        netAvailable = NetStateCheck.isNetworkConnected();
        if (netAvailable) {
            loadingState.showLoading();
            requestRankList();
        } else {
            loadingState.showNetError();
        }
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout swipeToRefreshLayout) {
    }

    /**
     * A pull shows no loadingState view because the swipe header is the indicator. When offline,
     * the header must be stopped here or it would keep spinning.
     */
    @Override
    public void onRefresh(SwipeToRefreshLayout swipeToRefreshLayout) {
        netAvailable = NetStateCheck.isNetworkConnected();
        if (netAvailable) {
            requestRankList();
        } else {
            swipeToRefreshLayout.stopRefreshing();
            dataListView.setVisibility(View.INVISIBLE);
            loadingState.showNetError();
        }
    }

    @Override
    protected void loadData() {
        // Needs both the view and the inherited visible flag; otherwise it does nothing and waits
        // for setUserVisibleHint to trigger the load.
        if (!viewCreated || !visible)
        {
            return;
        }
        refreshData();
    }

    private void requestRankList() {
        // A pull on the layout shows its own indicator instead of the loading view
        final boolean showLoading = !refreshLayout.isRefreshing();
        // selectedPeriod is passed as the request's period value. It is read again when the
        // response arrives to pick the cache list.
        BusinessRequestFactory.getQuanRank(showLoading, selectedPeriod, new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
                // Only a pull-started request stops the swipe header; a request with the loading
                // view leaves the header alone.
                if (!showLoading)
                    refreshLayout.stopRefreshing();
            }

            @Override
            public void onResponse(MSHttpRequest httpRequest, Object response) {
                // Only a JSONArray response updates the list; any other response object leaves the
                // views as they were.
                if (response instanceof JSONArray) {
                    JSONArray array = (JSONArray) response;
                    loadingState.hide();
                    // Cleared first so the list ends up holding exactly one period. For example,
                    // with selectedPeriod 1 the parsed circles replace weekList and then weekList
                    // is copied into dataList.
                    dataList.clear();

                    switch (selectedPeriod){
                        case periodDay:
                            dayList.clear();
                            dayList.addAll(ParseHomeDatas.getInstance().parseRankCircles(array));
                            dataList.addAll(dayList);
                            // Each period records its own statistics event after its list is
                            // filled.
                            StatisticsData.trackHomepage("phb_m_r");
                            break;
                        case periodWeek:
                            weekList.clear();
                            weekList.addAll(ParseHomeDatas.getInstance().parseRankCircles(array));
                            dataList.addAll(weekList);
                            StatisticsData.trackHomepage("phb_m_z");
                            break;
                        case periodMonth:
                            monthList.clear();
                            monthList.addAll(ParseHomeDatas.getInstance().parseRankCircles(array));
                            dataList.addAll(monthList);
                            StatisticsData.trackHomepage("phb_m_y");
                            break;
                        default:
                            break;
                    }

                    // Visibility is settled before the adapter is told to redraw from the refilled
                    // list.
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException httpException, Object bindObject)
            {
                // The list is hidden so the connect-error view is not drawn over stale rows.
                dataListView.setVisibility(View.INVISIBLE);
                loadingState.showConnectError();
            }

        }).execute();
    }

    @Override
    public void onClick(View view) {
        // The three popup entries and the date bar all route through this one handler.
        switch (view.getId()){
            case R.id.rank_popup_day:
                // The period must be stored before refreshData, because requestRankList reads
                // selectedPeriod when building the request.
                selectedPeriod = periodDay;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle004));
                // popupWindow is set here because these entries exist only inside a popup built by
                // showDatePopup.
                popupWindow.dismiss();
                break;
            case R.id.rank_popup_week:
                selectedPeriod = periodWeek;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle005));
                popupWindow.dismiss();
                break;
            case R.id.rank_popup_month:
                selectedPeriod = periodMonth;
                refreshData();
                dateText.setText(getString(R.string.rankNavigationTitle006));
                popupWindow.dismiss();
                break;
            case R.id.rank_date:
                showDatePopup();
                break;
            default:
                break;
        }
    }

    /**
     * A new popup is built on each tap. All three entries are first reset to the selector colour,
     * then only the current period's entry is turned white.
     */
    private void showDatePopup() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.rank_popup, null);
        
        TextView dayView = (TextView)contentView.findViewById(R.id.rank_popup_day);
        dayView.setTextColor(this.getResources().getColor(R.color.selector_button_text_three));
        dayView.setOnClickListener(this);
        TextView weekView = (TextView)contentView.findViewById(R.id.rank_popup_week);
        weekView.setTextColor(this.getResources().getColor(R.color.selector_button_text_three));
        weekView.setOnClickListener(this);
        TextView monthView = (TextView)contentView.findViewById(R.id.rank_popup_month);
        monthView.setTextColor(this.getResources().getColor(R.color.selector_button_text_three));
        monthView.setOnClickListener(this);

        if (selectedPeriod == periodDay) {
            dayView.setTextColor(this.getResources().getColor(R.color.white));
        } else if (selectedPeriod == periodWeek) {
            weekView.setTextColor(this.getResources().getColor(R.color.white));
        } else if (selectedPeriod == periodMonth) {
            monthView.setTextColor(this.getResources().getColor(R.color.white));
        }

        // The popup is 72 by 132 dp and is created focusable, so it takes input while open.
        popupWindow = new PopupWindow(contentView,
                Dimension.dpToPx(72.0F), Dimension.dpToPx(132.0F), true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android versions, a PopupWindow without a background drawable does not dismiss
        // on outside touches even when outside-touchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below the date bar, shifted 20 dp left and 6 dp up.
        popupWindow.showAsDropDown(dateLayout, -Dimension.dpToPx(20.0F), -Dimension.dpToPx(6.0F));

        // The arrow points up while the popup is open. The dismiss listener turns it down again,
        // both after a choice and after an outside tap.
        dateArrow.setImageResource(R.drawable.icon_rank_up);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dateArrow.setImageResource(R.drawable.icon_rank_down);
            }
        });
    }

    /**
     * Reads the list given to setItems by reference and uses the position as the item id.
     */
    class RankListAdapter extends BaseAdapter {

        private List<Object> items;
        public void setItems(List<Object> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            // Reuses a recycled row when the list supplies one, otherwise inflates a new one
            // without attaching it.
            if (convertView == null) {
                view = LayoutInflater.from(RankCircleFragment.this.getContext()).inflate(R.layout.item_rank_circle, viewGroup, false);
            } else {
                view = convertView;
            }
            // Every item in the list must be a RankCircleBean, or this cast throws.
            final RankCircleBean bean = (RankCircleBean)items.get(position);
            ImageView orderImageView = (ImageView)ViewHolder.findView(view, R.id.rank_circle_order);
            ImageView avatarImageView = (ImageView)ViewHolder.findView(view, R.id.rank_circle_avatar);
            TextView nameText = (TextView)ViewHolder.findView(view, R.id.rank_circle_name);
            TextView infoText = (TextView)ViewHolder.findView(view, R.id.rank_circle_info);

            // Positions 0 to 2 get the first, second and third rank icons. Every other row sets
            // the icon INVISIBLE, which keeps its space and also clears an icon left on a recycled
            // row.
            if (position == 0) {
                orderImageView.setVisibility(View.VISIBLE);
                orderImageView.setImageResource(R.drawable.icon_rank_circle_one);
            } else if (position == 1) {
                orderImageView.setVisibility(View.VISIBLE);
                orderImageView.setImageResource(R.drawable.icon_rank_circle_two);
            } else if (position == 2) {
                orderImageView.setVisibility(View.VISIBLE);
                orderImageView.setImageResource(R.drawable.icon_rank_circle_three);
            } else {
                orderImageView.setVisibility(View.INVISIBLE);
            }

            // The same default drawable serves as placeholder while loading and as fallback when
            // the avatar fails to load.
            Picasso.with(RankCircleFragment.this.getContext())
                    .load(Uri.parse(bean.getAvatar()))
                    .placeholder(R.drawable.live_default)
                    .error(R.drawable.live_default)
                    .into(avatarImageView);

            nameText.setText(bean.getTitle());
            infoText.setText(bean.getIntro());

            // A fresh listener is set on each bind, so a recycled row always opens the bean at its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsData.trackHomepage("phb_q_c");
                    long quanId = bean.getId();
                    String userId = String.valueOf(Session.getInstance().getUser().getUserId());
                    // The history request is made only for a non-empty user id string.
                    if(!TextUtils.isEmpty(userId)) {
                        loadCircleDetail(quanId, userId);
                    }
                    // The room opens straight away, whether or not the history request was made or
                    // has finished.
                    RoomActivity.open(quanId, false);
                }
            });

            return view;
        }
    }

    /**
     * Creates the history DAO once, on first use, then fetches the circle's room info and stores
     * it against the user as a scan record.
     */
    final void loadCircleDetail(final Long circleId, final String userId) {
        if (scanHistoryDao == null) {
            scanHistoryDao = new ScanHistoryDao();
        }

        BusinessRequestFactory.getRoomInfoByQuanId(circleId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest httpRequest, Object response) {

                // A non-null response is cast to JSONObject and turned into a CircleBean for
                // storage.
                if (response != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    CircleBean circleBean = new CircleBean(jsonObject);
                    String sCircleId = String.valueOf(circleId);
                    // The circle id is compared as a string. An existing entry for this user and
                    // circle is updated rather than added again.
                    if (scanHistoryDao.hasScanned(userId, sCircleId)) {
                        scanHistoryDao.updateScan(userId, circleBean);
                    } else {
                        scanHistoryDao.addScan(userId, circleBean);
                    }
                }
            }

        }).execute();
    }


}
