// GL renderer stand-in (no GL under Robolectric): the rotate/scale handle on the edge of
// a selected sprite.
package ly.img.android.pesdk.ui.layer;

public class EdgeUIElement extends UIElement {

    public EdgeUIElement() {
        super(b.EDGE);
    }
}
