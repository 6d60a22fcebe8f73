/*
 * Collects a new password twice and enables the OK button only when both entries pass
 * validatePasswords. Both fields share this activity as their TextWatcher, so an edit in either
 * one re-checks both, and each field gets a visibility toggle from ShowPassword.
 */
package com.ralnedor.circle.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.util.ShowPassword;

public class RetrieveNewPasswordActivity extends ToolbarActivity implements TextWatcher {
    private EditText newPasswordInput, confirmPasswordInput;
    private TextView passwordTips, confirmPasswordTips;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retrieve_new_password);

        newPasswordInput = (EditText) findViewById(R.id.retrieve_password_new_password1);
        newPasswordInput.addTextChangedListener(this);
        passwordTips = (TextView) findViewById(R.id.retrieve_password_new_password1_tips);

        confirmPasswordInput = (EditText) findViewById(R.id.retrieve_password_new_password2);
        confirmPasswordInput.addTextChangedListener(this);
        confirmPasswordTips = (TextView) findViewById(R.id.retrieve_password_new_password2_tips);

        okButton = (Button) findViewById(R.id.retrieve_password_btn_ok);
        okButton.setOnClickListener(this);

        ShowPassword.enablePasswordToggle(newPasswordInput, R.drawable.login_icon_pwd);
        ShowPassword.enablePasswordToggle(confirmPasswordInput, R.drawable.login_icon_pwd);

        setTitle(R.string.register_007);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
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
        validatePasswords();
    }

    /**
     * Counts passing checks: the new password needs six or more characters, and the confirmation
     * needs six or more plus an exact match. Example: "abc123" twice gives a count of 2 and
     * enables OK, while "abc123" and "abc124" gives 1 and disables it. Only a too-short entry
     * shows the register_009 tip; otherwise the tip is cleared.
     */
    private void validatePasswords() {
        int validationCount = 0;
        if (newPasswordInput.getText().length() < 6) {
            passwordTips.setText(R.string.register_009);
        } else {
            passwordTips.setText("");
            validationCount++;
        }

        if (confirmPasswordInput.getText().length() < 6) {
            confirmPasswordTips.setText(R.string.register_009);
        } else if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
            confirmPasswordTips.setText("");
        } else {
            confirmPasswordTips.setText("");
            validationCount++;
        }

        // Recomputed on every edit, so changing either field can disable the button again.
        okButton.setEnabled(validationCount == 2);
    }
}
