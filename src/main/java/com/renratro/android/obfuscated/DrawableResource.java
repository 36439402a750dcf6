/*
 * Base resource that wraps a non-null Drawable. get hands out a fresh copy built from the
 * drawable's constant state when it has one. initialize prepares the bitmap behind the two
 * supported bitmap drawable types before they are drawn.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    @NonNull
    public final T drawable;

    public DrawableResource(@NonNull T drawable) {
        this.drawable = Preconditions2.checkNotNull(drawable);
    }

    @NonNull
    @Override
    public final T get() {
        // A copy made from the constant state shares the image data but has its own bounds and
        // state; with no constant state, every caller gets the same instance.
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        return (T) (constantState == null ? this.drawable : constantState.newDrawable());
    }

    @Override
    public void initialize() {
        Drawable drawable = this.drawable;
        // Drawable types other than these two bitmap types are left untouched.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof PesdkBitmapDrawable) {
            ((PesdkBitmapDrawable) drawable).getBitmap().prepareToDraw();
        }
    }
}
