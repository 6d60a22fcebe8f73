/*
 * Connects a ChangeBackgroundActivity's views to its fields. bind looks up the required
 * RecyclerView and preview ImageView in the source, casts them and stores them on the target. It
 * also sends clicks on the preview to onPreViewContainerClick through a debouncing listener.
 * unbind clears both fields so the target stops holding the views.
 */
package com.ralnedor.circle.activity.user.options;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class ChangeBackgroundActivity$$ViewBinder<T extends ChangeBackgroundActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivPreview, "field 'ivPreview' and method 'onPreViewContainerClick'");
    target.ivPreview = (ImageView) finder.castView(view, R.id.ivPreview, "field 'ivPreview'");
    // The same view object is both assigned to ivPreview and given the listener, so the field and
    // the click handler always refer to one widget.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreViewContainerClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.ivPreview = null;
  }
}
