package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIFrameContainer;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * The area of the editor screen that shows the panel of the current tool (the top of
 * UiStateMenu's tool stack). When a tool is opened above another, its panel is shown over the
 * lower one, which stays as it is until the upper tool leaves; a tool leaving the stack removes its
 * own view.
 */
public class ToolContainer extends ImgLyUIFrameContainer {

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
    public void showCurrentPanel(@NonNull UiStateMenu menuState) {
        if (menuState.getToolStack().isEmpty()) {
            return;
        }
        AbstractToolPanel panel = menuState.getCurrentPanel();
        if (!panel.isAttached()) {
            panel.attach(this);
        }
    }

    /**
     * The screen goes away (the activity ends or is recreated): the shown panels let go of their
     * views at once, so a new container can show them again.
     */
    @Override
    public void onDetachStateHandler(StateHandler stateHandler) {
        super.onDetachStateHandler(stateHandler);
        for (UiStateMenu.StackEntry entry : stateHandler.getStateModel(UiStateMenu.class).getToolStack()) {
            entry.getToolPanel().detachView(false);
        }
    }
}
