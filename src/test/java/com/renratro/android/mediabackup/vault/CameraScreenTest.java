/*
 * Checks that the editor's camera screen, on a host without a camera device, starts its preview,
 * switches the flash on and survives a shutter press whose capture fails. openCamera starts a bare
 * host activity, enables the editor, builds a settings list with the app's editor theme and starts
 * the camera screen for a result, then follows until it is on top. Standard error is captured
 * around the shutter click so the capture failure can be checked from what was printed.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renratro.android.obfuscated.ImglySettings;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

import static com.renratro.android.mediabackup.vault.EditorUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editor's camera screen on a phone without a camera device. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CameraScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutACameraTheShotEndsInTheCaptureErrorAndTheScreenStaysOpen() throws Exception {
        CameraPreviewActivity camera = openCamera();
        assertTrue("the preview is started once the camera view is laid out", camera.getCameraActive());

        // One click on the flash button is expected to leave its label reading the flash-on text.
        click(camera, R.id.imgly_camera_flash_button);
        assertEquals(app.getString(R.string.imgly_camera_flash_on),
                ((TextView) camera.findViewById(R.id.imgly_camera_flash_label)).getText().toString());

        // The real stream is kept so the finally block puts it back even if the click throws;
        // otherwise later output would keep going into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            click(camera, R.id.imgly_camera_shutter_button);
        } finally {
            System.setErr(err);
        }
        // The printed text doubles as the failure message, so a miss shows what was written
        // instead.
        assertTrue(printed.toString(), printed.toString().contains("androidx.camera.core.ImageCaptureException"));
        // After the failed capture the screen must neither finish nor stop its preview.
        assertFalse(camera.isFinishing());
        assertTrue(camera.getCameraActive());
    }

    /** Started as the editor's screens are: an intent with the settings list, for a result. */
    private CameraPreviewActivity openCamera() throws Exception {
        // A plain Activity is the caller, so the camera screen has somewhere to return its result,
        // as when the editor's screens start it.
        Activity host = AppLauncher.start(new Intent(app, Activity.class)).get();
        PesdkUtils.enableEditor();
        ImglySettings settingsList = new ImglySettings(IMGLYProduct.PESDK);
        settingsList.getSettingsModel(UiConfigTheme.class).setTheme(R.style.EditorTheme);
        host.startActivityForResult(new Intent(host, CameraPreviewActivity.class)
                .putExtra(ImgLyIntent.EXTRA_SETTINGS_LIST, settingsList), 1);
        Activity top = AppLauncher.follow(host, 2000, CameraPreviewActivity.class);
        // A second follow with no class to wait for gives the opened screen 300 more milliseconds
        // before the test's first assertion on the preview.
        AppLauncher.follow(top, 300, null);
        return (CameraPreviewActivity) top;
    }
}
