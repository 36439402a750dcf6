// GL renderer stand-in (no GL under Robolectric): the camera preview's GL operation that turns the camera's external texture upright into a plain texture.
// It is only named in GlOperator's chain, which renders nothing here.
package ly.img.android.pesdk.backend.operator.preview;

public class GlCameraInputCorrectionOperation {
}
