/*
 * Base for the account deletion screens. It stores a title in the fragment arguments and hands it
 * to the host's deletion callback on create. It also gives a button touch feedback by swapping its
 * label while pressed. onAttach runs before onCreate, so the callback is already set when the
 * title is reported.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.callback.OnDeleteAccountCallback;

public class DeleteAccountBaseFragment extends Fragment {

    /**
     * Null when the host context does not implement OnDeleteAccountCallback; every use checks for
     * null first.
     */
    public OnDeleteAccountCallback callback;
    public String title;

    /**
     * Down shows one label and up or cancel restores the other. Returning false in every case lets
     * the click listener still fire.
     */
    public static boolean handleDeleteButtonTouch(Button button, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setText(R.string.cancel);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.setText(R.string.delete_account_cancel);
                return false;
        }
        // Other actions, such as moves, leave the label unchanged.
        return false;
    }

    /**
     * Replaces any existing arguments with a new bundle holding only the title, and returns the
     * same fragment so it can be chained.
     */
    public static DeleteAccountBaseFragment withTitle(DeleteAccountBaseFragment baseFragment, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("com.renratro.android.mediabackup.vault.fragment.extra.Title", title);
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnDeleteAccountCallback) {
            callback = (OnDeleteAccountCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title stays null and the callback is not told.
        if (getArguments() != null) {
            title = getArguments().getString("com.renratro.android.mediabackup.vault.fragment.extra.Title");
            if (callback != null) {
                callback.onTitleChanged(title);
            }
        }
    }

    /**
     * A null button is ignored.
     */
    public void setTouchFeedback(Button button) {
        if (button == null) {
            return;
        }
        button.setOnTouchListener((v, event) -> handleDeleteButtonTouch(button, v, event));
    }
}
