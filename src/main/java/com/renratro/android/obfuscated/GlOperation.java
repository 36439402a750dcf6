/*
 * Base for a GL step that turns an optional input texture into an output texture, with lazy setup
 * and dirty tracking. apply runs onInitialize before the first computeOutput and again after each
 * onRelease. It also marks the step dirty and in need of refresh whenever the input's p() or n()
 * value differs from the previous call. flagAsDirty may be called from any thread and tells the
 * registered DirtyListener.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.d;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class GlOperation extends GlObject {
    public volatile boolean dirty = true;
    public volatile boolean dirtySticky = true;
    public volatile boolean needsRefresh = true;
    public int width;
    public int height;
    public GlOperation.DirtyListener listener;
    public boolean needsInit = true;
    public int lastInputParam = -1;
    public long lastInputId = -1;

    @Nullable
    public d apply(@Nullable d inputTexture) {
        if (needsInit) {
            onInitialize();
            needsInit = false;
        }

        // A null input counts as param 0 and id 0. Because the last values start at -1, a first
        // call with null still counts as a change.
        int inputParam = inputTexture == null ? 0 : inputTexture.p();
        long inputId = inputTexture == null ? 0 : inputTexture.n();
        if (lastInputId != inputId || lastInputParam != inputParam) {
            needsRefresh = true;
            dirty = true;
        }
        lastInputParam = inputParam;
        lastInputId = inputId;

        return computeOutput(inputTexture);
    }

    public abstract void onInitialize();

    @Nullable
    public abstract d computeOutput(@Nullable d inputTexture);

    public abstract void bindStateHandler(StateHandler stateHandler);

    public void setListener(GlOperation.DirtyListener listener) {
        this.listener = listener;
    }

    @AnyThread
    public void flagAsDirty() {
        // dirtySticky keeps an earlier dirty flag that has not yet been cleared, and then dirty is
        // set in every case.
        dirtySticky |= dirty;
        dirty = true;
        if (listener != null) {
            listener.onDirty(this);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void onRelease() {
        listener = null;
        needsInit = true;
    }

    @Override
    @NonNull
    public String toString() {
        return "GlOperation{" +
                "id=" + getClass().getName() +
                '}';
    }

    public interface DirtyListener {
        void onDirty(GlOperation operation);
    }
}
