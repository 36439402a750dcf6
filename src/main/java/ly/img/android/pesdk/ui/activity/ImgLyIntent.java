package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.renratro.android.obfuscated.ImglySettings;

/**
 * Reads the extras of an intent that starts an editor activity: the settings list the editor is
 * built from and the optional broadcast action and permission under which the result is sent
 * instead of being returned as an activity result. {@link c} writes them.
 */
public class ImgLyIntent {
    public static final String EXTRA_SETTINGS_LIST = "ly.img.android.pesdk.ui.activity.ImgLyIntent.SETTINGS_LIST";
    public static final String EXTRA_BROADCAST_ACTION = "ly.img.android.pesdk.ui.activity.ImgLyIntent.BROADCAST_ACTION";
    public static final String EXTRA_BROADCAST_PERMISSION = "ly.img.android.pesdk.ui.activity.ImgLyIntent.BROADCAST_PERMISSION";

    @NonNull
    public final Intent intent;

    public ImgLyIntent(@NonNull Intent intent) {
        this.intent = intent;
    }

    public static ImgLyIntent fromIntent(@NonNull Intent intent) {
        return new ImgLyIntent(intent);
    }

    /**
     * @return the settings list the editor starts with, null if the intent carries none
     */
    @Nullable
    public ImglySettings getSettingsList() {
        intent.setExtrasClassLoader(ImglySettings.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_SETTINGS_LIST);
    }

    /**
     * @return the broadcast action for the result, null to return it as an activity result
     */
    @Nullable
    public String getBroadcastAction() {
        return intent.getStringExtra(EXTRA_BROADCAST_ACTION);
    }

    /**
     * @return the permission a receiver of the result broadcast must hold, or null
     */
    @Nullable
    public String getBroadcastPermission() {
        return intent.getStringExtra(EXTRA_BROADCAST_PERMISSION);
    }

    /**
     * Where permissions are asked from: getContext() gives the context to check them in, requestPermissions() shows the
     * system request, whose answer comes back with the request code.
     */
    public interface PermissionHost {
        Context getContext();

        void requestPermissions(String[] permissions, int requestCode);
    }

    /**
     * Asks for permissions through an activity; the answer arrives in its
     * onRequestPermissionsResult.
     */
    public static class ActivityHost implements PermissionHost {
        @NonNull
        public final Activity activity;

        public ActivityHost(@NonNull Activity activity) {
            this.activity = activity;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void requestPermissions(String[] permissions, int requestCode) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
