/*
 * Shows the user's spend records as a paged list with pull-to-refresh and pull-to-load-more.
 * Loading starts once the fragment is both resumed and visible, and again on each gesture.
 * requestData sends the current page, and its callback turns the "result" array into
 * ConsumeRecordSpendBean items, which either replace the list or are appended to it, depending on
 * loadingMore. The handlers prepare page, totalPage and loadingMore before a request. The callback
 * reads them and, when a request fails or brings no result array, moves page back so the same page
 * can be requested again.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.activity.user.options.adapter.ConsumeRecordSpendAdapter;
import com.ralnedor.circle.bean.ConsumeRecordSpendBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.HeaderAndFooterGridView;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConsumeRecordSpendFragment extends LazyFragment implements OnRefreshListener {
    private HeaderAndFooterGridView listView;
    SwipeToRefreshLayout swipeLayout;
    TextView noDataView;
    ConsumeRecordSpendAdapter adapter;
    /**
     * 1-based page sent with the next request. onLoadMore increments it, and the callbacks step it
     * back on failure, stopping at 1.
     */
    int page = 1;
    boolean loadingMore = false;
    /**
     * Zero means not yet known. It is taken from the first response with a result array and kept
     * from then on.
     */
    int totalPage = 0;
    /**
     * Typed records handed to the adapter at bind time and then changed in place before each
     * notifyDataSetChanged call.
     */
    List<ConsumeRecordSpendBean> records = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_consume_record_spend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bindAdapter needs listView, which initViews finds in the inflated
        // layout.
        initViews(view);
        bindAdapter();
    }

    private void initViews(View view) {
        noDataView = view.findViewById(R.id.consume_record_nodata);
        swipeLayout = (SwipeToRefreshLayout) view.findViewById(R.id.consume_record_spend_swipeLayout);
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setFooter(new PullToLoadMoreFooter());
        swipeLayout.setMode(1);
        swipeLayout.setOnRefreshListener(this);

        listView = (HeaderAndFooterGridView) view.findViewById(R.id.consume_record_spend_lv);
    }

    private void bindAdapter() {
        adapter = new ConsumeRecordSpendAdapter(getContext());
        adapter.setItems(records);
        listView.setAdapter(adapter);
    }

    private void requestData() {
        // a request started by the user's pull gesture is finished through the layout instead
        final boolean showLoading = !swipeLayout.isRefreshing();
        BusinessRequestFactory.getSpendRecord(showLoading, page, new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
                if (!showLoading) {
                    swipeLayout.stopRefreshing();
                }
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // list stays null when the response is not a JSONObject or has no "result" array.
                // That case is handled by the last branch.
                JSONArray list = response instanceof JSONObject ? ((JSONObject) response).optJSONArray("result") : null;
                // An empty array hides the swipe layout and shows the no-data view in its place.
                if (list != null && list.length() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                } else if (list != null) {
                    if (totalPage == 0) {
                        totalPage = ((JSONObject) response).optInt("totalPage");
                    }
                    // Only a load-more keeps the pages already shown; any other request starts the
                    // list over.
                    if (!loadingMore) {
                        records.clear();
                    }
                    records.addAll(ParseConsumRecordDatas.getInstance().parseSpendRecords(list));
                    adapter.notifyDataSetChanged();
                } else {
                    // Steps back the page raised by onLoadMore. For example, a result-less page 4
                    // drops page to 3, so the next load-more asks for 4 again.
                    if (page != 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                // The failed page is stepped back for the same reason, so a later load-more
                // retries it.
                e.printStackTrace();
                if (page != 1) {
                    page--;
                }
            }
        }).execute();
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
        loadingMore = true;

        // Example with totalPage 2: from page 1 the page becomes 2 and is fetched. From page 2 it
        // becomes 3, so no request is sent; a toast is shown and the footer is stopped.
        ++page;
        if (page <= totalPage)
            requestData();
        else {
            Toast.showToast(R.string.noData);
            view.stopRefreshing();
        }
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {
        // Refresh goes back to page 1 and clears loadingMore, so the response replaces the list.
        page = 1;
        loadingMore = false;
        requestData();
    }

    /**
     * Becomes true on the first onResume and is not cleared in this class.
     */
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Each resume reloads the first page, but only if the fragment is also marked visible.
        loadData();
    }

    // loads only once the fragment is both resumed and visible
    @Override
    protected void loadData() {
        if (!resumed || !visible)
            return;

        page = 1;
        loadingMore = false;
        requestData();
    }
}
