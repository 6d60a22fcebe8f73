/*
 * A popup that edits one text. setEditInfo must be called before the popup is shown, because
 * createContentView reads type, text and maxLength. Pressing save checks the minimum length,
 * passes the text to the callback and dismisses the popup.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.circle.widget.Toast;

/**
 * Description:编辑圈子名称、简介或公告的弹窗，文字长度限制在 minLength..maxLength 之间
 */

public class EditInfoTextFragment extends PopupFragment {
    /**
     * Indexed by type. A type outside 0..2 throws ArrayIndexOutOfBoundsException in
     * createContentView.
     */
    private static final int[] TITLES = {R.string.edit_info_name, R.string.edit_info_intro, R.string.edit_info_notice};

    public interface ResultContentCallback {
        void onResult(String text);
    }

    EditText editText;
    // 0 name, 1 intro, 2 notice
    int type;
    String text;
    int minLength;
    int maxLength;
    ResultContentCallback callback;

    /**
     * A null text becomes empty. minLength and maxLength are not checked against each other.
     */
    public void setEditInfo(int type, String text, int minLength, int maxLength) {
        this.type = type;
        this.text = text == null ? "" : text;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public void setResultContentCallback(ResultContentCallback callback) {
        this.callback = callback;
    }

    public void show(FragmentManager manager) {
        show(manager, EditInfoTextFragment.class.getName());
    }

    @Override
    protected View createContentView(Context context) {
        setTitle(TITLES[type]);
        setButtonText(getString(R.string.edit_info_save));
        View view = View.inflate(context, R.layout.fragment_edit_info_text, null);
        editText = (EditText) view.findViewById(R.id.edit_info_text);
        // The LengthFilter stops typing past maxLength, so onActionClick checks only minLength.
        // setText also passes through the filter. For example, with maxLength 20, a 25-character
        // text opens showing its first 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setText(text);
        // Puts the cursor at the end of the existing text.
        editText.setSelection(editText.length());
        return view;
    }

    @Override
    public void onActionClick(View view) {
        String result = editText.getText().toString();
        // Length counts UTF-16 units. For example, with minLength 2, the text "a" shows the
        // too-short message with 2 and the popup stays open.
        if (result.length() < minLength) {
            Toast.showToast(getString(R.string.edit_info_too_short, minLength));
            return;
        }
        // A missing callback is allowed, and the popup still closes.
        if (callback != null) {
            callback.onResult(result);
        }
        // Allows state loss so that dismissing after the host has saved its state does not throw.
        dismissAllowingStateLoss();
    }
}
