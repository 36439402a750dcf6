package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;

/**
 * Resets the application (registered under app_reset_handler): stops backup, signs the account
 * out, records the reason and opens the screen registered under app_reset_screen in a new task.
 */
public class AppResetHandler {

    public static final Logger log = LoggerFactory.getLogger(AppResetHandler.class);

    public void reset(Context context, ApplicationResetReason.Type reason) {
        log.d("Resetting application, reason: " + reason);
        SyncWorker.stopSync();
        SessionState.getInstance().reset();
        AccountDataCleaner.clearAccountData(context);
        AppResetHelper.setResetReason(context, reason);

        Class<?> resetScreen = ClassRegistry2.getInstance().getRequiredClass(R.id.app_reset_screen);
        Intent intent = new Intent(context, resetScreen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
