// Stand-in for the camera support library's androidx.camera.core.Preview use case. There is no camera
// device here, so a preview only holds the settings it was built with.
package androidx.camera.core;

public final class Preview extends UseCase {

    private final int targetAspectRatio;

    private Preview(Builder builder) {
        targetAspectRatio = builder.targetAspectRatio;
    }

    public static final class Builder {
        private int targetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Preview build() {
            return new Preview(this);
        }
    }
}
