package com.renratro.android.obfuscated;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.internal.runners.rules.RuleMemberValidator;
import org.junit.runner.Description;
import org.junit.runner.manipulation.InvalidOrderingException;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.InvalidTestClassError;

/**
 * Base runner that lazily computes its children and supports ordering them.
 *
 * @param <T> The type of the children of this runner
 */
public abstract class AbstractSuiteRunner<T> extends BaseRunner implements TestOrderer {
    /**
     * Every runner applies this single class-rule validator.
     */
    public static final List<ErrorCollector> validators =
            Collections.singletonList(
                    new ClassRuleValidator());

    /**
     * Guards both the lazy computation and the reordering of children.
     */
    public final Lock lock = new ReentrantLock();

    /**
     * Volatile so that the unlocked null check in getChildren sees a fully built list.
     */
    public volatile List<T> children = null;

    public volatile ChildScheduler scheduler = new ChildScheduler() {
    };

    public final ClassDescriptor testClass;

    /**
     * @param klass the test case class
     * @throws InitializationError if the test class is malformed.
     */
    public AbstractSuiteRunner(Class<?> klass) throws InitializationError {
        // Validation runs inside the constructor, so an overriding validateAll runs before
        // subclass fields are initialized.
        testClass = createTestClass(klass);
        validateClass();
    }

    public AbstractSuiteRunner(ClassDescriptor testClass) throws InitializationError {
        this.testClass = TestClassUtil.wrap(testClass);
        validateClass();
    }

    /**
     * Reorders the children by the order of their descriptions given by {@code ordering}.
     */
    @Override
    public void applyOrdering(TestOrdering ordering) throws InvalidOrderingException {
        // An ignored runner keeps its order. This check builds the full description, which
        // computes the children.
        if (isIgnored()) {
            return;
        }

        lock.lock();
        try {
            List<T> currentChildren = getChildren();
            // Children with equal descriptions are grouped in first-seen order. For example, a:X,
            // b:Y, c:X gives X:[a,c] and Y:[b]; ordering Y before X yields b, a, c.
            Map<Description, List<T>> descriptionMap = new LinkedHashMap<>(currentChildren.size());
            for (T child : currentChildren) {
                Description description = describeChild(child);
                List<T> childList = descriptionMap.get(description);
                if (childList == null) {
                    childList = new ArrayList<>(1);
                    descriptionMap.put(description, childList);
                }
                childList.add(child);
                ordering.register(child);
            }
            List<Description> orderedDescriptions = ordering.orderDescriptions(descriptionMap.keySet());
            List<T> orderedChildren = new ArrayList<T>(currentChildren.size());
            for (Description description : orderedDescriptions) {
                // orderDescriptions must return only descriptions from the key set; any other
                // description has no list here.
                orderedChildren.addAll(descriptionMap.get(description));
            }
            // Replaced under the lock with an unmodifiable list.
            children = Collections.unmodifiableList(orderedChildren);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds the validation errors of the test class to {@code errors}.
     */
    public void validateAll(List<Throwable> errors) {
        // Both annotation kinds are checked with the members required to be static.
        validateAnnotated(BeforeClassAnnotation.class, true, errors);
        validateAnnotated(MethodAnnotation.class, true, errors);
        validateRuleSets(errors);
        collectRuleErrors(errors);
    }

    public final void collectRuleErrors(List<Throwable> errors) {
        // Rule validators are skipped when the descriptor has no Java class.
        if (getTestClass().getJavaClass() == null) {
            return;
        }
        for (ErrorCollector validator : validators) {
            errors.addAll(validator.collectErrors(getTestClass()));
        }
    }

    @Deprecated
    public ClassDescriptor createTestClass(Class<?> clazz) {
        return new ClassDescriptor(clazz);
    }

    /**
     * Returns a {@link org.junit.runner.Description} for {@code child}, which can be assumed to be an
     * element of the list returned by {@link #getChildren()}
     *
     * @param child The child that should be described
     */
    public abstract Description describeChild(T child);

    /**
     * Returns the children of this runner.
     */
    public abstract List<T> computeChildren();

    @Override
    public Description getDescription() {
        Description description;
        Class<?> klass = getTestClass().getJavaClass();
        // The class itself is used only when its name matches getClassName; otherwise the suite is
        // described by the name string alone.
        if (klass != null && klass.getName().equals(getClassName())) {
            description = Description.createSuiteDescription(klass, getTestAnnotations());
        } else {
            description = Description.createSuiteDescription(getClassName(), getTestAnnotations());
        }
        for (T child : getChildren()) {
            description.addChild(describeChild(child));
        }
        return description;
    }

    // Lazily get the children
    public final List<T> getChildren() {
        // Double-checked locking: the unlocked check skips the lock once the children are set. The
        // list is copied, so later changes to the computed list do not show here.
        if (children == null) {
            lock.lock();
            try {
                if (children == null) {
                    List<T> childrenList = computeChildren();
                    children = Collections.unmodifiableList(new ArrayList<T>(childrenList));
                }
            } finally {
                lock.unlock();
            }
        }
        return children;
    }

    public String getClassName() {
        return testClass.getName();
    }

    /**
     * Returns the annotations on this suite runner
     */
    public Annotation[] getTestAnnotations() {
        return testClass.getAnnotations();
    }

    public final ClassDescriptor getTestClass() {
        return testClass;
    }

    /**
     * Checks whether or not this runner should be marked as ignored
     */
    public final boolean isIgnored() {
        return getDescription().getAnnotation(IgnoreAnnotation.class) != null;
    }

    public final void validateClass() throws InitializationError {
        List<Throwable> errors = new ArrayList<Throwable>();
        validateAll(errors);
        // All errors are gathered first and then thrown together.
        if (!errors.isEmpty()) {
            throw new InvalidTestClassError(testClass.getJavaClass(), errors);
        }
    }

    public final void validateRuleSets(List<Throwable> errors) {
        RuleMemberValidator.d.i(getTestClass(), errors);
        RuleMemberValidator.f.i(getTestClass(), errors);
    }

    /**
     * Validates each member of the test class annotated with {@code atsClass}.
     *
     * @param atsClass the annotation to look for
     * @param isStatic whether or not the annotated members should be static
     * @param errors   the list of exceptions to add new errors to
     */
    public void validateAnnotated(Class<? extends Annotation> atsClass, boolean isStatic,
            List<Throwable> errors) {
        ClassDescriptor testClass = getTestClass();
        for (AnnotationValidator eachValidator : testClass.getAnnotatedMembers(atsClass)) {
            eachValidator.validate(isStatic, errors);
        }
    }
}
