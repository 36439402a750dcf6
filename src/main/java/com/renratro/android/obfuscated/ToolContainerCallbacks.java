/*
 * Supplies a CallRegistry whose calls keep a ToolContainer showing the current panel from
 * UiStateMenu. The main-thread map binds UiStateMenu.TOOL_STACK_CHANGED to a call that refreshes
 * the container unless its boolean argument is true. The init call posts a ToolStackRefreshTask to
 * the main thread when that event is already marked changed. The synchrony and worker maps stay
 * empty, and all maps plus the init call are static and shared by every instance.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.utils.ThreadUtils;

/*
 * implements {@link CallRegistry} to connect state changes
 * to a {@link ToolContainer}
 *
 */
public class ToolContainerCallbacks implements CallRegistry {
    /**
     * Callbacks are stored in these maps by event name
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
                (stateHandler, ref, keyCode) -> {
                    boolean disableUserAction = keyCode;

                    // The cast to ToolContainer assumes this registry is bound only to
                    // ToolContainer objects; any other type throws ClassCastException when the
                    // event fires.
                    final ToolContainer container = (ToolContainer) ref;
                    if (disableUserAction) {
                        return;
                    }
                    UiStateMenu uiMenuState = stateHandler.getState(UiStateMenu.class);
                    container.showCurrentPanel(uiMenuState);
                });
        initCall = (stateHandler, ref, keyCode) -> {
            final ToolContainer container = (ToolContainer) ref;
            // The init call refreshes only if the tool stack changed before binding, and it defers
            // the work to the main thread.
            boolean keyMatch = (stateHandler.hasChanged("UiStateMenu.TOOL_STACK_CHANGED"));
            if (keyMatch) {
                ThreadUtils.runOnMainThread(new ToolStackRefreshTask(container, stateHandler));
            }
        };
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
