// Stand-in for the camera support library's androidx.camera.core.Camera: what binding use cases
// returns, giving access to the camera's controls.
package androidx.camera.core;

public interface Camera {

    CameraControl getCameraControl();
}
