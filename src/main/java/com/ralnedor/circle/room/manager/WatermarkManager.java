/*
 * Places a logo and today's date in the lower-left corner of the activity's content layout and
 * refreshes the date after each midnight. attach builds a horizontal row with the logo first, then
 * stroked date text, adds it to activity.getContentLayout() and calls updateDate. updateDate sets
 * the text and schedules itself again on the TimeoutHandler, so it keeps running until detach
 * cancels all pending timeouts.
 */
package com.ralnedor.circle.room.manager;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnedor.circle.R;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.foundation.widget.StrokeTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WatermarkManager implements IManager {
    LinearLayout container;
    TimeoutHandler timer;
    StrokeTextView dateText;
    ImageView logoView;

    public WatermarkManager(Context context) {
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup group, int x) {
        // This local shadows the field, and the row goes into the activity's content layout, not
        // the group argument.
        ViewGroup container = activity.getContentLayout();
        timer = new TimeoutHandler();

        dateText = new StrokeTextView(activity);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        dateText.setTextColor(activity.getResources().getColor(R.color.colorTextAssist));
        dateText.setStrokeWidth(1);
        dateText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The 10 px left padding keeps the date text apart from the logo on its left.
        dateText.setPadding(10, 0, 0, 0);
        dateText.setStrokeColor(0xa0000000);
        dateText.setAlpha(0.7f);

        logoView = new ImageView(activity);
        logoView.setImageResource(R.drawable.room_watermark);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Dimension.dpToPx(5);

        this.container = new LinearLayout(activity);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.container.addView(logoView);
        this.container.addView(dateText);
        this.container.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-left placement with a 20 dp left margin and no bottom margin; these are
        // FrameLayout params, so they apply as given only if the content layout is a FrameLayout.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.leftMargin = Dimension.dpToPx(20);
        layoutParams.bottomMargin = Dimension.dpToPx(0);

        // The date is filled in and the first refresh scheduled before the row is attached, so it
        // never shows empty.
        updateDate();
        container.addView(this.container, layoutParams);
        return this;
    }

    @Override
    public void detach() {
        timer.cancelAll();
    }

    final void updateDate() {
        // The format gives a ten-character date, year then month then day, in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(new Date());
        dateText.setText(dateString);
        // At 23:59:30 this is 23*3600 + 59*60 + 30 = 86370, so newsecond below becomes 86400 -
        // 86370 = 30.
        int spancontrol = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 * 60
                + Calendar.getInstance().get(Calendar.MINUTE) * 60
                + Calendar.getInstance().get(Calendar.SECOND);
        // 距离次日零点的秒数，到时刷新日期
        int newsecond = 24 * 60 * 60 - spancontrol;
        // The clamp keeps the delay at least 1, so a refresh is never scheduled with a zero or
        // negative delay.
        if (newsecond < 1) newsecond = 1;
        // The scheduled run calls updateDate again, which schedules the next refresh, so the date
        // updates once per day until detach cancels the timer.
        timer.postTimeout("update", newsecond, new Runnable() {
            @Override
            public void run() {
                updateDate();
            }
        });
    }
}
