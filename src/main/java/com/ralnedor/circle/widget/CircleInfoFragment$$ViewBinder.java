/*
 * Fills the three status strings of a CircleInfoFragment from the Resources of the context that
 * the finder gets from the source; these are the labels later shown on the enter button, and
 * unbinding resets nothing.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class CircleInfoFragment$$ViewBinder<T extends CircleInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.strApplied = res.getString(R.string.quanzi_dialog_002);
    target.strApply = res.getString(R.string.quanzi_dialog_001);
    target.strJoined = res.getString(R.string.quanzi_dialog_003);
  }

  @Override public void unbind(T target) {
  }
}
