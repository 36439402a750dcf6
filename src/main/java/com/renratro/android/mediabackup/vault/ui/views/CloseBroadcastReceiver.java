package com.renratro.android.mediabackup.vault.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the multi-select view on any broadcast it receives, whatever the intent carries.
 */
public class CloseBroadcastReceiver extends BroadcastReceiver
{
    private final MultiSelectView multiSelectView;

    public CloseBroadcastReceiver(MultiSelectView multiSelectView)
    {
        this.multiSelectView = multiSelectView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MultiSelectView.closeView(multiSelectView);
    }
}
