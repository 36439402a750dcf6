// GL renderer stand-in (no GL under Robolectric): the UI a selected text sprite shows on
// the stage: that of a sprite plus the width handle (kind Y) on its right side.
package ly.img.android.pesdk.ui.layer;

import androidx.annotation.NonNull;

public class a extends b {
    public static final int Y = 2;

    private final UIElement widthHandle = new UIElement(Y);

    @NonNull
    @Override
    protected UIElement[] elements() {
        return new UIElement[]{widthHandle, edge};
    }

    @Override
    protected void placeExtra(double angle) {
        widthHandle.setPosition(centerX() + (float) (Math.cos(angle) * width() / 2), centerY() + (float) (Math.sin(angle) * width() / 2));
    }
}
