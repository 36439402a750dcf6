// GL renderer stand-in (no GL under Robolectric): runs a chain of GL operations over a texture into
// a surface of the given size. There is no GL context: the chain is kept, render draws nothing.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class GlOperator {

    private final int width;
    private final int height;
    private Class<?>[] operations = new Class<?>[0];

    public GlOperator(@NonNull StateHandler stateHandler, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOperations(@NonNull Class<?>... operations) {
        this.operations = operations;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void render(@NonNull Object texture, boolean toScreen) {
    }

    public void release() {
        operations = new Class<?>[0];
    }
}
