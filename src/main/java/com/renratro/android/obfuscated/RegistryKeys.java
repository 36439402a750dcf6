package com.renratro.android.obfuscated;

/**
 * ViewRegistry ids of the shared observables Application registers.
 */
public final class RegistryKeys {
    public static final int SYNC_PROGRESS_OBSERVABLE = com.renratro.android.mediabackup.vault.att.R.id.sync_progress_observable;
    public static final int CANCEL_OBSERVABLE = com.renratro.android.mediabackup.vault.att.R.id.sync_cancel_observable;
}
