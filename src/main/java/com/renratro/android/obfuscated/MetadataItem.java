package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A sticker list item whose sticker needs data from the user before it is placed: a click shows
 * the dialog of the given class (which must be a {@link CallbackFragment}) instead of adding the
 * sticker.
 */
public interface MetadataItem {
  @NonNull
  Class<? extends DialogFragment> getFragmentClass();
}
