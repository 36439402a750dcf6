package ly.img.android.pesdk.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ColorLut;
import com.renratro.android.obfuscated.DuotoneFilter;
import com.renratro.android.obfuscated.FilterItem;
import com.renratro.android.obfuscated.FilterMode;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * View holder of the filter list: the filter's label, a thumbnail of its look (the LUT image, or
 * the two tones of a duotone) and, on the row of the current filter, its strength in percent.
 * While its row is on screen the holder is subscribed to the editor's events, so
 * "FilterSettings.INTENSITY" updates the strength (IntensityFilterCalls).
 */
public class ImageFilterViewHolder extends DataSourceListAdapter.ItemViewHolder<FilterItem, Void> {

    @Nullable
    private final StateHandler stateHandler;
    @Nullable
    private FilterItem item;

    public ImageFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        stateHandler = findStateHandler(itemView);
        if (stateHandler != null) {
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View view) {
                    stateHandler.F(ImageFilterViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View view) {
                    stateHandler.Q(ImageFilterViewHolder.this);
                }
            });
        }
    }

    @Override
    protected void bindData(@NonNull FilterItem data) {
        item = data;
        data.bindView(itemView);
        if (stateHandler == null) {
            return;
        }
        ImageView thumbnail = itemView.findViewById(R.id.imgly_filter_thumbnail);
        if (thumbnail != null) {
            FilterMode mode = data.resolveConfig(stateHandler.getStateModel(AssetConfig.class).getAssetList(FilterMode.class));
            thumbnail.setImageDrawable(thumbnailOf(mode));
        }
        onValueChanged(stateHandler.getStateModel(FilterSettings.class));
    }

    /**
     * Shows the strength on the row of the current filter (when it has one) and hides it on the
     * other rows.
     */
    public void onValueChanged(@NonNull FilterSettings settings) {
        TextView intensityView = itemView.findViewById(R.id.imgly_filter_intensity);
        if (intensityView == null || item == null) {
            return;
        }
        FilterMode current = settings.getFilter();
        if (current.hasIntensity() && item.getId().equals(current.getId())) {
            int percent = Math.round(settings.getIntensity() * 100f);
            intensityView.setText(itemView.getResources().getString(R.string.imgly_filter_intensity_percent, percent));
            intensityView.setVisibility(View.VISIBLE);
        } else {
            intensityView.setVisibility(View.GONE);
        }
    }

    /**
     * The LUT image of a lookup filter, a gradient from the dark to the light tone of a duotone,
     * nothing for no filter.
     */
    @Nullable
    private static Drawable thumbnailOf(@Nullable FilterMode mode) {
        if (mode instanceof ColorLut) {
            return ((ColorLut) mode).getLutImageSource().getDrawable();
        }
        if (mode instanceof DuotoneFilter) {
            DuotoneFilter duotone = (DuotoneFilter) mode;
            return new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{duotone.getSecondTone(), duotone.getFirstTone()});
        }
        return null;
    }

    @Nullable
    private static StateHandler findStateHandler(@NonNull View view) {
        try {
            return StateHandler.findInViewContext(view.getContext());
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // Outside an editor (layout preview) the row shows the label only.
            return null;
        }
    }
}
