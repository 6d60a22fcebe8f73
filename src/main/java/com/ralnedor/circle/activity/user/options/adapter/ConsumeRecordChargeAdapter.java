/*
 * Shows recharge records as rows of trading time, title, amount and charge type, with alternating
 * background colours. The caller passes the records through setItems, and getView casts each
 * element to ConsumeRecordChargeBean and fills the text views held by a ViewHolder kept in the
 * row's tag.
 */
package com.ralnedor.circle.activity.user.options.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.ConsumeRecordChargeBean;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 充值记录适配器
 */

public class ConsumeRecordChargeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Declared as a list of Object, but every element must be a ConsumeRecordChargeBean or the
     * cast in getView throws.
     */
    protected List<Object> items;
    private ConsumeRecordChargeBean bean;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public ConsumeRecordChargeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The old list is cleared in place before being replaced, so passing the same list instance
     * again leaves the adapter with an empty list.
     */
    public void setItems(List<Object> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        // Throws if setItems has not been called, since items starts null.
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are looked up only when a row is inflated and reached through the tag after
        // that.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consume_record_charge, viewGroup, false);
            holder.layout = convertView.findViewById(R.id.consume_record_charge_ll);
            holder.tradingTime = convertView.findViewById(R.id.consume_record_charge_tradingTime);
            holder.orderId = convertView.findViewById(R.id.consume_record_charge_orderid);
            holder.count = convertView.findViewById(R.id.consume_record_charge_count);
            holder.sourceType = convertView.findViewById(R.id.consume_record_charge_sourcetype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Both branches set a colour because a recycled row keeps its old background; odd
        // positions are grey and even ones are white.
        if (i % 2 == 1) {
            holder.layout.setBackgroundColor(Color.parseColor("#efefef"));

        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        bean = (ConsumeRecordChargeBean) items.get(i);
        // The record id is passed to the date formatter as the value to show as the trading time.
        holder.tradingTime.setText(dateFormat.format(bean.getRecordId()));
        holder.orderId.setText(bean.getTitle() + "");
        holder.count.setText(bean.getAmount() + "");
        holder.sourceType.setText(bean.getChargeTypeRes());
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so that rebinding needs no further findViewById
     * calls.
     */
    class ViewHolder {
        LinearLayout layout;
        TextView tradingTime;
        TextView orderId;
        TextView count;
        TextView sourceType;
    }

}
