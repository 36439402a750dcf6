/*
 * Confirmation screen for deleting the account's data. The cancel button reports a false result to
 * the host callback. The confirm button checks the network, clears shown errors and runs a
 * background task that calls the account-deletion endpoint. That task drives a progress listener
 * built in onCreateView, starting it in onPreExecute and finishing it in onPostExecute, and
 * reports success or a typed error to the callback. The task keeps the callback captured at click
 * time and is handed to TaskUtils.cancel when the view is destroyed.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.NukeAccount;
import com.renratro.android.mediabackup.vault.ui.callback.OnDeleteAccountCallback;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.SyncState;
import com.renratro.android.obfuscated.TaskUtils;
import com.fullstory.FS;

import java.util.HashMap;

public class DeleteAccountConfirmationFragment extends DeleteAccountBaseFragment {

    /**
     * The task from the last confirm click, or null before the first.
     */
    public NukeAccountTask deleteTask;

    public static DeleteAccountBaseFragment newInstance(String title) {
        return withTitle(new DeleteAccountConfirmationFragment(), title);
    }

    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onDeleteAccountResult(false);
        }
        UiEventTracker.logButtonPressed(requireContext(), UIView.Cancel, UIEventScreen.PhotosDataDeletionConfirmation);
    }

    public final void onConfirmClicked(DeleteProgressListener listener, View view) {
        UiEventTracker.logButtonPressed(requireContext(), UIView.ConfirmDeleteMyPhotosData, UIEventScreen.PhotosDataDeletionConfirmation);
        if (NetworkUtil.isNetworkAvailable(requireContext())) {
            // Clean previous errors if any
            if (callback != null) {
                // Passing nulls clears any error shown by an earlier attempt before a new one
                // starts.
                callback.showError(null, null, UIEventScreen.PhotosDataDeletionConfirmation);
            }

            // A new task starts only when none exists or the last one has finished, so taps while
            // one is pending or running do nothing.
            if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new NukeAccountTask(requireContext(), callback, listener);
                deleteTask.execute();
            }
        } else {
            // When offline, NetworkUnavailable is reported and no task starts.
            if (callback != null) {
                callback.showError(OnDeleteAccountCallback.ErrorType.NetworkUnavailable, null, UIEventScreen.PhotosDataDeletionConfirmation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_confirmation, container, false);
        UiEventTracker.logScreenShownSimple(requireContext(), UIEventScreen.PhotosDataDeletionConfirmation);
        AnalyticsTracker2.flush();
        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        setTouchFeedback(cancelBtn);
        cancelBtn.setOnClickListener(this::onCancelClicked);

        ProgressBar progressBar = view.findViewById(R.id.progress);
        // Hidden until the task's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);
        Button confirmBtn = view.findViewById(R.id.confirmBtn);

        // Bound to this view's progress bar and confirm button; the task calls it on the UI thread
        // at start and end.
        DeleteProgressListener listener = new DeleteProgressListener() {
            @Override
            public void onDeleteStarted() {
                AnalyticsTracker2.flush();
                progressBar.setVisibility(View.VISIBLE);
                // While the task runs, the confirm text takes the delete button background color;
                // onDeleteFinished restores white.
                confirmBtn.setTextColor(getResources().getColor(R.color.delete_account_button_background, null));
                progressBar.bringToFront();
            }

            @Override
            public void onDeleteFinished() {
                confirmBtn.setTextColor(getResources().getColor(R.color.white_color, null));
                progressBar.setVisibility(View.GONE);
            }
        };

        confirmBtn.setOnClickListener((v) -> onConfirmClicked(listener, v));

        FS.unmask(cancelBtn);
        FS.unmask(confirmBtn);
        FS.unmask(view.findViewById(R.id.header));
        FS.unmask(view.findViewById(R.id.header2));
        FS.unmask(view.findViewById(R.id.bullet1));
        FS.unmask(view.findViewById(R.id.option1));
        FS.unmask(view.findViewById(R.id.bullet2));
        FS.unmask(view.findViewById(R.id.option2));
        FS.unmask(view.findViewById(R.id.bullet3));
        FS.unmask(view.findViewById(R.id.option3));
        FS.unmask(view.findViewById(R.id.bullet4));
        FS.unmask(view.findViewById(R.id.option4));
        FS.unmask(view.findViewById(R.id.progress));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // deleteTask is still null here if confirm was never pressed.
        TaskUtils.cancel(deleteTask);
    }

    /**
     * Runs the deletion off the UI thread and maps its outcome onto the callback. A null callback
     * or listener is skipped.
     */
    public static class NukeAccountTask extends AsyncTask<Void, Void, NukeAccount.ResponsePayload> {
        public final OnDeleteAccountCallback callback;
        public final DeleteProgressListener listener;
        public final Context context;

        public NukeAccountTask(Context context, OnDeleteAccountCallback callback, DeleteProgressListener listener) {
            this.callback = callback;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public NukeAccount.ResponsePayload doInBackground(Void... params) {
            NukeAccount.Payload payload = new NukeAccount.Payload();
            payload.eventName = "nuke";
            payload.optIn = true;
            // The only profile id sent is this device's unique id setting.
            payload.profileIds = new String[]{(String) DeviceSetting.DeviceUniqueId.getValue(context)};

            NukeAccount.ResponsePayload responsePayload = new NukeAccount.ResponsePayload();
            try {
                AnalyticsTracker2.flush();
                // Analytics are flushed, then the thread waits half a second before sync is
                // aborted and the request goes out.
                SystemClock.sleep(500);
                // Sync is marked aborted before the request. Both catch blocks set it back to
                // false, while a response returned without an exception leaves it aborted.
                SyncState.getInstance().setAborted(true);
                VaultApiClient client = new VaultApiClient(context);
                responsePayload = client.nukeAccount(payload);
                // Reached only when nukeAccount returns without throwing; the reset flag, the
                // reset reason and the Glide disk cache clearing follow. Glide requires
                // clearDiskCache to run on a background thread, as here.
                DeviceSetting.ApplicationWasReset.setValue(context, true);
                DeviceSetting.ApplicationResetReason.setValue(context, ApplicationResetReason.Type.AccountDeleted);
                com.bumptech.glide.Glide.get(context).clearDiskCache();
            } catch (HttpStatusException e) {
                SyncState.getInstance().setAborted(false);
                // The error body becomes the result; if it is null, onPostExecute treats it as a
                // 500.
                responsePayload = (NukeAccount.ResponsePayload) e.getBody();
            } catch (Exception e) {
                SyncState.getInstance().setAborted(false);
                // Any other failure keeps the fresh payload and marks it 500, so it is reported as
                // a server error.
                responsePayload.statusCode = 500;
            }
            return responsePayload;
        }

        @Override
        public void onCancelled(NukeAccount.ResponsePayload responsePayload) {
            super.onCancelled(responsePayload);
            // Routing cancellation through onPostExecute still reports a result and resets the
            // progress UI. The payload may be null here, and becomes a 500 below.
            onPostExecute(responsePayload);
        }

        @Override
        public void onPostExecute(NukeAccount.ResponsePayload responsePayload) {
            super.onPostExecute(responsePayload);
            if (responsePayload == null) {
                responsePayload = new NukeAccount.ResponsePayload();
                responsePayload.statusCode = 500;
            }
            // UI thread
            if (callback != null) {
                // Success means status 200 or error number 409 or 410. For example, a 500 with
                // errorNo 0 goes to the error branch.
                if (responsePayload.statusCode == 200 || responsePayload.errorNo == 409 || responsePayload.errorNo == 410) {
                    callback.onDeleteAccountResult(true);
                } else {
                    // The network is rechecked when the result arrives: offline gives
                    // NetworkUnavailable, otherwise ServerUnavailable with the error number and
                    // message in the map.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        callback.showError(OnDeleteAccountCallback.ErrorType.NetworkUnavailable, null, UIEventScreen.PhotosDataDeletionConfirmation);
                    } else {
                        HashMap<String, String> errorMap = new HashMap<>();
                        errorMap.put("httpCode", String.valueOf(responsePayload.errorNo));
                        errorMap.put("httpMessage", responsePayload.error);
                        callback.showError(OnDeleteAccountCallback.ErrorType.ServerUnavailable, errorMap, UIEventScreen.PhotosDataDeletionConfirmation);
                    }
                }
            }

            // Runs after the callback on both outcomes, hiding the progress bar.
            if (listener != null) {
                listener.onDeleteFinished();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            if (listener != null) {
                listener.onDeleteStarted();
            }
        }
    }

    /**
     * Start and end notifications for a deletion task.
     */
    public interface DeleteProgressListener {
        void onDeleteStarted();

        void onDeleteFinished();
    }
}
