// Stand-in for the camera support library's androidx.camera.core.UseCase: the common type of the
// things (preview, still capture) that are bound to a camera.
package androidx.camera.core;

public abstract class UseCase {
}
