package com.renratro.android.obfuscated;

/** Told when the user cancels a running operation. */
public interface CancelListener {
    void onCancel();
}
