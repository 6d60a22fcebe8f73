/*
 * Connects WithdrawalRecordActivity to its layout by finding the list and the empty-state text by
 * id and casting them into the target's listView and nodata fields. findRequiredView fails with
 * the field name when a view is absent. unbind clears both fields.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class WithdrawalRecordActivity$$ViewBinder<T extends WithdrawalRecordActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.withdrawal_record_nodata, "field 'nodata'");
    target.nodata = finder.castView(view, R.id.withdrawal_record_nodata, "field 'nodata'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.nodata = null;
  }
}
