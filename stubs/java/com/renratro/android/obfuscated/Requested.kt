// GL renderer stand-in (no GL under Robolectric): the render request as the GL operations name it
// in their doOperation override; it is the RenderRequest.
package com.renratro.android.obfuscated

typealias Requested = RenderRequest
