package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel

/**
 * Base class for settings states that can be persisted.
 */
abstract class ImglyPersistableState : ImglySettings {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Both constructors are internal, so only this module can subclass it.
     */
    internal constructor()

    internal constructor(parcel: Parcel) : super(parcel)
}
