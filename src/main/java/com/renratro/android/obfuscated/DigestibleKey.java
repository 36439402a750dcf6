package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface DigestibleKey {
    /**
     * Fixed to UTF-8, so text turned into bytes with it matches on every device.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    void updateDigest(@NonNull MessageDigest messageDigest);
}
