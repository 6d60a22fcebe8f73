/*
 * Shows spend records as rows with a time, a goods image, an amount, a cost type and a goods
 * count, with alternating background colours. The caller passes the records through setItems, and
 * getView fills the views held by a ViewHolder stored in the row's tag. The goods image comes from
 * GoodsManager, which maps the record's goods id to a GoodsInfo holding an image URL, with a
 * fallback icon when no goods info is found.
 */
package com.ralnedor.circle.activity.user.options.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.ConsumeRecordSpendBean;
import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.util.GoodsManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 支出记录适配器
 */

public class ConsumeRecordSpendAdapter extends BaseAdapter {

    private Context context;
    protected List<ConsumeRecordSpendBean> items;
    /**
     * Shared by every getView call and overwritten on each bind, so it only holds the record that
     * was bound last.
     */
    private ConsumeRecordSpendBean bean;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public ConsumeRecordSpendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears the previous list in place before taking the new one, so passing the same instance
     * again empties it.
     */
    public void setItems(List<ConsumeRecordSpendBean> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consume_record_spend, viewGroup, false);
            viewHolder.layout = convertView.findViewById(R.id.consume_record_spend_ll);
            viewHolder.tradingTime = convertView.findViewById(R.id.consume_record_spend_tradingTime);
            viewHolder.goodsImage = convertView.findViewById(R.id.consume_record_spend_goodsId);
            viewHolder.count = convertView.findViewById(R.id.consume_record_spend_count);
            viewHolder.orderType = convertView.findViewById(R.id.consume_record_spend_orderType);
            viewHolder.goodsCount = convertView.findViewById(R.id.consume_record_spend_goodsCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bean = items.get(i);
        // Odd positions get grey and even ones white; both are set because recycled rows keep
        // their last colour.
        if (i % 2 == 1) {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#efefef"));
        } else {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        viewHolder.tradingTime.setText(dateFormat.format(bean.getCreateTime()));
        // A goods id with no known goods gives null here, which picks the fallback branch below.
        GoodsInfo info = GoodsManager.getInstance().getGoodsById(bean.getGoodsId());
        // Picasso binds to the recycled ImageView, so a new load replaces any earlier request
        // still running for that view.
        if (info != null) {
            Picasso.with(context)
                    .load(Uri.parse(info.imageUrl))
                    .into(viewHolder.goodsImage);
        } else {
            // With no goods info, the image falls back to icon_nodata, which is set as both the
            // placeholder and the error image.
            Picasso.with(context)
                    .load(Uri.parse(""))
                    .placeholder(R.drawable.icon_nodata)
                    .error(R.drawable.icon_nodata)
                    .into(viewHolder.goodsImage);
        }

        // Amount and count are converted with String.valueOf because a number passed to setText
        // would be read as a resource id.
        viewHolder.count.setText(String.valueOf(bean.getAmount()));
        viewHolder.orderType.setText(bean.getCostTypeRes());
        viewHolder.goodsCount.setText(String.valueOf(bean.getCount()));
        return convertView;
    }

    /**
     * Holds the six child views of one row so rebinding needs no further lookups.
     */
    class ViewHolder {
        LinearLayout layout;
        TextView tradingTime;
        ImageView goodsImage;
        TextView count;
        TextView orderType;
        TextView goodsCount;
    }

}
