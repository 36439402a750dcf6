package com.renratro.android.obfuscated;

import android.telephony.PhoneNumberUtils;

public final class PhoneNumberFormatter {

    /**
     * The number reduced to its dialable form: a leading "+" and digits only.
     */
    public static String format(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }
}
