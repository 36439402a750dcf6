/*
 * Runs the filter tool panel: a horizontal list of filter items plus an optional intensity slider,
 * both bound to the FilterSettings object taken from the state handler in the constructor.
 * onAttached must run before either animator is built, because it assigns listView and seekSlider.
 * It fills the adapter from UiConfigFilter, selects and scrolls to the item whose id matches the
 * current filter, and primes the slider from the stored intensity. Clicking an item resolves its
 * FilterMode, stores it, re-targets the slider and shows the slider only for modes with intensity.
 * Slider values flow back into the same settings, and history covers FilterSettings alone.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.FilterItem;
import com.renratro.android.obfuscated.FilterLayoutIds;
import com.renratro.android.obfuscated.FilterMode;
import com.renratro.android.obfuscated.FilterViewIds;
import com.renratro.android.obfuscated.PanelAnimatorListener;
import com.renratro.android.obfuscated.PanelViewIds;
import com.renratro.android.obfuscated.ViewsAnimatorListener;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

public class FilterToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, SeekSlider.OnSeekBarChangeListener {
    public static final int layoutResource = FilterLayoutIds.toolPanel;
    /**
     * The slider may be absent from the layout, so every method here that touches it checks for
     * null first; only the list is assumed present.
     */
    @Nullable
    public SeekSlider seekSlider;
    public HorizontalListView listView;

    public FilterSettings settings;
    public AssetConfig assetConfig;
    public DataSourceListAdapter adapter;

    @Keep
    public FilterToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        settings = stateHandler.C(FilterSettings.class);
        assetConfig = stateHandler.C(AssetConfig.class);
    }


    /**
     * Moves the neutral point and the value together from wherever the slider currently sits, for
     * example from 0.4 up to 1.0, so both glide instead of jumping. No duration is set on this
     * set.
     */
    private void animateNeutralStartAndValue(float newValue, float newNeutralStart) {
        if (seekSlider != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(seekSlider, "neutralStartPoint", seekSlider.getNeutralStartPoint(), newNeutralStart),
                    ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), newValue)
            );
            animatorSet.start();
        }
    }

    @Override
    public void b(SeekSlider seekSlider, float value) {
        // Every value reported through b goes straight into the filter intensity, with no rounding
        // beyond the slider's own steps.
        settings.setIntensity(value);
    }


    @Override
    @NonNull
    public Animator createExitAnimator(@NonNull View rootView) {
        AnimatorSet exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(rootView, "translationY", 0f, listView.getHeight())
        );
        exitAnimatorSet.addListener(new PanelAnimatorListener(rootView));
        exitAnimatorSet.setDuration(300);
        return exitAnimatorSet;
    }

    @Override
    @NonNull
    public Animator createShowAnimator(@NonNull View rootView) {
        AnimatorSet showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(rootView, "translationY", listView.getHeight(), 0f)
        );
        showAnimatorSet.addListener(new PanelAnimatorListener(rootView));
        // When the menu state's V() equals this tool's name string, the duration drops to 0 and
        // the panel appears at once; otherwise it takes 300 ms.
        boolean noAnimation = "imgly_tool_filter".equals(getStateHandler().u(UiStateMenu.class).V());
        showAnimatorSet.setDuration(noAnimation ? 0 : 300);
        return showAnimatorSet;
    }

    @Override
    public void onItemClick(@Nullable AbstractIdItem item) {
        // A null item fails the instanceof check, so null and non-filter items are ignored.
        if (item instanceof FilterItem) {
            FilterMode mode = item.resolveConfig(assetConfig.m0(FilterMode.class));
            // If the item resolves to no mode against the asset config, nothing changes at all.
            if (mode != null) {
                // The current filter is read before setFilter below replaces it, because its
                // default intensity decides which branch runs.
                FilterMode oldValue = settings.getFilter();
                float newValue = mode.getDefaultIntensity();
                if (seekSlider != null) {
                    seekSlider.setSnapValue(newValue);
                    // Example: old default 0.75, new default 1.0, so the intensity is reset to 1.0
                    // and the slider animates there. If both defaults are 0.75, only the neutral
                    // point jumps and the user's current intensity is kept.
                    if (newValue != oldValue.getDefaultIntensity()) {
                        seekSlider.setSnapValue(newValue);
                        settings.setIntensity(newValue);
                        animateNeutralStartAndValue(newValue, mode.getNeutralStartPoint());
                    } else {
                        seekSlider.setNeutralStartPoint(mode.getNeutralStartPoint());
                    }
                }
                settings.setFilter(mode);
                listView.smoothScrollToCenter(item);
                // Modes without intensity hide the slider; the false argument means no start
                // delay.
                setPanelVisible(mode.hasIntensity(), false);
            }
        }
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{FilterSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return layoutResource;
    }

    public void setPanelVisible(boolean visible, boolean withAnimation) {
        if (seekSlider != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1f : 0f),
                    ObjectAnimator.ofFloat(
                            seekSlider,
                            "translationY",
                            seekSlider.getTranslationY(),
                            visible ? 0f : seekSlider.getHeight()
                    )
            );
            if (visible) {
                int[] loc = new int[2];
                seekSlider.getLocationOnScreen(loc);
                // Subtracting the translation gives the slider's resting top: on screen at 1500
                // while still shifted down by 200, it reports 1300.
                int y = (int) (loc[1] - seekSlider.getTranslationY());
                updateStageOverlapping(y);
            } else {
                // Hiding passes -1 instead of a screen position.
                updateStageOverlapping(-1);
            }

            animatorSet.addListener(new ViewsAnimatorListener(new View[]{seekSlider}));
            if (withAnimation) {
                // The 300 ms delay lets the panel's own 300 ms show animation finish before the
                // slider moves.
                animatorSet.setStartDelay(300);
            }
            animatorSet.start();
        }
    }

    @Override
    public void m(SeekSlider seekSlider, float value) {

    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        // Accept and cancel only forward to UiStateMenu; this panel does not touch settings for
        // them.
        rootView.findViewById(R.id.imgly_panel_accept).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onAcceptClicked());
        rootView.findViewById(R.id.imgly_panel_cancel).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onCancelClicked());

        seekSlider = rootView.findViewById(FilterViewIds.seekSlider);
        listView = rootView.findViewById(PanelViewIds.optionList);


        DataSourceIdItemList<AbstractIdItem> filterList = getStateHandler().C(UiConfigFilter.class).Y();

        adapter = new DataSourceListAdapter();
        adapter.setData(filterList);
        adapter.setOnItemClickListener(this);

        AbstractIdItem selectedFilter = filterList.findById(settings.getFilter().getId(), true);
        // The selection is set before the adapter is attached to the list, so the first bind
        // already shows it highlighted.
        adapter.setSelection(selectedFilter, true);

        listView.setAdapter(adapter);

        // This runs before the slider is given its steps, value and listener below.
        adapter.performItemClick(selectedFilter);
        listView.scrollToItem(selectedFilter, 0);

        if (seekSlider != null) {
            seekSlider.m(0f, 1f);
            // 255 steps across 0 to 1 gives increments of about 0.0039.
            seekSlider.setSteps(255);
            // The value is read from settings after the click above, so the slider shows the
            // intensity stored at this point.
            seekSlider.setValue(settings.getIntensity());
            seekSlider.setOnSeekBarChangeListener(this);
            // The slider starts pushed down by its own height; setPanelVisible later animates it
            // from this offset.
            seekSlider.setTranslationY(seekSlider.getHeight());
        }
    }

    @Override
    public void onDetached() {

    }
}
