/*
 * A dialog that reads a password from its input field, sends it to a verification request and
 * reports the outcome through OnCheckResultListener. The first button dismisses the dialog, while
 * the second submits the password without dismissing. The buttonClickListener is told of each
 * click that gets past the fast-click check, after this handling. Views are bound when the view is
 * created and unbound when it is destroyed.
 */
package com.ralnedor.circle.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

public class InputLoginPassWordDialog extends BaseDialog {
    /**
     * success is true only when the response carries a non-empty validToken, which is then passed
     * as token. Otherwise token is the empty string or, when the request fails, the exception
     * message.
     */
    public interface OnCheckResultListener{
        void onCheckResult(InputLoginPassWordDialog dialog, boolean success, String token);
    }
    @Bind(R.id.alert_dialog_content_title)
    TextView alertDialogContentTitle;
    @Bind(R.id.alert_dialog_content_line)
    LineShape alertDialogContentLine;
    @Bind(R.id.alert_dialog_content_input)
    EditText alertDialogContentInput;

    OnCheckResultListener resultListener;

    public void setResultListener(OnCheckResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Layout and button labels are set on attach, which comes before the fragment's view is
     * created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContentLayout(R.layout.dialog_input_password);
        setLabelResIds(R.string.cancel, R.string.ok);
    }

    @Override
    public void onClick(View v) {
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        // The button's position in buttons decides the action: 0, labelled cancel, dismisses with
        // state loss allowed; 1, labelled ok, submits. Any other index only reaches the listener.
        int index = buttons.indexOf(v);
        if (index == 0) {
            dismissAllowingStateLoss();
        } else if (index == 1) {
            submitPassword();
        }
        if (this.buttonClickListener != null) {
            this.buttonClickListener.onButtonClick(this, index);
        }
    }

    /**
     * When the input is empty, or its view is null, a toast is shown and nothing is sent. With no
     * resultListener set, the result of the request is dropped.
     */
    private void submitPassword() {
        String password = null;
        if(alertDialogContentInput != null){
            password = alertDialogContentInput.getText().toString();
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(getActivity(), R.string.login_002_1, Toast.LENGTH_SHORT).show();
            return;
        }

        BusinessRequestFactory.verifyPassword(password, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest rawRequest, Object result) {
                if(resultListener != null){
                    JSONObject jsonObject = (JSONObject) result;
                    String valid = jsonObject.optString("validToken", "");
                    if(TextUtils.isEmpty(valid)){
                        resultListener.onCheckResult(InputLoginPassWordDialog.this, false, valid);
                    }else{
                        resultListener.onCheckResult(InputLoginPassWordDialog.this, true, valid);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest rawRequest, MSHttpException exceptionInfo, Object userTag) {
                if(resultListener != null){
                    resultListener.onCheckResult(InputLoginPassWordDialog.this, false, exceptionInfo.getMessage());
                }
            }
        }).execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
