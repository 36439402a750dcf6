package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A view bound to the editor's [StateHandler].
 */
interface StateHandlerProvider {
    val stateHandler: StateHandler
}
