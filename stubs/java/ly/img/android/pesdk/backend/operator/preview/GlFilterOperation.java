// GL renderer stand-in (no GL under Robolectric): the camera preview's GL operation that applies the chosen filter to the camera frame.
// It is only named in GlOperator's chain, which renders nothing here.
package ly.img.android.pesdk.backend.operator.preview;

public class GlFilterOperation {
}
