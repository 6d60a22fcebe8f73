/*
 * Connects an OwnCircleActivity to its views. bind looks up the tab strip and the view pager by id
 * and casts each one to its field type, then wires the back button to onBtnBackClick. unbind
 * clears the two view fields.
 */
package com.ralnedor.circle.activity.user.options;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.widget.PagerSlidingTabStrip;

public class OwnCircleActivity$$ViewBinder<T extends OwnCircleActivity> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.pagerSlidingTabStrip = (PagerSlidingTabStrip) finder.castView((View) finder.findRequiredView(source, R.id.pagerSlidingTabStrip, "field 'pagerSlidingTabStrip'"), R.id.pagerSlidingTabStrip, "field 'pagerSlidingTabStrip'");
        target.viewpager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'"), R.id.viewpager, "field 'viewpager'");

        // The back button gets no field; only its click listener is kept, and each click goes
        // through doClick to the activity's handler.
        View view = (View) finder.findRequiredView(source, R.id.btnBack, "method 'onBtnBackClick'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBtnBackClick();
            }
        });

    }

    @Override
    public void unbind(T target) {
        // Only the two fields are nulled; the listener set on btnBack stays attached to that view.
        target.pagerSlidingTabStrip = null;
        target.viewpager = null;
    }
}
