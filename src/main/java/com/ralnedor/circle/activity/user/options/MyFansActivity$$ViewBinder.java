/*
 * Wires a MyFansActivity to its layout and resources. bind looks up three required views in the
 * source and casts them into the target's fields. It attaches a click handler on the empty view
 * that calls onGoClick, then loads two drawables and three strings from the source context's
 * resources. unbind clears only the three view fields; the drawables and strings keep their
 * values.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

public class MyFansActivity$$ViewBinder<T extends MyFansActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is what the finder reports if the id is missing from the source,
        // naming both the field and the click method tied to this view.
        view = (View) finder.findRequiredView(source, R.id.emptyView, "field 'emptyView' and method 'onGoClick'");
        target.emptyView = (LinearLayout) finder.castView(view, R.id.emptyView, "field 'emptyView'");
        // A debouncing listener, so a quick second tap on the empty view is dropped instead of
        // calling onGoClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoClick();
            }
        });
        target.swipeLayout = (SwipeToRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'"), R.id.swipeLayout, "field 'swipeLayout'");
        target.myFansList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.my_fans_list, "field 'myFansList'"), R.id.my_fans_list, "field 'myFansList'");
        // Resources come from the source's context, so the drawables and strings match that
        // context's configuration.
        Resources res = finder.getContext(source).getResources();
        target.boy = res.getDrawable(R.drawable.ic_boy);
        target.girl = res.getDrawable(R.drawable.ic_girl);
        target.titleFormat = res.getString(R.string.fans_title);
        target.strCancel = res.getString(R.string.fans_btn_cancel_focus);
        target.focus = res.getString(R.string.fans_btn_focus);
    }

    @Override
    public void unbind(T target) {
        // Only the view references are cleared.
        target.emptyView = null;
        target.swipeLayout = null;
        target.myFansList = null;
    }
}
