/*
 * Shows a paged grid of hot circles, fetched from the fire-index request and kept in the shared
 * circles list that the inner adapter reads directly. Loads start when the view is created, when
 * the activity is created with an empty list, when the tab becomes visible after five minutes, on
 * pull-to-refresh and on pull-to-load-more; each one goes through loadFireIndexPage. The loading,
 * loadFailed, network and list-empty state picks whether the grid or the LoadingState panel is
 * shown. Tapping a cell records the circle in the logged-in user's scan history and opens its
 * room.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.LoadingState;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.net.NetStateCheck;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 热圈
 */
public class HotFragment extends LazyFragment implements OnRefreshListener {

    private RelativeLayout container;
    SwipeToRefreshLayout swipeLayout;
    GridView gridView;
    HotListAdapter adapter;
    private LoadingState loadingState;
    private Button reloadButton;
    private boolean viewCreated;
    /**
     * Flags read by updateViewState; in this class loading is cleared only in onCancel of the
     * request callback.
     */
    boolean loading, loadFailed;
    boolean hasLoaded = false;
    /**
     * Time of the last JSON array response in milliseconds; it starts at 0, so the first visible
     * hint with a view always triggers a load.
     */
    long lastLoadTime;
    /**
     * Page requested next; 1 means the response replaces the list, anything higher appends to it.
     */
    private int page = 1;
    /**
     * Shared with the adapter through setData, so clearing or appending here changes what the grid
     * shows on its next notify.
     */
    List<CircleBean> circles = new ArrayList();
    private ScanHistoryDao scanHistoryDao;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_home_hot, container, false);
        initViews(view);
        // Set before loadData so that its view check passes on this first call.
        viewCreated = true;
        loadData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The reload button calls loadFireIndexPage without resetting page, so it retries whatever
     * page failed.
     */
    private void initViews(View view) {
        StatisticsData.trackEvent("zh_1");
        container = (RelativeLayout) view.findViewById(R.id.hot_relative);

        swipeLayout = (SwipeToRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setFooter(new PullToLoadMoreFooter());
        swipeLayout.setMode(1);
        swipeLayout.setOnRefreshListener(this);

        RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//LoadingState初始布局参数
        stateParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingState = new LoadingState(container, stateParams);
        reloadButton = loadingState.getReloadButton();
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFireIndexPage();
            }
        });

        gridView = (GridView) view.findViewById(R.id.hot_grid);
        // The adapter keeps a reference to circles rather than a copy.
        adapter = new HotListAdapter(getContext());
        adapter.setData(circles);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the request when the list already holds circles, such as when the fragment's view
        // is rebuilt.
        if (circles.isEmpty())
            loadFireIndexPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // container is null until initViews has run, so hints that arrive before the view exists
        // do nothing here.
        if (container != null && isVisibleToUser) {
            if (!circles.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
            // Reloads from page 1 when more than 300000 ms have passed since the last successful
            // parse; with lastLoadTime at 0, any visible hint qualifies.
            if (System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000) {
                page = 1;
                loadFireIndexPage();
            }
        }
    }

    /**
     * Checks the states in a fixed priority: loading, then no network, then failure, then empty
     * list, then content. A refresh started by the swipe gesture keeps the grid visible instead of
     * covering it with the spinner.
     */
    private void updateViewState() {
        if (loading) {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                gridView.setVisibility(View.VISIBLE);
                loadingState.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.GONE);
                loadingState.setVisibility(View.VISIBLE);
                loadingState.showLoading();
            }
        } else if (!NetStateCheck.isNetworkConnected()) {
            gridView.setVisibility(View.GONE);
            loadingState.setVisibility(View.VISIBLE);
            loadingState.showNetError();
        } else if (loadFailed) {
            gridView.setVisibility(View.GONE);
            loadingState.setVisibility(View.VISIBLE);
            loadingState.showConnectError();
        } else if (circles.isEmpty()) {
            gridView.setVisibility(View.GONE);
            loadingState.setVisibility(View.VISIBLE);
            loadingState.showNoData();
        } else {
            gridView.setVisibility(View.VISIBLE);
            loadingState.setVisibility(View.GONE);
        }
    }


    final void loadFireIndexPage() {
        // Without a network, no request is sent; the gesture spinner is stopped and
        // updateViewState shows the network error, since loading is not set.
        if (!NetStateCheck.isNetworkConnected()) {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.stopRefreshing();
            }
            updateViewState();
            return;
        }
        loading = true;
        // Clears the previous failure so updateViewState shows the spinner rather than the old
        // error.
        loadFailed = false;
        updateViewState();

        BusinessRequestFactory.getFireIndex(false, page, new com.ralnedor.foundation.net.HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest myRequest) {
                super.onSuccess(myRequest);
                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.stopRefreshing();
                }
            }

            private JSONArray parseCircles(JSONArray jArray) {
                JSONArray circles;
                try {
                    // Takes result from quanPage inside the first array element; a missing first
                    // element or quanPage makes the chain throw, and the catch yields an empty
                    // array.
                    circles = jArray.optJSONObject(0).optJSONObject("quanPage").optJSONArray("result");
                } catch (Exception e) {
                    circles = new JSONArray();
                }
                return circles;
            }

            @Override
            public void onResponse(MSHttpRequest myRequest, Object responseObject) {
                // Marks that at least one response has arrived.
                if (!hasLoaded) {
                    hasLoaded = true;
                }
                if (responseObject instanceof JSONArray) {
                    JSONArray jArray = (JSONArray) responseObject;
                    // Page 1 replaces the list, so a refresh or a stale reload does not duplicate
                    // circles; later pages append in response order.
                    if (page == 1) {
                        circles.clear();
                    }
                    JSONArray jCircles = parseCircles(jArray);
                    int length = jCircles.length();
                    for (int i = 0; i < length; i++) {
                        CircleBean circle = new CircleBean(jCircles.optJSONObject(i));
                        circles.add(circle);
                    }
                    // Only a JSON array response moves the timestamp, so any other response type
                    // leaves the five-minute reload check unchanged.
                    lastLoadTime = new Date().getTime();
                }
            }

            @Override
            public void onCancel(MSHttpRequest request) {
                loading = false;
                // The notify goes through the adapter override, which also re-runs updateViewState
                // with loading now false.
                if (!isDetached() && gridView != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException mshe, Object tag) {
                // Only sets the flag; the error panel appears once updateViewState next runs.
                loadFailed = true;
            }
        }).execute();
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {
        StatisticsData.trackEvent("zh_3");
        // A pull-to-refresh restarts at page 1 so onResponse clears the list first.
        page = 1;
        loadFireIndexPage();
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
        StatisticsData.trackEvent("zh_2");
        // Increments before the request; if it fails, page stays advanced and the reload button
        // retries that same page.
        page++;
        loadFireIndexPage();
    }

    @Override
    protected void loadData() {
        // Returns early until the view exists and the fragment is visible; visible comes from
        // LazyFragment.
        if (!viewCreated || !visible) {
            return;
        }
        gridView.setVisibility(View.GONE);
        StatisticsData.trackEvent("zh_1");

        loadFireIndexPage();
    }

    /**
     * Creates the DAO lazily on first click and reuses it afterwards.
     */
    private ScanHistoryDao getScanHistoryDao() {
        if (scanHistoryDao == null) {
            scanHistoryDao = new ScanHistoryDao();
        }
        return scanHistoryDao;
    }

    class HotListAdapter extends android.widget.BaseAdapter {
        private Context context;
        private List<CircleBean> data;
        private ImageView avatarView;
        private TextView titleView;
        private TextView infoView;

        public HotListAdapter(Context c) {
            context = c;
        }

        public void setData(List<CircleBean> d) {
            data = d;
        }

        /**
         * Every data change also recomputes which of grid and LoadingState is shown.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            HotFragment.this.updateViewState();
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
        public long getItemId(int position) {
            // Uses the position as the id because the beans carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflates only when no recycled view is passed; ViewHolder.findView then looks up
                // the children of either kind of view.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_hot, parent, false);
            }
            final CircleBean bean = data.get(position);
            avatarView = (ImageView) ViewHolder.findView(view, R.id.hot_avatar);
            titleView = (TextView) ViewHolder.findView(view, R.id.hot_title);
            infoView = (TextView) ViewHolder.findView(view, R.id.hot_info);
            final View placeHolder = ViewHolder.findView(view, R.id.placeHolder);

            Uri uri = Uri.parse(bean.getAvatar());
            Picasso.with(context).load(uri).into(avatarView);
            titleView.setText(bean.getTitle());
            infoView.setText(bean.getIntro());
            // INVISIBLE keeps the placeholder's space under the last cell only; on every other
            // cell GONE removes it. With 10 circles, only position 9 gets the spacer.
            placeHolder.setVisibility(position == circles.size() - 1 ? View.INVISIBLE : View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //刷新扫码记录：
                    long quanId = bean.getQuanId();
                    // History is written only for a logged-in user with a non-empty uid; an
                    // existing entry is updated, otherwise a new one is added.
                    Session session = Session.getInstance();
                    User user = session.getUser();
                    if (session.getUser().isLoggedIn()) {
                        String uid = String.valueOf(user.getUid());
                        if (!TextUtils.isEmpty(uid)) {
                            String scan = String.valueOf(quanId);
                            ScanHistoryDao dao = getScanHistoryDao();
                            if (dao.hasScanned(uid, scan)) {
                                dao.updateScan(uid, bean);
                            } else {
                                dao.addScan(uid, bean);
                            }
                        }
                    }
                    // Opens the room whether or not history was recorded.
                    RoomActivity.open(quanId, false);
                }
            });
            return view;
        }
    }

}
