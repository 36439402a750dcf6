/*
 * Casts any object to ImageDecoder.OnHeaderDecodedListener; null passes through, and an object of
 * any other type throws ClassCastException.
 */
package com.renratro.android.obfuscated;

import android.graphics.ImageDecoder;

public final class HeaderListenerCast {
  public static ImageDecoder.OnHeaderDecodedListener cast(Object onHeaderDecodedListener) {
    return (ImageDecoder.OnHeaderDecodedListener) onHeaderDecodedListener;
  }
}
