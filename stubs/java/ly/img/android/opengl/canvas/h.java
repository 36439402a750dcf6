// GL renderer stand-in (no GL under Robolectric): vertex data of the GL shapes and the mapping of
// points into a region's GL coordinates. r is the quad that covers the whole viewport in GL
// coordinates, as GlRect takes it; q is the same quad for a layer shape; n maps points.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;

public class h {
    public static final float[] r = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    public static final float[] q = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    public static final Mapper n = new Mapper();

    /**
     * Maps x,y pairs given in pixels into the coordinates of a region.
     */
    public static final class Mapper {
        /**
         * Into GL vertex coordinates: the region's left/top edge becomes -1/1, its right/bottom
         * edge 1/-1. The array is changed in place.
         */
        public void c(@NonNull float[] points, @NonNull MultiRect region) {
            for (int i = 0; i + 1 < points.length; i += 2) {
                points[i] = (points[i] - region.left) / region.width() * 2f - 1f;
                points[i + 1] = 1f - (points[i + 1] - region.top) / region.height() * 2f;
            }
        }

        /**
         * Into texture coordinates: the region's left/top edge becomes 0, its right/bottom edge 1.
         * The array is changed in place.
         */
        public void e(@NonNull float[] points, @NonNull MultiRect region) {
            for (int i = 0; i + 1 < points.length; i += 2) {
                points[i] = (points[i] - region.left) / region.width();
                points[i + 1] = (points[i + 1] - region.top) / region.height();
            }
        }
    }
}
