// GL renderer stand-in (no GL under Robolectric): a request an operation sends to the previous one
// for its source; it carries the render request it serves.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public interface SourceRequest {

    @NonNull
    RenderRequest getRenderRequest();
}
