/*
 * Binds the registration screen's views into a RegisterInputActivity and routes their events to
 * its handler methods. bind looks up each view by id in source, stores it in the matching target
 * field, and attaches a listener. Text edits in the name and password fields go to the
 * after-text-changed handlers. The checkbox goes to onCheckedChanged, and clicks go to the button
 * handlers. unbind later nulls the same fields.
 */
package com.ralnedor.circle.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class RegisterInputActivity$$ViewBinder<T extends RegisterInputActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with the quoted field and method description if the id is absent
   * from source, so every one of these views must exist in the layout being bound.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_name, "field 'mAccount' and method 'afterLogoinNameTextChanged'");
    target.mAccount = finder.castView(view, R.id.register_name, "field 'mAccount'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only the after-change callback is forwarded; the activity receives the field's live
      // Editable, which it compares by identity to tell the two fields apart.
      public void afterTextChanged(Editable s) {
        target.afterLogoinNameTextChanged(s);
      }

      // Before- and on-change callbacks are required by TextWatcher but are deliberately empty.
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    // Error-tip views are stored only; no listener is attached to them.
    view = finder.findRequiredView(source, R.id.register_name_error, "field 'mAccountErrorTips'");
    target.mAccountErrorTips = finder.castView(view, R.id.register_name_error, "field 'mAccountErrorTips'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'mPassword' and method 'afterPasswordTextChanged'");
    target.mPassword = finder.castView(view, R.id.register_password, "field 'mPassword'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        target.afterPasswordTextChanged(s);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    view = finder.findRequiredView(source, R.id.checkShowPwd, "field 'checkShowPwd' and method 'onCheckedChanged'");
    target.checkShowPwd = finder.castView(view, R.id.checkShowPwd, "field 'checkShowPwd'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // The CompoundButton argument is dropped; the activity only receives the new checked state.
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.register_password_error, "field 'mPwdErrorTips'");
    target.mPwdErrorTips = finder.castView(view, R.id.register_password_error, "field 'mPwdErrorTips'");
    view = finder.findRequiredView(source, R.id.register_verification_code, "field 'mValidCode'");
    target.mValidCode = finder.castView(view, R.id.register_verification_code, "field 'mValidCode'");
    view = finder.findRequiredView(source, R.id.btnGetAuth, "field 'btnGetAuth' and method 'getAuthCode'");
    target.btnGetAuth = finder.castView(view, R.id.btnGetAuth, "field 'btnGetAuth'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on the code button
    // does not trigger two requests through this path.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clickedView) {
        target.getAuthCode();
      }
    });
    view = finder.findRequiredView(source, R.id.register_btn_next, "field 'registerBtnNext' and method 'onNextClick'");
    target.registerBtnNext = finder.castView(view, R.id.register_btn_next, "field 'registerBtnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clickedView) {
        target.onNextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.register_agreement, "field 'mRegisterAgreement' and method 'onAgreementClick'");
    target.mRegisterAgreement = finder.castView(view, R.id.register_agreement, "field 'mRegisterAgreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clickedView) {
        target.onAgreementClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivDelete, "field 'delete' and method 'onDeleteClick'");
    // No cast is needed because the delete field is declared as a plain View.
    target.delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View clickedView) {
        target.onDeleteClick();
      }
    });
  }

  /**
   * Clears every field set in bind. The listeners attached in bind stay on the views and keep
   * their reference to target.
   */
  public void unbind(T target) {
    target.mAccount = null;
    target.mAccountErrorTips = null;
    target.mPassword = null;
    target.checkShowPwd = null;
    target.mPwdErrorTips = null;
    target.mValidCode = null;
    target.btnGetAuth = null;
    target.registerBtnNext = null;
    target.mRegisterAgreement = null;
    target.delete = null;
  }
}
