package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.lang.ref.WeakReference;

/**
 * Gets new RenratroId tokens with the stored refresh token. The refresh stores the new tokens in
 * DeviceSetting; the callback (may be null) gets a response carrying the new access token, or
 * null when the refresh failed.
 */
public class CancellableTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {

    public interface Callback {
        void onResult(RenratroIdCallResponse response);
    }

    public static final Logger log = LoggerFactory.getLogger(CancellableTask.class);

    public final WeakReference<Context> contextRef;
    public final String refreshToken;
    /**
     * True when started from the code entry screen, which waits for the stored access token
     * itself.
     */
    public final boolean fromOtpScreen;
    public final Callback callback;

    public CancellableTask(Context context, String refreshToken, boolean fromOtpScreen, Callback callback) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.refreshToken = refreshToken;
        this.fromOtpScreen = fromOtpScreen;
        this.callback = callback;
    }

    @Override
    public RenratroIdCallResponse doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null || refreshToken == null) {
            log.d("No refresh token, nothing to refresh");
            return null;
        }
        try {
            String accessToken = new AuthorizedApiClient(context).refreshRenratroIdJWTAccessToken(true);
            RenratroIdCallResponse response = new RenratroIdCallResponse();
            response.access_token = accessToken;
            return response;
        } catch (Exception e) {
            log.error("RenratroId token refresh failed (from code screen: " + fromOtpScreen + ")", e);
            return null;
        }
    }

    @Override
    public void onPostExecute(RenratroIdCallResponse response) {
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
