package ly.img.android.pesdk.backend.model.chunk

/**
 * Links the object to the mark's chain, so it is recycled when the mark is; returns the object.
 */
infix fun <T : Any> T.setRecycler(mark: RecyclerMark): T {
    mark.tail().linkPayload(this)
    mark.advanceTailTo(this)
    return this
}
