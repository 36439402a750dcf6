/*
 * Name-dialog listener that refreshes the owning activity's toolbar when a name is saved and does
 * nothing when skipped.
 */
package com.renratro.android.mediabackup.vault.activity;

import com.renratro.android.mediabackup.vault.dialog.PersonaTitleDialog;

public class PersonaTitleListener implements PersonaTitleDialog.PersonaTitleDialogListener {
    public final ExplorePeopleItemActivity activity;

    public PersonaTitleListener(ExplorePeopleItemActivity explorePeopleItemActivity) {
        super();
        activity = explorePeopleItemActivity;
    }

    @Override
    public void onSkipped() {
        // nothing to do
    }

    @Override
    public void onSaved() {
        // updateToolbar also invalidates the options menu, so the name item's title follows the
        // new name.
        activity.updateToolbar();
    }
}
