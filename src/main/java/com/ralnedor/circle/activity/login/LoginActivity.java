/*
 * Login screen that checks the account and password fields on every edit and enables the login
 * button only when both pass. Submitting rejects an empty field with a toast, or else calls
 * LoginManager.loginByPhone. On a response it either returns through LoginManager.backToActivity
 * or opens the room whose number was typed. Butterknife binds the fields and handlers in onCreate,
 * and the two validity flags are shared between the text handlers and updateLoginButton.
 */
package com.ralnedor.circle.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

public class LoginActivity extends ToolbarActivity {

    @Bind(R.id.login_name)
    EditText loginName;
    @Bind(R.id.login_name_error)
    TextView loginNameError;
    @Bind(R.id.login_password)
    EditText loginPassword;
    @Bind(R.id.login_btn_register)
    TextView loginBtnRegister;
    @Bind(R.id.login_password_error)
    TextView loginPasswordError;
    @Bind(R.id.login_forgot_password)
    TextView loginForgotPassword;
    @Bind(R.id.login_room)
    EditText loginRoom;
    @Bind(R.id.login_btn_ok)
    Button loginBtnOk;
    @Bind(R.id.ivDelete)
    View delete;
    @Bind(R.id.checkShowPwd)
    View checkShowPwd;

    /**
     * Each flag stays false until its field is first edited, and it is recomputed on every later
     * edit.
     */
    private boolean nameValid;
    private boolean passwordValid;

    @OnCheckedChanged(R.id.checkShowPwd)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
            loginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            loginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 光标移到末尾
        loginPassword.setSelection(loginPassword.getText().length());
    }

    @OnClick(R.id.login_btn_ok)
    public void onLoginClick() {
        StatisticsData.trackRegisterLogin("dlzc_dl_ljdl");
        hiddenSystemSoftKeyboard();
        submitLogin();
    }

    @OnClick(R.id.login_btn_register)
    public void onRegisterClick() {
        Intent intent = new Intent();
        intent.putExtra("from", "login");
        ActivityManager.getInstance().startActivity(".activity.login.RegisterInput", intent);
    }

    @OnClick(R.id.login_forgot_password)
    public void onForgetClick() {
        StatisticsData.trackRegisterLogin("dlzc_dl_wjmm");
        ActivityManager.getInstance().startActivity(".activity.login.RetrievePassword");
    }

    @OnClick(R.id.ivDelete)
    public void onDeleteClick() {
        loginName.setText("");
    }

    @OnTextChanged(value = R.id.login_name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterLogoinNameTextChanged(Editable editable) {
        validateInput(editable);
    }

    @OnTextChanged(value = R.id.login_password, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterPasswordTextChanged(Editable editable) {
        validateInput(editable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatisticsData.trackRegisterLogin("dlzc_dl");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // ButterKnife.bind has already attached the watchers, so this setText runs validation and
        // sets nameValid before the user types.
        if (!TextUtils.isEmpty(Session.getInstance().getLastLoginUserAccount())) {
            loginName.setText(Session.getInstance().getLastLoginUserAccount());
            loginPassword.requestFocus();
        }
    }

    private void updateLoginButton() {
        loginBtnOk.setEnabled(passwordValid && nameValid);
    }

    private void submitLogin() {
        final String account = loginName.getText().toString();
        String password = loginPassword.getText().toString();
        final String room = ((EditText) findViewById(R.id.login_room)).getText().toString();

        // An empty account or password stops here with a toast and sends no request.
        if (TextUtils.isEmpty(account)) {
            toast(R.string.login_004);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.login_005);
            return;
        }

        LoginManager.loginByPhone(account, password, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest req, Object request) {
                // The room text taken at submit time decides the branch. For a non-empty room, the
                // field is read again when the response arrives and parsed as a long.
                if (TextUtils.isEmpty(room)) {
                    LoginManager.backToActivity();
                } else {
                    RoomActivity.open(Long.parseLong(((EditText) findViewById(R.id.login_room)).getText().toString()), false);
                }
            }
        });
    }

    private void validateInput(Editable editable) {
        int length = editable.length();
        // Both fields share this handler; comparing the Editable with loginName's text by identity
        // tells which field changed, and anything else is treated as the password.
        if (loginName.getText() == editable) {
            String input = editable.toString();
            delete.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            // An empty account is invalid. One that starts with "1" must pass the mobile-number
            // check, and any other must pass DataValidation.isValidAccount.
            if (length == 0) {
                nameValid = false;
            } else if (input.startsWith("1")) {
                if (!PhoneNumberUtils.isMobileNumber(input)) {
                    nameValid = false;
                } else {
                    nameValid = true;
                }
            } else {
                if (!DataValidation.isValidAccount(input)) {
                    nameValid = false;
                } else {
                    nameValid = true;
                }
            }
        } else {
            checkShowPwd.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            // The password needs at least 6 characters: length 0 or 5 is invalid, while 6 or more
            // is valid.
            if (length > 0 && length < 6) {
                passwordValid = false;
            } else if (length == 0) {
                passwordValid = false;
            } else {
                passwordValid = true;
            }
        }
        updateLoginButton();
    }

}
