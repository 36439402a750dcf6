/*
 * Checks an address by trimming it and matching Android's email pattern; null or empty fails.
 */
package com.renratro.android.obfuscated;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {

    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
