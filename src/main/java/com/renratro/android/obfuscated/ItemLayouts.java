package com.renratro.android.obfuscated;

/**
 * Layouts of the filter list's items: a filter, and a filter inside a folder.
 */
public final class ItemLayouts {
    public static final int listItem = R.layout.imgly_list_item_filter;
    public static final int folderEntry = R.layout.imgly_list_item_filter_folder;

    private ItemLayouts() {
    }
}
