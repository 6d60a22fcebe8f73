/*
 * Wires RecommendFragment's three layout-backed fields. bind finds each id in the source view as a
 * required view and casts it to the field's type. unbind clears the same fields.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class RecommendFragment$$ViewBinder<T extends com.ralnedor.circle.activity.main.fragment.RecommendFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair looks the view up by id, then casts it to the declared type of the matching field:
    // container, listView, swipeLayout.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
  }

  @Override
  public void unbind(T target) {
    // RecommendFragment reaches this through ButterKnife.unbind in onDestroyView, so after that
    // these fields are null until the next bind.
    target.container = null;
    target.listView = null;
    target.swipeLayout = null;
  }
}
