/*
 * Resolves the StateObservable model from the owner's state handler each time it is invoked.
 */
package ly.img.android.pesdk.backend.model.state.manager

import com.renratro.android.obfuscated.StateHandlerOwner

class StateHandlerResolveFromOwner(
    private val owner: StateHandlerOwner
) : Function0<StateObservable> {

    override fun invoke() = owner.stateHandler.let {
        it.getStateModel(StateObservable::class.java)
    }

}
