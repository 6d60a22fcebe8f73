/*
 * Handles the first step of binding a mobile number. It checks the number and the password format
 * locally, then opens the TestMobile screen with them as the "mobile" and "pwd" extras. The static
 * instance lets that later screen finish this one. onDestroy clears the reference only while it
 * still points to this activity.
 */
package com.ralnedor.circle.activity.user.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

/**
 * Binds a mobile number to the account: mobile and password here, the SMS code in TestMobileActivity, which
 * finishes this screen once bound.
 */
public class BindMobileActivity extends ToolbarActivity {
    /**
     * Package-private so that the next screen in this package can reach it. It holds the most
     * recently created instance.
     */
    static Activity instance;

    private EditText mobileInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_bind_mobile);
        setTitle(R.string.bind_mobile_title);
        mobileInput = (EditText) findViewById(R.id.bind_mobile);
        passwordInput = (EditText) findViewById(R.id.bind_password);
        // The activity itself is the listener, and the click arrives in onViewClick.
        findViewById(R.id.bind_btn_next).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The number is checked before the password, so only the first failing check shows its
        // message.
        if (!PhoneNumberUtils.isMobileNumber(mobile)) {
            toast(R.string.bind_mobile_invalid);
        } else if (!DataValidation.isValidPassword(password)) {
            toast(R.string.register_009);
        } else {
            Intent intent = new Intent();
            intent.putExtra("mobile", mobile);
            intent.putExtra("pwd", password);
            ActivityManager.getInstance().startActivity(".activity.user.options.TestMobile", intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced this one, and that one must stay reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
