// Stand-in for the camera support library's androidx.camera.core.MeteringPoint: a normalized point
// on the sensor and the size of the area around it.
package androidx.camera.core;

public final class MeteringPoint {

    private final float x;
    private final float y;
    private final float size;

    MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
