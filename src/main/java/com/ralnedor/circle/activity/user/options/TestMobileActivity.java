/*
 * Verifies a phone number with an SMS code and then binds that number, with the password from the
 * intent, to the account. onCreate reads the number and password from the intent, asks for a code
 * only when more than 60 s have passed since the last successful send, and starts the countdown.
 * refreshCountdown keeps the resend button disabled and relabelled each second by posting message
 * 100 to its own handler, which calls it again. Submit becomes enabled once four characters are
 * typed, and a successful bind closes both BindMobileActivity.instance and this screen.
 */
package com.ralnedor.circle.activity.user.options;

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
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

import java.util.Date;

public class TestMobileActivity extends ToolbarActivity implements Handler.Callback, TextWatcher {

    private EditText codeInput;
    private Button getCodeButton;
    private Button submitButton;

    /**
     * Static, so the 60 s cooldown is shared by every instance and still applies if the screen is
     * closed and reopened while the process lives.
     */
    static long lastSendTime;
    private long lastCodeRequestTime;
    private String mobile;
    private String password;
    private boolean fromLogin;
    private Handler handler;
    private long currentTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_verification);

        codeInput = (EditText) findViewById(R.id.register_verification_code);
        getCodeButton = (Button) findViewById(R.id.register_get_verification);
        submitButton = (Button) findViewById(R.id.register_btn_verification);
        submitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        getCodeButton.setOnClickListener(this);

        // Handler(Callback) uses the looper of the thread that creates it, here the main thread,
        // so handleMessage can touch views directly.
        handler = new Handler(this);
        setTitle(R.string.register_005);
        Intent intent = getIntent();
        if (intent != null) {
            password = intent.getStringExtra("pwd");
            mobile = intent.getStringExtra("mobile");
            if ("login".equals(getIntent().getStringExtra("from")))
                fromLogin = true;
        }
        // Example: a code sent 45 s ago skips the request here, and refreshCountdown below shows
        // the remaining 15 s instead.
        if (System.currentTimeMillis() - lastSendTime > 60000) {
            requestVerificationCode();
        }
        refreshCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.register_get_verification:
                hiddenSystemSoftKeyboard();
                requestVerificationCode();
                break;
            case R.id.register_btn_verification:
                hiddenSystemSoftKeyboard();
                final String code = codeInput.getText().toString();
                // The number is sent with a "+86" prefix added in front of the stored mobile,
                // together with the typed code and the password from the intent.
                BusinessRequestFactory.bindMobile("+86" + mobile, code, password, new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest request, Object userData) {
                        // Finishes the earlier bind screen as well as this one.
                        BindMobileActivity.instance.finish();
                        finish();
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException e, Object userData) {
                        super.onFailure(request, e, userData);
                    }
                }).execute();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any code shorter than four characters keeps submit disabled, including an emptied field.
        if (s.length() < 4) {
            submitButton.setEnabled(false);
        } else
            submitButton.setEnabled(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                refreshCountdown();
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing by
        // default.
        return false;
    }

    // Shows the remaining wait time on the resend button and reschedules itself until it may be used again.
    final void refreshCountdown() {
        // Ends the chain of delayed messages once the activity is destroyed, so a pending tick
        // does not touch dead views.
        if (isDestroyed())
            return;
        currentTime = new Date().getTime();
        if (currentTime - lastCodeRequestTime < 60000) {
            long delay = 60000 - (currentTime - lastCodeRequestTime);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.register_008, delay / 1000));
            // The delay is capped at 1000 ms so the label ticks once a second; only the last tick
            // is shorter. With 2500 ms left the label shows 2, then 1 after a second, then 0, and
            // the final call re-enables the button.
            handler.sendEmptyMessageDelayed(100, delay > 1000 ? 1000 : delay);
            return;
        }
        // Example: a send 59.2 s ago gives delay 800, label 0, and one more call 800 ms later that
        // takes the enabled branch.
        if (currentTime - lastSendTime > 60000) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.register_004);
        } else {
            long delay = 60000 - (currentTime - lastSendTime);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.register_008, delay / 1000));
            handler.sendEmptyMessageDelayed(100, delay > 1000 ? 1000 : delay);
        }
    }

    private void requestVerificationCode() {
        String country = "zh-cn";
        // The raw mobile string is formatted for the "zh-cn" region before being sent.
        final String phoneString = PhoneNumberUtils.formatNumber(mobile, country);
        if (new Date().getTime() - lastCodeRequestTime > 60000) {
            BusinessRequestFactory.getFindCode(phoneString, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object userData) {
                    // lastSendTime is set only after a successful response, so a failed request
                    // starts no cooldown and the button stays usable.
                    lastSendTime = new Date().getTime();
                    refreshCountdown();
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException e, Object userData) {
                    super.onFailure(request, e, userData);
                }
            }).execute();
        }

    }
}
