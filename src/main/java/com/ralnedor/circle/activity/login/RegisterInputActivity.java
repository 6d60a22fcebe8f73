/*
 * Drives the phone-number registration screen: the user types a mobile number and a password,
 * requests a verification code, enters it and submits. Each text change runs validateInput, which
 * sets accountValid and passwordValid and then calls updateButtonState to enable or disable the
 * code and next buttons. A successful code request stores regToken and lastCodeTime and starts a
 * countdown. The countdown re-enters updateCountdown through handler messages with what 100.
 * Submitting sends regToken, the typed code and the password for verification; any response then
 * logs in with the same number and password.
 */
package com.ralnedor.circle.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

import org.json.JSONObject;

import static butterknife.OnTextChanged.Callback.AFTER_TEXT_CHANGED;

public class RegisterInputActivity extends ToolbarActivity implements Handler.Callback {

    @Bind(R.id.register_name)
    EditText mAccount;
    @Bind(R.id.register_name_error)
    TextView mAccountErrorTips;
    @Bind(R.id.register_password)
    EditText mPassword;
    @Bind(R.id.checkShowPwd)
    CheckBox checkShowPwd;
    @Bind(R.id.register_password_error)
    TextView mPwdErrorTips;
    @Bind(R.id.register_verification_code)
    EditText mValidCode;
    @Bind(R.id.btnGetAuth)
    TextView btnGetAuth;
    @Bind(R.id.register_btn_next)
    Button registerBtnNext;
    @Bind(R.id.ivDelete)
    View delete;

    /**
     * Clearing the text fires the account watcher, so validateInput hides this button and marks
     * the account invalid.
     */
    @OnClick(R.id.ivDelete)
    public void onDeleteClick(){
        mAccount.setText("");

    }
    @OnTextChanged(value= R.id.register_name, callback = AFTER_TEXT_CHANGED)
    public void afterLogoinNameTextChanged(Editable s) {
        validateInput(s);
    }

    @OnTextChanged(value= R.id.register_password, callback = AFTER_TEXT_CHANGED)
    public void afterPasswordTextChanged(Editable s) {
        validateInput(s);
    }


    /**
     * Switches between plain and masked display of the password.
     */
    @OnCheckedChanged(R.id.checkShowPwd)
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            //显示密码
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //隐藏密码
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Resetting the transformation moves the cursor, so it is put back at the end of the text.
        int pos = mPassword.getText().length();
        mPassword.setSelection(pos);
    }

    @Bind(R.id.register_agreement)
    TextView mRegisterAgreement;

    @OnClick(R.id.register_agreement)
    public void onAgreementClick(){
        ActivityManager.getInstance().openPage("eula");

    }

    @OnClick(R.id.register_btn_next)
    public void onNextClick(){
        hiddenSystemSoftKeyboard();
        this.submitRegister();
    }

    @OnClick(R.id.btnGetAuth)
    public void getAuthCode(){
        requestAuthCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input);
        ButterKnife.bind(this);
        setTitle(R.string.register);
        // The agreement string holds HTML markup that is rendered into styled text here.
        mRegisterAgreement.setText(Html.fromHtml(getString(R.string.register_003)), TextView.BufferType.SPANNABLE);


        // Defaults to "select" unless the launching intent passed "login" in its "from" extra.
        fromSource = "select";
        if(getIntent() != null) {
            String from =getIntent().getStringExtra("from");
            if("login".equals(from)) {
                fromSource = "login";
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs validation on resume so both flags and button states match whatever text the
        // fields hold.
        validateInput(mAccount.getText());
        validateInput(mPassword.getText());
    }

    private String fromSource;

    /**
     * Empty or null until a code request succeeds; updateButtonState keeps the next button
     * disabled until it is set.
     */
    String regToken;


    /**
     * Zero means no code has been received yet.
     */
    long lastCodeTime;
    private void requestAuthCode() {

        // The code request sends this formatted number, while loginAfterRegister sends the raw
        // field text.
        String account = PhoneNumberUtils.formatNumber(mAccount.getText().toString(), "zh-cn");

        // 60秒内不重复请求验证码
        if (lastCodeTime == 0 || this.currentTime - lastCodeTime > 60000) {
            // The gate compares lastCodeTime with currentTime, which only updateCountdown sets.
            // The first request always passes because lastCodeTime is 0.
            BusinessRequestFactory.register(account,
                    new HttpCallbackEmptyImplements() {
                        @Override
                        public void onResponse(MSHttpRequest req, Object object) {
                            if (object instanceof JSONObject) {
                                JSONObject jsonBody = (JSONObject) object;
                                // A missing token gives "", which leaves the next button disabled.
                                regToken = jsonBody.optString("regToken", "");
                                lastCodeTime = System.currentTimeMillis();
                                updateButtonState();
                                // Both calls depend on lastCodeTime having just been set: this
                                // call starts the countdown with the full 60 seconds remaining.
                                updateCountdown();
                            }
                        }
                    }).setTag((Object)"RegisterCode").execute();
        }
    }

    private void submitRegister(){
        hiddenSystemSoftKeyboard();

        // The body is not inspected: any response counts as success and moves straight on to
        // login.
        BusinessRequestFactory.verifyRegCode(regToken, mValidCode.getText().toString(),
                mPassword.getText().toString(), new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest req, Object object) {
                       loginAfterRegister();
                    }
                }).setTag((Object)"regVerification").execute();
    }

    final void loginAfterRegister() {
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();

        HttpCallbackEmptyImplements callback = new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                LoginManager.backToActivity();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object result) {
                ActivityManager.getInstance().finishActivities(1);
            }
        };

        LoginManager.loginByPhone(account, password, callback);
    }



    /**
     * Updates exactly one validity flag for the field that owns the editable. It then recomputes
     * both buttons.
     */
    private void validateInput(Editable editable) {
        int count = editable.length();
        // Identity, not content, picks the branch; any editable other than the account field's is
        // treated as the password.
        if (mAccount.getText() == editable) {
            String account = editable.toString();

            // The delete button only shows while there is text to clear.
            delete.setVisibility(count>0? View.VISIBLE:View.GONE);
            if(count == 0) {
                this.accountValid = false;
            }else if (! PhoneNumberUtils.isMobileNumber(account)) {
                this.accountValid = false;
            } else {
                this.accountValid = true;
            }
        } else {
            // The show-password checkbox only appears while the password is non-empty.
            checkShowPwd.setVisibility(count>0?View.VISIBLE:View.GONE);

            String password = editable.toString();
            // Lengths 1 to 5 and empty fail before DataValidation is consulted; for example,
            // "abc12" fails here on length alone.
            if(count>0&&count<6) {
                this.passwordValid = false;
            } else if(count==0){
                this.passwordValid = false;
            } else if (! DataValidation.isValidPassword(password)) {
                this.passwordValid = false;
            } else {
                this.passwordValid = true;
            }
        }

        updateButtonState();
    }

    private boolean accountValid;
    private boolean passwordValid;

    /**
     * The code button depends only on the account. The next button also needs a valid password and
     * a non-empty regToken.
     */
    private void updateButtonState() {
        boolean buttonEnabled = true;

        // This can re-enable the code button during a countdown; the next updateCountdown tick
        // disables it again.
        btnGetAuth.setEnabled(this.accountValid);

        if (!this.passwordValid || !this.accountValid)
            buttonEnabled = false;

        if (TextUtils.isEmpty(this.regToken))
            buttonEnabled = false;

        registerBtnNext.setEnabled(buttonEnabled);

    }

    private long currentTime;

    /**
     * Does nothing once the activity is destroyed, which also stops further rescheduling.
     */
    final void updateCountdown() {
        if (!this.isDestroyed()) {
            currentTime = System.currentTimeMillis();
            // Example: with 42500 ms elapsed, 17500 ms remain, so the label shows 17 and the next
            // tick is 1000 ms away. With 400 ms left, the delay shrinks to 400 ms, so the final
            // tick lands on the 60-second mark.
            if (currentTime - lastCodeTime < 60000) {
                long millisUntilFinished = 60000 - (currentTime - lastCodeTime);
                btnGetAuth.setEnabled(false);
                btnGetAuth.setText(getString(R.string.register_008, millisUntilFinished / 1000));
                handler.sendEmptyMessageDelayed(100, millisUntilFinished > 1000 ? 1000 : millisUntilFinished);
            } else if (currentTime - lastCodeTime > 60000) {
                btnGetAuth.setEnabled(true);
                btnGetAuth.setText(R.string.register_004);
            } else {
                // Reached only when exactly 60000 ms have elapsed. Then the remaining time is 0,
                // the label shows 0, and a tick is queued with no delay; that tick finds a gap
                // above 60000 and re-enables the button.
                long millisUntilFinished = 60000 - (currentTime - lastCodeTime);
                btnGetAuth.setEnabled(false);
                btnGetAuth.setText(getString(R.string.register_008, millisUntilFinished / 1000));
                handler.sendEmptyMessageDelayed(100, millisUntilFinished > 1000 ? 1000 : millisUntilFinished);
            }
        }
    }

    /**
     * Built with the activity as its callback, so messages land in handleMessage on the looper of
     * the thread that constructs the activity.
     */
    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                updateCountdown();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, after this callback.
        return false;
    }

}
