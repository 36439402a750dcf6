package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import ly.img.android.pesdk.backend.model.EditorSDKResult;

/**
 * Opens the bundled photo editor on one image. The editor is started by class name, so this
 * class does not depend on the editor's code; its result comes back to the activity with request
 * code 1 as an {@link EditorSDKResult}.
 */
public class ImageEditorLauncher {
    public static final Logger logger = LoggerFactory.getLogger(ImageEditorLauncher.class);
    public static final String EDITOR_ACTIVITY = "ly.img.android.pesdk.ui.activity.PhotoEditorActivity";
    public static final int REQUEST_CODE = 1;

    public final Activity activity;

    public ImageEditorLauncher(Activity activity) {
        this.activity = activity;
    }

    /** source is the image to edit; the editor passes it back as the result's source uri. */
    public void launch(Uri source) {
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setClassName(activity, EDITOR_ACTIVITY)
                .setDataAndType(source, "image/*")
                .putExtra(EditorSDKResult.EXTRA_SOURCE_URI, source)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            logger.error("Photo editor not available", e);
        }
    }
}
