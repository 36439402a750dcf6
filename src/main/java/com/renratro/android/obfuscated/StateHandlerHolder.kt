package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Something that holds the editor's state handler (views of the editor; StateHandlerResolveFromHolder reads it).
 */
interface StateHandlerHolder {
    val stateHandler: StateHandler
}
