/*
 * Listener for a download started from MultiSelectView: when the download finishes or fails, it
 * closes that view through MultiSelectView.closeView. Closing unregisters the view's close
 * receiver and calls its close listener.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import com.renratro.android.obfuscated.DeleteCallbacks;

public class ActionResultCallback implements DeleteCallbacks.SyncItemActionListener
{
    private final MultiSelectView multiSelectView;

    public ActionResultCallback(MultiSelectView multiSelectView)
    {
        this.multiSelectView = multiSelectView;
    }

    @Override
    public void onFinished()
    {
        MultiSelectView.closeView(multiSelectView);
    }

    public void onActionFailed()
    {
        MultiSelectView.closeView(multiSelectView);
    }
}
