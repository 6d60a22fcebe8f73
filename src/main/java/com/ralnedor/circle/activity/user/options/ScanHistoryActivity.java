/*
 * Lists the circles the logged-in user has viewed, read from a local ScanHistoryDao by user id, in
 * a grid whose header holds a title row and a no-data panel. loadHistory refills the shared
 * records list from the store on create and on every resume. When the store is empty, it shows the
 * panel and asks the server through getRecommendQuans, and the JSON array that comes back replaces
 * records. The grid adapter holds this same list, so both paths update the grid by changing
 * records and calling notifyDataSetChanged. Tapping a circle records the view in the store and
 * opens its room, and a Session event with what 1 closes the screen.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.HeaderAndFooterGridView;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScanHistoryActivity extends ToolbarActivity {
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    private LinearLayout titleLayout;
    private ImageView titleImage;
    private TextView titleName;
    private HeaderAndFooterGridView gridView;
    ScanHistoryDao dao;
    ScanGridAdapter adapter;
    /**
     * Shared with the adapter by reference through setCircles, so it is changed in place with
     * clear and addAll and never reassigned.
     */
    List<CircleBean> records = new ArrayList<>();
    private View header;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the Session event subscriber below
        // runs only while the activity exists.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_scan_history);
        initViews();
        loadHistory();
    }

    private void initViews() {
        setTitle(R.string.scanTitle);
        dao = new ScanHistoryDao();
        gridView = (HeaderAndFooterGridView) findViewById(R.id.circle_scan);
        header = LayoutInflater.from(this).inflate(R.layout.scan_history_header, null);
        noDataLayout = (RelativeLayout) header.findViewById(R.id.item_nodata);
        noDataText = (TextView) header.findViewById(R.id.no_data_text);
        noDataText.setText(R.string.scanNoData);
        titleLayout = (LinearLayout) header.findViewById(R.id.item_title);
        titleLayout.setVisibility(View.VISIBLE);
        titleImage = (ImageView) header.findViewById(R.id.item_title_img);
        titleImage.setImageResource(R.drawable.focus_title_img);
        titleName = (TextView) header.findViewById(R.id.item_title_name);
        titleName.setText(R.string.recCircle);
        gridView.addHeaderView(header);
        adapter = new ScanGridAdapter(this);
        adapter.setCircles(records);
        gridView.setAdapter(adapter);
        // Read once here; the click handler reads it again before writing to the store.
        userId = String.valueOf(Session.getInstance().getUser().getUserId());
    }

    private void loadHistory(){
        records.clear();
        records.addAll(dao.getScans(userId));
        adapter.notifyDataSetChanged();
        // Example: with three stored scans, records gets those three, the panel is hidden and no
        // request is made. With none, the list stays empty, the panel is shown and requestHistory
        // runs.
        if (records.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        }else{
            noDataLayout.setVisibility(View.VISIBLE);
            requestHistory();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadHistory();
    }

    private void requestHistory(){
        MSHttpRequest httpRequest = BusinessRequestFactory.getRecommendQuans(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // Records are replaced only when the response is a JSONArray; any other response
                // type leaves the grid unchanged.
                if (response instanceof JSONArray) {
                    JSONArray jsonArray= (JSONArray) response;
                    records.clear();
                    int len = jsonArray.length();
                    for(int i=0; i<len; i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        CircleBean circle = new CircleBean();
                        // Missing keys fall back to 0 or an empty string through optLong and
                        // optString.
                        circle.setQuanId(jsonObject.optLong("quanId", 0));
                        circle.setTitle(jsonObject.optString("title", ""));
                        circle.setIntro(jsonObject.optString("intro", ""));
                        circle.setAvatar(jsonObject.optString("avatar", ""));
                        records.add(circle);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException httpException, Object response) {
                // Failures are only printed; records and the no-data panel stay as loadHistory
                // left them.
                httpException.printStackTrace();
            }
        });

        httpRequest.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {
        // Only what == 1 is handled; other event codes are ignored.
        switch (event.what) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class ScanGridAdapter extends BaseAdapter {

        private List<CircleBean> circles;
        private Context context;
        boolean canEdit;

        public ScanGridAdapter(Context context) {
            this.context = context;
        }

        public void setCircles(List<CircleBean> circles) {
            this.circles = circles;
        }

        @Override
        public int getCount() {
            // setCircles must have been called before the grid asks for a count; initViews does
            // this before setAdapter.
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return circles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when no view is passed in, and the
            // child views are then looked up on whichever row is used.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_added_circle, parent, false);
            }
            final CircleBean circle = circles.get(position);
            LinearLayout circleLayout = (LinearLayout) ViewHolder.findView(convertView, R.id.added_circle_linear);
            ImageView circleImage = (ImageView) ViewHolder.findView(convertView, R.id.circle_avator);
            TextView circlePerson = (TextView) ViewHolder.findView(convertView, R.id.circle_person);
            TextView circleName = (TextView) ViewHolder.findView(convertView, R.id.circle_name);
            // Loads the avatar with RGB_565, which stores fewer bytes per pixel than ARGB_8888,
            // and shows live_default both while loading and when loading fails.
            Picasso.with(context).load(Uri.parse(circle.getAvatar())).config(Bitmap.Config.RGB_565).placeholder(R.drawable.live_default).error(R.drawable.live_default).into(circleImage);

            circleName.setText(circle.getTitle());
            circlePerson.setVisibility(View.GONE);
            circleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is recorded only for a logged-in user, and only when the circle
                    // differs from the user's own quanId. The room opens in every case, including
                    // for a logged-out user.
                    Long quanId = circle.getQuanId();
                    canEdit = Session.getInstance().getUser().isLoggedIn();
                    if (canEdit && quanId != Session.getInstance().getUser().getQuanId()) {
                        userId = String.valueOf(Session.getInstance().getUser().getUserId());
                        // 记录浏览历史，已有则更新
                        if (!TextUtils.isEmpty(userId)) {
                            // hasScanned chooses between updating the existing entry and adding a
                            // new one, so a repeat visit updates rather than adds.
                            if (dao.hasScanned(userId, String.valueOf(quanId))) {
                                dao.updateScan(userId, circle);
                            } else {
                                dao.addScan(userId, circle);
                            }
                        }

                    }
                    RoomActivity.open(quanId, false);
                }
            });

            return convertView;
        }
    }

}
