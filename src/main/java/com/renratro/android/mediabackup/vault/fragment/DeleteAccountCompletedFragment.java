/*
 * Final screen of account deletion. It logs the screen on create, and its return button logs a
 * press, flushes analytics and schedules the reset step. That step records the account-deleted
 * reset reason and asks the host callback to finish deletion. The handler that owns the delayed
 * step is cleared in onDestroy.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.callback.OnDeleteAccountCallback;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppResetHelper;
import com.fullstory.FS;

public class DeleteAccountCompletedFragment extends DeleteAccountBaseFragment {

    /**
     * Created on the thread that constructs the fragment; it holds only the delayed
     * onAccountDeleted post.
     */
    public final Handler handler = new Handler();

    public static DeleteAccountBaseFragment newInstance(String title) {
        return withTitle(new DeleteAccountCompletedFragment(), title);
    }

    /**
     * The callback is posted with a 4-second delay, so onAccountDeleted runs about 4 seconds
     * after the click.
     */
    private void onReturnClicked(View view) {
        UiEventTracker.logButtonPressed(requireContext(), UIView.ReturnToSignIn, UIEventScreen.PhotosDataDeletionComplete);
        AnalyticsTracker2.flush();
        handler.postDelayed(this::onAccountDeleted, 4000);
    }

    private void onAccountDeleted() {
        // The reason is recorded before the callback, so it is already stored when the host
        // finishes deletion.
        AppResetHelper.setResetReason(requireContext(), ApplicationResetReason.Type.AccountDeleted);
        OnDeleteAccountCallback callback = this.callback;
        if (callback != null) {
            callback.finishAccountDeletion(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiEventTracker.logScreenShownSimple(requireContext(), UIEventScreen.PhotosDataDeletionComplete);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, so a destroyed fragment never runs
        // onAccountDeleted.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics are flushed here, on the return click and on pause.
        AnalyticsTracker2.flush();
        View view = inflater.inflate(R.layout.fragment_delete_account_request_confirmed, container, false);
        Button button = view.findViewById(R.id.confirmBtn);
        button.setOnClickListener(this::onReturnClicked);
        // These views are unmasked for the session-capture library.
        FS.unmask(view.findViewById(R.id.header));
        FS.unmask(view.findViewById(R.id.header2));
        FS.unmask(view.findViewById(R.id.header3));
        FS.unmask(view.findViewById(R.id.confirmBtn));
        FS.unmask(view.findViewById(R.id.image));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker2.flush();
    }
}
