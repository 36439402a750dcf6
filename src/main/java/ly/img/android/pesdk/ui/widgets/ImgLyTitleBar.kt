/*
 * Title bar that swaps one title view for another with a fade-and-slide animation, and can also
 * swap in a tab bar linked to the view named by the tabContent attribute. The views list acts as a
 * stack whose last entry is the view currently shown. obtainTitleView pushes new views, and
 * animateTransition drops the old one when its animation ends. a(stateHandler) is expected to run
 * before applyUiTitle or applyUiTitleReversed, because it seeds views with the first, hidden title
 * view.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.annotation.MainThread

import com.renratro.android.obfuscated.LayoutIds
import com.renratro.android.obfuscated.StyleableIds
import com.renratro.android.obfuscated.ViewFinder
import com.renratro.android.obfuscated.ViewIds

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIFrameContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorListener

open class ImgLyTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImgLyUIFrameContainer(context, attrs, defStyleAttr) {
    /**
     * Both states are looked up through stateHandler on first use, not during construction.
     */
    private val uiStateLazy = lazy { stateHandler.u(UiState::class.java) }
    private val menuStateLazy = lazy { stateHandler.u(UiStateMenu::class.java) }
    private val menuState
        get() = menuStateLazy.value
    private val uiState
        get() = uiStateLazy.value

    private val inflater: LayoutInflater =
        ImgLyActivity.P(context, defStyleAttr)
    private val views = mutableListOf<View>()
    /**
     * Stays true until the first setTitle call, which then shows the seeded view without
     * animating.
     */
    private var firstTitle = true
    private val titleContainer: ViewGroup?

    private val tabBar: ImgLyTabBar?
    private val tabContentResId: Int

    private var tabContentHolder: ImgLyTabContentHolder? = null

    enum class Direction {
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    init {
        inflater.inflate(LayoutIds.imgly_view_title_bar, this)
        titleContainer = findViewById(ViewIds.title_container)
        tabBar = findViewById(ViewIds.tab_bar)

        context.theme.obtainStyledAttributes(attrs, StyleableIds.ImgLyTitleBar, defStyleAttr, 0).run {
            // 0 means no tabContent attribute was given, which turns off tab handling in a().
            tabContentResId = getResourceId(StyleableIds.ImgLyTitleBar_tabContent, 0)
            recycle()
        }
    }

    override fun a(stateHandler: StateHandler) {
        super.a(stateHandler)
        // The view referenced by tabContent must implement ImgLyTabContentHolder, otherwise a
        // RuntimeException is thrown.
        if (tabContentResId != 0 && tabBar != null) {
            val view = ViewFinder.findView(this, tabContentResId)

            (view as? ImgLyTabContentHolder
                ?: throw RuntimeException(
                    "Only ImgLyTabContentHolder is supported for as tabContent."))
                .run {
                    tabContentHolder = this
                    tabBar.tabContentHolder = this
                }
            views.add(0, tabBar)
        }

        // With a linked tab content this returns the tab bar itself, otherwise a fresh TextView.
        // Either way it starts empty and invisible until the first setTitle shows it.
        obtainTitleView(true).run {
            if (this is TextView) {
                text = ""
            }
            this.visibility = View.INVISIBLE
        }
    }

    /**
     * When addToTitleBar is set and a holder is linked, the tab bar is pushed again at full alpha.
     * Otherwise a TextView is inflated into titleContainer at index 0 and pushed. Without a
     * titleContainer, a detached TextView is returned and not recorded.
     */
    private fun obtainTitleView(addToTitleBar: Boolean): View {
        val localTabContentHolder = tabContentHolder
        if (addToTitleBar && tabBar != null && localTabContentHolder != null) {
            views.add(tabBar)
            tabBar.alpha = 1F
            return tabBar
        }

        return titleContainer
            ?.let { titleContainer ->
                inflater.inflate(
                    LayoutIds.imgly_view_title_bar_text, titleContainer, false
                ).let {
                    it as TextView
                }.also {
                    titleContainer.addView(it, 0)
                    views.add(it)
                }
            } ?: TextView(context)
    }


    /**
     * Fades the old view out and the new one in while sliding both by half the bar height. For a
     * 100 px bar, TOP_TO_BOTTOM moves the old view to 50 and the new one from -50 to 0, and
     * BOTTOM_TO_TOP mirrors the signs.
     */
    private fun animateTransition(oldView: View, newView: View, direction: Direction) {
        val duration = 500L

        val h: Float = height.toFloat()

        val animatorSet = AnimatorSet()

        when (direction) {
            Direction.TOP_TO_BOTTOM ->
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(oldView, "alpha", *floatArrayOf(oldView.alpha, 0F)),
                    ObjectAnimator.ofFloat(newView, "alpha", *floatArrayOf(0F, newView.alpha)),

                    ObjectAnimator.ofFloat(
                        oldView, "translationY", *floatArrayOf(oldView.translationY, h / 2)),
                    ObjectAnimator.ofFloat(newView, "translationY", *floatArrayOf(-h / 2, 0F))
                )

            Direction.BOTTOM_TO_TOP ->
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(oldView, "alpha", *floatArrayOf(oldView.alpha, 0F)),
                    ObjectAnimator.ofFloat(newView, "alpha", *floatArrayOf(0F, newView.alpha)),

                    ObjectAnimator.ofFloat(
                        oldView, "translationY", *floatArrayOf(oldView.translationY, -h / 2)),
                    ObjectAnimator.ofFloat(newView, "translationY", *floatArrayOf(h / 2, 0F))
                )
        }

        // The animator above already captured the new view's alpha as its fade target, so zeroing
        // it here does not make the view fade to 0.
        newView.alpha = 0F

        // Only TextViews are removed from titleContainer, so the tab bar stays attached and can be
        // shown again.
        animatorSet.addListener(
            AnimatorListener(
                onEnd = {
                    views.remove(oldView)
                    if (oldView is TextView) {
                        titleContainer?.removeView(oldView)
                    }
                }))
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = duration
        animatorSet.start()
    }

    @MainThread
    open fun applyUiTitle() {
        uiState.T()?.let { title ->
            setTitle(title.title, false, menuState.Y())
        }
    }

    @MainThread
    open fun applyUiTitleReversed() {
        uiState.T()?.let { title ->
            setTitle(title.title, true, menuState.Y())
        }
    }

    /**
     * The view to replace is the last entry in views. isReversed picks BOTTOM_TO_TOP over
     * TOP_TO_BOTTOM. No animation runs when old and new are the same view, as on the first call.
     */
    private fun setTitle(text: CharSequence, isReversed: Boolean, swapWithTabBar: Boolean) {
        if (titleContainer == null) {
            return
        }

        val oldView = views[views.size - 1]

        var newView = if (firstTitle) {
            firstTitle = false
            oldView
        } else {
            obtainTitleView(swapWithTabBar)
        }

        if (newView is TextView) {
            newView.text = text
        }

        newView.visibility = View.VISIBLE

        if (oldView != newView) {
            if (isReversed) {
                animateTransition(oldView, newView, Direction.BOTTOM_TO_TOP)
            } else {
                animateTransition(oldView, newView, Direction.TOP_TO_BOTTOM)
            }
        }
    }

    companion object
}
