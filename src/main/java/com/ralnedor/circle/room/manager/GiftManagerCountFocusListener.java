/*
 * Normalises the count field when it loses focus.
 */
package com.ralnedor.circle.room.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class GiftManagerCountFocusListener implements View.OnFocusChangeListener {
    final GiftManager manager;
    final EditText editText;

    GiftManagerCountFocusListener(GiftManager manager, EditText editText) {
        this.manager = manager;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean state) {
        // Only the focus-lost change is checked, so the field may be blank while it is being
        // edited; on leaving, an empty field or a parsed count of 0 or less becomes 1.
        if (!state) {
            Editable sources = this.editText.getText();
            if ((TextUtils.isEmpty(sources)) || (GiftManager.parseCount(this.manager, this.editText) <= 0))
                this.editText.setText("1");
        }
    }
}
