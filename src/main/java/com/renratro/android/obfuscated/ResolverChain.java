/*
 * Builds five resolvers afresh on every resolve call and queries them in a fixed priority order:
 * primary, custom runner builder, default, secondary, fallback. Each is queried through
 * safeResolve, so a match by an earlier resolver hides all later ones.
 */
package com.renratro.android.obfuscated;

import java.util.Arrays;

/**
 * Tries a fixed sequence of {@link ClassResolver}s and returns the first
 * non-null result.
 */
public class ResolverChain extends ClassResolver {

    /**
     * Picks FastPathResolver when true and SlowPathResolver when false; the no-argument
     * constructor sets it to true.
     */
    public final boolean useFastPath;

    @Deprecated
    public ResolverChain(boolean useFastPath) {
        this.useFastPath = useFastPath;
    }

    public ResolverChain() {
        this.useFastPath = true;
    }

    @Override
    public BaseRunner resolve(Class<?> testClass) throws Throwable {
        // The factory methods run on each call, so a subclass that overrides one changes that slot
        // of the chain, and every resolver is a new instance.
        for (ClassResolver resolver : Arrays.asList(
                createPrimaryResolver(),
                createCustomRunnerBuilder(),
                createDefaultResolver(),
                createSecondaryResolver(),
                createFallbackResolver()
        )) {
            BaseRunner provider = resolver.safeResolve(testClass);

            if (provider != null) {
                return provider;
            }
        }

        return null;
    }

    public ClassResolver createDefaultResolver() {
        if (useFastPath) {
            return new FastPathResolver();
        }
        return new SlowPathResolver();
    }

    public CustomRunnerBuilder createCustomRunnerBuilder() {
        return new CustomRunnerBuilder(this);
    }

    public PrimaryResolver createPrimaryResolver() {
        return new PrimaryResolver();
    }

    public SecondaryResolver createSecondaryResolver() {
        return new SecondaryResolver();
    }

    public FallbackResolver createFallbackResolver() {
        return new FallbackResolver();
    }
}
