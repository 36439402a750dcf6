/*
 * Declares access to an element's annotations, either all of them or one looked up by its type.
 */
package com.renratro.android.obfuscated;

import java.lang.annotation.Annotation;

public interface Annotated {

   Annotation[] getAnnotations();

   <T extends Annotation> T getAnnotation(Class<T> annotationClass);
}
