// GL renderer stand-in (no GL under Robolectric): what a render operation returns: the texture it
// drew, whether it is complete, and the source result a following operation reads.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.opengl.textures.d;
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI;

public interface OperationResult {

    void setTexture(@NonNull d texture);

    void setComplete(boolean complete);

    @Nullable
    SourceResultI getSourceResult();

    void recycle();
}
