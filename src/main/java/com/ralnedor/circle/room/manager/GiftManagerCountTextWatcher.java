/*
 * Text watcher for the gift count field that runs after every edit; it extends GiftManager's inner
 * SimpleTextWatcher.
 */
package com.ralnedor.circle.room.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

class GiftManagerCountTextWatcher extends GiftManager.SimpleTextWatcher {
    final GiftManager manager;
    final EditText editText;

    GiftManagerCountTextWatcher(GiftManager manager, EditText editText) {
        // SimpleTextWatcher is an inner class, so the super call must be qualified with its
        // enclosing GiftManager instance.
        manager.super();
        this.manager = manager;
        this.editText = editText;
    }

    // Keeps the caret at the end and caps the count at four digits
    @Override
    public void afterTextChanged(Editable text) {
        CharSequence sequence = this.editText.getText();
        if (!TextUtils.isEmpty(sequence)) {
            int i = sequence.length();
            this.editText.setSelection(i);
            // Example: typing a fifth digit after 1234 gives a length of 5, and the text is
            // replaced with 9999.
            if (i > 4)
                this.editText.setText("9999");
        }
    }
}
