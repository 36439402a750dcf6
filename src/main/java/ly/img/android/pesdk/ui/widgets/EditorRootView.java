package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIFrameContainer;

/**
 * Root view of the editor screen (the photo preview and the tool area). While the photo is being
 * loaded or the edited photo saved, it lays a dimmed layer with a spinner and "Loading…" or
 * "Saving…" over everything, which takes all touches.
 */
public class EditorRootView extends ImgLyUIFrameContainer {
    @Nullable
    private View progressLayer;
    @Nullable
    private TextView progressLabel;

    public EditorRootView(Context context) {
        super(context);
    }

    public EditorRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The export started or finished.
     */
    @MainThread
    public void onExportProgressChanged(@NonNull ProgressState progressState) {
        showProgress(progressState);
    }

    /**
     * The loading started or finished.
     */
    @MainThread
    public void onLoadingProgressChanged(@NonNull ProgressState progressState) {
        showProgress(progressState);
    }

    /**
     * Shows the layer while an export or a loading runs (saving wins the label), hides it when
     * neither does.
     */
    private void showProgress(@NonNull ProgressState progressState) {
        boolean exporting = progressState.isExporting();
        boolean loading = progressState.isLoading();
        if (!exporting && !loading) {
            if (progressLayer != null) {
                progressLayer.setVisibility(View.GONE);
            }
            return;
        }
        if (progressLayer == null) {
            createProgressLayer();
        }
        progressLabel.setText(exporting ? R.string.imgly_progress_saving : R.string.imgly_progress_loading);
        progressLayer.setVisibility(View.VISIBLE);
        // Kept above the views added since, such as the tool panels.
        progressLayer.bringToFront();
    }

    private void createProgressLayer() {
        Context context = getContext();
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(ContextCompat.getColor(context, R.color.imgly_progress_dim));
        layer.setClickable(true);
        layer.setFocusable(true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        content.addView(spinner, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(context);
        label.setTextColor(ContextCompat.getColor(context, R.color.imgly_progress_text));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = Math.round(12 * density);
        content.addView(label, labelParams);

        layer.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressLayer = layer;
        progressLabel = label;
    }
}
