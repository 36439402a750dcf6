/*
 * Asks the given observable for the StateObservable model on each call.
 */
package ly.img.android.pesdk.backend.model.state.manager

class StateHandlerResolveFromObservable(
    private val observable: StateObservable
) : Function0<StateObservable> {

    override fun invoke() = observable.let {
        it.getStateModel(StateObservable::class.java)
    }

}
