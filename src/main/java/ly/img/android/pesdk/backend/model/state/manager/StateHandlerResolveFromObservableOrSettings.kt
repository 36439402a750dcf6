/*
 * Returns settings when not null; otherwise asks the observable for its StateObservable model on
 * each call.
 */
package ly.img.android.pesdk.backend.model.state.manager

class StateHandlerResolveFromObservableOrSettings(
    private val settings: StateObservable?,
    private val observable: StateObservable
) : Function0<StateObservable> {

    override fun invoke() = settings
    ?: observable.let {
        it.getStateModel(StateObservable::class.java)
    }

}
