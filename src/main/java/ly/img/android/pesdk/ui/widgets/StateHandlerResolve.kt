package ly.img.android.pesdk.ui.widgets

import com.renratro.android.obfuscated.StateHandlerProvider

/**
 * A model of the view's state handler, looked up on first use.
 */
inline fun <reified T : Any> StateHandlerProvider.stateHandlerResolve(): Lazy<T> =
    lazy { stateHandler.getStateModel(T::class.java) }
