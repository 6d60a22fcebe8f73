/*
 * Groups an EditText's digits in fours separated by spaces as the user types. beforeTextChanged
 * records the old length and space count, onTextChanged copies the new text and decides whether to
 * reformat, and afterTextChanged rebuilds the text and moves the cursor. The setText it calls
 * fires all three callbacks again while reformatting is still true; that nested pass clears the
 * flag instead of formatting, which ends the recursion.
 */
package com.ralnedor.foundation.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

final class CardNumberWatcher implements TextWatcher {

    final EditText editText;
    int previousLength = 0;
    int currentLength = 0;
    boolean reformatting = false;
    int cursorPosition = 0;
    private char[] chars;
    private StringBuffer buffer = new StringBuffer();
    int spaceCount = 0;

    CardNumberWatcher(EditText editText) {

        this.editText = editText;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        previousLength = s.length();

        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }

        spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ')
                spaceCount++;
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        currentLength = s.length();
        buffer.append(s.toString());


        // No reformat when the length is unchanged or the text has at most 3 characters, since the
        // first space belongs at index 4.
        if (currentLength == previousLength || currentLength <= 3 || reformatting) {

            reformatting = false;

        } else {

            reformatting = true;

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (reformatting) {

            cursorPosition = editText.getSelectionEnd();


            for (int i = 0; i < buffer.length(); ) {

                if (buffer.charAt(i) == ' ') {

                    buffer.deleteCharAt(i);

                } else {

                    i++;

                }

            }

            int count = 0;

            for (int i = 0; i < buffer.length(); i++) {

                // Indices are checked against the growing buffer, so a space follows each group of
                // four: 12345678 becomes 1234 5678, and 17 digits become 1234 5678 9012 3456 7.
                if (i == 4 || i == 9 || i == 14 || i == 19) {

                    buffer.insert(i, ' ');

                    count++;

                }

            }

            // Only newly added spaces move the cursor: typing a fifth digit after 1234 gives count
            // 1 against spaceCount 0, so the cursor moves one place right; fewer spaces after a
            // deletion leave it where it is.
            if (count > spaceCount) {

                cursorPosition += (count - spaceCount);

            }


            chars = new char[buffer.length()];

            buffer.getChars(0, buffer.length(), chars, 0);

            String newString = buffer.toString();

            // Clamping keeps setSelection within the bounds of the new text.
            if (cursorPosition > newString.length()) {

                cursorPosition = newString.length();

            } else if (cursorPosition < 0) {

                cursorPosition = 0;

            }


            editText.setText(newString);

            Selection.setSelection(editText.getText(), cursorPosition);

            reformatting = false;


        }


    }


}
