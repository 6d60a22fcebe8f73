/*
 * Binds LoginActivity's views and listeners to match that class's annotations. bind looks up each
 * required view by id, stores it in the target's field, and attaches text, click or checked
 * listeners that pass events on to the activity's handlers. findRequiredView fails when an id is
 * missing from the inflated layout, and the string given with each lookup names the field and
 * method for that failure. unbind sets those fields back to null.
 */
package com.ralnedor.circle.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single variable is reused for each lookup in turn.
        View view;
        view = (View) finder.findRequiredView(source, R.id.login_name, "field 'loginName' and method 'afterLogoinNameTextChanged'");
        target.loginName = finder.castView(view, R.id.login_name, "field 'loginName'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.afterLogoinNameTextChanged(s);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.login_name_error, "field 'loginNameError'");
        target.loginNameError = finder.castView(view, R.id.login_name_error, "field 'loginNameError'");
        // The password field gets its own watcher, but it calls a different handler; in the
        // activity both handlers lead to the same validation.
        view = (View) finder.findRequiredView(source, R.id.login_password, "field 'loginPassword' and method 'afterPasswordTextChanged'");
        target.loginPassword = finder.castView(view, R.id.login_password, "field 'loginPassword'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.afterPasswordTextChanged(s);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.login_btn_register, "field 'loginBtnRegister' and method 'onRegisterClick'");
        target.loginBtnRegister = finder.castView(view, R.id.login_btn_register, "field 'loginBtnRegister'");
        // DebouncingOnClickListener ignores further clicks until the current one has been
        // dispatched, so a fast double tap calls onRegisterClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRegisterClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.login_password_error, "field 'loginPasswordError'");
        target.loginPasswordError = finder.castView(view, R.id.login_password_error, "field 'loginPasswordError'");
        view = (View) finder.findRequiredView(source, R.id.login_forgot_password, "field 'loginForgotPassword' and method 'onForgetClick'");
        target.loginForgotPassword = finder.castView(view, R.id.login_forgot_password, "field 'loginForgotPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgetClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.login_room, "field 'loginRoom'");
        target.loginRoom = finder.castView(view, R.id.login_room, "field 'loginRoom'");
        view = (View) finder.findRequiredView(source, R.id.login_btn_ok, "field 'loginBtnOk' and method 'onLoginClick'");
        target.loginBtnOk = finder.castView(view, R.id.login_btn_ok, "field 'loginBtnOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ivDelete, "field 'delete' and method 'onDeleteClick'");
        // delete and checkShowPwd are declared as plain View, so no castView is needed. The
        // CompoundButton cast below still needs the checkShowPwd view to be a checkable widget.
        target.delete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.checkShowPwd, "field 'checkShowPwd' and method 'onCheckedChanged'");
        target.checkShowPwd = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listeners stay attached to the views.
        target.loginName = null;
        target.loginNameError = null;
        target.loginPassword = null;
        target.loginBtnRegister = null;
        target.loginPasswordError = null;
        target.loginForgotPassword = null;
        target.loginRoom = null;
        target.loginBtnOk = null;
        target.delete = null;
        target.checkShowPwd = null;
    }
}
