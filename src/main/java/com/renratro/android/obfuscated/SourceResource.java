/*
 * Adapts a MovieSource as a DrawableResource: it reports MovieSource as the item class and the
 * source's own size, prepares the first frame on initialize, and on recycle stops the source
 * before recycling it.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public class SourceResource extends DrawableResource<MovieSource> implements ManagedResource {
    public SourceResource(MovieSource drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<MovieSource> getItemClass() {
        return MovieSource.class;
    }

    @Override
    public int getSize() {
        return drawable.getSize();
    }

    @Override
    public void initialize() {
        drawable.getFirstFrame().prepareToDraw();
    }

    @Override
    public void recycle() {
        drawable.stop();
        drawable.recycle();
    }
}
