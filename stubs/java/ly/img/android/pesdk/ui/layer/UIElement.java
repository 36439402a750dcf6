// GL renderer stand-in (no GL under Robolectric): a handle a sprite's UI layer draws
// around a selected sprite (corner, edge, width handle). It keeps its kind and its stage position.
package ly.img.android.pesdk.ui.layer;

public class UIElement {
    private final int kind;
    private float x;
    private float y;

    public UIElement(int kind) {
        this.kind = kind;
    }

    /** The kind of handle. */
    public int S() {
        return kind;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
