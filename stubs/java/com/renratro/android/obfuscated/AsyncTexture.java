// GL renderer stand-in (no GL under Robolectric): a texture whose pixels arrive in the
// background. Nothing arrives without GL: it is never ready.
package com.renratro.android.obfuscated;

import ly.img.android.opengl.textures.d;

public class AsyncTexture extends d {

    public boolean isReady() {
        return false;
    }
}
