/*
 * Binds the dialog's title text, divider line and password input from its view by id, each cast to
 * its field's type. unbind sets those three fields back to null. The dialog calls bind in
 * onViewCreated and unbind in onDestroyView.
 */
package com.ralnedor.circle.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class InputLoginPassWordDialog$$ViewBinder<T extends InputLoginPassWordDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alert_dialog_content_title, "field 'alertDialogContentTitle'");
    target.alertDialogContentTitle = finder.castView(view, R.id.alert_dialog_content_title, "field 'alertDialogContentTitle'");
    view = finder.findRequiredView(source, R.id.alert_dialog_content_line, "field 'alertDialogContentLine'");
    target.alertDialogContentLine = finder.castView(view, R.id.alert_dialog_content_line, "field 'alertDialogContentLine'");
    view = finder.findRequiredView(source, R.id.alert_dialog_content_input, "field 'alertDialogContentInput'");
    target.alertDialogContentInput = finder.castView(view, R.id.alert_dialog_content_input, "field 'alertDialogContentInput'");
  }

  /**
   * Clears exactly the three fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.alertDialogContentTitle = null;
    target.alertDialogContentLine = null;
    target.alertDialogContentInput = null;
  }
}
