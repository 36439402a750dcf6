package com.renratro.android.obfuscated;

import org.junit.runner.Description;

public class ClassSuiteRunner extends BaseRunner {
    public final Class<?> testClass;

    public ClassSuiteRunner(Class<?> cls) {
        this.testClass = cls;
    }

    /**
     * Describes the run as a suite named after the wrapped test class.
     */
    @Override
    public Description getDescription() {
        return Description.createSuiteDescription(this.testClass);
    }
}
