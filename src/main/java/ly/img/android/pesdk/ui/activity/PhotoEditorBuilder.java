package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ImglySettings;

/**
 * Builds the intent that opens the photo editor ({@link PhotoEditorActivity}) with a settings
 * list, and starts it for a result. The extras are the ones {@link ImgLyIntent} reads.
 */
public class PhotoEditorBuilder {
    @NonNull
    public final Intent intent;

    public PhotoEditorBuilder(@NonNull Activity activity) {
        intent = new Intent(activity, PhotoEditorActivity.class);
    }

    /**
     * Puts the settings list (source, output, configuration) the editor is built from.
     */
    public PhotoEditorBuilder setSettingsList(@NonNull ImglySettings settingsList) {
        intent.putExtra(ImgLyIntent.EXTRA_SETTINGS_LIST, settingsList);
        return this;
    }

    /**
     * Starts the editor; its result comes back to the activity's onActivityResult with the given
     * request code.
     */
    public void startForResult(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
