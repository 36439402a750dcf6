/*
 * An inherited class annotation, visible at runtime, that names a module info type; its processing
 * is assigned to DependencyProvider through HandledBy.
 */
package com.renratro.android.obfuscated;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@HandledBy(DependencyProvider.class)
public @interface DependencyBinding {
    Class<? extends ModuleRegistry.ModuleInfo> value();
}
