/*
 * Provides the tool panel for the TRIM feature: it fades and slides its view in and out, lists
 * TrimSettings as its history settings and wires a toggle button to VideoState. The VideoState and
 * TrimSettings objects are fetched from stateHandler once, when the panel is constructed. The view
 * references are filled only by onAttached, so they stay null before it runs.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.annotation.Keep

import com.renratro.android.obfuscated.LayoutResources
import com.renratro.android.obfuscated.ViewAnimatorListener
import com.renratro.android.obfuscated.ViewIds

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    /**
     * Runs a fade from alpha 1 to 0 and a slide from translationY 0 to the view's height together
     * over 300 ms. The height is read when the animator is built, so a view that has not been laid
     * out (height 0) only fades.
     */
    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView, "translationY", 0f, panelView.height.toFloat()
            )
        )
        addListener(ViewAnimatorListener(panelView))
        duration = 300
    }

    /**
     * Mirrors the exit animator: the view slides up from its own height to 0 while alpha goes from
     * 0 to 1.
     */
    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                panelView, "translationY", panelView.height.toFloat(), 0f
            )
        )
        addListener(ViewAnimatorListener(panelView))
        // The duration is 0 when the value from M(UiStateMenu::class).V() equals
        // "imgly_tool_trim", so the panel appears at once. Any other value gives 300 ms.
        duration = if (stateHandler.M(UiStateMenu::class).V() == "imgly_tool_trim") {
            0
        } else {
            300
        }
    }

    final override fun feature(): Feature = Feature.TRIM

    /**
     * The StateHandler lookups run during construction and the results are kept for the panel's
     * lifetime.
     */
    private val videoState: VideoState = stateHandler[VideoState::class.java]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

    override fun getLayoutResource() = layoutId

    /**
     * Only TrimSettings is listed here.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TrimSettings::class.java)

    /**
     * These are nullable because they stay null until onAttached and because findViewById returns
     * null when an id is missing from the layout.
     */
    private var timeLabelStart: TextView? = null
    private var timeLabelEnd: TextView? = null
    private var trimSlider: TrimSlider? = null
    private var toggleButton: ToggleButton? = null

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        timeLabelStart = panelView.findViewById(ViewIds.timeLabelStart)
        timeLabelEnd = panelView.findViewById(ViewIds.timeLabelEnd)
        trimSlider = panelView.findViewById(ViewIds.trimSlider)
        toggleButton = panelView.findViewById<ToggleButton>(ViewIds.playToggle)

        // Each click reads videoState.c0() again. It calls q0() when c0() is true and o0() when it
        // is false, so the branch follows the current state, not the state at attach time.
        toggleButton?.setOnClickListener {
            if (videoState.c0()) {
                videoState.q0()
            } else {
                videoState.o0()
            }
        }
    }

    override fun onDetached() {
    }

    companion object {
        @JvmField
        val layoutId = LayoutResources.videoTrimToolPanel
    }
}
