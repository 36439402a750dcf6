package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A container that is shown (expanded) or hidden (collapsed); the camera screen's filter list
 * sits in one. It starts collapsed.
 */
public class ExpandableView extends FrameLayout {

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /**
     * Collapses the view.
     */
    public void collapse() {
        setVisibility(GONE);
    }

    /**
     * Expands the view.
     */
    public void expand() {
        setVisibility(VISIBLE);
    }
}
