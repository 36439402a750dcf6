package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Environment;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.constant.OutputMode;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * Opens the bundled photo editor on one image. The edited photo is saved as a new JPEG in the
 * app's folder under Pictures, where the media scan finds it; the result comes back to the
 * activity with request code 1 as an {@link EditorSDKResult} holding the source and that file.
 */
public class ImageEditorLauncher {
    public static final Logger logger = LoggerFactory.getLogger(ImageEditorLauncher.class);
    public static final int REQUEST_CODE = 1;

    public final Activity activity;

    public ImageEditorLauncher(Activity activity) {
        this.activity = activity;
    }

    /** source is the image to edit; the editor passes it back as the result's source uri. */
    public void launch(Uri source) {
        // The editor's features count as licensed only once the runtime is enabled.
        PesdkUtils.enableEditor();

        ImglySettings settingsList = new ImglySettings(IMGLYProduct.PESDK);
        settingsList.getSettingsModel(LoadSettings.class).setSource(source);

        SaveSettings saveSettings = settingsList.getSettingsModel(SaveSettings.class);
        saveSettings.setOutputUri(Uri.fromFile(createOutputFile()));
        saveSettings.setOutputMode(OutputMode.EXPORT_ALWAYS);

        // Without a theme the editor would replace the AppCompat theme with none.
        settingsList.getSettingsModel(UiConfigTheme.class).setTheme(R.style.EditorTheme);

        try {
            new PhotoEditorBuilder(activity).setSettingsList(settingsList).startForResult(activity, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            logger.error("Photo editor not available", e);
        }
    }

    /**
     * A new file named by the time of the edit in Pictures/&lt;app folder&gt;. The folder is created
     * here when storage allows it; the file itself is written by the editor's export.
     */
    public File createOutputFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.syncAppFolderName));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            logger.warn("Unable to create " + folder);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(folder, name);
    }
}
