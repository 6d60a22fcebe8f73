/*
 * Runs the code step of phone registration: it requests a verification code for the mobile number
 * from the intent, checks the entered code together with the password, then signs in with that
 * number and password. onCreate reads the extras, requests a code unless one went out within the
 * last minute, and starts a countdown that re-arms itself through Handler messages with what 100
 * while the get-code button stays disabled. Each successful code request replaces regToken and
 * stamps the static lastCodeSentTime, which onCreate and the countdown both read.
 */
package com.ralnedor.circle.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

import java.util.Date;

import org.json.JSONObject;

public class RegisterVerificationActivity extends ToolbarActivity implements Handler.Callback, TextWatcher {
    private EditText codeInput;
    private Button getCodeButton, submitButton;

    private String mobile;
    private String password;
    private boolean fromLogin;

    private Handler countdownHandler;

    /**
     * Time of an earlier code request, from the "mLastGetTime" extra or 0 when absent; only
     * onCreate assigns it, and it gates both the countdown and requestVerificationCode.
     */
    private long lastGetTime;
    /**
     * Starts as the "mRegToken" extra and is replaced by the token from each successful register
     * response; the code check sends whichever value is current.
     */
    String regToken;
    private long currentTime;
    private String initialRegToken;

    /**
     * Static, so it outlives this screen: reopening it within a minute of a send resumes the
     * countdown instead of requesting another code.
     */
    static long lastCodeSentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verification);

        codeInput = (EditText) findViewById(R.id.register_verification_code);
        getCodeButton = (Button) findViewById(R.id.register_get_verification);
        submitButton = (Button) findViewById(R.id.register_btn_verification);
        submitButton.setOnClickListener(this);

        codeInput.addTextChangedListener(this);
        getCodeButton.setOnClickListener(this);

        countdownHandler = new Handler(this);

        setTitle(R.string.register_005);

        Intent intent = getIntent();
        if (intent != null) {
            password = intent.getStringExtra("pwd");
            mobile = intent.getStringExtra("mobile");
            lastGetTime = intent.getLongExtra("mLastGetTime", 0);
            regToken = initialRegToken = intent.getStringExtra("mRegToken");
            if ("login".equals(getIntent().getStringExtra("from"))) {
                fromLogin = true;
            }
        }

        if (System.currentTimeMillis() - lastCodeSentTime > 60 * 1000) {
            // request a new code only if the last one has timed out
            requestVerificationCode();
        }
        updateCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_verification:
                hiddenSystemSoftKeyboard();
                requestVerificationCode();
                break;

            case R.id.register_btn_verification:
                hiddenSystemSoftKeyboard();

                // A successful code check goes straight on to signing in with the same mobile and
                // password.
                BusinessRequestFactory.verifyRegCode(regToken, codeInput.getText().toString(), password, new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest request, Object obj) {
                        loginAfterVerification();

                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException exception, Object data) {
                        super.onFailure(request, exception, data);
                    }
                }).setTag("regVerification").execute();


                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Submit needs at least four characters: "123" keeps it disabled, "1234" enables it.
        if (s.length() < 4) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                updateCountdown();
                break;
        }
        return false;
    }

    /**
     * Picks the running timer: the intent's lastGetTime wins while it is under 60 s old, otherwise
     * the static lastCodeSentTime is used; either way the label shows the whole seconds left and
     * another tick is queued. The isDestroyed check ends the loop once the activity is gone.
     */
    final void updateCountdown() {
        if (!isDestroyed()) {
            currentTime = new Date().getTime();
            long timeLeft;
            if ((currentTime - lastGetTime) < 60 * 1000) {
                timeLeft = 60 * 1000 - (currentTime - lastGetTime);

                getCodeButton.setEnabled(false);
                getCodeButton.setText(getString(R.string.register_008, timeLeft / 1000));

                // Ticks are a full second, with the last one shortened to the remainder: at 2500
                // ms left the label shows 2 and waits 1000, then shows 1 and waits 1000, then at
                // 500 ms shows 0 and waits 500, after which the minute is up.
                countdownHandler.sendEmptyMessageDelayed(100, timeLeft <= 1000 ? timeLeft : 1000);

            } else if ((currentTime - lastCodeSentTime) > 60 * 1000) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.register_004);
            } else {
                timeLeft = 60 * 1000 - (currentTime - lastCodeSentTime);

                getCodeButton.setEnabled(false);
                getCodeButton.setText(getString(R.string.register_008, timeLeft / 1000));

                countdownHandler.sendEmptyMessageDelayed(100, timeLeft <= 1000 ? timeLeft : 1000);
            }

        }
    }

    final void loginAfterVerification() {
        // Signs in with the just-verified mobile and password; success returns via
        // LoginManager.backToActivity, while failure calls ActivityManager.finishActivities(2)
        // instead.
        LoginManager.loginByPhone(mobile, password, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object obj) {
                LoginManager.backToActivity();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object data) {
                ActivityManager.getInstance().finishActivities(2);
            }
        });
    }

    private void requestVerificationCode() {
        // The number is formatted for the "zh-cn" region before it is sent as the user name.
        String userName = PhoneNumberUtils.formatNumber(mobile, "zh-cn");
        currentTime = new Date().getTime();
        // lastGetTime is never refreshed here, so this only skips the request while the intent's
        // value is recent; lastCodeSentTime is not checked.
        if ((currentTime - lastGetTime > 60 * 1000)) {
            // request a verification code only if the last request is more than a minute old
            BusinessRequestFactory.register(userName, new HttpCallbackEmptyImplements() {
                public void onResponse(MSHttpRequest request, Object obj) {
                    // A response that is not a JSONObject leaves the token and timestamp
                    // unchanged, so no countdown starts; a missing "regToken" key gives an empty
                    // token.
                    if (obj instanceof JSONObject) {
                        regToken = ((JSONObject) obj).optString("regToken", "");
                        lastCodeSentTime = new Date().getTime();
                        updateCountdown();
                    }
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException exception, Object data) {
                    super.onFailure(request, exception, data);
                }
            }).setTag("RegisterCode").execute();
        }
    }
}
