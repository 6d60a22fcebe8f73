/*
 * Wires a ListActivity's views: it looks up the tab strip and pager by id into the activity's
 * fields and attaches the back-button listener, and unbind clears those two fields.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class ListActivity$$ViewBinder<T extends ListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagerSlidingTabStrip, "field 'pagerSlidingTabStrip'");
    target.pagerSlidingTabStrip = finder.castView(view, R.id.pagerSlidingTabStrip, "field 'pagerSlidingTabStrip'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    // The back button gets no field, so the description names the method, and a missing view's
    // error points at onBtnBackClick.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onBtnBackClick'");
    view.setOnClickListener(new ListActivity$$ViewBinder$1(this, target));
  }

  @Override
  public void unbind(T target) {
    target.pagerSlidingTabStrip = null;
    target.viewpager = null;
  }
}
