package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An image view that shows an {@link ImageSource} (a drawable resource or a uri).
 */
public class ImageSourceView extends AppCompatImageView {

    @Nullable
    private ImageSource imageSource;

    public ImageSourceView(Context context) {
        this(context, null);
    }

    public ImageSourceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSourceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public ImageSource getImageSource() {
        return imageSource;
    }

    /**
     * Shows the source; null clears the view.
     */
    public void setImageSource(@Nullable ImageSource source) {
        imageSource = source;
        setImageDrawable(source != null ? source.getDrawable() : null);
    }
}
