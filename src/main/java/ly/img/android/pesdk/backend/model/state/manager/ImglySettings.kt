package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.CallSuper
import com.renratro.android.obfuscated.ParcelValues
import com.renratro.android.obfuscated.Revertible
import com.renratro.android.obfuscated.StateParcelable
import com.fullstory.FS
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * ImglySettings holds specific states which are part of the Settings state model.
 *
 * Every delegate registers itself into the settings on init.
 */
abstract class ImglySettings : ly.img.android.pesdk.backend.model.state.manager.Settings<Enum<*>> {
    /**
     * Becomes true once any delegate is created with a revert strategy other than NONE, and is
     * never reset.
     */
    var modified: Boolean = false
        private set

    private var settings = ArrayList<Setting<*>>()
    /**
     * Computed once on first read, so it must not be read before every delegate has registered, or
     * later settings are missing.
     */
    private val changeMarkerList = lazy { Array(settings.size) { settings[it].isChangeMarker } }
    val changeMarkers get() = changeMarkerList.value

    constructor()
    /**
     * Caches are read in the order writeToParcel wrote them, and index i belongs to the i-th
     * registered setting.
     */
    constructor(parcel: Parcel?) : super(parcel) {
        if (parcel != null) {
            var parcelCacheClassLoader: ClassLoader? = ParcelCache::class.java.classLoader

            var size = parcel.readInt()
            while (size-- > 0) {
                parcelCaches.add(
                    parcel.readParcelable(parcelCacheClassLoader)
                )
            }
            // Settings already registered take their cache here, and those created later take
            // theirs in the delegate init. A missing cache throws.
            settings.forEachIndexed { index, setting ->
                val cache = parcelCaches[index]
                setting.restoreFromCache(cache!!)
                parcelCaches[index] = null
            }
        }
    }

    private var parcelCaches = mutableListOf<ParcelCache?>()

    @CallSuper
    open override fun updateLockStates() {
        super.updateLockStates()
        settings.forEach { setting -> setting.updateLockState() }
    }

    /**
     * Locked and uninitialized settings never count as changed.
     */
    override fun hasChanges(): Boolean {
        for (index in 0 until settings.size) {
            if (settings[index].isChanged) return true
        }
        return false
    }

    /**
     * Entries follow registration order. Dumps of settings without a value class are wrapped in
     * StateDump.Value so isDumpChanged can unwrap them.
     */
    fun createDump(): Array<Any?> {
        return Array(settings.size) { index ->
            val setting = settings[index]
            if (setting.valueClass == null) StateDump.Value(setting.createDump()) else setting.createDump()
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A setting whose value class is that of its initial value (none for a null value).
     */
    fun <T> setting(
        value: T,
        revertStrategy: RevertStrategy = RevertStrategy.NONE,
        changeMarker: Boolean = true,
        callOnChange: Array<String> = emptyArray()
    ) = SettingDelegate(value, value?.let { it::class.javaObjectType }, revertStrategy, changeMarker, callOnChange)

    open val isLicensed: Boolean get() = true
    open fun isFeatureLicensed(feature: Feature?): Boolean = isLicensed

    /**
     * This reverts every non-skipped setting to its dump entry. revert is called before the || so
     * it is never short-circuited. The result is true if any revert reported true.
     */
    fun isDumpChanged(dump: Array<Any?>): Boolean {
        var changed = false
        settings.forEachIndexed { index, setting ->
            val settingDump = dump[index]
            if (settingDump !is StateDump.Skipped) {
                changed = if (settingDump is StateDump.Value) {
                    setting.revert(settingDump.value) || changed
                } else {
                    setting.revert(settingDump) || changed
                }
            }
        }
        return changed
    }

    @CallSuper
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The count comes first because the parcel constructor reads it to know how many caches
        // follow.
        dest.writeInt(settings.size)
        settings.forEach { setting ->
            dest.writeParcelable(
                ParcelCache(
                    setting
                ), 0
            )
        }
    }

    interface Setting<T> {
        val valueClass: Class<out Any?>?
        val value: T
        val isChanged: Boolean
        val isChangeMarker: Boolean
        fun restoreFromCache(parcelCache: ParcelCache)
        fun updateLockState()
        fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>): T
        fun setDelegateValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
        fun revert(dump: Any?): Boolean
        fun createDump(): Any?
    }

    enum class LockState {
        UNLOCKED,
        LOCKED,
        UNINITIALIZED,
    }

    /**
     * Holds a value only when the setting has a value class, and null otherwise.
     */
    class ParcelCache : StateParcelable {

        val valueClass: Class<out Any?>?
        val value: Any?

        constructor(setting: Setting<*>) {
            this.valueClass = setting.valueClass
            this.value = if (valueClass != null) {
                setting.value
            } else null
        }

        constructor(parcel: Parcel) {
            val parcelType = parcel.readSerializable()
            // A null value class was written as null, so anything other than a Class means no
            // class.
            this.valueClass = if (parcelType is Class<*>) {
                parcelType as Class<out Any>
            } else {
                null
            }
            this.value = ParcelValues.read(parcel, valueClass)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelCache> = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(source: Parcel): ParcelCache {
                    return ParcelCache(source)
                }

                override fun newArray(size: Int): Array<ParcelCache?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(valueClass)
            ParcelValues.write(dest, value, valueClass)
        }
    }

    inner class SettingDelegate<T>(
        value: T,
        override val valueClass: Class<out Any?>?,
        private val revertStrategy: RevertStrategy,
        changeMarker: Boolean,
        private val callOnChange: Array<String> = emptyArray(),
        private val feature: Feature? = null,
        @Suppress private val beforeDump: (() -> Unit)? = null,
        @Suppress private val afterDump: (() -> Unit)? = null,
        private val beforeRevert: (() -> Unit)? = null,
        @Suppress private val afterRevert: (() -> Unit)? = null
    ) : Setting<T> {
        override val isChangeMarker = changeMarker

        private val initialValue = value
        override var value: T = value
            set(value) {
                field = value
            }
        private var lockState = LockState.UNINITIALIZED

        init {
            // The cache at the index this setting is about to take is applied, then cleared so it
            // is not applied twice.
            val cache = parcelCaches.getOrNull(settings.size)
            if (cache !== null) {
                restoreFromCache(cache)
                parcelCaches[settings.size] = null
            }
            settings += this
            modified = modified || revertStrategy != RevertStrategy.NONE
        }

        override val isChanged: Boolean
            get() = when (lockState) {
                // Only change markers count, and only while unlocked and differing from the
                // initial value.
                LockState.UNLOCKED -> isChangeMarker && initialValue != value
                LockState.UNINITIALIZED,
                LockState.LOCKED -> false
            }

        override fun setDelegateValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            // Before the first lock update, values are stored without dispatching change events.
            // While locked, writes are dropped.
            when (lockState) {
                LockState.UNLOCKED -> {
                    this.value = value
                    for (call in callOnChange) {
                        dispatchEvent(call)
                    }
                }
                LockState.LOCKED -> FS.log_i(
                    "IMGLY", "INFO: Your current licence, doesn't allow editing " +
                            "${thisRef.javaClass.simpleName}. Your changes are ignored"
                )
                LockState.UNINITIALIZED -> this.value = value
            }
        }

        override fun createDump(): Any? {
            beforeDump?.invoke()
            // afterDump runs even if creating the dump throws.
            try {
                return SaveState.createDumpByStrategy(value, revertStrategy)
            } finally {
                afterDump?.invoke()
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun restoreFromCache(parcelCache: ParcelCache) {
            // A setting without a value class keeps its current value. Collections are rebuilt
            // into a fresh instance of the value class. A cached value that is not a collection
            // leaves it empty.
            valueClass?.let {
                if (Collection::class.java.isAssignableFrom(it)) {
                    val newInstance = ParcelValues.instantiate(it).newInstance() as MutableCollection<Any?>
                    (parcelCache.value as? Collection<*>)?.let { cached -> newInstance.addAll(cached) }
                    this.value = newInstance as T
                } else {
                    this.value = parcelCache.value as T
                }
            }
        }

        override fun updateLockState() {
            if (isFeatureLicensed(feature)) {
                this.lockState = LockState.UNLOCKED
            } else {
                // Unlicensed settings lose their value, and reads then return the initial value
                // instead.
                this.value = null as T
                this.lockState = LockState.LOCKED
            }
        }

        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T = getDelegateValue(thisRef, property)

        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) = setDelegateValue(thisRef, property, value)

        override fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>) =
            if (lockState == LockState.UNLOCKED || lockState == LockState.UNINITIALIZED) value
            else initialValue

        /**
         * This always reports true. afterRevert runs even if unwrapping or restoring throws.
         */
        override fun revert(dump: Any?): Boolean {
            beforeRevert?.invoke()
            try {
                val value = SaveState.unwrapDumpByStrategy(dump, revertStrategy)

                when (revertStrategy) {
                    RevertStrategy.REVERTIBLE_INTERFACE -> (this.value as? Revertible)?.revertState(value)
                    RevertStrategy.NONE -> {
                        // Ignore
                    }
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        (this.value as MutableList<Settings<*>>).apply {
                            clear()
                            (dump as List<*>).forEach {
                                if (it is SaveState.ListItem) {
                                    it.restoreState()
                                    add(it.layerSettings)
                                }
                            }
                        }
                    }
                    else -> {
                        this.value = value as T
                    }
                }
            } finally {
                afterRevert?.invoke()
            }
            return true
        }

    }

    companion object {
        /**
         * A setting with every option given; the delegate is made (and registered) when the
         * property of the settings object is initialised.
         */
        @JvmStatic
        fun <T> c(
            value: T,
            valueClass: Class<out Any?>?,
            revertStrategy: RevertStrategy,
            changeMarker: Boolean,
            callOnChange: Array<String>,
            feature: Feature?,
            beforeDump: (() -> Unit)?,
            afterDump: (() -> Unit)?,
            beforeRevert: (() -> Unit)?,
            afterRevert: (() -> Unit)?
        ) = PropertyDelegateProvider<ImglySettings, SettingDelegate<T>> { thisRef, _ ->
            thisRef.SettingDelegate(value, valueClass, revertStrategy, changeMarker, callOnChange, feature, beforeDump, afterDump, beforeRevert, afterRevert)
        }
    }
}
