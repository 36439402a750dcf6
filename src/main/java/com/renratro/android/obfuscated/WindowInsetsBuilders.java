/*
 * Creates an empty WindowInsets.Builder through the platform's public constructor.
 */
package com.renratro.android.obfuscated;

import android.view.WindowInsets;

public final class WindowInsetsBuilders {
  public static WindowInsets.Builder newBuilder() {
    return new WindowInsets.Builder();
  }
}
