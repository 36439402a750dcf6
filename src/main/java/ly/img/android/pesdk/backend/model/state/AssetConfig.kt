package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.AssetList
import com.renratro.android.obfuscated.CropAspectAsset
import com.renratro.android.obfuscated.VariantResolver

import java.util.HashMap

import kotlin.reflect.KClass

import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds the assets, such as the crop aspects, grouped by asset type,
 * and the variant resolvers by id.
 */
open class AssetConfig : ImglySettings {


    /**
     * The asset lists, with the class of the assets as key.
     * By default it holds the free crop and the fixed crop aspects.
     */
    @Suppress("UNCHECKED_CAST")
    val assetMaps: HashMap<Class<out BaseAsset>, AssetList<in BaseAsset>> by setting(
            HashMap<Class<out BaseAsset>, AssetList<in BaseAsset>>().also { map ->
                val cropAspects = AssetList(CropAspectAsset::class.java)
                // The free crop is added before the fixed ratios, which are given as width then
                // height, so 16, 9 is a 16:9 frame.
                cropAspects.addAsset(CropAspectAsset.FREE_CROP)
                cropAspects.addAsset(CropAspectAsset("imgly_crop_1_1", 1, 1, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_16_9", 16, 9, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_9_16", 9, 16, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_4_3", 4, 3, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_3_4", 3, 4, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_3_2", 3, 2, false))
                cropAspects.addAsset(CropAspectAsset("imgly_crop_2_3", 2, 3, false))
                // Stored under the key CropAspectAsset, so
                // getAssetList(CropAspectAsset::class.java) returns this same list.
                map[CropAspectAsset::class.java] = cropAspects as AssetList<in BaseAsset>
            },
            RevertStrategy.NONE, true, arrayOf<String>())


    /**
     * The variant resolvers by id.
     */
    val resolver: HashMap<String, VariantResolver<*>> by setting(
            HashMap<String, VariantResolver<*>>(),
            RevertStrategy.NONE, true, arrayOf<String>())

    /**
     * Construct the AssetConfig with default assets
     */
    constructor() : this(null)

    /**
     * Method to add assets to the asset config
     * @param replace
     *       replace old assets with the same id
     * @param assets
     *       a collection of assets
     */
    fun <M : BaseAsset> putAssets(
            replace: Boolean,
            vararg assets: M) {
        // Null until the first asset, so the first asset always triggers a lookup. An empty assets
        // array changes nothing.
        var theAssetList: AssetList<in BaseAsset>? = null
        for (asset in assets) {
            val assetType = asset.configType

            // Assets of the same type in a row share one list lookup.
            if (theAssetList == null || assetType != theAssetList.getAssetType()) {
                // Creates an empty list for a type not seen yet, so no asset is dropped for lack
                // of a list.
                theAssetList = getOrCreateAssetList(assetType)
            }


            // With replace, an asset with an id already present takes the place of the old one, as
            // the documentation above states.
            if (replace) {
                theAssetList?.replaceAsset(asset)
            } else {
                theAssetList?.addAsset(asset)
            }
        }
    }

    /**
     * Method to add assets without replace old items with the same id
     * @param assets
     *       the assets as parameters
     */
    fun <M : BaseAsset> addAssets(vararg assets: M) {
        putAssets(false, *assets)
    }

    /**
     * @see getAsset
     */
    fun <T : BaseAsset> findAsset(clazz: KClass<T>, identifier: String?): T? {
        return getAsset(clazz.java, identifier)
    }

    /**
     * Get a single asset
     * @param clazz
     *       the class of the asset
     * @param identifier
     *       the identifier of the asset
     * @return a single asset
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseAsset> findConfig(clazz: Class<T>, identifier: String?) = getAsset(clazz, identifier)
    fun <T : BaseAsset> m0(clazz: Class<T>) = getAssetList(clazz)
    fun i0(asset: BaseAsset) = addAssets(asset)

    fun <T : BaseAsset> getAsset(clazz: Class<T>, identifier: String?): T? {
        // Returns null both when no list exists for the exact class and when the id is not in it,
        // and creates no list. A superclass key does not find lists stored under a subclass.
        return assetMaps[clazz]?.findById(identifier) as T?
    }

    fun <T : BaseAsset> getAssetListOf(clazz: KClass<T>): AssetList<T> {
        return getAssetList(clazz.java)
    }

    /**
     * Returns all assets specified with the given asset type
     *
     * @param clazz asset type
     * @param <T>   asset
     * @return All assets of the given type, an empty list is created if there is none yet
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseAsset> getAssetList(clazz: Class<T>): AssetList<T> {
        val list = assetMaps

        // The cast holds only as long as every list is stored under the key of its own asset
        // class.
        var assets: AssetList<T>? = list[clazz] as AssetList<T>?

        if (assets == null) {
            // The new list is stored, so later calls get this same instance.
            assets = AssetList(clazz)
            list[clazz] = assets as AssetList<in BaseAsset>
        }

        return assets
    }

    fun resolveAssetVariant(id: String, data: Map<String, String>): VariantResolver<*>? {
        // Null when no resolver is registered for the id.
        return resolver[id]?.run { resolveVariant(data) }
    }


    /**
     * Returns the asset list of the given type, an empty list is created if there is none yet.
     */
    fun getOrCreateAssetList(type: Class<out BaseAsset>): AssetList<in BaseAsset> {
        val map = assetMaps
        var theAssetList = map[type]
        if (theAssetList == null) {
            // Same as getAssetList, but takes any asset subtype and returns the list with a
            // widened type.
            theAssetList = AssetList<BaseAsset>(type)
            map[type] = theAssetList
        }
        return theAssetList
    }

    /**
     * Find a asset implementation by id and type
     *
     * @param clazz    class of the asset implementation
     * @param assetId id of the asset implementation
     * @return the asset with the given id and type
     * @throws RuntimeException if there is no asset with the given id and class
     */
    fun <T : BaseAsset> requireAsset(clazz: Class<T>, assetId: String): T {
        // Unlike getAsset, this never returns null.
        return getAsset(clazz, assetId)
                ?: throw RuntimeException("No asset found with ID \"$assetId\" and type \"$clazz\"")
    }


    override fun hasChanges(): Boolean {
        // Always reports no changes, whatever assets were added.
        return false
    }



    override fun describeContents(): Int {
        return 0
    }

    override fun clone(): Any {
        return super.clone()
    }


    /**
     * The no-arg constructor passes null here.
     */
    internal constructor(parcel: Parcel?) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(parcel: Parcel): AssetConfig {
                return AssetConfig(parcel)
            }

            override fun newArray(size: Int): Array<AssetConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

}
