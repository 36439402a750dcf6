package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.LegacyVersion
import com.renratro.android.obfuscated.Resolver

/**
 * Abstract base class for all types of Assets in the Editor World.
 *
 * All _Assets_ share the following simple characteristics:
 *
 *   1. An Asset has an ID that needs to be unique within its [configType].
 *   2. Each Asset may have a [Resolver] assigned when it is flagged as temporary.
 *   3. An asset can have a _Parent_ Asset not necessarily of the same type of asset, parents are not required.
 *
 */
abstract class BaseAsset : Parcelable {

    /**
     * A Parent of this asset.
     * I.e.: If `null` then this does not have a parent, if not, than the referenced
     *      asset is the parent of this asset.
     */
    var parentId: String? = null

    /**
     * The raw ID of this asset without any version information
     */
    val idWithoutVersion: String
    /**
     * The full ID including version if the asset has one.
     */
    val id
        get() = when (val version = legacyVersion) {
            // Without a legacy version the full id is the raw id. With version 1.2.3, raw id
            // "sticker" becomes "sticker-v1_2_3".
            null -> idWithoutVersion
            else -> "$idWithoutVersion-v${version.major}_${version.minor}_${version.patch}"
        }

    /**
     * Is true after the asset was flagged as temporary.
     *
     * @see flagAsTemporary
     * @see resolver
     */
    var isTemporary = false
        private set


    /**
     * The resolver that was given to [flagAsTemporary], if any.
     */
    var resolver: Resolver<*>? = null
        private set

    /**
     * The legacy version of this asset, or `null` if it has none.
     */
    open val legacyVersion: LegacyVersion?
        get() = null

    /**
     * Returns the type of the Config.
     * I.e. an [AudioTrackAsset] the type is [AudioTrackAsset]
     */
    abstract val configType: Class<out BaseAsset>

    constructor(id: String) {
        this.idWithoutVersion = id
    }

    constructor(parcel: Parcel) {
        // Fields are read in exactly the order writeToParcel writes them: parent id, raw id,
        // temporary byte, resolver.
        parentId = parcel.readString()
        idWithoutVersion = parcel.readString()!!
        // A byte of 1 means temporary; any other value reads as false.
        isTemporary = parcel.readByte().toInt() == 1
        resolver = parcel.readParcelable(Resolver::class.java.classLoader!!)
    }

    /**
     * Flags this asset as temporary without a [resolver].
     */
    fun flagAsTemporary() {
        flagAsTemporary(null)
    }

    /**
     * Flags this asset as temporary and stores the given [resolver].
     *
     * @see flagAsTemporary
     */
    fun flagAsTemporary(resolver: Resolver<*>?) {
        this.resolver = resolver
        isTemporary = true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Subclasses call this first and append their own fields, so this order must match the
        // parcel constructor.
        dest.writeString(parentId)
        dest.writeString(idWithoutVersion)
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        dest.writeParcelable(resolver, flags)
    }

    override fun hashCode(): Int {
        // Hash and equality use the raw id only, so assets that differ only by legacy version hash
        // the same. Equality also requires the exact same runtime class.
        return this.idWithoutVersion.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as BaseAsset

        return idWithoutVersion == other.idWithoutVersion
    }

    interface VariantProvider {
        val variantCount: Int
        fun getVariant(count: Int): BaseAsset
    }
}
