/*
 * Shows the summary step of account deletion, with counts of stored photos and videos and Cancel
 * and Continue buttons. The buttons report false or true to the inherited callback and log the
 * press. onCreateView starts a CountTask that reads both counts from FileSyncDatabase off the main
 * thread and writes them, with plural labels, into four text views. The task is kept in countTask
 * so onDestroyView can hand it to TaskUtils.cancel when the views go away.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

public class DeleteAccountSummaryFragment extends DeleteAccountBaseFragment {

    /**
     * An inner, non-static class, so it can call the fragment's getContext. The result array holds
     * the photo count at index 0 and the video count at index 1.
     */
    public class CountTask extends AsyncTask<Void, Void, long[]> {
        public Context context;
        public TextView photoCountView, videoCountView, photoTextView, videoTextView;

        public CountTask(
                Context context,
                TextView photoCountView,
                TextView videoCountView,
                TextView photoTextView,
                TextView videoTextView) {
            this.context = context;
            this.photoCountView = photoCountView;
            this.videoCountView = videoCountView;
            this.photoTextView = photoTextView;
            this.videoTextView = videoTextView;
        }

        /**
         * Runs on a background thread; both queries go through the database instance obtained from
         * the fragment's context.
         */
        @Override
        public long[] doInBackground(Void... voids) {

            return new long[] {
                FileSyncDatabase.getInstance(getContext()).countPhotos(),
                FileSyncDatabase.getInstance(getContext()).countVideos()
            };
        }

        /**
         * Runs on the main thread after the background work. Each pair is filled only when its
         * count view is non-null, and the label view is then used without a check. The count is
         * cast to int to pick the plural form; in English, 1 selects the "one" form of numOfPhoto
         * and 5 the "other" form.
         */
        @Override
        public void onPostExecute(long[] result) {
            super.onPostExecute(result);
            long photoCount = result[0];
            long videoCount = result[1];

            if (photoCountView != null) {
                photoCountView.setText(Long.toString(photoCount));
                photoTextView.setText(
                        context.getResources().getQuantityString(R.plurals.numOfPhoto, (int) photoCount));
            }

            if (videoCountView != null) {
                videoCountView.setText(Long.toString(videoCount));
                videoTextView.setText(
                        context.getResources().getQuantityString(R.plurals.numOfVideo, (int) videoCount));
            }
        }
    }

    /**
     * Kept so onDestroyView can cancel the count; it is replaced each time the view is created.
     */
    public CountTask countTask;

    /**
     * Reports a declined step to the callback, if attached, then logs Cancel even when no callback
     * is set.
     */
    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onSummaryFinished(false);
        }
        UiEventTracker.logButtonPressed(
                getContext(), UIView.Cancel, UIEventScreen.PhotosDataDeletionSummary);
    }

    /**
     * Reports acceptance with no precondition, since this screen has nothing to select, then logs
     * Continue.
     */
    private void onConfirmClicked(View view) {
        if (callback != null) {
            callback.onSummaryFinished(true);
        }
        UiEventTracker.logButtonPressed(
                getContext(), UIView.Continue, UIEventScreen.PhotosDataDeletionSummary);
    }

    public static DeleteAccountBaseFragment newInstance(String headerText) {
        DeleteAccountSummaryFragment fragment = new DeleteAccountSummaryFragment();
        return withTitle(fragment, headerText);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_summary, container, false);
        UiEventTracker.logScreenShownSimple(getContext(), UIEventScreen.PhotosDataDeletionSummary);

        TextView photoCountTxt = view.findViewById(R.id.photo_count);
        TextView videoCountTxt = view.findViewById(R.id.video_count);
        TextView photoTextView = view.findViewById(R.id.photo_text);
        TextView videoTextView = view.findViewById(R.id.video_text);

        // A new task starts on every view creation; the context passed here is used only for
        // plural resources in onPostExecute.
        countTask =
                new CountTask(getContext(), photoCountTxt, videoCountTxt, photoTextView, videoTextView);
        countTask.execute();

        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        setTouchFeedback(cancelBtn);
        cancelBtn.setOnClickListener(this::onCancelClicked);

        Button confirmBtn = view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this::onConfirmClicked);

        // finally, unmask views
        FS.unmask(cancelBtn);
        FS.unmask(confirmBtn);
        FS.unmask(view.findViewById(R.id.header));
        FS.unmask(view.findViewById(R.id.header2));
        FS.unmask(view.findViewById(R.id.photoImg));
        FS.unmask(view.findViewById(R.id.videoImg));
        FS.unmask(view.findViewById(R.id.footnote));
        FS.unmask(view.findViewById(R.id.photo_count));
        FS.unmask(view.findViewById(R.id.photo_text));
        FS.unmask(view.findViewById(R.id.video_count));
        FS.unmask(view.findViewById(R.id.video_text));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passes the count task to TaskUtils.cancel once the views it writes into have been torn
        // down.
        TaskUtils.cancel(countTask);
    }
}
