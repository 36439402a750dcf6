/*
 * Image button that adds no behaviour of its own; its constructors chain down to the
 * three-argument one.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The camera screen's button that opens the gallery picker.
 */
public class GalleryButton extends AppCompatImageButton {

    public GalleryButton(Context context) {
        this(context, null);
    }

    public GalleryButton(Context context, AttributeSet attrs) {
        // Passing 0 skips the theme's imageButtonStyle, which AppCompat's own two-argument
        // constructor would apply.
        this(context, attrs, 0);
    }

    public GalleryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
