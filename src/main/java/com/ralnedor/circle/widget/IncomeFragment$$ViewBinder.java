/*
 * Looks up each view that IncomeFragment declares with @Bind in the given source and assigns it to
 * the matching field of the target, cast to that field's type. unbind clears the same eight fields
 * to null. bind has to run before the fragment touches any of these views, and unbind only after
 * their last use.
 */
package com.ralnedor.circle.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

public class IncomeFragment$$ViewBinder<T extends IncomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a required view by its id, then casts it to the field's type. The
   * quoted field name goes along with both calls so that any error the finder reports names the
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.tvEarnTotal, "field 'tvEarnTotal'");
    target.tvEarnTotal = finder.castView(view, R.id.tvEarnTotal, "field 'tvEarnTotal'");
    view = finder.findRequiredView(source, R.id.tvEarnLive, "field 'tvEarnLive'");
    target.tvEarnLive = finder.castView(view, R.id.tvEarnLive, "field 'tvEarnLive'");
    view = finder.findRequiredView(source, R.id.tvEarnQuanzi, "field 'tvEarnQuanzi'");
    target.tvEarnQuanzi = finder.castView(view, R.id.tvEarnQuanzi, "field 'tvEarnQuanzi'");
    view = finder.findRequiredView(source, R.id.tvEarnGift, "field 'tvEarnGift'");
    target.tvEarnGift = finder.castView(view, R.id.tvEarnGift, "field 'tvEarnGift'");
    view = finder.findRequiredView(source, R.id.lvRecord, "field 'lvRecord'");
    target.lvRecord = finder.castView(view, R.id.lvRecord, "field 'lvRecord'");
    view = finder.findRequiredView(source, R.id.myearning_nogift, "field 'noGift'");
    target.noGift = finder.castView(view, R.id.myearning_nogift, "field 'noGift'");
    view = finder.findRequiredView(source, R.id.myearning_nogift_data, "field 'noGiftData'");
    target.noGiftData = finder.castView(view, R.id.myearning_nogift_data, "field 'noGiftData'");
  }

  /**
   * Nulls exactly the eight fields that bind filled, so the fragment holds no views once its view
   * is gone.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.tvEarnTotal = null;
    target.tvEarnLive = null;
    target.tvEarnQuanzi = null;
    target.tvEarnGift = null;
    target.lvRecord = null;
    target.noGift = null;
    target.noGiftData = null;
  }
}
