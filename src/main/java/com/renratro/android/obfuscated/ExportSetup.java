package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * Readies the export before EditorActivity decides whether to write a file: when SaveSettings
 * names no output, a new file in the app's own Pictures folder is chosen, named after the time,
 * with the extension of the export format.
 */
public final class ExportSetup {

    private ExportSetup() {
    }

    /**
     * @param broadcastAction     action of the result broadcast, null when the result goes back
     *                            as an activity result; EditorActivity sends it itself
     * @param broadcastPermission permission a receiver of that broadcast needs, or null
     */
    @WorkerThread
    public static void prepare(EditorActivity activity, StateHandler stateHandler,
                               @Nullable String broadcastAction, @Nullable String broadcastPermission) {
        SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);
        if (saveSettings.getOutputUri() == null) {
            saveSettings.setOutputUri(Uri.fromFile(newOutputFile(activity, saveSettings)));
        }
    }

    private static File newOutputFile(Context context, SaveSettings saveSettings) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            // No external storage mounted: the app's internal files take the export.
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        String extension;
        switch (saveSettings.getExportFormat()) {
            case PNG:
                extension = ".png";
                break;
            case JPEG:
                extension = ".jpg";
                break;
            default:
                extension = ".webp";
                break;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
        return new File(folder, name);
    }
}
