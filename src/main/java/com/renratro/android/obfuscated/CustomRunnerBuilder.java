/*
 * Chooses a test runner from the UseTestRunner annotation. It checks the test class first and
 * then, while the current class is a non-static inner class, each enclosing class outward. The
 * first annotation found wins, and null is returned when none is found. The runner is then built
 * by reflection from the annotated runner class.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Modifier;

import org.junit.runners.model.InitializationError;

public class CustomRunnerBuilder extends TestRunnerFactory {
    public final TestRunnerFactory fallbackBuilder;

    public CustomRunnerBuilder(TestRunnerFactory fallbackBuilder) {
        this.fallbackBuilder = fallbackBuilder;
    }

    @Override
    public TestRunner runnerForClass(Class<?> testClass) throws Exception {
        // Look for the annotation on the class and on the classes enclosing a non-static inner class
        for (Class<?> targetClass = testClass; targetClass != null;
                targetClass = getEnclosingNonStaticClass(targetClass)) {
            // For example, a non-static Outer.Inner without the annotation leads to a check of
            // Outer, while a static nested or top-level class ends the walk because
            // getEnclosingNonStaticClass returns null.
            UseTestRunner annotation = targetClass.getAnnotation(UseTestRunner.class);
            if (annotation != null) {
                return buildRunner(annotation.value(), testClass);
            }
        }
        return null;
    }

    public TestRunner buildRunner(final Class<? extends TestRunner> runnerClasses,
                                  final Class<?> targetClass) throws Exception {
        try {
            // Tries a public (Class) constructor first, then (Class, TestRunnerFactory) with
            // fallbackBuilder. If neither exists it throws InitializationError, whose message
            // names only the first signature.
            return runnerClasses.getConstructor(Class.class).newInstance(targetClass);
        } catch (final NoSuchMethodException e) {
            try {
                return runnerClasses.getConstructor(Class.class, TestRunnerFactory.class).newInstance(targetClass,
                        fallbackBuilder);
            } catch (final NoSuchMethodException e2) {
                final String simpleName = runnerClasses.getSimpleName();
                throw new InitializationError(String.format(
                        "Custom runner class %s should have a public constructor with signature %s(Class testClass)",
                        simpleName, simpleName));
            }
        }
    }

    public final Class<?> getEnclosingNonStaticClass(Class<?> target) {
        if (target.isMemberClass() && !Modifier.isStatic(target.getModifiers())) {
            return target.getEnclosingClass();
        }

        return null;
    }
}
