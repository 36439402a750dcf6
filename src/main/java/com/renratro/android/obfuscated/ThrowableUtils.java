/*
 * Passes whether a throwable is checked to Conditions.check, with a message naming the throwable,
 * then returns the same throwable.
 */
package com.renratro.android.obfuscated;

public class ThrowableUtils {
    public static Throwable requireChecked(Throwable throwable) {
        Conditions.check(ExceptionTypes.isChecked(throwable), "Not a checked exception: " + throwable);
        return throwable;
    }
}
