package com.renratro.android.mediabackup.vault.ui.callback;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import java.util.HashMap;

/**
 * Steps of the delete-account flow reported by its pages to the hosting activity.
 */
public interface OnDeleteAccountCallback {

    enum ErrorType {
        NetworkUnavailable("NetworkUnavailable", R.string.no_network_error_msg),
        ServerUnavailable("ServerUnavailable", R.string.provision_persona_renratro_id_generic_error);

        private final String description;
        @StringRes
        private final int descriptionId;

        ErrorType(String description, @StringRes int descriptionId) {
            this.description = description;
            this.descriptionId = descriptionId;
        }

        public String getDescription() {
            return description;
        }

        @StringRes
        public int getDescriptionId() {
            return descriptionId;
        }
    }

    /** Summary page done: true goes on to the feedback page, false leaves the flow. */
    void onSummaryFinished(boolean proceed);

    /** Feedback page done: true goes on to the confirmation page, false leaves the flow. */
    void onFeedbackFinished(boolean proceed);

    /** Confirmation page done: true when the account was deleted. */
    void onDeleteAccountResult(boolean deleted);

    void finishAccountDeletion(boolean deleted);

    void onTitleChanged(String title);

    /** A null error type hides the error banner. */
    void showError(@Nullable ErrorType errorType, @Nullable HashMap<String, String> metrics, UIEventScreen screen);
}
