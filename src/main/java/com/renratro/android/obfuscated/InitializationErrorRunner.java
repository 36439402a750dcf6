/*
 * Builds a JUnit runner that reports a failure to set up one or more test classes. The constructor
 * rejects a null or empty class list, or any null class, before setting fields. It joins the class
 * names with ", " into one display name and flattens the given Throwable into a list of causes.
 * getDescription then shows a suite with that name and one initializationError child per cause.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.InvalidTestClassError;

/**
 * A runner whose description holds one initialization error per supplied cause.
 */
public class InitializationErrorRunner extends BaseRunner {

    public final List<Throwable> causes;
    public final String testClassNames;

    public InitializationErrorRunner(Class<?> testClass, Throwable cause) {
        this(cause, testClass);
    }

    /**
     * The delegating constructor swaps the argument order so a single class and a cause land here
     * too.
     */
    public InitializationErrorRunner(Throwable cause, Class<?>... testClasses) {
        if (testClasses == null || testClasses.length == 0) {
            throw new NullPointerException("Test classes cannot be null or empty");
        }
        for (Class<?> testClass : testClasses) {
            if (testClass == null) {
                throw new NullPointerException("Test class cannot be null");
            }
        }

        testClassNames = joinClassNames(testClasses);
        this.causes = unwrapCauses(cause);
    }

    /**
     * InvocationTargetException is unwrapped recursively, and both JUnit InitializationError types
     * expand into their own cause lists. InvalidTestClassError extends InitializationError, but it
     * is tested first, so it stays one cause.
     */
    public final List<Throwable> unwrapCauses(Throwable cause) {
        if (cause instanceof InvocationTargetException) {
            return unwrapCauses(cause.getCause());
        }
        if (cause instanceof InvalidTestClassError) {
            return Collections.singletonList(cause);
        }
        if (cause instanceof InitializationError) {
            return ((InitializationError) cause).getCauses();
        }
        if (cause instanceof org.junit.internal.runners.InitializationError) {
            return ((org.junit.internal.runners.InitializationError) cause).getCauses();
        }

        return Collections.singletonList(cause);
    }

    public final String joinClassNames(Class<?>... testClasses) {
        StringBuilder sb = new StringBuilder();
        for (Class<?> testClass : testClasses) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(testClass.getName());
        }
        return sb.toString();
    }

    @Override
    public Description getDescription() {
        // Every child has the same class name and method name, so two causes give two
        // identical-looking children under the suite.
        Description description = Description.createSuiteDescription(testClassNames);
        for (Throwable ignored : causes) {
            description.addChild(createDescription());
        }
        return description;
    }

    public final Description createDescription() {
        return Description.createTestDescription(testClassNames, "initializationError");
    }
}
