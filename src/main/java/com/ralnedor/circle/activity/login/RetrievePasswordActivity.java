/*
 * Handles a forgotten password on one screen: the user enters a phone number, requests a code,
 * types it and a new password, and submits. All three inputs share one TextWatcher; validateInputs
 * tells them apart by their Editable and updates three flags whose conjunction enables Next. A
 * code request stores the findToken from the response and stamps the static lastCodeSentTime,
 * starting a one-minute countdown on the get-code button driven by Handler messages with what 100.
 * A successful check of token, code and password shows a toast after a delay and opens the login
 * screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralnedor.circle.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

import java.util.Date;

import org.json.JSONObject;

// 忘记密码
public class RetrievePasswordActivity extends ToolbarActivity implements Handler.Callback,
        TextWatcher, CompoundButton.OnCheckedChangeListener {
    private EditText accountInput, codeInput, newPasswordInput;
    private View clearButton;
    private TextView getCodeButton, newPasswordTips, accountErrorView;
    private Button nextButton;
    private CheckBox showPasswordCheck;

    /**
     * Per-field results from validateInputs; Next is enabled only when all three are true, and
     * accountValid also gates the get-code button.
     */
    private boolean accountValid, codeValid, passwordValid;

    private Handler countdownHandler;
    /**
     * Null until a get-code response arrives; then set from its "findToken" key, or empty if that
     * key is missing.
     */
    String findToken;

    /**
     * Separate from the registration screen's timer and static, so the one-minute limit survives
     * leaving and reopening this screen.
     */
    static long lastCodeSentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        codeInput = (EditText) findViewById(R.id.retrieve_password_verification_code);
        codeInput.addTextChangedListener(this);

        newPasswordInput = (EditText) findViewById(R.id.retrieve_password_new_password);
        newPasswordInput.addTextChangedListener(this);
        newPasswordTips = (TextView) findViewById(R.id.retrieve_password_new_password_tips);

        accountInput = (EditText) findViewById(R.id.retrieve_password_account);
        accountInput.addTextChangedListener(this);
        accountErrorView = (TextView) findViewById(R.id.retrieve_password_account_error);

        getCodeButton = (TextView) findViewById(R.id.retrieve_password_get_verification);
        getCodeButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.retrieve_password_next);
        nextButton.setOnClickListener(this);

        clearButton = findViewById(R.id.ivDelete);
        clearButton.setOnClickListener(this);

        showPasswordCheck = (CheckBox) findViewById(R.id.checkShowPwd);
        showPasswordCheck.setOnCheckedChangeListener(this);

        setTitle(R.string.register_006);

        countdownHandler = new Handler(this);
        // Run at once so a countdown still running from an earlier visit shows immediately.
        updateCountdown();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelete:
                accountInput.setText("");
                break;

            case R.id.retrieve_password_get_verification:
                // The number is formatted for the "zh-cn" region before it is sent. Only a
                // JSONObject response updates the token and starts the countdown; other responses
                // leave both unchanged.
                BusinessRequestFactory.forgotPassword(PhoneNumberUtils.formatNumber(accountInput.getText().toString(), "zh-cn"), new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest request, Object obj) {
                        if (obj instanceof JSONObject) {
                            findToken = ((JSONObject) obj).optString("findToken", "");
                            lastCodeSentTime = new Date().getTime();
                            updateCountdown();
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException exception, Object data) {
                        super.onFailure(request, exception, data);
                    }
                }).execute();

                break;

            case R.id.retrieve_password_next:
                // Disabled while the request is pending to block duplicate submits; only failure
                // re-enables it, since success moves on to the login screen.
                v.setEnabled(false);

                BusinessRequestFactory.verifyFindCode(findToken, codeInput.getText().toString(), newPasswordInput.getText().toString(),
                        new HttpCallbackEmptyImplements() {
                            @Override
                            public void onResponse(MSHttpRequest request, Object obj) {
                                // The toast is posted 600 ms later through GlobalThreadQueue,
                                // while the login screen is opened straight away.
                                GlobalThreadQueue.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.showToast(R.string.register_011);
                                    }
                                }, 600);
                                final Intent intent = new Intent();
                                // CLEAR_TOP reuses a login screen already in the task and removes
                                // the screens above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityManager.getInstance().startActivity(".activity.login.Login", intent);// 跳转到登录页面
                            }

                            @Override
                            public void onFailure(MSHttpRequest request, MSHttpException exception, Object data) {
                                v.setEnabled(true);
                            }
                        }).execute();

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {// 显示密码
            newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        newPasswordInput.setSelection(newPasswordInput.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInputs(s);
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
     * Works out which field changed by comparing s with each field's Editable by identity;
     * anything that is neither the account nor the password is treated as the code field. Only the
     * edited field's flag changes, so the others keep their last result.
     */
    private void validateInputs(Editable s) {
        String accountName;
        int length = s.length();
        // Holds the text of whichever field changed; the password branch also validates this
        // value.
        accountName = s.toString();
        if (accountInput.getText() == s) {
            clearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            if (length == 0) {
                accountValid = false;
            } else {

                if (!PhoneNumberUtils.isMobileNumber(accountName)) {// 不是有效手机号
                    accountValid = false;
                } else {
                    accountValid = true;
                }
            }
            // Refreshes the get-code button so its enabled state follows accountValid whenever no
            // countdown is running.
            updateCountdown();

        } else if (newPasswordInput.getText() == s) {
            showPasswordCheck.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            // Fewer than six characters fail without calling DataValidation; six or more go to
            // isValidPassword.
            if (length < 6) {
                passwordValid = false;
            } else {// 验证密码格式
                if (!DataValidation.isValidPassword(accountName)) {
                    passwordValid = false;
                } else {
                    passwordValid = true;
                }
            }
        } else {
            // Four or more characters count as a code: "123" fails, "1234" passes.
            if (length < 4) {// 验证码长度合法性判断
                codeValid = false;
            } else {
                codeValid = true;
            }
        }

        nextButton.setEnabled(accountValid && codeValid && passwordValid);
    }

    /**
     * Shows the get-code label and, within a minute of the last send, the whole seconds left.
     * Example: a send 20.4 s ago gives 39600 ms left, so the label shows 39 and the next tick
     * comes in 1000 ms; the final tick waits only the remainder.
     */
    final void updateCountdown() {
        long timeLeft;

        long currentTime = new Date().getTime();

        if ((currentTime - lastCodeSentTime) > 60 * 1000) {
            // Once the minute is over, the button is usable only for a valid phone number.
            getCodeButton.setEnabled(accountValid);
            getCodeButton.setText(R.string.register_004);
        } else {
            timeLeft = 60 * 1000 - (currentTime - lastCodeSentTime);

            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.register_008, timeLeft / 1000));

            if (!isDestroyed()) {
                countdownHandler.sendEmptyMessageDelayed(100, timeLeft <= 1000 ? timeLeft : 1000);
            }
        }
    }
}
