package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Commands of the older marketing pipeline that have no counterpart in vault/fullstory.
 * joinExperiments is a placeholder: the analytics vendor's experiments are not bundled, so it only logs.
 */
public class MixpanelIntentHelper {
    public static final Logger logger = LoggerFactory.getLogger(MixpanelIntentHelper.class);

    /**
     * A/B experiments were served by the analytics vendor's SDK, which this build does not bundle,
     * so there is nothing to join; the command still triggers its sync.
     */
    public static void joinExperiments(Context context) {
        logger.info("No experiments service available; joinmixpanelexperiments only starts a sync");
    }
}
