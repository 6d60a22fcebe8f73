/*
 * Binds SwipeListView's refresh layout and list to the swipeLayout and listView ids, throwing
 * through findRequiredView if either is missing, and nulls both fields on unbind.
 */
package com.ralnedor.circle.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class SwipeListView$$ViewBinder<T extends com.ralnedor.circle.widget.SwipeListView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.swipeToRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeToRefreshLayout'"), R.id.swipeLayout, "field 'swipeToRefreshLayout'");
        target.listView = finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
    }

    @Override
    public void unbind(T target) {
        // After this, both of SwipeListView's getters return null.
        target.swipeToRefreshLayout = null;
        target.listView = null;
    }
}
