// GL renderer stand-in (no GL under Robolectric): the listener a layer settings creates
// (createListener) as its Kotlin callers name it; it is the LayerListener, which every Layer is.
package com.renratro.android.obfuscated

typealias LayerI = LayerListener
