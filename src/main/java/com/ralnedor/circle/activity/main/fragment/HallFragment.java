/*
 * Shows a paged grid of circles fetched from the server for one of four categories. It supports
 * pull-to-refresh, pull-to-load-more and a sort popup that switches category. Every fetch path
 * (refreshList, onRefresh, onLoadMore and the popup's onClick) sets the paging fields nextPageNo,
 * currentPageNo and isLoadingMore, then calls requestHallData. Its callback parses the JSON page
 * into dataList, which is the same list object the adapter reads, so notifyDataSetChanged is
 * enough to redraw. A LoadingState overlay covers the loading, empty, network-error and
 * connect-error cases, and tapping a cell records scan history for a logged-in user before opening
 * the room.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.activity.main.ParseHomeDatas;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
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
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class HallFragment extends LazyFragment implements View.OnClickListener, OnRefreshListener {

    boolean hasLoadedOnce = false;
    boolean hasData = false;
    /**
     * Size of dataList after the last parsed response; a load-more scrolls to just past it, e.g.
     * 20 then 40 items scrolls to position 21.
     */
    int lastItemCount = 0;
    /**
     * Guards setUserVisibleHint and loadData, which may run before onCreateView has looked up the
     * views they touch.
     */
    private boolean viewCreated;
    /**
     * Category code sent to getHallList; it is assigned from selectedTab, so it holds one of the
     * TAB_ values 0 to 3.
     */
    private int category = 0;
    SwipeToRefreshLayout swipeLayout;
    /**
     * Page to request next and page the server last returned; both are reset to 1 and 0 before
     * fetching the first page, and onLoadMore compares them to detect the end.
     */
    int nextPageNo = 1;
    int currentPageNo = 0;
    /**
     * Decides whether a response appends to dataList (true) or replaces it (false); it is also
     * passed on to parseCircles.
     */
    boolean isLoadingMore = false;
    TextView recommendText;
    private TextView recommendItem, quanItem, liveItem, lastItem;
    /**
     * Handed to the adapter by reference in initViews, so clearing or appending here changes what
     * the grid shows.
     */
    List<Object> dataList = new ArrayList<>();
    private ViewGroup contentContainer;
    GridView gridView;
    private Drawable iconRecommend, iconLive, iconQuan, iconLast, iconRecommendSelected, iconLiveSelected, iconQuanSelected, iconLastSelected;
    Drawable iconRankUp, iconRankDown;
    private Button reloadButton;
    private boolean hasNetwork;
    /**
     * Selects which analytics events onLoadMore sends; the popup's onClick keeps it equal to
     * category.
     */
    private int currentTab = 0;

    /**
     * These tab indices double as the category codes sent to the server, because onClick copies
     * selectedTab into category.
     */
    private final int TAB_RECOMMEND = 0;
    private final int TAB_LIVE = 1;
    private final int TAB_QUAN = 2;
    private final int TAB_LAST = 3;
    private int selectedTab = TAB_RECOMMEND;

    private PopupWindow sortPopup;
    LoadingState loadingState;
    HallListAdapter adapter;
    private ScanHistoryDao scanHistoryDao;
    /**
     * Wall-clock milliseconds of the last parsed page; setUserVisibleHint refetches when it is
     * more than ten minutes old.
     */
    long lastLoadTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tab_home_hall, container, false);
        initViews(root);
        viewCreated = true;
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow icon is
        // sized to its minimum dimensions here.
        iconRankUp = getResources().getDrawable(R.drawable.icon_rank_up);
        iconRankUp.setBounds(0, 0, iconRankUp.getMinimumWidth(), iconRankUp.getMinimumHeight());

        iconRankDown = getResources().getDrawable(R.drawable.icon_rank_down);
        iconRankDown.setBounds(0, 0, iconRankDown.getMinimumWidth(), iconRankDown.getMinimumHeight());
        // loadData checks the inherited visible flag itself, so this call only fetches when the
        // fragment is already visible.
        loadData();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View root) {

        StatisticsData.trackHomepage("dt_1");
        contentContainer = (ViewGroup) root.findViewById(R.id.hall_relative);

        recommendText = (TextView) root.findViewById(R.id.hall_recommand_text);
        recommendText.setText("综合推荐");
        // Opens the sort popup and swaps the right arrow to the up icon, keeping whatever left
        // icon the label currently has; the popup's dismiss listener swaps the arrow back down.
        recommendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSortPopup();
                Drawable[] compoundDrawables = recommendText.getCompoundDrawables();
                recommendText.setCompoundDrawables(compoundDrawables[0], null, iconRankUp, null);
                recommendText.setCompoundDrawablePadding(Dimension.dpToPx(2.0F));
            }
        });

        swipeLayout = (SwipeToRefreshLayout) root.findViewById(R.id.swipeLayout);
        PullToRefreshHeader header = new PullToRefreshHeader();
        swipeLayout.setHeader(header);
        PullToLoadMoreFooter footer = new PullToLoadMoreFooter();
        swipeLayout.setFooter(footer);
        swipeLayout.setMode(1);
        swipeLayout.setOnRefreshListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The overlay is placed over contentContainer, and its reload button restarts loading
        // through refreshList.
        loadingState = new LoadingState(contentContainer, params);
        reloadButton = loadingState.getReloadButton();
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                refreshList();
            }
        });

        gridView = (GridView) root.findViewById(R.id.hall_grid);
        adapter = new HallListAdapter(getContext());
        adapter.setData(dataList);
        gridView.setAdapter(adapter);
    }

    /**
     * Shows the grid when the last load produced items and the no-data state otherwise; onFailure
     * calls showConnectError right after this, so that error state is set last.
     */
    final void updateViewState() {

        if (hasData) {
            loadingState.hide();
            gridView.setVisibility(View.VISIBLE);
        }
        else {
            loadingState.showNoData();
        }
    }

    /**
     * When the fragment becomes visible it redisplays any cached items and refetches if they are
     * stale. When it is hidden it resets the thumbnails of the cells on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (isVisibleToUser) {
                if (hasData) {
                    loadingState.hide();
                    gridView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // 600000 ms is ten minutes; because lastLoadTime starts at 0, the first visible
                // call before any page has loaded always triggers refreshList.
                if ((System.currentTimeMillis() - lastLoadTime) > 600000L) {
                    refreshList();
                }
            }
            else {
                // Only children that are RelativeLayouts are treated as cells, and their thumbnail
                // is replaced with the default drawable.
                int childCount = gridView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View view = gridView.getChildAt(i);
                        if (view instanceof RelativeLayout) {
                            ImageView thumbView = (ImageView) view.findViewById(R.id.item_live_img);
                            thumbView.setImageResource(R.drawable.live_default);
                        }
                    }
                }
            }
        }
    }

    /**
     * With network and items already shown, this only puts the swipe layout into its refreshing
     * state and issues no request here. With an empty list it resets to page 1 in replace mode and
     * fetches behind the full loading overlay. Without network it hides the grid and shows the
     * network error.
     */
    final void refreshList() {

        hasNetwork = NetStateCheck.isNetworkConnected();
        if (hasNetwork) {
            if (dataList.size() > 0) {
                swipeLayout.setRefreshing(true);
            }
            else {
                loadingState.showLoading();
                nextPageNo = 1;
                currentPageNo = 0;
                isLoadingMore = false;
                requestHallData();
            }
        }
        else {
            gridView.setVisibility(View.GONE);
            loadingState.showNetError();
        }
    }

    private void requestHallData() {

        // Captured when the request is sent: false while the swipe layout is refreshing
        // (pull-to-refresh or load-more). In that case onSuccess stops the swipe spinner, and
        // otherwise the spinner is left alone.
        final boolean showLoading = !swipeLayout.isRefreshing();
        BusinessRequestFactory.getHallList(showLoading, category, nextPageNo, new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest httpRequest) {

                super.onSuccess(httpRequest);
                if (!showLoading)
                    swipeLayout.stopRefreshing();
            }

            @Override
            public void onResponse(MSHttpRequest httpRequest, Object response) {

                if (!hasLoadedOnce) {
                    hasLoadedOnce = true;
                }

                // Any response that is not a JSONArray is ignored, so no paging field, list or
                // view state changes.
                if (response instanceof JSONArray) {
                    JSONArray array = (JSONArray) response;
                    loadingState.hide();
                    // A first page or a category switch replaces the list, while a load-more keeps
                    // the earlier pages and appends.
                    if (!isLoadingMore) {
                        dataList.clear();
                    }
                    // Both page numbers come from the response array; onLoadMore ends paging when
                    // they become equal.
                    nextPageNo = ParseHomeDatas.getInstance().getLastPageInt(array, "nextPageNo");
                    currentPageNo = ParseHomeDatas.getInstance().getLastPageInt(array, "currentPageNo");

                    dataList.addAll(ParseHomeDatas.getInstance().parseCircles(array, isLoadingMore));
                    adapter.notifyDataSetChanged();

                    if (dataList.size() > 0) {
                        hasData = true;
                        gridView.setVisibility(View.VISIBLE);
                        // The scroll target comes from the count before this page was added, e.g.
                        // 20 old items and 20 new ones scroll to position 21.
                        if (isLoadingMore) {
                            gridView.smoothScrollToPosition(lastItemCount + 1);
                        }
                    }
                    else {
                        hasData = false;
                        gridView.setVisibility(View.GONE);
                    }
                    updateViewState();

                    // Recorded only after a parsed page, for the next load-more scroll and for the
                    // ten-minute staleness check.
                    lastItemCount = dataList.size();
                    lastLoadTime = new Date().getTime();
                }
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException error, Object tag) {

                if (!hasLoadedOnce) {
                    hasLoadedOnce = true;
                }
                hasData = false;
                gridView.setVisibility(View.GONE);
                updateViewState();
                loadingState.showConnectError();
            }
        }).execute();
    }

    /**
     * Sends a per-tab analytics event, then either ends paging or requests nextPageNo in append
     * mode.
     */
    @Override
    public void onLoadMore(SwipeToRefreshLayout layout) {

        switch (currentTab) {
            case 0:
                StatisticsData.trackHomepage("dt_3");
                break;
            case 1:
                StatisticsData.trackHomepage("dtzx_2");
                break;
            case 2:
                StatisticsData.trackHomepage("dtrs_2");
                break;
            case 3:
                StatisticsData.trackHomepage("dtzj_2");
                break;
        }
        isLoadingMore = true;
        // the server repeats the current page number once there are no more pages
        if (nextPageNo == currentPageNo) {
            // For example nextPageNo 3 and currentPageNo 3 means nothing is left: append mode is
            // turned off, a no-data toast shows and the footer spinner stops without a request.
            switch (currentTab) {
                case 0:
                    StatisticsData.trackHomepage("dt_4");
                    break;
                case 1:
                    StatisticsData.trackHomepage("dtzx_3");
                    break;
                case 2:
                    StatisticsData.trackHomepage("dtrs_3");
                    break;
                case 3:
                    StatisticsData.trackHomepage("dtzj_3");
                    break;
            }
            isLoadingMore = false;
            Toast.showToast(R.string.noData);
            layout.stopRefreshing();
            StatisticsData.trackHomepage("dt_4");
        }
        else {
            // isLoadingMore stays true here, so the response callback appends this page and
            // scrolls to its first new item.
            requestHallData();
            StatisticsData.trackHomepage("dt_3");
        }
    }

    /**
     * Restarts from page 1 in replace mode; the swipe layout is already refreshing, so
     * requestHallData passes showLoading false and onSuccess stops the spinner.
     */
    @Override
    public void onRefresh(SwipeToRefreshLayout layout) {

        StatisticsData.trackHomepage("dt_2");
        nextPageNo = 1;
        currentPageNo = 0;
        isLoadingMore = false;
        hasNetwork = NetStateCheck.isNetworkConnected();
        if (hasNetwork) {
            requestHallData();
        }
        else {
            layout.stopRefreshing();
            gridView.setVisibility(View.GONE);
            loadingState.showNetError();
        }
    }

    @Override
    protected void loadData() {

        // visible is inherited from LazyFragment; the grid is hidden first so it only reappears
        // once a response sets hasData.
        if (viewCreated && visible) {
            gridView.setVisibility(View.GONE);
            StatisticsData.trackHomepage("dt_1");
            refreshList();
        }
    }

    /**
     * Created lazily on the first tap of a circle and reused afterwards.
     */
    private ScanHistoryDao getScanHistoryDao() {

        if (scanHistoryDao == null)
            scanHistoryDao = new ScanHistoryDao();
        return scanHistoryDao;
    }

    /**
     * Handles a tap on a popup row. It records the chosen tab, sets the header label and left icon
     * for it, and dismisses the popup. It then makes that tab the category and reloads from page 1
     * in replace mode. An id matching no row leaves selectedTab unchanged but still reloads the
     * current category.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hall_recommand:
                selectedTab = TAB_RECOMMEND;
                recommendText.setText(R.string.hallActionSheet_000);
                recommendText.setCompoundDrawables(iconRecommend, null, iconRankDown, null);
                sortPopup.dismiss();
                break;

            case R.id.hall_live:
                selectedTab = TAB_LIVE;
                recommendText.setText(R.string.hallActionSheet_001);
                recommendText.setCompoundDrawables(iconLiveSelected, null, iconRankDown, null);
                sortPopup.dismiss();
                break;

            case R.id.hall_quan:
                selectedTab = TAB_QUAN;
                recommendText.setText(R.string.hallActionSheet_002);
                recommendText.setCompoundDrawables(iconQuanSelected, null, iconRankDown, null);
                sortPopup.dismiss();
                break;

            case R.id.hall_last:
                selectedTab = TAB_LAST;
                recommendText.setText(R.string.hallActionSheet_003);
                recommendText.setCompoundDrawables(iconLastSelected, null, iconRankDown, null);
                sortPopup.dismiss();
                break;
        }
        category = selectedTab;
        currentTab = category;
        if (category != -1) {
            nextPageNo = 1;
            currentPageNo = 0;
            hasNetwork = NetStateCheck.isNetworkConnected();
            if (hasNetwork) {
                isLoadingMore = false;
                requestHallData();
            }
            else {
                swipeLayout.stopRefreshing();
                gridView.setVisibility(View.GONE);
                loadingState.showNetError();
            }
        }
    }

    /**
     * Reads from the list given to setData, which must be called before the grid asks for a count
     * because getCount dereferences it. The view fields are reassigned on every getView call and
     * only refer to the cell being bound.
     */
    class HallListAdapter extends BaseAdapter {

        private TextView nameView, memberCountView, memberTotalView;
        private ImageView avatarView;
        private Context context;

        public HallListAdapter(Context context) {

            this.context = context;
        }

        private List<Object> items;

        public void setData(List<Object> items) {

            this.items = items;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the item id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A layout is inflated only when the grid offers no recycled view; items that are not
            // CircleBean are returned without binding.
            Object data = items.get(position);
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_hall, parent, false);

            if (data instanceof CircleBean) {
                final CircleBean bean = (CircleBean) data;
                avatarView = (ImageView) ViewHolder.findView(view, R.id.hall_Avatar);
                memberCountView = (TextView) ViewHolder.findView(view, R.id.hall_quanMemberCount);
                memberTotalView = (TextView) ViewHolder.findView(view, R.id.hall_tvMemberCount);
                nameView = (TextView) ViewHolder.findView(view, R.id.hall_quanid);

                // Picasso loads the avatar from the bean's URL string asynchronously into this
                // cell's image view.
                Picasso.with(context)
                       .load(Uri.parse(bean.getAvatar()))
                       .into(avatarView);
                nameView.setText(bean.getTitle());
                memberCountView.setText(String.valueOf(bean.getMemberCount()));
                // Yields the member count and "/online", e.g. 12 members with 30 online show "12"
                // and "/30".
                memberTotalView.setText(String.format(
                    Locale.getDefault(), "/%d", bean.getOnlineNum()));
                // The click listener is replaced on every bind, so a recycled cell opens the bean
                // at its current position.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        openCircle(bean);
                    }
                });
                // Only the last cell keeps its placeholder space as INVISIBLE, e.g. with 10 items
                // only position 9; every other cell collapses it with GONE.
                ViewHolder.findView(view, R.id.placeHolder).setVisibility(position == dataList.size() - 1 ? View.INVISIBLE : View.GONE);
            }
            return view;
        }
    }

    /**
     * The room opens for every user; only logged-in users get a history entry, which is inserted
     * the first time a circle is tapped and updated after that.
     */
    private void openCircle(CircleBean circleBean) {

        final long circleId = circleBean.getQuanId();
        final Session session = Session.getInstance();
        final User user = session.getUser();

        if (session.getUser().isLoggedIn()) {
            // The uid is converted with String.valueOf, so the history write is skipped only when
            // that string is empty.
            final String uid = String.valueOf(user.getUid());
            if (!TextUtils.isEmpty(uid)) {
                final String quid = String.valueOf(circleId);

                final ScanHistoryDao dao = getScanHistoryDao();
                if (dao.hasScanned(uid, quid))
                    dao.updateScan(uid, circleBean);
                else
                    dao.addScan(uid, circleBean);
            }
        }
        RoomActivity.open(circleId, false);
    }

    /**
     * Inflates a new popup view on every call and loads eight row icons, setting bounds on each so
     * setCompoundDrawables draws them. The four rows route their clicks to this fragment's
     * onClick, and the row for selectedTab is highlighted.
     */
    final void showSortPopup() {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.hall_popup, null);
        recommendItem = (TextView) view.findViewById(R.id.hall_recommand);
        quanItem = (TextView) view.findViewById(R.id.hall_quan);
        liveItem = (TextView) view.findViewById(R.id.hall_live);
        lastItem = (TextView) view.findViewById(R.id.hall_last);

        iconRecommend = getResources().getDrawable(R.drawable.ic_member_a1);
        iconRecommendSelected = getResources().getDrawable(R.drawable.ic_member_a2);
        iconLiveSelected = getResources().getDrawable(R.drawable.ic_member_b1);
        iconLive = getResources().getDrawable(R.drawable.ic_member_b2);
        iconQuanSelected = getResources().getDrawable(R.drawable.ic_member_c1);
        iconQuan = getResources().getDrawable(R.drawable.ic_member_c2);
        iconLastSelected = getResources().getDrawable(R.drawable.ic_member_d1);
        iconLast = getResources().getDrawable(R.drawable.ic_member_d2);

        iconRecommend.setBounds(0, 0, iconRecommend.getMinimumWidth(), iconRecommend.getMinimumHeight());
        iconRecommendSelected.setBounds(0, 0, iconRecommendSelected.getMinimumWidth(), iconRecommendSelected.getMinimumHeight());
        iconLiveSelected.setBounds(0, 0, iconLiveSelected.getMinimumWidth(), iconLiveSelected.getMinimumHeight());
        iconLive.setBounds(0, 0, iconLive.getMinimumWidth(), iconLive.getMinimumHeight());
        iconQuanSelected.setBounds(0, 0, iconQuanSelected.getMinimumWidth(), iconQuanSelected.getMinimumHeight());
        iconQuan.setBounds(0, 0, iconQuan.getMinimumWidth(), iconQuan.getMinimumHeight());
        iconLastSelected.setBounds(0, 0, iconLastSelected.getMinimumWidth(), iconLastSelected.getMinimumHeight());
        iconLast.setBounds(0, 0, iconLast.getMinimumWidth(), iconLast.getMinimumHeight());
        recommendItem.setText(R.string.hallActionSheet_000);
        liveItem.setText(R.string.hallActionSheet_001);
        quanItem.setText(R.string.hallActionSheet_002);
        lastItem.setText(R.string.hallActionSheet_003);

        recommendItem.setCompoundDrawables(iconRecommend, null, null, null);
        liveItem.setCompoundDrawables(iconLive, null, null, null);
        quanItem.setCompoundDrawables(iconQuan, null, null, null);
        lastItem.setCompoundDrawables(iconLast, null, null, null);
        recommendItem.setOnClickListener(this);
        quanItem.setOnClickListener(this);
        liveItem.setOnClickListener(this);
        lastItem.setOnClickListener(this);

        sortPopup = new PopupWindow(view,
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Focusable, touchable outside and given a background drawable so that a touch outside can
        // dismiss it, which runs the dismiss listener that flips the header arrow back down.
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                Drawable[] compoundDrawables = recommendText.getCompoundDrawables();
                recommendText.setCompoundDrawables(compoundDrawables[0], null, iconRankDown, null);
                recommendText.setCompoundDrawablePadding(Dimension.dpToPx(2.0F));
            }
        });
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        // Drops down below the header label, shifted 15 dp to the right.
        sortPopup.showAsDropDown(recommendText, Dimension.dpToPx(15.0F), 0);

        // The popup view is freshly inflated, so only the row for selectedTab gets the highlight
        // text colour; the recommend row shows iconRecommend only when it is selected, and
        // iconRecommendSelected otherwise.
        switch (selectedTab) {
            case TAB_RECOMMEND:
                recommendItem.setCompoundDrawables(iconRecommend, null, null, null);
                recommendItem.setTextColor(getResources().getColor(R.color.selector_popu_text_click));
                liveItem.setCompoundDrawables(iconLive, null, null, null);
                quanItem.setCompoundDrawables(iconQuan, null, null, null);
                lastItem.setCompoundDrawables(iconLast, null, null, null);
                break;
            case TAB_LIVE:
                recommendItem.setCompoundDrawables(iconRecommendSelected, null, null, null);
                liveItem.setCompoundDrawables(iconLiveSelected, null, null, null);
                liveItem.setTextColor(getResources().getColor(R.color.selector_popu_text_click));
                quanItem.setCompoundDrawables(iconQuan, null, null, null);
                lastItem.setCompoundDrawables(iconLast, null, null, null);
                break;
            case TAB_QUAN:
                recommendItem.setCompoundDrawables(iconRecommendSelected, null, null, null);
                liveItem.setCompoundDrawables(iconLive, null, null, null);
                quanItem.setCompoundDrawables(iconQuanSelected, null, null, null);
                quanItem.setTextColor(getResources().getColor(R.color.selector_popu_text_click));
                lastItem.setCompoundDrawables(iconLast, null, null, null);
                break;
            case TAB_LAST:
                recommendItem.setCompoundDrawables(iconRecommendSelected, null, null, null);
                liveItem.setCompoundDrawables(iconLive, null, null, null);
                quanItem.setCompoundDrawables(iconQuan, null, null, null);
                lastItem.setCompoundDrawables(iconLastSelected, null, null, null);
                lastItem.setTextColor(getResources().getColor(R.color.selector_popu_text_click));
                break;
        }
    }
}
