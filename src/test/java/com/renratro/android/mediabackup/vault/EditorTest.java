package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.DownloadQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

import static com.renratro.android.mediabackup.vault.att.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor as the item viewer opens it: edit a photo, save it as a new one. */
@RunWith(HostRunner.class)
public class EditorTest {

    private static final String PHOTO = "IMG_0001.jpg";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aBrightenedPhotoIsSavedAsANewJpegAndTheViewerSaysSo() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity viewer = openViewer(cloud);
            Activity editor = openEditor(viewer);
            String syncWork = syncWorkId();

            brighten(editor);
            float brightness = brightness(editor);
            assertTrue(brightness > 0.1f);
            // accept on the only tool saves; the export asks for the notification permission, the user allows it
            editor.findViewById(R.id.imgly_adjust_accept).performClick();
            AppLauncher.follow(editor, 2000, null, onScreen -> { });
            AppState.await(() -> editor.isFinishing() ? true : null);

            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            Intent data = shadowOf(editor).getResultIntent();
            shadowOf(viewer).receiveResult(editor.getIntent(), Activity.RESULT_OK, data);
            BufferedImage source = ImageIO.read(photo());
            BufferedImage saved = ImageIO.read(new File(new EditorSDKResult(data).getResultUri().getPath()));
            assertEquals(source.getWidth(), saved.getWidth());
            assertEquals(source.getHeight(), saved.getHeight());
            // brightness adds 255 * brightness to each channel (RoxAdjustOperation's matrix)
            int before = source.getRGB(160, 120), after = saved.getRGB(160, 120);
            for (int shift = 0; shift <= 16; shift += 8) {
                int expected = Math.min(255, (before >> shift & 0xff) + Math.round(255 * brightness));
                assertEquals(expected, after >> shift & 0xff, 4);
            }
            assertEquals(app.getString(R.string.edited_image_saved), ShadowToast.getTextOfLatestToast());
            AppState.await(() -> syncWork.equals(syncWorkId()) ? null : true);
        }
    }

    @Test
    public void cancelAfterAnAdjustmentReturnsCanceledAndWritesNothing() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity editor = openEditor(openViewer(cloud));
            brighten(editor);

            editor.findViewById(R.id.imgly_adjust_cancel).performClick();
            // the editor asks before it drops the change
            click(editor, app.getString(R.string.editor_popup_ok));
            AppLauncher.follow(editor, 1000, null);

            assertTrue(editor.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    app.getString(R.string.syncAppFolderName));
            assertEquals(0, folder.list().length);
        }
    }

    @Test
    public void undoTakesTheAdjustmentBack() throws Exception {
        try (Cloud cloud = new Cloud().start()) {
            Activity editor = openEditor(openViewer(cloud));
            brighten(editor);
            assertNotEquals(0f, brightness(editor), 0f);

            // the quick options: a spacer, then undo and redo
            ((ViewGroup) editor.findViewById(R.id.imgly_adjust_quick_option_list)).getChildAt(1).performClick();
            AppLauncher.follow(editor, 500, null);

            assertEquals(0f, brightness(editor), 0f);
            assertEquals(0f, ((SeekSlider) editor.findViewById(R.id.imgly_adjust_slider)).getValue(), 0f);
        }
    }

    /**
     * Signed in, the photo on the device and backed up, then the item viewer on it, opened with the extras the
     * gallery grid's tap gives it (MediaFileAdapter.openSwipeViewer).
     */
    private Activity openViewer(Cloud cloud) throws Exception {
        AppState.signIn(cloud, "user@example.com", "2015550123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        HostMediaStore.putPhoto(PHOTO, System.currentTimeMillis() - 86_400_000L, 320, 240);
        SyncWorker.requestSync(app, true);
        List<MediaFile> photos = AppState.await(() -> {
            List<MediaFile> files = new DownloadQueue(app).getFiles(MediaType.Photo);
            return files.size() == 1 && files.get(0).fileState == FileState.COMPLETE ? files : null;
        });
        SyncItemSwipeViewerActivity.mediaFileList = new ArrayList<>(photos);
        String extra = "com.renratro.android.mediabackup.vault.activity.extra.";
        Intent intent = new Intent(app, SyncItemSwipeViewerActivity.class)
                .putExtra(extra + "CurrentItem", 0)
                .putExtra(extra + "DisplayDownloadButton", false)
                .putExtra(extra + "DisplayShareButton", false)
                .putExtra(extra + "DisplayEditButton", true)
                .putExtra(extra + "DisplayKeepButton", true)
                .putExtra(extra + "DisplayFavoriteButton", false)
                .putExtra(extra + "RemoveItemsDeletedFromDeviceFromUI", true)
                .putExtra(extra + "ShowCount", true);
        return AppLauncher.follow(AppLauncher.start(intent).get(), 2000, null);
    }

    /** The viewer's edit button, then the editor it starts. */
    private static Activity openEditor(Activity viewer) throws Exception {
        viewer.findViewById(id.button_edit).performClick();
        return AppLauncher.follow(viewer, 2000, PhotoEditorActivity.class);
    }

    /** Adjustments are the only tool in the build, so the editor opens on them: Brightness, slider to the right. */
    private void brighten(Activity editor) throws Exception {
        click(editor, app.getString(R.string.editor_adjust_brightness));
        View slider = AppState.await(() -> find(editor.getWindow().getDecorView(), v -> v instanceof SeekSlider));
        long down = SystemClock.uptimeMillis();
        float from = slider.getWidth() * 0.5f, to = slider.getWidth() * 0.6f, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static float brightness(Activity editor) {
        return ((ImgLyActivity) editor).getStateHandler().getStateModel(ColorAdjustmentSettings.class).getBrightness();
    }

    private String syncWorkId() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.class.getName()).get();
        return work.isEmpty() ? "" : work.get(0).getId().toString();
    }

    private static File photo() {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), PHOTO);
    }

    /** A tap on the list row (or button) that shows the text. */
    private static void click(Activity activity, String text) throws Exception {
        View view = AppState.await(() -> find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
