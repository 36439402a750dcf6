// Stand-in for the camera support library's androidx.camera.core.CameraControl.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {

    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
