/*
 * Keeps a phone number field formatted while the user types. afterTextChanged strips every
 * non-digit, rebuilds the text through format, writes it back only when it differs, then runs the
 * callback. The formatting flag stops the nested afterTextChanged call that the replace triggers.
 */
package com.renratro.android.obfuscated;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number field as "(XXX) XXX-XXXX" while typing (at most 10 digits, 14
 * characters) and then runs the callback.
 */
public class TextChangeWatcher implements TextWatcher {

    public final EditText editText;
    public final Runnable callback;
    public boolean formatting;

    public TextChangeWatcher(EditText editText, Runnable callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        String formatted = format(s.toString().replaceAll("[^0-9]", ""));
        if (!formatted.contentEquals(s)) {
            s.replace(0, s.length(), formatted);
            // Replacing the whole text loses the cursor position, so the cursor is put at the end.
            editText.setSelection(s.length());
        }
        formatting = false;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Example: "5551234567890" is cut to 10 digits and becomes "(555) 123-4567". "5551" gives
     * "(555) 1", and "55" gives "(55".
     */
    public static String format(String digits) {
        if (digits.length() > 10) {
            digits = digits.substring(0, 10);
        }
        int n = digits.length();
        if (n == 0) {
            return "";
        }
        if (n <= 3) {
            return "(" + digits;
        }
        StringBuilder sb = new StringBuilder("(").append(digits, 0, 3).append(") ");
        if (n <= 6) {
            return sb.append(digits.substring(3)).toString();
        }
        return sb.append(digits, 3, 6).append('-').append(digits.substring(6)).toString();
    }
}
