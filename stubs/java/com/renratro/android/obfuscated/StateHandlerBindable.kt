// GL renderer stand-in (no GL under Robolectric): a render object bound to the editor's
// StateHandler (the render operations), so it can read the editor's models. Binding only keeps
// the handler.
package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StateHandlerBindable {
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
