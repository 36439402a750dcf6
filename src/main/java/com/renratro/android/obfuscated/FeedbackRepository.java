package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.Feedback;

import io.paperdb.Paper;

import java.io.IOException;

public class FeedbackRepository {
  public static Logger logger = LoggerFactory.getLogger(FeedbackRepository.class);

  /**
   * Deletes every cached feedback entry, for all message keys.
   */
  public static void clearAll() {
    Paper.book("Feedback").destroy();
  }

  /**
   * Return the Feedback for the message key, preferring the most recent one. If network is
   * available, get the Feedback from the server, cache it and return it. If network is not available or the fetch
   * fails, return cached value. If no Feedback is available for this road block, return null.
   *
   * @param messageKey The key for the cached feedback object
   * @param context    Any context object, used to connect to the network
   * @return The feedback object for this road block or null if none available
   */
  @Nullable
  @WorkerThread
  public static Feedback getFeedback2(@NonNull String messageKey, @NonNull Context context) {
    // An empty key returns null without touching the cache or the network.
    if (TextUtils.isEmpty(messageKey)) {
      return null;
    }

    // The cache is read before the network check so that every fallback path below can return it,
    // and the result may be null.
    Feedback cachedFeedback = readCachedFeedback(messageKey);

    if (!NetworkUtil.isNetworkAvailable(context)) {
      return cachedFeedback;
    }

    try {
      // Try to download feedback
      VaultApiClient vaultApiClient = new VaultApiClient(context);
      Feedback downloadedFeedback = vaultApiClient.getFeedback(messageKey);
      // A null download leaves the cache unchanged and returns the cached value.
      if (downloadedFeedback == null) {
        return cachedFeedback;
      }
      // Cache download feedback
      Paper.book("Feedback").write(messageKey, downloadedFeedback);

      // Return downloaded Feedback
      return downloadedFeedback;
    } catch (IOException ex) {
      // Only IOException falls back to the cache, and any other exception propagates to the
      // caller.
      logger.t("Failed to download feedback");
    }

    return cachedFeedback;
  }

  @Nullable
  public static Feedback readCachedFeedback(@NonNull String messageKey) {
    return Paper.book("Feedback").read(messageKey);
  }
}
