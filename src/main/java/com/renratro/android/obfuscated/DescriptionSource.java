/*
 * Declares a single accessor that returns a JUnit Description object.
 */
package com.renratro.android.obfuscated;

import org.junit.runner.Description;

public interface DescriptionSource {
    Description getDescription();
}
