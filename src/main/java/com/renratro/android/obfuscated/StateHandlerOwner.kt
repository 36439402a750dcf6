package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A context (activity or its wrappers) that owns the editor's [StateHandler];
 * StateHandler.n(Context) finds the handler through it.
 */
interface StateHandlerOwner {
    val stateHandler: StateHandler
}
