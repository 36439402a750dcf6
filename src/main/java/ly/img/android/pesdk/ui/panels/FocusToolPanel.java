/*
 * Runs the focus tool panel: a list of FocusOption items that picks a focus mode, and a slider
 * whose value is written into the shared FocusSettings. onAttached wires the accept and cancel
 * buttons, calls A0(true), primes the slider from K0(), selects the option matching F0(), and
 * slides the slider in or out depending on whether the mode is NO_FOCUS. Picking an option stores
 * its mode and re-checks slider visibility. onBeforeDetach calls A0(false) and onDetached drops
 * the slider listener. Both animators read listView, so they rely on onAttached having run first.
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
import com.renratro.android.obfuscated.FocusLayoutIds;
import com.renratro.android.obfuscated.FocusViewIds;
import com.renratro.android.obfuscated.PanelAnimatorListener;
import com.renratro.android.obfuscated.PanelViewIds;
import com.renratro.android.obfuscated.ViewsAnimatorListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

public class FocusToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, DataSourceListAdapter.OnItemClickListener<FocusOption> {
    public static final int layoutResource = FocusLayoutIds.toolPanel;

    public SeekSlider seekSlider;
    public HorizontalListView listView;

    public FocusSettings settings;
    public UiConfigFocus configFocus;

    @Keep
    public FocusToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        settings = stateHandler.C(FocusSettings.class);
        configFocus = stateHandler.C(UiConfigFocus.class);
    }

    @Override
    public void b(SeekSlider seekSlider, float value) {
        // Each value is passed to S0 and then i0 is called, in that order, for every slider
        // change.
        settings.S0(value);
        settings.i0();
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
        // When the menu state's V() equals this tool's name string, the panel shows instantly;
        // otherwise it fades in over 300 ms.
        boolean noAnimation = "imgly_tool_focus".equals(getStateHandler().u(UiStateMenu.class).V());
        showAnimatorSet.setDuration(noAnimation ? 0 : 300);
        return showAnimatorSet;
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{FocusSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return layoutResource;
    }

    public ArrayList<FocusOption> getItems() {
        // The options come from the UI focus config each time this is called.
        return configFocus.h0();
    }

    @Override
    public void onItemClick(@NonNull FocusOption item) {
        settings.N0(item.getMode());
        // Visibility is decided by reading the mode back from settings after storing it, so the
        // slider hides only when that mode is NO_FOCUS.
        setPanelVisible(settings.F0() != FocusSettings.MODE.NO_FOCUS, false);
    }

    public void setPanelVisible(boolean visible, boolean withDelay) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Unlike the filter panel, this assumes seekSlider is non-null; it is assigned in
        // onAttached before the first call.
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
            // Removing the current translation yields the resting top: a slider on screen at 1500
            // but shifted down 200 reports 1300.
            int y = (int) (loc[1] - seekSlider.getTranslationY());
            updateStageOverlapping(y);
        } else {
            updateStageOverlapping(-1);
        }

        animatorSet.addListener(new ViewsAnimatorListener(new View[]{seekSlider}));
        // With the delay, the slider starts moving 300 ms later, after the panel's own show
        // animation.
        if (withDelay) {
            animatorSet.setStartDelay(300);
        }
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void m(SeekSlider seekSlider, float value) {

    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        rootView.findViewById(R.id.imgly_panel_accept).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onAcceptClicked());
        rootView.findViewById(R.id.imgly_panel_cancel).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onCancelClicked());

        // Paired with A0(false) in onBeforeDetach, so the two calls bracket the time the panel is
        // attached.
        settings.A0(true);

        seekSlider = rootView.findViewById(FocusViewIds.seekSlider);
        if (settings.F0() == FocusSettings.MODE.NO_FOCUS) {
            // For NO_FOCUS the slider is made invisible at once.
            seekSlider.setAlpha(0f);
            // Posting defers reading getHeight until the view has been through layout, so the
            // offset is not taken from a zero height.
            seekSlider.post(new Runnable() {
                @Override
                public void run() {
                    seekSlider.setTranslationY(seekSlider.getHeight());
                }
            });
        }

        seekSlider.setMin(0f);
        seekSlider.setMax(1f);
        // 200 steps across 0 to 1 gives increments of 0.005.
        seekSlider.setSteps(200);

        seekSlider.setValue(settings.K0());
        seekSlider.setOnSeekBarChangeListener(this);

        listView = rootView.findViewById(PanelViewIds.optionList);

        DataSourceListAdapter adapter = new DataSourceListAdapter();
        ArrayList<FocusOption> items = getItems();
        FocusOption selectedItem = null;
        // The loop does not stop at a match, so if several options share the current mode, the
        // last one becomes the selection.
        for (FocusOption item : items) {
            if (item.getMode() == settings.F0()) {
                selectedItem = item;
            }
        }

        adapter.setData(items);
        adapter.setOnItemClickListener(this);
        adapter.setSelection(selectedItem);

        listView.setAdapter(adapter);

        // The true argument delays this first slide by 300 ms so it follows the panel's entrance.
        setPanelVisible(FocusSettings.MODE.NO_FOCUS != settings.F0(), true);
    }

    @Override
    public int onBeforeDetach(@NonNull View rootView, boolean isActiveTool) {
        // Undoes the A0(true) from onAttached before the base class handles the detach.
        settings.A0(false);

        return super.onBeforeDetach(rootView, isActiveTool);
    }

    @Override
    public void onDetached() {
        if (seekSlider != null) {
            // Removing the listener stops late slider events from reaching the settings after the
            // panel is gone.
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }
}
