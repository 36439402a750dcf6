/*
 * Resolves the StateObservable model through the holder's state handler, read anew on every call.
 */
package ly.img.android.pesdk.backend.model.state.manager

import com.renratro.android.obfuscated.StateHandlerHolder

class StateHandlerResolveFromHolder(
    private val holder: StateHandlerHolder
) : Function0<StateObservable> {

    override fun invoke() = holder.stateHandler.let {
        it.getStateModel(StateObservable::class.java)
    }

}
