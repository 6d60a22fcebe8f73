/*
 * Wraps a SwipeToRefreshLayout and a ListView inflated from widget_swipe_list_view and bound with
 * ButterKnife, exposing both through getters.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

public class SwipeListView extends FrameLayout {

    @Bind(R.id.swipeLayout) SwipeToRefreshLayout swipeToRefreshLayout;
    @Bind(R.id.listView) ListView listView;

    public SwipeToRefreshLayout getSwipeToRefreshLayout() {
        return swipeToRefreshLayout;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After this, both getters return null.
        ButterKnife.unbind(this);
    }

    protected SwipeListView(Context context) {
        super(context);
        // The layout must be inflated before bind can find swipeLayout and listView.
        inflate(context, R.layout.widget_swipe_list_view, this);
        ButterKnife.bind(this);
    }
}
