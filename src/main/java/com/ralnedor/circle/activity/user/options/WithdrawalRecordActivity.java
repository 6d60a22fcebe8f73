/*
 * Shows the user's withdrawal history as a list. onCreate binds the views, attaches an adapter
 * that reads the shared records list, and requests the records once. The response turns each JSON
 * entry into a WithDrawRecord, appends it, and switches between the list and the empty-state text.
 * It then notifies the adapter so the rows are redrawn.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.WithDrawRecord;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ViewHolder;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalRecordActivity extends ToolbarActivity {

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.withdrawal_record_nodata)
    TextView nodata;

    /**
     * The adapter has no copy of its own and reads records directly, so every change to the list
     * must be followed by notifyDataSetChanged.
     */
    RecordAdapter adapter = new RecordAdapter();
    List<WithDrawRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_record);
        ButterKnife.bind(this);
        listView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        HttpCallbackEmptyImplements callback = new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object userData) {
                JSONArray array = (JSONArray) userData;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // is passed to the WithDrawRecord constructor as is.
                    WithDrawRecord record = new WithDrawRecord(array.optJSONObject(i));
                    records.add(record);
                }
                // With no records the empty-state text is shown. The list is made INVISIBLE rather
                // than GONE, so it keeps its layout space.
                if (records.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    nodata.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        };
        BusinessRequestFactory.getRechargeRecord(true, callback).execute();

    }

    class RecordAdapter extends BaseAdapter {

        /**
         * Times are shown as year.month.day followed by 24-hour hours, minutes and seconds. A
         * single format object is reused for every row.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        private RecordAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        public WithDrawRecord getRecord(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when the list has no recycled view to reuse.
            // Otherwise the recycled row is filled again.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.item_withdraw_record, null);
            WithDrawRecord record = getRecord(position);

            TextView tvTime = ViewHolder.findView(convertView, R.id.tvTime);
            TextView tvMoney = ViewHolder.findView(convertView, R.id.tvMoney);
            TextView tvType = ViewHolder.findView(convertView, R.id.tvType);

            // SimpleDateFormat.format accepts a Date or a Number, so applyTime must be one of
            // those.
            tvTime.setText(dateFormat.format(record.applyTime));
            // The amount is inserted into the income_withdrawal_record string resource as its
            // format argument.
            tvMoney.setText(getString(R.string.income_withdrawal_record, record.amount));
            tvType.setText(record.getStateText());
            return convertView;
        }
    }
}
