/*
 * Shows earnings for one period inside a popup: four totals at the top, a paged list of received
 * gift records below, and a notice when there are none. earnType comes from saved state or,
 * failing that, from the fragment arguments. It picks the title and the time format, and for type
 * 3 also a start time. onActivityCreated starts the first load; loadData then fills records and
 * the totals from each response. Pull-to-refresh restarts at page 1, and load-more requests
 * pageNo. The adapter's notifyDataSetChanged also rewrites the totals, and a room event of type 3
 * received over EventBus dismisses the popup.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.bean.ReceiveRecord;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeFragment extends PopupFragment implements  OnRefreshListener {
    @Bind(R.id.container)
    SwipeToRefreshLayout container;
    @Bind(R.id.tvEarnTotal)
    TextView tvEarnTotal;
    @Bind(R.id.tvEarnLive)
    TextView tvEarnLive;
    @Bind(R.id.tvEarnQuanzi)
    TextView tvEarnQuanzi;
    @Bind(R.id.tvEarnGift)
    TextView tvEarnGift;
    @Bind(R.id.lvRecord)
    ListView lvRecord;
    @Bind(R.id.myearning_nogift)
    LinearLayout noGift;
    @Bind(R.id.myearning_nogift_data)
    TextView noGiftData;

    /**
     * Set in onViewCreated from earnType: time of day for types 0 and 1, a date for type 2, full
     * date and time for type 3. It formats the row times and, for type 3, both ends of the
     * request's time range.
     */
    SimpleDateFormat timeFormat;

    /**
     * Next page to request, starting at 1. It advances only after a response shows that more
     * records remain, and onRefresh resets it.
     */
    int pageNo = 1;
    /**
     * Period to show, defaulting to 1. onSaveInstanceState saves it under the class name key.
     */
    int earnType = 1;
    double totalEarn;
    double liveEarn;
    double giftEarn;
    double quanziEarn;
    /**
     * Only type 3 sets these: startTimeText once, from startTimeMillis, and endTimeText to the
     * current time on every load. For the other types both are still null when passed to the
     * request.
     */
    private String startTimeText;
    private String endTimeText;
    private long startTimeMillis;
    List<ReceiveRecord> records = new ArrayList<>();
    IncomeAdapter adapter = new IncomeAdapter();
    /**
     * Money always shows two decimals. The first response switches the rounding to FLOOR, so
     * 12.349 shows as 12.34, not 12.35.
     */
    DecimalFormat moneyFormat = new DecimalFormat("0.00");

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads these same keys back, from this bundle or from the arguments.
        // Callers passing arguments must use the class name key for the type and "startTime" for
        // the start.
        outState.putInt(IncomeFragment.class.getName(), earnType);
        outState.putLong("startTime", startTimeMillis);
    }


    @Override
    protected View createContentView(Context inflater) {
        return LayoutInflater.from(inflater).inflate(R.layout.popfragment_room_income, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and footer give the layout both pull-to-refresh and pull-to-load-more, which
        // onRefresh and onLoadMore answer.
        container.setHeader(new PullToRefreshHeader());
        container.setFooter(new PullToLoadMoreFooter());
        container.setMode(1);
        container.setOnRefreshListener(this);
        tvEarnTotal.setFocusable(true);
        tvEarnTotal.setFocusableInTouchMode(true);
        tvEarnTotal.requestFocus();

        lvRecord.setAdapter(adapter);

        // Saved state takes priority; the arguments supply earnType and startTime only when there
        // is no saved state.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();
        if (savedInstanceState != null) {
             earnType = savedInstanceState.getInt(IncomeFragment.class.getName(), 1);
        }
        switch (earnType) {
            case 0: // 昨日
                setTitle(R.string.earn_title_yesterday);
                timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                break;
            case 1: //  今日
                setTitle(R.string.earn_title_today);
                timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                break;
            case 2: //  本周
                setTitle(R.string.earn_title_week);
                timeFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                break;
            case 3: //  本场
                setTitle(R.string.earn_title_thisfield);
                if (earnType == 3) //本场
                {
                    timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    // A stored start of 0, or no stored start, means now. A fresh type-3 view
                    // therefore counts from the moment it opens, while a recreated one keeps its
                    // original start.
                    Long startTime = savedInstanceState.getLong("startTime", 0);
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    startTimeMillis = startTime;
                    startTimeText = timeFormat.format(startTime);
                }

                break;
        }
        // Pairs with the unregister in onDismiss; onRoomEvent receives events only between the
        // two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(RoomActivity.Event event) {
        // Room event type 3 closes this popup; the handler runs on the main thread.
        if (event.type == 3) {
            dismissSafely();
        }
    }

    private void loadData() {
        // isRefresh is false only while the container reports that it is loading. It is sent with
        // the current pageNo and a page size of 20.
        final boolean isRefresh = false == container.isLoading();
        if (earnType == 3) //本场
        {
            // For type 3 the range ends at the time of this load, so each refresh or load-more
            // extends it to the present.
            endTimeText = timeFormat.format(System.currentTimeMillis());
        }
        BusinessRequestFactory.getEarnDetail(isRefresh, earnType, pageNo, 20, startTimeText, endTimeText,
                new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request) {
                        super.onSuccess(request);
                        container.stopRefreshing(); // ends a pull-down refresh as well as a load-more
                    }

                    @Override
                    public void onResponse(MSHttpRequest rawRequest, Object result) {
                        JSONObject jsonObject = (JSONObject) result;
                        if (jsonObject != null) {
                            // The totals are overwritten on every response, and optDouble yields
                            // NaN for a missing key.
                            moneyFormat.setRoundingMode(RoundingMode.FLOOR);
                            totalEarn = jsonObject.optDouble("total");
                            liveEarn = jsonObject.optDouble("liveEarn");
                            giftEarn = jsonObject.optDouble("giftEarn");
                            quanziEarn = jsonObject.optDouble("quanEarn");
                            JSONObject pageObj = jsonObject.optJSONObject("page");
                            // With no page object, only the empty notice is shown, with text for
                            // types 1, 2 and 3; records stay as they were.
                            if (pageObj == null)
                            {
                                noGift.setVisibility(View.VISIBLE);
                                if(earnType == 1){
                                    noGiftData.setText(getString(R.string.income_gift_today));
                                }else if(earnType == 2){
                                    noGiftData.setText(getString(R.string.income_gift_week));
                                }else if(earnType == 3){
                                    noGiftData.setText(getString(R.string.income_gift_benchang));
                                }
                            }
                            else {

                                JSONArray jsonArray = pageObj.optJSONArray("result");
                                int len = jsonArray.length();
                                // Rows are appended after the existing records, so load-more pages
                                // accumulate; onRefresh clears the list first.
                                if(len !=0)
                                {
                                    for (int i = 0; i < len; i++) {
                                        records.add(new ReceiveRecord(jsonArray.optJSONObject(i)));
                                    }
                                    noGift.setVisibility(View.GONE);
                                }else{
                                    noGift.setVisibility(View.VISIBLE);
                                    if(earnType == 1){
                                        noGiftData.setText(getString(R.string.income_gift_today));
                                    }else if(earnType == 2){
                                        noGiftData.setText(getString(R.string.income_gift_week));
                                    }
                                }

                                // Example with totalRecord 45 and 20 rows per page. After page 1,
                                // records holds 20, which is less than 45, so pageNo becomes 2 and
                                // the mode stays 1. After page 2 it holds 40, so pageNo becomes 3.
                                // Page 3 brings the count to 45, which is not greater, so mode 3
                                // is set and pageNo stays 3.
                                if (pageObj.optInt("totalRecord") > records.size()) {
                                    pageNo++;
                                    container.setMode(1);
                                } else {
                                    container.setMode(3);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest rawRequest, MSHttpException exceptionInfo, Object userTag) {
                        // The failure path only shows the exception message; records, totals and
                        // pageNo keep their previous values.
                        Toast.makeText(getActivity(), exceptionInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(MSHttpRequest rawRequest) {
                        // Goes through the adapter's overridden notifyDataSetChanged, so the
                        // header totals are redrawn along with the list.
                        adapter.notifyDataSetChanged();
                    }
                }
        ).execute();
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout swipeRefreshLayout) {
        // Keeps records and pageNo, so the response for the next page is appended.
        loadData();
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout swipeRefreshLayout) {
        // Clearing the list and resetting the page before loading makes the next response replace
        // the list instead of adding to it.
        records.clear();
        pageNo = 1;
        loadData();
    }

    /**
     * Reads directly from the fragment's records and totals, so it must be notified after either
     * changes.
     */
    class IncomeAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // All four totals use the same string resource, filled with the amount as formatted by
            // moneyFormat.
            tvEarnTotal.setText(getString(R.string.income_today_006, moneyFormat.format(totalEarn)));
            tvEarnLive.setText(getString(R.string.income_today_006, moneyFormat.format(liveEarn)));
            tvEarnQuanzi.setText(getString(R.string.income_today_006, moneyFormat.format(quanziEarn)));
            tvEarnGift.setText(getString(R.string.income_today_006, moneyFormat.format(giftEarn)));
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        public ReceiveRecord getRecord(int position) {
            // Returns an empty record instead of indexing an empty list, and getView then leaves
            // the row's views as they are.
            if (records.isEmpty()) {
                return new ReceiveRecord();
            } else {
                return records.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            Context context = parent.getContext();

            // A recycled row is reused; a new row is inflated only when none is passed in.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.item_income_gift_list, null);
            }
            ImageView ivUserAvatar = ViewHolder.findView(contentView, R.id.ivUserAvatar); // 礼物发送人头像
            ImageView giftUrl = ViewHolder.findView(contentView, R.id.giftUrl);
            TextView userName = ViewHolder.findView(contentView, R.id.tvUserName);
            TextView tvTime = ViewHolder.findView(contentView, R.id.tvTime1);
            TextView giftCount = ViewHolder.findView(contentView, R.id.giftCount);
            TextView giftmoney = ViewHolder.findView(contentView, R.id.giftCount1);
            ReceiveRecord receiveRecord = getRecord(position);
            if (!records.isEmpty()) {
                userName.setText(receiveRecord.nick);
                // Uses the period's timeFormat, so rows for types 0 and 1 show only the time of
                // day and rows for type 2 only the date.
                tvTime.setText(timeFormat.format(receiveRecord.time));
                giftCount.setText(String.valueOf(receiveRecord.giftCount));
                giftmoney.setText(getString(R.string.income_earn, moneyFormat.format(receiveRecord.giftAmount)));
                // The avatar shows icon_nodata while loading and on error.
                Picasso.with(context).load(Uri.parse(receiveRecord.avatar)).placeholder(R.drawable.icon_nodata).error(R.drawable.icon_nodata).into(ivUserAvatar);
                // The gift image is looked up by giftId; when GoodsManager returns null, no image
                // is loaded.
                GoodsInfo goodsInfo = GoodsManager.getInstance().getGoodsById(receiveRecord.giftId);
                if(goodsInfo != null){
                    Picasso.with(context).load(Uri.parse(goodsInfo.imageUrl)).into(giftUrl);
                }
            }
            return contentView;
        }
    }
}
