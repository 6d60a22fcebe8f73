/*
 * Checks the form in a fixed order: the old password must not be empty, the new one must pass
 * DataValidation, and the confirmation must match it. The first failing check shows a toast and
 * stops. When all three pass, a changePassword request is executed. On its response the activity
 * shows a confirmation and finishes.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

/**
 * Changes the password: the old one, the new one twice.
 */
public class ModifyPasswordActivity extends ToolbarActivity {
    private EditText oldInput, newInput, confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setTitle(R.string.modify_password_title);
        oldInput = (EditText) findViewById(R.id.modify_password_old);
        newInput = (EditText) findViewById(R.id.modify_password_new);
        confirmInput = (EditText) findViewById(R.id.modify_password_confirm);
        findViewById(R.id.modify_password_ok).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        String oldPwd = oldInput.getText().toString();
        String newPwd = newInput.getText().toString();
        // The old password is only checked for being empty here; whether it is correct is left to
        // the server.
        if (oldPwd.isEmpty()) {
            toast(R.string.login_005);
        } else if (!DataValidation.isValidPassword(newPwd)) {
            toast(R.string.register_009);
        } else if (!newPwd.equals(confirmInput.getText().toString())) {
            toast(R.string.modify_password_mismatch);
        } else {
            hiddenSystemSoftKeyboard();
            BusinessRequestFactory.changePassword(oldPwd, newPwd, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object obj) {
                    toast(R.string.register_011);
                    finish();
                }
            }).execute();
        }
    }
}
