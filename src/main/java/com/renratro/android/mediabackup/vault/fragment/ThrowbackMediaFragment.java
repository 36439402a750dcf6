/*
 * Shows one throwback's media in a grid. newInstance stores the throwback in a static field that
 * ThrowbackAdapter reads. It then fixes the arguments so selection is on, media options and server
 * fetches are off, and the toolbar id is passed along. When the grid has nothing to show, the
 * hosting activity is finished.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.MediaGridAdapter3;

public class ThrowbackMediaFragment extends MediaFragment {

    /**
     * Shared with ThrowbackAdapter through getThrowbackItem; each call to newInstance overwrites
     * it for every fragment that reads it.
     */
    public static ThrowbackItem currentThrowback;

    public static ThrowbackItem getThrowbackItem() {
        return currentThrowback;
    }

    public static ThrowbackMediaFragment newInstance(ThrowbackItem item) {
        // Set before the fragment is built so the adapter can read it later; the Bundle carries
        // only display options, not the item itself.
        currentThrowback = item;
        final Bundle args = new Bundle(7);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, false));
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", false);

        args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Throwback);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_throwback_toolbar);

        ThrowbackMediaFragment fragment = new ThrowbackMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public MediaGridAdapter3 createAdapter() {
        return new ThrowbackAdapter(this, getActivity(), recyclerView, mediaTypes);
    }

    @Override
    public void showEmptyPlaceholder() {
        // Finishing the activity in place of a placeholder closes the screen once no media is
        // left.
        requireActivity().finish();
    }
}
