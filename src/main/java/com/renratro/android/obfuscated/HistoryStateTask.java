/*
 * A main-thread task that calls r0 on the HistoryState passed to its constructor;
 * HistoryCallRegistry posts it from its init call.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryStateTask
        extends ThreadUtils.MainThreadTask {

    public final HistoryState state;

    public HistoryStateTask(HistoryState state) {
        this.state = state;
    }

    @Override
    public void run() {
        final HistoryState state = this.state;
        state.r0();
    }
}
