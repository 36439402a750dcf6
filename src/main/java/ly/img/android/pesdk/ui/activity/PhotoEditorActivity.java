package ly.img.android.pesdk.ui.activity;

import ly.img.android.IMGLYProduct;

/**
 * This class is the Photo Editor Activity for the PESDK product.
 *
 * @see ImgLyActivity
 */
public class PhotoEditorActivity extends EditorActivity {
    @Override
    public final IMGLYProduct getProduct() {
        // This is final, so subclasses always build their StateHandler with this product in
        // initStateHandler.
        return IMGLYProduct.PESDK;
    }
}
