/*
 * Static assertion helpers that throw JUnit's AssertionFailedError when a condition is false; the
 * one-argument assertTrue passes a null message, which fail turns into an error without text.
 */
package com.renratro.android.obfuscated;

import junit.framework.AssertionFailedError;

@Deprecated
public class Assertions {
    public static void assertTrue(String msg, boolean condition) {
        if (!condition) {
            fail(msg);
        }
    }

    public static void fail(String msg) {
        if (msg == null) {
            throw new AssertionFailedError();
        }
        throw new AssertionFailedError(msg);
    }

    public static String buildComparisonMessage(String msg, Object expected, Object actual) {
        // A null or empty msg drops the prefix, e.g. msg "sum", 3 and 4 give "sum expected:<3> but
        // was:<4>".
        return (msg == null || msg.length() <= 0 ? "" : msg + " ") + "expected:<" + expected + "> but was:<" + actual + ">";
    }

    public static void assertTrue(boolean condition) {
        assertTrue(null, condition);
    }
}
