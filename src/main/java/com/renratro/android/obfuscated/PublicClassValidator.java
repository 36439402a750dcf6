/*
 * Reports an error for any class descriptor that is not public: a public class yields the shared
 * empty list, and any other class yields a one-element list naming it.
 */
package com.renratro.android.obfuscated;

import java.util.Collections;
import java.util.List;

public class PublicClassValidator implements ErrorCollector {
  public static final List<Exception> noErrors = Collections.<Exception>emptyList();

  @Override
  public List<Exception> collectErrors(ClassDescriptor cls) {
    if (cls.isPublic()) {
      return noErrors;
    }
    return Collections.<Exception>singletonList(new Exception("The class " + cls.getName() + " is not public."));
  }
}
