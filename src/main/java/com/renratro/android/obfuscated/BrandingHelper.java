package com.renratro.android.obfuscated;

import android.content.Context;

public final class BrandingHelper {

    /**
     * The primary carrier's brand shows emphasis in the medium font rather than bold.
     */
    public static boolean usesMediumFont(Context context) {
        return AppUtils.isPrimaryCarrier(context);
    }
}
