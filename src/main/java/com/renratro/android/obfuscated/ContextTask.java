/*
 * A single operation that takes a Context and a command file name and may throw IOException.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import java.io.IOException;

public interface ContextTask {
  public void apply(Context context, String commandFileName) throws IOException;
}
