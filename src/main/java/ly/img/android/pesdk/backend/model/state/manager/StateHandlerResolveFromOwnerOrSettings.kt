/*
 * Returns settings when not null; otherwise fetches the StateObservable model from the owner's
 * state handler, read anew on each call.
 */
package ly.img.android.pesdk.backend.model.state.manager

import com.renratro.android.obfuscated.StateHandlerOwner

class StateHandlerResolveFromOwnerOrSettings(
    private val settings: StateObservable?,
    private val owner: StateHandlerOwner
) : Function0<StateObservable> {

    override fun invoke() = settings
    ?: owner.stateHandler.let {
        it.getStateModel(StateObservable::class.java)
    }

}
