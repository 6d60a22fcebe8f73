/*
 * Lists the current user's mic queue entries and lets the user open the room behind each one.
 * onCreate wires the views and calls loadSequences, which fetches the list, turns each JSON object
 * into a MyMicSequenceBean and hands a copy to MicSequenceAdapter. It then shows either the list
 * or the empty view. MicSequenceAdapter reuses row views through MicSequenceHolder, which binds
 * one bean per row. On a tap, the holder records the circle in scan history and opens its room.
 * The button on the empty view leads to the OwnCircle screen with its second page selected.
 */
package com.ralnedor.circle.activity.start;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.bean.MyMicSequenceBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMicSequenceActivity extends ToolbarActivity implements OnRefreshListener {

    /**
     * Collects every bean parsed by loadSequences. The adapter works on its own copy, so changes
     * made here show up only after setItems runs.
     */
    List<MyMicSequenceBean> sequences = new LinkedList<>();
    private ListView sequenceList;
    private Button quanButton;
    View emptyView;
    MicSequenceAdapter adapter;
    SwipeToRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sequence);
        refreshLayout = (SwipeToRefreshLayout) findViewById(R.id.my_mic_sequence_list_container);
        refreshLayout.setMode(1);
        refreshLayout.setOnRefreshListener(this);
        emptyView = findViewById(R.id.my_mic_sequence_no_sequence);
        sequenceList = (ListView) findViewById(R.id.my_mic_sequence_list);
        quanButton = (Button) findViewById(R.id.my_mic_sequence_btn_quan);
        quanButton.setOnClickListener(this);
        adapter = new MicSequenceAdapter();
        sequenceList.setAdapter(adapter);
        // The list is fetched only here, once per activity instance.
        loadSequences();
    }

    public void loadSequences() {
        BusinessRequestFactory.getMicList(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object resp) {
                super.onResponse(request, resp);
                // Only a JSON array response is handled; any other body leaves the list and the
                // empty view as they were.
                if(resp instanceof JSONArray) {
                    JSONArray respArray = (JSONArray)resp;
                    int length = respArray.length();
                    for(int i=0; i<length; i++) {
                        // opt returns null for a missing index, and the cast expects each element
                        // to be a JSONObject.
                        JSONObject obj = (JSONObject)respArray.opt(i);
                        MyMicSequenceBean b = new MyMicSequenceBean(obj);
                        sequences.add(b);
                    }
                    adapter.notifyDataSetChanged();
                    // setItems copies the accumulated list and notifies the adapter again, so the
                    // new rows appear through this call.
                    adapter.setItems(sequences);
                    // An empty result hides the whole refresh layout and shows the empty view with
                    // its button; e.g. a response of [] gives size 0 and shows the empty view.
                    if (sequences.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, Object resp) {
                super.onFailure(request, error, resp);
            }
        }).execute();
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout view) {
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout view) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tracks the tap, then opens OwnCircle with currentItem set to 1.
            case R.id.my_mic_sequence_btn_quan:
                StatisticsData.trackLogoButton("lg_wdmx_null_b");
                Intent intent = new Intent();
                intent.putExtra("currentItem", 1);
                ActivityManager.getInstance().startActivity(".activity.user.options.OwnCircle", intent);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over a private copy of the beans. items stays null until setItems is first called,
     * and getCount treats that as zero rows.
     */
    static class MicSequenceAdapter extends BaseAdapter {

        List<MyMicSequenceBean> items;

        private MicSequenceAdapter() {
        }

        public void setItems(List<MyMicSequenceBean> items) {
            // Because the list is copied, later additions to the activity's list do not reach the
            // adapter until setItems runs again.
            this.items = new LinkedList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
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
        public View getView(int i, View convertView, ViewGroup parent) {
            MicSequenceHolder holder;
            // A new holder inflates its row and stores itself in the row's tag, so a recycled
            // convertView gives its holder back through getTag. bind then overwrites every shown
            // field for the new position.
            if(convertView == null) {
                holder = new MicSequenceHolder(parent.getContext());
            } else {
                holder = (MicSequenceHolder)convertView.getTag();
            }
            MyMicSequenceBean item = items.get(i);
            holder.bind(item);
            return holder.getItemView();
        }

    }

    /**
     * Keeps the views of one row, so findViewById runs once per inflated row instead of on every
     * getView call.
     */
    static class MicSequenceHolder {

        private View itemView;
        private final FrameLayout itemLayout;
        private ImageView image;
        private TextView titleView;
        private TextView numberView;
        private final TextView circleInfoView;
        String userId;
        /**
         * Each holder has its own ScanHistoryDao, used only from the row's click handler.
         */
        ScanHistoryDao scanHistoryDao = new ScanHistoryDao();

        public MicSequenceHolder(Context context) {
            itemView = ViewGroup.inflate(context, R.layout.item_my_mic_sequence, null);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.my_mic_sequence_item);
            image = (ImageView)itemView.findViewById(R.id.my_mic_sequence_img);
            titleView = (TextView)itemView.findViewById(R.id.my_mic_sequence_title);
            numberView = (TextView)itemView.findViewById(R.id.my_mic_sequence_number);
            circleInfoView = (TextView)itemView.findViewById(R.id.my_mic_sequence_circle_info);
            itemView.setTag(this);
        }

        public View getItemView() {
            return itemView;
        }

        private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        public void bind(final MyMicSequenceBean bean) {
            // Picasso loads the avatar URL into the image and shows live_default both while it
            // loads and if loading fails.
            Picasso.with(image.getContext()).load(Uri.parse(bean.getQuanAvatar())).placeholder(R.drawable.live_default)
                    .error(R.drawable.live_default).into(image);
            titleView.setText(bean.getQuanTitle());
            // The start_live_009 string is formatted with this entry's queue number.
            numberView.setText(numberView.getContext().getString(R.string.start_live_009, bean.getQueueNum()));
            circleInfoView.setText(bean.getQuanIntro());
            // The listener is replaced on every bind, so a recycled row always opens the bean it
            // currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsData.trackLogoButton("lg_wdmx_j");
                    // userId is stored on the holder so the asynchronous callback below can read
                    // it; a later tap on the same holder overwrites it.
                    userId = String.valueOf(Session.getInstance().getUser().getUid());
                    final long quanId = bean.getQuanId();
                    if (!TextUtils.isEmpty(userId)) {
                        // The room info request is asynchronous and only feeds the scan history.
                        // It runs at the same time as the room opening below, not before it.
                        BusinessRequestFactory.getRoomInfoByQuanId(quanId, new HttpCallbackEmptyImplements() {
                            @Override
                            public void onResponse(MSHttpRequest request, Object result) {
                                if (result != null) {
                                    JSONObject resultObj = (JSONObject) result;
                                    CircleBean dataBean = new CircleBean(resultObj);
                                    String circleId = String.valueOf(quanId);
                                    // A circle already in this user's history is updated with the
                                    // fresh CircleBean; otherwise a new history entry is added.
                                    boolean scan = scanHistoryDao.hasScanned(userId, circleId);
                                    if (scan) {
                                        scanHistoryDao.updateScan(userId, dataBean);
                                    } else {
                                        scanHistoryDao.addScan(userId, dataBean);
                                    }
                                }
                            }
                        }).execute();
                    }
                    // Runs on every tap, whatever the outcome of the history request.
                    RoomActivity.open(bean.getQuanId(), false);
                }
            });
        }

    }
}
