package ly.img.android.pesdk.utils

/**
 * Holds one value that is built on demand and kept while it stays valid. The owner builds through
 * [builder]: it marks whether the held value is still [Builder.valid], reads and writes it through
 * [Builder.cache], and releases a replaced one with [destructor]. [clear] releases the held value.
 */
class ConditionalCache<T> @JvmOverloads constructor(
    @JvmField val destructor: (T) -> Unit = {},
) {
    @Volatile
    var value: T? = null

    /**
     * The held value under the name the obfuscated callers use.
     */
    var c: T?
        get() = value
        set(v) {
            value = v
        }

    @JvmField
    val builder = Builder()

    /**
     * [builder] under the name the obfuscated callers use.
     */
    val b: Builder
        get() = builder

    inner class Builder {
        @Volatile
        var valid = false

        val cache: ConditionalCache<T>
            get() = this@ConditionalCache

        /**
         * [valid] and [cache] under the names the obfuscated callers use.
         */
        var b: Boolean
            get() = valid
            set(v) {
                valid = v
            }

        val a: ConditionalCache<T>
            get() = cache
    }

    @Synchronized
    fun clear() {
        val old = value
        value = null
        builder.valid = false
        if (old != null) {
            destructor(old)
        }
    }
}
