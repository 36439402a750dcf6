package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asks the offer-validation API about a store id off the main thread. The result is null when the
 * context is gone or the request fails; subclasses handle it in onPostExecute.
 */
public class StoreIdVerificationTask extends AsyncTask<Void, Void, SpecialOfferResponse> {
    public final Logger logger = LoggerFactory.getLogger(StoreIdVerificationTask.class);

    public final WeakReference<Context> contextRef;
    public final String storeId;
    public final boolean forceTokenRefresh;

    public StoreIdVerificationTask(Context context, String storeId, boolean forceTokenRefresh) {
        this.contextRef = new WeakReference<>(context);
        this.storeId = storeId;
        this.forceTokenRefresh = forceTokenRefresh;
    }

    @Override
    public SpecialOfferResponse doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        try {
            return new VaultApiClient(context).validateStoreId(storeId, forceTokenRefresh);
        } catch (IOException e) {
            logger.error("Store id verification failed: " + e);
            return null;
        }
    }
}
