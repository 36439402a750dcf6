// Stand-in for the camera support library's androidx.camera.core.MeteringPointFactory: turns view
// coordinates into metering points through the subclass's convertPoint.
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {

    /** Default size of the metered area, as a fraction of the sensor. */
    public static float getDefaultPointSize() {
        return 0.15f;
    }

    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y, float size) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y, size);
    }
}
