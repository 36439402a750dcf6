/*
 * Defers a filter-intensity refresh to the main thread by capturing a view holder and an editor
 * state. When run, it hands the state's current FilterSettings model to the holder's
 * onValueChanged.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public class IntensityUpdateRunnable extends ThreadUtils.MainThreadTask {
        public final ImageFilterViewHolder holder;
        public final EditorState editorState;

        public IntensityUpdateRunnable(
                ImageFilterViewHolder holder,
                EditorState editorState) {
            this.holder = holder;
            this.editorState = editorState;
        }

        @Override
        public void run() {
            // The settings model is read when the task runs, not when it is created.
            holder.onValueChanged(editorState.getStateModel(FilterSettings.class));
        }
    }
