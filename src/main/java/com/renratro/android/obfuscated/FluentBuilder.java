/*
 * Declares a chained builder that accepts a string or any object value.
 */
package com.renratro.android.obfuscated;

public interface FluentBuilder {
    FluentBuilder withString(String value);

    FluentBuilder withValue(Object value);
}
