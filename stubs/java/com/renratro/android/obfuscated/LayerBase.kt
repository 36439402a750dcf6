// GL renderer stand-in (no GL under Robolectric): the render-side layer as the layer settings
// name it (createLayer); it is the Layer stand-in.
package com.renratro.android.obfuscated

typealias LayerBase = Layer
