// GL renderer stand-in (no GL under Robolectric): the external GL texture the camera preview streams
// its frames into. There is no GL context and no camera device, so no texture is made and no frame
// ever arrives: the frame listener is kept but never told, updateTexImage has nothing to take and the
// transform stays the identity.
package ly.img.android.acs.opengl.textures;

import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

import com.renratro.android.obfuscated.TransformListener;

import ly.img.android.acs.Camera;

public class GlCameraTexture {

    /**
     * Told when a new camera frame is ready and when the frames change rotation or size; the camera
     * reports the latter as a transform.
     */
    public interface FrameListener extends TransformListener {
        void onFrameAvailable(@NonNull GlCameraTexture texture);

        void onSourceSizeChanged(int sourceRotation, int width, int height);

        @Override
        default void onTransform(int rotation, int width, int height) {
            onSourceSizeChanged(rotation, width, height);
        }
    }

    @Nullable
    private FrameListener frameListener;

    public void setFilterAndWrapMode(int filter, int wrap) {
    }

    public void setFrameListener(@Nullable FrameListener listener) {
        frameListener = listener;
    }

    /**
     * Streams the preview's frames into this texture: there is no camera device, so none come.
     */
    public void attachPreview(@NonNull Preview preview, @NonNull Camera camera) {
    }

    public void updateTexImage() {
    }

    public void getTransformMatrix(@NonNull float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    public void releaseGlContext() {
        frameListener = null;
    }
}
