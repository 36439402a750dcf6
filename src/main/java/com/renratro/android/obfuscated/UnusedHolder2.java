/*
 * Declares a final class whose body is empty, adding no state or behaviour.
 */
package com.renratro.android.obfuscated;

public final class UnusedHolder2 {
}
