// Stand-in for the camera support library's androidx.camera.lifecycle.ProcessCameraProvider. There is
// no camera device here: the provider is ready at once, binding returns a camera whose focus requests
// complete at once, and unbinding has nothing to release.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        CameraControl control = action -> Futures.immediateFuture(null);
        return () -> control;
    }

    public void unbind(UseCase... useCases) {
    }

    public void unbindAll() {
    }
}
