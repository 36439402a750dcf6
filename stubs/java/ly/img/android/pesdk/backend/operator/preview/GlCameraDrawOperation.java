// GL renderer stand-in (no GL under Robolectric): the camera preview's GL operation that draws the camera frame onto the preview surface.
// It is only named in GlOperator's chain, which renders nothing here.
package ly.img.android.pesdk.backend.operator.preview;

public class GlCameraDrawOperation {
}
