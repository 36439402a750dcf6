// Stand-in for the camera support library's androidx.camera.core.ImageCaptureException: the error a
// still capture reports to its callback.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message) {
        super(message);
    }
}
