/*
 * Runs on the main thread and passes the editor's current ProgressState to the root view's loading
 * progress handler; dispatchProgress in ProgressStateCalls posts it whenever a loading start or
 * finish event is present.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LoadingProgressTask extends ThreadUtils.MainThreadTask {
    public final EditorRootView view;
    public final EditorState state;

    public LoadingProgressTask(EditorRootView view, EditorState state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        view.onLoadingProgressChanged(state.getState(ProgressState.class));
    }
}
