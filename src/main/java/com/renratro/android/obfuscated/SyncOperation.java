/*
 * Contract for starting a sync in a direction, which can fail with security or I/O errors, and for
 * cancelling it, which can throw SyncCancelledException.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.exception.SyncCancelledException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface SyncOperation {
  void startSync(Context ctx, SyncDirection direction)
      throws GeneralSecurityException, IOException;

  void cancelSync(Context ctx) throws SyncCancelledException;
}
