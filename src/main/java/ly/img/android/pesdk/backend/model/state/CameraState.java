package ly.img.android.pesdk.backend.model.state;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ly.img.android.acs.constants.CameraFacing;
import ly.img.android.acs.constants.FlashMode;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The camera screen's state: the camera and flash in use, and the picture being taken (the uri it
 * is written to). Each step of the screen fires "CameraState.NAME".
 */
public class CameraState extends ImglyState {

    @NonNull
    private CameraFacing cameraFacing = CameraFacing.BACK;
    @NonNull
    private FlashMode flashMode = FlashMode.OFF;
    @Nullable
    private Uri outputUri = null;

    /**
     * The camera in use.
     */
    @NonNull
    public CameraFacing h0() {
        return cameraFacing;
    }

    /**
     * The flash mode in use.
     */
    @NonNull
    public FlashMode i0() {
        return flashMode;
    }

    /**
     * Where the picture being taken is written; null before the first shot.
     */
    @Nullable
    public Uri j0() {
        return outputUri;
    }

    /**
     * The filter list was closed.
     */
    public void k0() {
        k("CameraState.FILTER_LIST_CLOSED");
    }

    /**
     * The filter list was opened.
     */
    public void l0() {
        k("CameraState.FILTER_LIST_OPENED");
    }

    /**
     * Picking from the gallery ended without a usable photo.
     */
    public void n0() {
        k("CameraState.GALLERY_CANCELED");
    }

    /**
     * The gallery picker was opened.
     */
    public void o0() {
        k("CameraState.GALLERY_OPENED");
    }

    /**
     * The shutter was pressed.
     */
    public void p0() {
        k("CameraState.SHUTTER");
    }

    /**
     * The picture was written to j0().
     */
    public void q0() {
        k("CameraState.PICTURE_TAKEN");
    }

    /**
     * Makes the uri the next picture is written to: a new JPEG in the shared Pictures folder.
     * onError runs when the media store gives none (no storage access), onSuccess once j0() is it.
     */
    public void r0(@NonNull Context context, @NonNull Runnable onError, @NonNull Runnable onSuccess) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            uri = null;
        }
        if (uri == null) {
            onError.run();
        } else {
            outputUri = uri;
            onSuccess.run();
        }
    }

    /**
     * Sets the camera in use.
     */
    public void s0(@NonNull CameraFacing facing) {
        cameraFacing = facing;
        k("CameraState.CAMERA_FACING");
    }

    /**
     * Sets the flash mode in use.
     */
    public void t0(@NonNull FlashMode mode) {
        flashMode = mode;
        k("CameraState.FLASH_MODE");
    }

    /**
     * The camera's preview was bound to the preview view.
     */
    public void onPreviewBound() {
        k("CameraState.PREVIEW_BOUND");
    }
}
