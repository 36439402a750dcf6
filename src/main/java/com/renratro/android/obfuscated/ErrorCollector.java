package com.renratro.android.obfuscated;

import java.util.List;

/**
 * Collects the exceptions found for a descriptor.
 */
public interface ErrorCollector {
    /**
     * @param descriptor descriptor of an entity.
     * @return list of exceptions found for it.
     */
    List<Exception> collectErrors(ClassDescriptor descriptor);
}
