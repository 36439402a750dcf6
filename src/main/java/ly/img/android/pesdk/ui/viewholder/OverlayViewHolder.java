package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BlendModeItem;
import com.renratro.android.obfuscated.OverlayItem;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;

/**
 * View holder of the overlay list: the overlay's thumbnail and label and, on the row of the
 * current overlay, the name of its blend mode. While its row is on screen the holder is
 * subscribed to the editor's events, so a new overlay or blend mode updates the rows
 * (OverlayViewHolderFactory).
 */
public class OverlayViewHolder extends DataSourceListAdapter.ItemViewHolder<OverlayItem, Void> {
    /**
     * Whether the "no overlay" item is shown with the preview layout.
     */
    public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false;

    @Nullable
    private final StateHandler stateHandler;
    @Nullable
    private OverlayItem item;

    public OverlayViewHolder(@NonNull View itemView) {
        super(itemView);
        stateHandler = findStateHandler(itemView);
        if (stateHandler != null) {
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View view) {
                    stateHandler.F(OverlayViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View view) {
                    stateHandler.Q(OverlayViewHolder.this);
                }
            });
        }
    }

    @Override
    protected void bindData(@NonNull OverlayItem data) {
        item = data;
        data.bindView(itemView);
        if (stateHandler != null) {
            onValueChanged(stateHandler.getStateModel(OverlaySettings.class));
        }
    }

    /**
     * Shows the blend mode's name on the row of the current overlay and hides it on the others.
     */
    public void onValueChanged(@NonNull OverlaySettings settings) {
        TextView blendModeView = itemView.findViewById(R.id.imgly_overlay_blend_mode);
        if (blendModeView == null || item == null || stateHandler == null) {
            return;
        }
        BlendModeItem blendModeItem = stateHandler.getStateModel(UiConfigOverlay.class).Y()
                .findById(settings.getBlendMode().name());
        if (settings.hasOverlay() && item.getId().equals(settings.getOverlayId()) && blendModeItem != null) {
            blendModeView.setText(blendModeItem.getNameRes());
            blendModeView.setVisibility(View.VISIBLE);
        } else {
            blendModeView.setVisibility(View.GONE);
        }
    }

    @Nullable
    private static StateHandler findStateHandler(@NonNull View view) {
        try {
            return StateHandler.findInViewContext(view.getContext());
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // Outside an editor (layout preview) the row shows the overlay only.
            return null;
        }
    }
}
