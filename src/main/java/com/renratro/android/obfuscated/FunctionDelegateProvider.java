/*
 * Declares one method that returns a FunctionDelegate of unspecified type.
 */
package com.renratro.android.obfuscated;

public interface FunctionDelegateProvider {

  public FunctionDelegate<?> getFunctionDelegate();
}
