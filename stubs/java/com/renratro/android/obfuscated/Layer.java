// GL renderer stand-in (no GL under Robolectric): the render-side layer of a layer setting (the
// part that draws it into the GL image and takes its touches on the preview). Without GL a layer
// draws nothing and takes no touch: it is not touchable, contains no touch, handles none, is never
// waiting for a new size, and sizing and releasing it do nothing.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public class Layer {

    public boolean isTouchable() {
        return false;
    }

    public boolean containsTouch(@NonNull TrackedTouchEvent event) {
        return false;
    }

    /**
     * @return true if the touch was handled
     */
    public boolean onTouch(@NonNull TrackedTouchEvent event) {
        return false;
    }

    /**
     * Whether the layer waits for updateSize after the preview changed size.
     */
    public boolean isSizeDirty() {
        return false;
    }

    public void updateSize(int width, int height) {
    }

    public boolean isHiddenInPreview() {
        return false;
    }

    public void release() {
    }
}
