package com.ralnedor.foundation.widget.swipelayout.extra;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralnedor.foundation.utils.Dimension;

/**
 * The header of a SwipeToRefreshLayout: a 50dp line telling the state of the pull
 * (0 pulling, 1 released past the header starts a refresh, 2 refreshing).
 */
public class PullToRefreshHeader {
    private final String[] texts;
    private TextView view;

    public PullToRefreshHeader() {
        this("下拉刷新", "释放立即刷新", "正在刷新…");
    }

    protected PullToRefreshHeader(String... texts) {
        this.texts = texts;
    }

    public View getView(Context context) {
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setMinimumHeight(Dimension.dpToPx(50, context));
            setState(0);
        }
        return view;
    }

    /** The height the layout must be pulled by before a release starts the refresh. */
    public int getHeight() {
        return view == null ? 0 : Math.max(view.getHeight(), view.getMinimumHeight());
    }

    public void setState(int state) {
        if (view != null) {
            view.setText(texts[state]);
        }
    }
}
