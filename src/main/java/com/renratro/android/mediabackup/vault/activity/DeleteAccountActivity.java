/*
 * Runs the account deletion flow as four fragment pages (summary, feedback, confirmation,
 * completed) in one frame. Each page reports back through the OnDeleteAccountCallback methods,
 * which either push the next page onto the back stack or finish the activity. The back-stack entry
 * count is the current step: the step bar shows the count plus one, and a count of totalSteps - 1
 * means the completed page is showing. An error banner shared by every page is driven by
 * showError, and tapping a server-unavailable error starts a feedback e-mail task that onDestroy
 * cancels.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.DeleteAccountCompletedFragment;
import com.renratro.android.mediabackup.vault.fragment.DeleteAccountConfirmationFragment;
import com.renratro.android.mediabackup.vault.fragment.DeleteAccountFeedbackFragment;
import com.renratro.android.mediabackup.vault.fragment.DeleteAccountSummaryFragment;
import com.renratro.android.mediabackup.vault.ui.callback.OnDeleteAccountCallback;
import com.renratro.android.mediabackup.vault.ui.views.StepProgressBar;
import com.renratro.android.obfuscated.FeedbackEmailTask;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;

import java.util.HashMap;

public class DeleteAccountActivity extends FragmentActivity implements OnDeleteAccountCallback {

	public final Logger logger = LoggerFactory.getLogger(DeleteAccountActivity.class);

	/**
	 * The summary page is the root and the three later pages are pushed, so a back-stack count of
	 * totalSteps - 1 (3) identifies the completed page.
	 */
	public static int totalSteps = 4;

	public View toolbar;
	public StepProgressBar progressBar;

	public View errorFrame;
	public TextView errorMessage;

	public FeedbackEmailTask feedbackTask;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_delete);
		WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_account_delete);

		initViews();

		// Only on first creation is the summary page added; after recreation the fragment manager
		// restores whichever page was showing.
		if (savedInstanceState == null) {
			// The enter animation 0 lets the first page appear without sliding in, and the page is
			// not added to the back stack so it stays at count 0.
			getSupportFragmentManager().beginTransaction().setCustomAnimations(0,
					R.anim.delete_account_slide_frag_out, R.anim.slide_frag_out_right, R.anim.slide_frag_out_right)
					.replace(R.id.activity_account_delete_frame, DeleteAccountSummaryFragment.newInstance("Summary Page"))
					.commit();
		}
		// The count is 0 on a fresh start, so the bar starts at step 1; a recreated activity keeps its restored page.
		updateNavigation();
		// Runs after every push or pop, including system back, so the step bar and toolbar follow
		// the page actually shown.
		getSupportFragmentManager().addOnBackStackChangedListener(this::updateNavigation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (feedbackTask != null) {
			feedbackTask.cancel(true);
			feedbackTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		// On the completed page, back closes this activity and those below it in the task, so it
		// never pops back to the confirmation page.
		if (getSupportFragmentManager().getBackStackEntryCount() == (totalSteps - 1)) {
			finishAffinity();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSummaryFinished(boolean replace) {
		// A false argument means the page asked to leave, so the whole flow ends rather than going
		// back a page.
		if (replace) {
			logger.d("Navigating to Feedback page.");
			// Replace plus a named back-stack entry lets a pop restore the previous page with the
			// slide-in-right and slide-out-right pop animations.
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.delete_account_slide_frag_in,
					R.anim.delete_account_slide_frag_out, R.anim.slide_frag_in_right, R.anim.slide_frag_out_right)
					.replace(R.id.activity_account_delete_frame, DeleteAccountFeedbackFragment.newInstance("Feedback Page"))
					.addToBackStack("feedback-page").commit();
		}
		else {
			finish();
		}
	}

	@Override
	public void onFeedbackFinished(boolean replace) {
		if (replace) {
			logger.d("Navigating to Confirmation page.");
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.delete_account_slide_frag_in,
					R.anim.delete_account_slide_frag_out, R.anim.slide_frag_in_right, R.anim.slide_frag_out_right)
					.replace(R.id.activity_account_delete_frame, DeleteAccountConfirmationFragment.newInstance("Confirmation Page"))
					.addToBackStack("confirmation-page").commit();
		}
		else {
			finish();
		}
	}

	@Override
	public void onDeleteAccountResult(boolean replace) {
		if (replace) {
			logger.d("Navigating to Complete page.");
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.delete_account_slide_frag_in,
					R.anim.delete_account_slide_frag_out, R.anim.slide_frag_in_right, R.anim.slide_frag_out_right)
					.replace(R.id.activity_account_delete_frame, DeleteAccountCompletedFragment.newInstance("Complete Page"))
					.addToBackStack("completed-page").commit();
		}
		else {
			finish();
		}
	}

	@Override
	public void onTitleChanged(String feedbackError) {
		hideToolbarOnCompleted();
		errorFrame.setVisibility(View.GONE);
	}

	@Override
	public void showError(ErrorType errorType, @Nullable HashMap<String, String> metrics, UIEventScreen screen) {
		// A null error type only clears the banner, without logging.
		if (errorType == null) {
			errorFrame.setVisibility(View.GONE);
		}
		else {
			UiEventTracker.logMessageShown(getApplicationContext(), screen, errorType.getDescription(), metrics);
			errorFrame.setVisibility(View.VISIBLE);
			errorMessage.setText(errorType.getDescriptionId());
			// The tag keeps the error type so onErrorMessageClick can tell which error was tapped.
			errorMessage.setTag(errorType);
		}
	}

	@Override
	public void finishAccountDeletion(boolean isDeleted) {
		logger.d("End of Account Page Flow");
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		// NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, removing every screen
		// of the old task before this one finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public final void initViews() {
		toolbar = findViewById(R.id.activity_delete_account_toolbar);

		ImageButton backButton = findViewById(R.id.toolbar_back_button);
		backButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.black_color)));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this::onBackClick);

		progressBar = findViewById(R.id.step_progress);
		FS.unmask(progressBar);

		errorFrame = findViewById(R.id.error_message_frame);
		errorMessage = findViewById(R.id.error_message);
		errorMessage.setOnClickListener(this::onErrorMessageClick);

		Button cancelButton = findViewById(R.id.error_message_cancel);
		cancelButton.setOnClickListener(this::onErrorCancelClick);
	}

	public final void onBackClick(View v) {
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// The root summary page has nothing to pop, so the activity finishes; on the completed
		// page (count 3) the flow restarts at the splash screen.
		if (backStackCount <= 0) {
			finish();
		}
		else if (backStackCount == (totalSteps - 1)) {
			finishAccountDeletion(true);
		}
		// Called in every case; for example on the feedback page (count 1) it pops to the summary
		// and the back-stack listener sets the step back to 1.
		getSupportFragmentManager().popBackStack();
		hideToolbarOnCompleted();
	}

	public final void onErrorMessageClick(View v) {
		// Only a server outage offers sending feedback by e-mail
		if (v.getTag() != ErrorType.ServerUnavailable) {
			return;
		}
		// A task that is still pending or running is cancelled so only one feedback task is held;
		// a finished one is simply replaced.
		if (feedbackTask != null && feedbackTask.getStatus() != AsyncTask.Status.FINISHED) {
			feedbackTask.cancel(true);
			feedbackTask = null;
		}
		feedbackTask = new FeedbackEmailTask(getApplicationContext(),
				com.renratro.android.mediabackup.vault.R.string.feedback_emailId,
				com.renratro.android.mediabackup.vault.R.string.delete_account_feedback_subject,
				com.renratro.android.mediabackup.vault.R.string.delete_account_feedback_body);
		// The thread-pool executor runs this task in parallel with other AsyncTasks instead of
		// queuing behind them.
		feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public final void onErrorCancelClick(View v) {
		errorFrame.setVisibility(View.GONE);
	}

	public final void updateStepProgress() {
		// For example the confirmation page sits at count 2, so the bar shows step 3 of 4.
		int stepProgress = 1 + getSupportFragmentManager().getBackStackEntryCount();
		progressBar.setCurrentStep(stepProgress);
	}

	private void updateNavigation() {
		hideToolbarOnCompleted();
		updateStepProgress();
	}

	public final void hideToolbarOnCompleted() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_account_delete_frame);
		// The toolbar is only hidden here and is never shown again by this class.
		if (fragment instanceof DeleteAccountCompletedFragment) {
			toolbar.setVisibility(View.GONE);
		}
	}
}
