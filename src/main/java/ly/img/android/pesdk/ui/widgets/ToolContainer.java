package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIFrameContainer;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * The area of the editor screen that shows the panel of the current tool (the top of
 * UiStateMenu's tool stack). When a tool is opened above another, the lower panel's view is put
 * away and shown again once the upper tool leaves; a tool leaving the stack removes its own view.
 */
public class ToolContainer extends ImgLyUIFrameContainer {
    /**
     * The panel this container shows, or last showed.
     */
    @Nullable
    private AbstractToolPanel shownPanel;

    public ToolContainer(Context context) {
        super(context);
    }

    public ToolContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the panel of the current tool of the stack.
     */
    @MainThread
    public void c(@NonNull UiStateMenu menuState) {
        if (menuState.getToolStack().isEmpty()) {
            return;
        }
        AbstractToolPanel panel = menuState.getCurrentPanel();
        if (shownPanel != panel) {
            // The panel shown so far is either still in the stack below the new tool (put away
            // until it is current again) or has left and already removed its view.
            if (shownPanel != null && shownPanel.isAttached()) {
                shownPanel.detachView(true);
            }
            shownPanel = panel;
        }
        if (!panel.isAttached()) {
            panel.attach(this);
        }
    }

    /**
     * The screen goes away (the activity ends or is recreated): the shown panel lets go of its
     * view at once, so a new container can show it again.
     */
    @Override
    public void onDetachStateHandler(StateHandler stateHandler) {
        super.onDetachStateHandler(stateHandler);
        if (shownPanel != null) {
            shownPanel.detachView(false);
            shownPanel = null;
        }
    }
}
