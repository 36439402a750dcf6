package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * ClassRegistry2 keys read outside the place they are registered.
 */
public final class ClassKeys {
    /**
     * Application registers the SSO token refresher under this id.
     */
    public static final int SSO_TOKEN_REFRESHER = R.id.asurionid_sso_token_refresh;
}
