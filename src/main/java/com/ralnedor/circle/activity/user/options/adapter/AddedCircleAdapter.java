/*
 * Feeds a list of circles into rows that show an avatar, a title and a two-coloured member/online
 * count, and makes each row open that circle's room. The caller hands the data over through
 * setCircles, and the list view then pulls rows through getCount and getView. Each bound row gets
 * a click handler that, for a logged-in user viewing a circle other than their own, records or
 * refreshes a browse entry through ScanHistoryDao before opening RoomActivity.
 */
package com.ralnedor.circle.activity.user.options.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.utils.ViewHolder;

import java.util.List;

public class AddedCircleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created once in the constructor and shared by every row's click handler to read and write
     * browse history.
     */
    ScanHistoryDao scanHistoryDao;

    /**
     * Stays null until setCircles is called, so setCircles must run before the list view asks for
     * a count.
     */
    private List<CircleBean> circles;
    /**
     * Rewritten on every click rather than once per adapter, so the login state is read when the
     * row is tapped.
     */
    boolean isLoggedIn;
    String userId;

    public AddedCircleAdapter(Context context) {
        this.context = context;
        scanHistoryDao = new ScanHistoryDao();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up once the adapter is
     * refreshed.
     */
    public void setCircles(List<CircleBean> circles) {
        this.circles = circles;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item that moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CircleBean bean = circles.get(position);
        // Only inflates when there is no recycled row; a recycled row is rebound in full below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_added_circle, parent, false);
        }
        LinearLayout root = (LinearLayout) ViewHolder.findView(convertView, R.id.added_circle_linear);
        ImageView image = (ImageView) ViewHolder.findView(convertView, R.id.circle_avator);
        TextView topic = (TextView) ViewHolder.findView(convertView, R.id.circle_person);
        TextView name = (TextView) ViewHolder.findView(convertView, R.id.circle_name);

        // RGB_565 stores avatars at two bytes per pixel, and live_default covers both loading and
        // a failed load.
        Picasso.with(context)
                .load(Uri.parse(bean.getAvatar()))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.live_default)
                .error(R.drawable.live_default)
                .into(image);
        //人数设置字体颜色
        String quantity = String.valueOf(bean.getOnlineNum());
        String memberCount = String.valueOf(bean.getMemberCount());
        // For example, 12 members and 3 online give "12/3".
        String text = memberCount + "/" + quantity;
        SpannableStringBuilder style = SpannableStringBuilder.valueOf(text);//文字
        int color = context.getResources().getColor(R.color.white);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // Colours the member count white, covering characters 0 to 2 of "12/3".
        style.setSpan(foregroundColorSpan, 0, memberCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色

        color = context.getResources().getColor(R.color.colorCircleMember);
        foregroundColorSpan = new ForegroundColorSpan(color);
        // Colours the rest, from the end of the member count to the end of the text, so "/3" takes
        // colorCircleMember.
        style.setSpan(foregroundColorSpan, memberCount.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
        topic.setText(style);
        name.setText(bean.getTitle());
        // Set again on every bind so a recycled row opens the circle now shown in it, not the one
        // it showed before.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long quanId = bean.getQuanId();

                //记录浏览数据
                isLoggedIn = Session.getInstance().getUser().isLoggedIn();
                // Browse history is only written for logged-in users, and not when the tapped
                // circle has the same id as the user's own.
                if (isLoggedIn && quanId != Session.getInstance().getUser().getQuanId()) {
                    userId = String.valueOf(Session.getInstance().getUser().getUserId());
                    if (!TextUtils.isEmpty(userId)) {
                        // An existing entry for this user and circle is updated instead of being
                        // added a second time.
                        if (scanHistoryDao.hasScanned(userId, String.valueOf(quanId))) {
                            scanHistoryDao.updateScan(userId, bean);
                        } else {
                            scanHistoryDao.addScan(userId, bean);
                        }

                    }
                }
                // The room opens whether or not a history entry was written.
                RoomActivity.open(quanId, false);
            }
        });
        return convertView;
    }
}
