// Stand-in for the camera support library's androidx.camera.core.FocusMeteringAction: a request to
// focus and meter on a point.
package androidx.camera.core;

public final class FocusMeteringAction {

    private final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static final class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
