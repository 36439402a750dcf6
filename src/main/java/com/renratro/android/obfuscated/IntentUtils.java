package com.renratro.android.obfuscated;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Intents the editor starts other apps with.
 */
public final class IntentUtils {

  private IntentUtils() {
  }

  /**
   * An intent to pick an image from the gallery; with allowMultiple the picker may return several.
   */
  @NonNull
  public static Intent createImagePickIntent(boolean allowMultiple) {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
    return intent;
  }
}
