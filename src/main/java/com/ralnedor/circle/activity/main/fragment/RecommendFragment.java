/*
 * Shows the home recommend tab: a pull-to-refresh list of recommended circles with an
 * auto-scrolling banner pager as the list header. Data arrives through two chained HTTP requests,
 * ads first and then, only after the ads succeed, the recommended rooms; their callbacks refill
 * httpBanners and recommendRooms. The shared flags loading and loadFailed, together with network
 * state, let updateViewState choose between the list and the LoadingState panel. Views are bound
 * in onCreateView before onViewCreated builds the adapters and loading panel. Loads start from
 * onActivityCreated, pull-to-refresh, the reload button and becoming visible after a minute;
 * auto-scroll runs between onResume and onPause.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.bean.Banner;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.LoadingState;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.net.NetStateCheck;
import com.ralnedor.foundation.utils.DeviceUtils;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类说明：首页  推荐
 */
public class RecommendFragment extends LazyFragment implements OnRefreshListener {
    /**
     * Bound fields are null before onCreateView and after onDestroyView; setUserVisibleHint treats
     * a non-null container as proof that the view exists.
     */
    @Bind(R.id.container)
    ViewGroup container;

    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.swipeLayout)
    SwipeToRefreshLayout swipeLayout;
    /**
     * The pager and dot strip live in the list header, not the fragment layout, so onCreateView
     * looks them up by hand rather than through the binder.
     */
    ViewPager bannerPager;
    private ViewGroup dotsContainer;

    private LoadingState loadingState;

    /**
     * Both lists belong to the fragment rather than its view, so data survives view recreation and
     * onActivityCreated can skip reloading when both are filled.
     */
    List<Banner> httpBanners = new ArrayList<Banner>();
    List<CircleBean> recommendRooms = new ArrayList<CircleBean>();
    MyBannerAdapter httpBannerAdapter;
    MyListAdapter myAdapter;

    private ScanHistoryDao scanHistoryDao;

    /**
     * Created lazily on the first room open, so a fragment that is never clicked never builds the
     * DAO.
     */
    private ScanHistoryDao getScanHistoryDao() {
        if (scanHistoryDao == null) {
            scanHistoryDao = new ScanHistoryDao();
        }
        return scanHistoryDao;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_home_recommend, container, false);
        ButterKnife.bind(this, rootView);

        View headerView = inflater.inflate(R.layout.layout_banner, null);
        // The header is added here, before onViewCreated calls setAdapter on the list.
        listView.addHeaderView(headerView);
        bannerPager = (ViewPager) headerView.findViewById(R.id.viewpager);
        dotsContainer = (ViewGroup) headerView.findViewById(R.id.dotsContainer);
        // The height is set once, after the first layout pass, from the screen width; for a
        // 1080-pixel screen that is 1080 * 248 / 750 = 357 in integer math. The listener removes
        // itself first, so the relayout caused by setLayoutParams does not run it again.
        bannerPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
                lp.height = DeviceUtils.getScreenWidth() * 248 / 750;
                bannerPager.setLayoutParams(lp);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The panel fills container and is centered; its reload button reruns the whole
        // ads-then-rooms load.
        loadingState = new LoadingState(container, lp);
        loadingState.getReloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdsAndRecommendedRooms();
            }
        });

        //add SwipeToRefreshLayout
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setMode(3);
        swipeLayout.setOnRefreshListener(this);

        // Adapters are created only when null, so a recreated view reuses the existing adapters
        // and the data they read.
        if (httpBannerAdapter == null) {
            httpBannerAdapter = new MyBannerAdapter();
        }
        bannerPager.setAdapter(httpBannerAdapter);
        // Dots are built and highlighted only from here, when a page is selected.
        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (httpBannerAdapter != null) {
                    httpBannerAdapter.updateIndicator(position);
                }
            }
        });

        if (myAdapter == null) {
            myAdapter = new MyListAdapter();
        }
        listView.setAdapter(myAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading runs when either list is empty, which covers the first creation and any earlier
        // load that left one list empty.
        if (httpBanners.isEmpty() || recommendRooms.isEmpty()) {
            loadAdsAndRecommendedRooms();
        }
    }

    /**
     * Load-more is left as a no-op; only refresh triggers a load.
     */
    @Override
    public void onLoadMore(SwipeToRefreshLayout refreshLayout) {

    }

    @Override
    public void onRefresh(SwipeToRefreshLayout refreshLayout) {
        //首页推荐刷新
        StatisticsData.trackHomepage("tj_2");
        // A pull refresh reloads banners and rooms together; the spinner is stopped in the rooms'
        // onSuccess or by the offline branch.
        loadAdsAndRecommendedRooms();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request callbacks check listView, swipeLayout or bannerPager for null before
        // touching views, because these fields are cleared here.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause cancels the pending tick.
        if (httpBannerAdapter != null) {
            httpBannerAdapter.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (httpBannerAdapter != null) {
            httpBannerAdapter.stopAutoScroll();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null container means the view is not created yet or is already unbound, so visibility
        // changes are ignored.
        if (container != null) {
            if (isVisibleToUser) {
                if (!recommendRooms.isEmpty()) {
                    myAdapter.notifyDataSetChanged();
                }

                // lastLoadTime starts at 0, so the first visible call reloads at once. Later ones
                // reload only when the last load began more than 60000 ms ago; for example, 61 s
                // since the last start reloads, and 30 s does not.
                if (System.currentTimeMillis() - lastLoadTime > 1000 * 60) {
                    loadAdsAndRecommendedRooms();
                }
            }
        }
    }

    /**
     * Decides what to show from the loading flag, network state, loadFailed and recommendRooms, in
     * that priority order.
     */
    private void updateViewState() {
        if (loading) {
            // During a pull refresh, the swipe header already shows progress, so the list stays
            // visible instead of being swapped for the loading panel.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                listView.setVisibility(View.VISIBLE);
                loadingState.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                loadingState.setVisibility(View.VISIBLE);
                loadingState.showLoading();
            }
        } else {
            // Connectivity is checked before loadFailed, so being offline shows the network error
            // even when a previous request also failed.
            if (!NetStateCheck.isNetworkConnected()) {
                listView.setVisibility(View.GONE);
                loadingState.setVisibility(View.VISIBLE);
                loadingState.showNetError();
            } else if (loadFailed) {
                listView.setVisibility(View.GONE);
                loadingState.setVisibility(View.VISIBLE);
                loadingState.showConnectError();
            } else if (recommendRooms.isEmpty()) {
                listView.setVisibility(View.GONE);
                loadingState.setVisibility(View.VISIBLE);
                loadingState.showNoData();
            } else {
                listView.setVisibility(View.VISIBLE);
                loadingState.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Set in the ads request's onStart; setUserVisibleHint compares it with the current time.
     */
    long lastLoadTime;

    /**
     * loading becomes true before the ads request and false in the rooms request's onFinish;
     * loadFailed is set only by a rooms failure.
     */
    boolean loading;
    boolean loadFailed;

    final void loadAdsAndRecommendedRooms() {
        // Offline: no request is sent; any refresh spinner is stopped and updateViewState shows
        // the network error.
        if (!NetStateCheck.isNetworkConnected()) {
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.stopRefreshing();
            }
            updateViewState();
        } else {
            // Flags are reset and the loading state is drawn before the request, so a new attempt
            // never shows a stale failure.
            loading = true;
            loadFailed = false;
            updateViewState();
            BusinessRequestFactory.queryAds(false,
                    new HttpCallbackEmptyImplements() {
                        @Override
                        public void onStart(MSHttpRequest request) {
                            // Records when the request started, not when it finished, so the
                            // one-minute throttle counts from the start.
                            lastLoadTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onSuccess(MSHttpRequest request) {
                            //广告成功
                            if (!isDetached() && listView != null) {
                                // Rooms are requested only after the ads succeed, and only while
                                // the fragment is attached and its list still exists.
                                BusinessRequestFactory.getRecommendIndex(false, new HttpCallbackEmptyImplements() {
                                    @Override
                                    public void onSuccess(MSHttpRequest request) {
                                        //推荐房间成功
                                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                                            swipeLayout.stopRefreshing();
                                        }
                                    }

                                    @Override
                                    public void onResponse(MSHttpRequest request, Object data) {
                                        // The room list is replaced as a whole; a response that is
                                        // not a JSONArray leaves the previous rooms in place.
                                        if (data instanceof JSONArray) {
                                            JSONArray jsonArray = (JSONArray) data;
                                            recommendRooms.clear();

                                            JSONArray array = extractCircleArray(jsonArray);
                                            int size = array.length();
                                            for (int i = 0; i < size; ++i) {
                                                recommendRooms.add(new CircleBean(array.optJSONObject(i)));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(MSHttpRequest request, MSHttpException error, Object responseObj) {
                                        // Only the flag is set here; onFinish's notify triggers
                                        // updateViewState, which then shows the connect error.
                                        loadFailed = true;
                                    }

                                    @Override
                                    public void onFinish(MSHttpRequest request) {
                                        loading = false;
                                        if (!isDetached() && listView != null) {
                                            // MyListAdapter's notifyDataSetChanged override also
                                            // calls updateViewState, so this one call both redraws
                                            // the rows and picks list or panel.
                                            myAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }).execute();
                            }

                        }

                        @Override
                        public void onResponse(MSHttpRequest request, Object data) {
                            //广告数据
                            if (!isDetached() && bannerPager != null) {
                                if (data instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) data;
                                    httpBanners.clear();
                                    int size = jsonArray.length();
                                    for (int i = 0; i < size; ++i) {
                                        httpBanners.add(new Banner(jsonArray.optJSONObject(i)));
                                    }
                                    httpBannerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Reads the rooms from the path [0].quanPage.result. If the first element or quanPage is
     * absent, the dereference throws and an empty array is returned instead.
     */
    private JSONArray extractCircleArray(JSONArray jsonArray) {
        JSONArray array;
        try {
            array = jsonArray.optJSONObject(0).optJSONObject("quanPage").optJSONArray("result");
        } catch (Exception e) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * Backs the list with recommendRooms; each row shows one circle and opens its room on click.
     */
    class MyListAdapter extends BaseAdapter {

        private MyListAdapter() {
        }

        @Override
        public int getCount() {
            return recommendRooms.size();
        }

        @Override
        public Object getItem(int position) {
            return getCircle(position);
        }

        public CircleBean getCircle(int position) {
            return recommendRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the circle's quan id as the row id.
            return getCircle(position).getQuanId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final CircleBean json = getCircle(position);

            // A layout is inflated only when no recycled row is offered; recycled rows are fully
            // rebound below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_recommand, null);
            }

            ImageView ivQuanziAvatar = (ImageView) ViewHolder.findView(convertView, R.id.ivQuanziAvatar);
            View liveFlag = ViewHolder.findView(convertView, R.id.liveFlag);
            View placeHolder = ViewHolder.findView(convertView, R.id.placeHolder);
            TextView tvMemberCount = (TextView) ViewHolder.findView(convertView, R.id.tvMemberCount);
            TextView tvOnlineCount = (TextView) ViewHolder.findView(convertView, R.id.tvOnlineCount);
            TextView tvQuanziName = (TextView) ViewHolder.findView(convertView, R.id.tvQuanziName);
            TextView tvQuanziIntro = (TextView) ViewHolder.findView(convertView, R.id.tvQuanziIntro);

            String avatarUrl = json.getAvatar();
            Picasso.with(context).load(Uri.parse(avatarUrl)).into(ivQuanziAvatar);
            // The live flag is hidden on every row, whatever the bean holds.
            liveFlag.setVisibility(View.GONE);//直播中标志
            tvMemberCount.setText(String.valueOf(json.getMemberCount()));
            // Shown after the member count; for example, 12 online renders as "/12" in the default
            // locale.
            tvOnlineCount.setText(String.format(Locale.getDefault(), "/%d", json.getOnlineNum()));
            tvQuanziName.setText(json.getTitle());
            tvQuanziIntro.setText(json.getIntro());

            // Only the last row keeps its placeholder's space (INVISIBLE); other rows drop it
            // (GONE).
            placeHolder.setVisibility(position == recommendRooms.size() - 1 ? View.INVISIBLE : View.GONE);

            // A fresh listener is set on each bind so that a recycled row opens the room of the
            // circle it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(json);
                }
            });

            return convertView;
        }

        /**
         * Opens the room for any user. For a logged-in user with a non-empty id string, it first
         * records the visit in scan history, updating an existing entry rather than adding a
         * second one.
         */
        private void openRoom(CircleBean json) {
            long roomId = json.getQuanId();

            Session session = Session.getInstance();
            User user = session.getUser();

            if (session.getUser().isLoggedIn()) {
                String userId = String.valueOf(user.getUid());
                if (!TextUtils.isEmpty(userId)) {
                    String roomIdStr = String.valueOf(roomId);
                    ScanHistoryDao scanHistoryDao = getScanHistoryDao();
                    if (scanHistoryDao.hasScanned(userId, roomIdStr)) {
                        scanHistoryDao.updateScan(userId, json);
                    } else {
                        scanHistoryDao.addScan(userId, json);
                    }
                }
            }
            RoomActivity.open(roomId, false);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateViewState();
        }
    }

    /**
     * Supplies one ImageView page per banner and also acts as the click handler for pages and as
     * the auto-scroll tick.
     */
    class MyBannerAdapter extends PagerAdapter implements View.OnClickListener, Runnable {
        /**
         * Delay between automatic page advances, in milliseconds.
         */
        private static final long INTERVAL = 5 * 1000;

        /**
         * Bound to the main looper, so run() changes the pager on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Cleared by stopAutoScroll, so a tick already running does not reschedule after a stop.
         */
        private boolean running;

        private MyBannerAdapter() {
        }

        /**
         * Rebuilds the dot views only when their count differs from the banner count, then marks
         * the dot at position as selected and all others unselected.
         */
        public final void updateIndicator(int position) {
            int bannerSize = getCount();
            if (bannerSize != dotsContainer.getChildCount()) {
                dotsContainer.removeAllViews();
                for (int i = 0; i < bannerSize; ++i) {
                    ImageView indicator = new ImageView(getActivity());
                    indicator.setPadding(10, 0, 10, 0);
                    dotsContainer.addView(indicator);
                }
            }
            for (int i = 0; i < bannerSize; ++i) {
                ImageView indicator = (ImageView) dotsContainer.getChildAt(i);
                if (i == position) {
                    indicator.setImageResource(R.drawable.indicator_selected);
                } else {
                    indicator.setImageResource(R.drawable.indicator_unselected);
                }
            }
        }

        public final void startAutoScroll() {
            running = true;
            handler.postDelayed(this, INTERVAL);
        }

        public final void stopAutoScroll() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Advances one page and wraps around; with 3 banners, page 2 moves to (2 + 1) % 3 = 0.
            // No banners, a stop, or a missing dot strip ends the cycle.
            if (getCount() > 0 && running && dotsContainer != null) {
                int currentPosition = bannerPager.getCurrentItem();
                int nextPosition = (currentPosition + 1) % getCount();
                bannerPager.setCurrentItem(nextPosition);
                // Reschedules itself, so each tick posts the next one INTERVAL later.
                startAutoScroll();
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the Banner set in instantiateItem.
            Banner banner = (Banner) v.getTag();
            switch (banner.getType()) {
                case 0:
                    String url = banner.getLinkUrl();

                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = "http://" + url;
                    }

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                case 1:
                    // Type 1 treats the link field as a numeric room id; any other type is
                    // ignored.
                    RoomActivity.open(Long.parseLong(banner.getLinkUrl()), false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int n = getCount();
            // Hides or shows the pager's parent so an empty banner list takes no header space.
            ViewGroup parent = (ViewGroup) bannerPager.getParent();
            parent.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getCount() {
            return httpBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Banner banner = httpBanners.get(position);
            Context context = container.getContext();
            ImageView view = new ImageView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(banner);
            view.setOnClickListener(this);
            Picasso.with(context).load(Uri.parse(banner.getImgUrl())).into(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the ImageView itself, matching isViewFromObject's identity check.
            View view = (View) object;
            container.removeView(view);
        }
    }
}
