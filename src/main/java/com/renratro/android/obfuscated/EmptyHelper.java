package com.renratro.android.obfuscated;

/** Empty Helper. **/
public final class EmptyHelper {

    /** No-op. **/
    public static void noOp() {
    }
}
