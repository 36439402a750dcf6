package com.renratro.android.obfuscated;

import android.app.Activity;

/** Name used by the gallery offer card for {@link DocumentBackupPopup}. */
public class DocumentBackupPreviewDialog extends DocumentBackupPopup {

    public DocumentBackupPreviewDialog(Activity activity, boolean fromCampaignLink) {
        super(activity, fromCampaignLink);
    }
}
