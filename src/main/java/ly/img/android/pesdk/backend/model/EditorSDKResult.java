package ly.img.android.pesdk.backend.model;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/** Result of the photo editor as read from its result intent: the edited source and the saved output. */
public class EditorSDKResult {
    public static final String EXTRA_SOURCE_URI = "ly.img.android.pesdk.backend.model.EditorSDKResult.SOURCE_URI";
    public static final String EXTRA_RESULT_URI = "ly.img.android.pesdk.backend.model.EditorSDKResult.RESULT_URI";

    @Nullable
    private final Uri sourceUri;
    @Nullable
    private final Uri resultUri;

    public EditorSDKResult(@Nullable Intent intent) {
        sourceUri = intent == null ? null : intent.getParcelableExtra(EXTRA_SOURCE_URI);
        resultUri = intent == null ? null : intent.getParcelableExtra(EXTRA_RESULT_URI);
    }

    @Nullable
    public Uri getSourceUri() {
        return sourceUri;
    }

    @Nullable
    public Uri getResultUri() {
        return resultUri;
    }
}
