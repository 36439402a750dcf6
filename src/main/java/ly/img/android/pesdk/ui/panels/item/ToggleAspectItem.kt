/*
 * Wraps an ordered list of CropAspectItems and exposes one of them at a time. selectNext steps
 * through the list with wraparound, and selectId jumps to the item with a given id through a map
 * that is built lazily. Only the list is parcelled, not the position.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.FreeCropConfig
import com.renratro.android.obfuscated.MultiIdItem
import com.renratro.android.obfuscated.OperationChain
import com.renratro.android.obfuscated.ResourceIds

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Cycles through a fixed list of items. getId(), getLabel(), resolveConfig() and getCurrentItem() all delegate to the item at
 * currentIndex.
 */
open class ToggleAspectItem : CropAspectItem, MultiIdItem<CropAspectItem> {
    private val items: List<CropAspectItem>
    /**
     * This map is built on first use. If two items share an id, the later index overwrites the
     * earlier one, so with ids [a, b, a] the id a maps to index 2.
     */
    private val idIndexMap by lazy {
        val indexMap: HashMap<String, Int> = HashMap(items.size)
        items.forEachIndexed { index, item -> indexMap[item.getId()] = index }
        return@lazy indexMap
    }

    /**
     * Starts at 0, so the first item is current, which matches the id given to super.
     */
    private var currentIndex: Int = 0

    override fun getId(): String = items[currentIndex].getId()

    override fun selectId(id: String) {
        // An id that is not in the map leaves currentIndex unchanged.
        currentIndex = idIndexMap[id] ?: currentIndex
    }

    /**
     * The keys are distinct ids, so duplicate ids in items give fewer keys than items.
     */
    override fun getIds() = idIndexMap.keys

    constructor(vararg items: CropAspectItem) : this(items.map { it })

    /**
     * An empty list throws at items[0] before any field is set.
     */
    constructor(items: List<CropAspectItem>) : super(items[0].getId()) {
        this.items = items
    }

    override fun getHolderClass(): Class<out DataSourceListAdapter.ItemViewHolder<*, *>> = CropViewHolder::class.java

    override fun staysSelected() = true

    override fun getItemLayout() = ResourceIds.resourceIdThird

    override fun getLabel(): String? {
        return items[currentIndex].getLabel()
    }

    override fun <T : ly.img.android.pesdk.backend.model.config.AbstractConfig> resolveConfig(configMap: OperationChain<T>): T? = items[currentIndex].resolveConfig(configMap)


    /**
     * currentIndex is not compared, so two wrappers of equal lists are equal even when they point
     * at different items.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ToggleAspectItem

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }


    open fun getCurrentItem(): CropAspectItem = this.items[currentIndex]


    open fun selectNext() {
        // Wraps with modulo. With 3 items, index 2 goes to 0.
        currentIndex = (currentIndex + 1) % items.size
    }

    /**
     * When the current item has no getLabel() value, a label such as "16 : 9" is built from the config's
     * numerator and denominator and passed to setLabel(). super's getLabel() is returned.
     */
    override fun resolveLabel(cropAspectMap: OperationChain<FreeCropConfig>): String? {
        if (getLabel() == null) {
            resolveConfig(cropAspectMap)?.let {
                setLabel("${it.getNumerator()} : ${it.getDenominator()}")
            }
        }
        return super.getLabel()
    }

    // parcelable stuff

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The list is written after the superclass state. currentIndex is not written, so a
        // restored item starts at its first entry.
        dest.writeList(items)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : super(parcel) {
        // The list is read with CropAspectItem's class loader, in the same position where
        // writeToParcel wrote it.
        items = DataSourceArrayList.fromParcel(parcel, CropAspectItem::class.java.classLoader)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<ToggleAspectItem> {
        override fun createFromParcel(parcel: Parcel) = ToggleAspectItem(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ToggleAspectItem?>(size)
    }
}
