/*
 * Shows a horizontal list of tab titles that drives an ImgLyTabContentHolder. Assigning
 * tabContentHolder rebuilds the list adapter from the holder's pageTitles and makes the first
 * title the starting selection.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.renratro.android.obfuscated.LayoutIds
import com.renratro.android.obfuscated.ViewIds

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.utils.DataSourceArrayList

open class ImgLyTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block, so it is already set when init inflates the layout with it.
     */
    private val inflater: LayoutInflater =
        ImgLyActivity.P(context, defStyleAttr)
    private val tabList: HorizontalListView

    var tabContentHolder: ImgLyTabContentHolder? = null
        set(value) {
            field = value
            updateAdapter()
        }

    init {
        inflater.inflate(LayoutIds.imgly_view_tab_bar, this)
        tabList = findViewById(ViewIds.tabList)
    }

    private fun updateAdapter() {
        // Setting the holder to null returns here and leaves the previous adapter in place.
        val currentTabContentHolder = tabContentHolder ?: return

        val adapter = DataSourceListAdapter()
        adapter.H(DataSourceArrayList(currentTabContentHolder.pageTitles))
        // Selecting a tab shows the matching page of the holder
        adapter.K { currentTabContentHolder.page = adapter.w(it) }
        // getOrNull(0) yields null instead of throwing when the holder has no page titles.
        adapter.M(currentTabContentHolder.pageTitles.getOrNull(0))
        tabList.setAdapter(adapter)
    }
}
