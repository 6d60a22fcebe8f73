/*
 * Adds a tap target on an EditText's right edge that switches its text between masked and plain,
 * swapping the right-hand eye icon while keeping the given left icon.
 */
package com.ralnedor.circle.util;

import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.utils.Dimension;

public class ShowPassword {

    public static void enablePasswordToggle(EditText target, int leftDrawableRes) {
        final EditText editText = target;
        final int leftDrawable = leftDrawableRes;
        // Replaces any touch listener already set on the field.
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Each call keeps its own state, starting hidden, so the first tap reveals the text.
            private boolean passwordVisible = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release within the rightmost 40dp toggles; elsewhere false is
                    // returned so normal editing touches still work.
                    if (event.getX() >= (v.getWidth() - Dimension.dpToPx(40f))) {
                        v.requestFocus();
                        if (passwordVisible) {
                            ((EditText)v).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, R.drawable.eyes_close, 0);
                            ((EditText)v).setInputType(InputType.TYPE_CLASS_TEXT 
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            ((EditText)v).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, R.drawable.eyes_open, 0);
                            ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        passwordVisible = !passwordVisible;
                        editText.postInvalidate();
                        // Changing the input type can reset the cursor, so it is put back at the
                        // end of the text.
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable) {
                            Spannable spannable = (Spannable) text;
                            Selection.setSelection(spannable, text.length());
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
