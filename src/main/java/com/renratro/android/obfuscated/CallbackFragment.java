package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * A dialog fragment of the sticker tool (a sticker's metadata dialog) that reports back to the
 * sticker panel; the panel hands itself over when it shows or finds the dialog again.
 */
public interface CallbackFragment {
  void setCallback(@NonNull StickerToolPanel panel);
}
