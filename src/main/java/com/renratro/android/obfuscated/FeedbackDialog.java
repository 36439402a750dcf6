/*
 * Shows a feedback prompt whose controls depend on the feedback's rating type: a survey link, five
 * stars, two thumbs, or only free-text or checkbox questions. onCreate binds the views, wires the
 * send button to the matching handler and builds the question area with addQuestion. Picking a
 * rating calls updateVisibility to switch between the good and bad question layouts, then enables
 * send. The rating handlers write into the shared properties map, and collectAdvancedProperties
 * adds the typed and ticked answers just before the submitted event is logged. After submit the
 * dialog shows a thank-you state and closes itself after a delay, and the dismiss listener reports
 * each close to the optional callback.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackDialog extends Dialog {

    public final Activity activity;
    public final Feedback feedback;
    public final UIView uiView;
    public final UIEventScreen screen;
    /**
     * Event properties sent with every analytics call from this dialog; it is a new map built from
     * the caller's entries, so later puts never change the caller's map.
     */
    public final HashMap<String, String> properties;
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the dialog, and that thread must have one.
     */
    public final Handler handler = new Handler();
    /**
     * Kept as a single instance so dismiss() can remove exactly the runnable that
     * showSubmittedState posted; a fresh method reference would be a different object and would
     * not match.
     */
    public final Runnable dismissRunnable;
    public ViewGroup thumbsLayout;
    public ViewGroup starLayout;
    public ViewGroup goodRatingLayout;
    public ViewGroup badRatingLayout;
    public Button sendButton;
    public TextView titleView;
    public View closeView;
    public ImageView thumbUpView;
    public ImageView thumbDownView;
    public ImageView star1View;
    public ImageView star2View;
    public ImageView star3View;
    public ImageView star4View;
    public ImageView star5View;
    /**
     * Last rating picked: the tapped star's tag text, or "Good" or "Bad" for thumbs; null until a
     * pick is made.
     */
    public String selectedRating;

    public FeedbackDialog(@NonNull Activity activity, @NonNull Feedback feedback, @NonNull UIView uiView,
            @NonNull UIEventScreen screen, @Nullable final DeleteCallbacks.FeedbackCallback feedbackCallback, @Nullable HashMap<String, String> additionalEventProperties) {
        super(activity);

        // Back press and outside touches cannot close the prompt until showSubmittedState turns
        // this on again.
        setCancelable(false);

        this.activity = activity;
        this.uiView = uiView;
        this.screen = screen;
        this.feedback = feedback;
        // Fires on every dismissal, whether from the close control, the survey link or the timed
        // auto-close.
        setOnDismissListener(dialog -> {
            if (feedbackCallback != null) {
                feedbackCallback.onDismissed();
            }
        });
        this.properties = additionalEventProperties == null ? new HashMap<>() : new HashMap<>(additionalEventProperties);
        // Put after the copy, so it overrides any feedbackId the caller passed.
        this.properties.put("feedbackId", feedback.feedbackId);
        dismissRunnable = this::dismissIfShowing;
    }

    public final void showSubmittedState() {
        // Must run before logging so the comment, checkbox and advancedProperties entries are
        // already in the map the submitted event is logged with.
        collectAdvancedProperties();
        UiEventTracker.logActionPerformed(activity, UIEventAction.FeedbackSubmitted, screen, properties);

        titleView.setText(feedback.feedbackSentTitle);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView closeMessage = findViewById(R.id.feedback_dialog_close_message);
        closeMessage.setVisibility(View.VISIBLE);
        closeMessage.setText(feedback.feedbackSentMessage);

        starLayout.setVisibility(View.GONE);
        thumbsLayout.setVisibility(View.GONE);
        badRatingLayout.setVisibility(View.GONE);
        goodRatingLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the close control's space, so the layout does not
        // shift, while the control can no longer be tapped.
        closeView.setVisibility(View.INVISIBLE);

        // From here back press can close the thank-you state; otherwise dismissIfShowing closes it
        // after 2500 ms.
        setCancelable(true);
        handler.postDelayed(dismissRunnable, 2500);
    }

    @Override
    public void dismiss() {
        // Cancels a pending auto-close so it cannot fire after the dialog has already been closed
        // another way.
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    public final void addQuestion(ViewGroup parent, TextView messageView, Feedback.FeedbackQuestion question) {
        messageView.setText(question.text);

        // Checkboxes are used only when the type is checkbox and the answer list is non-empty;
        // every other case, including a checkbox question with no answers, gets a single edit box.
        // Example: a checkbox question with three answers adds three checkboxes.
        if (CollectionUtils.isEmpty(question.questions) || question.questionType != Feedback.FeedbackQuestionType.checkbox) {
            // Inflated with no root, so the layout's own size attributes are not applied and the
            // explicit full width and fixed height passed to addView are used instead.
            View inflate = activity.getLayoutInflater().inflate(R.layout.feedback_editbox, null);
            parent.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelOffset(R.dimen.feedback_edit_box_height));
        } else {
            for (int i = 0; i < question.questions.size(); i++) {
                CheckBox box = (CheckBox) activity.getLayoutInflater().inflate(R.layout.feedback_checkbox, null);
                box.setText(question.questions.get(i));
                // box and buttonView are the same view here; checking or unchecking it switches
                // its font style.
                box.setOnCheckedChangeListener((buttonView, isChecked) -> updateCheckboxTypeface(box, buttonView, isChecked));
                parent.addView(box);
                // After addView the box holds params generated by the parent; the cast requires
                // parent to be a LinearLayout, and gravity and margin are changed on that params
                // object in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) box.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                params.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.feedback_checkbox_bottom_margin);
            }
        }
    }

    /**
     * Reads only the direct children of both question layouts, whether they are visible or not,
     * and copies non-empty answers into properties.
     */
    public final void collectAdvancedProperties() {
        List<String> ratingBoxesChecked = new ArrayList<>(goodRatingLayout.getChildCount());

        for (int index = 0; index < goodRatingLayout.getChildCount(); index++) {
            View childView = goodRatingLayout.getChildAt(index);
            if (childView instanceof EditText) {
                Editable editText = ((EditText) childView).getText();
                // Empty text adds nothing, so an unanswered box leaves no comment key; with
                // several edit boxes the last non-empty one wins.
                if (!TextUtils.isEmpty(editText)) {
                    properties.put("comment", editText.toString());
                }
            } else if (childView instanceof CheckBox) {
                final CheckBox checkBox = (CheckBox) childView;
                if (checkBox.isChecked()) {
                    // Labels from the good layout are trimmed; labels from the bad layout below
                    // are stored as shown.
                    ratingBoxesChecked.add(checkBox.getText().toString().trim());
                }
            }
        }

        List<String> badRatingBoxesChecked = new ArrayList<>(badRatingLayout.getChildCount());
        for (int index = 0; index < badRatingLayout.getChildCount(); index++) {
            View childView = badRatingLayout.getChildAt(index);
            if (childView instanceof EditText) {
                Editable editText = ((EditText) childView).getText();
                if (!TextUtils.isEmpty(editText)) {
                    // This comment text is trimmed before storing, unlike the good-layout comment
                    // above.
                    properties.put("badRatingComment", editText.toString().trim());
                }
            } else if (childView instanceof CheckBox) {
                final CheckBox checkBox = (CheckBox) childView;
                if (checkBox.isChecked()) {
                    badRatingBoxesChecked.add(checkBox.getText().toString());
                }
            }
        }

        // Example: two good checkboxes "A" and "B" ticked and none bad stores advancedProperties
        // as {"ratingBoxChecked":["A","B"]}; with nothing ticked the key is not added at all.
        boolean hasAdvancedProperties = false;
        JsonObject advancedProperties = new JsonObject();

        if (!ratingBoxesChecked.isEmpty()) {
            JsonArray jsonArray = new JsonArray();
            for (String item : ratingBoxesChecked) {
                jsonArray.add(item);
            }
            advancedProperties.add("ratingBoxChecked", jsonArray);
            hasAdvancedProperties = true;
        }

        if (!badRatingBoxesChecked.isEmpty()) {
            JsonArray jsonArray = new JsonArray();
            for (String item : badRatingBoxesChecked) {
                jsonArray.add(item);
            }
            advancedProperties.add("badRatingBoxChecked", jsonArray);
            hasAdvancedProperties = true;
        }

        if (hasAdvancedProperties) {
            properties.put("advancedProperties", advancedProperties.toString());
        }
    }

    /**
     * Called only for the no-rating type, after addQuestion has built the edit boxes; attaches a
     * watcher to each direct EditText child of both layouts so typing controls the send button.
     */
    public final void addCommentWatchers() {
        for (int index = 0; index < goodRatingLayout.getChildCount(); index++) {
            View childView = goodRatingLayout.getChildAt(index);
            if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                editText.addTextChangedListener(new FeedbackTextWatcher(editText));
            }
        }

        for (int index = 0; index < badRatingLayout.getChildCount(); index++) {
            View childView = badRatingLayout.getChildAt(index);
            if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                editText.addTextChangedListener(new FeedbackTextWatcher(editText));
            }
        }
    }

    /**
     * Stops at the first EditText child, so only the top edit box gets focus; a layout without one
     * is left unchanged.
     */
    public final void focusFirstEditText(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View childView = viewGroup.getChildAt(index);
            if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                editText.requestFocus();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background is applied only when a window exists, since getWindow can return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);
        }
        setContentView(R.layout.feedback_dialog);

        sendButton = findViewById(R.id.feedback_dialog_send_button);
        closeView = findViewById(R.id.feedback_dialog_close);
        badRatingLayout = findViewById(R.id.feedback_dialog_bad_rating_layout);
        goodRatingLayout = findViewById(R.id.feedback_dialog_good_rating_layout);
        starLayout = findViewById(R.id.feedback_dialog_star_layout);
        thumbsLayout = findViewById(R.id.feedback_dialog_thumbs_layout);
        thumbUpView = findViewById(R.id.feedback_dialog_thumbs_up);
        thumbDownView = findViewById(R.id.feedback_dialog_thumbs_down);
        star1View = findViewById(R.id.feedback_dialog_star_1);
        star2View = findViewById(R.id.feedback_dialog_star_2);
        star3View = findViewById(R.id.feedback_dialog_star_3);
        star4View = findViewById(R.id.feedback_dialog_star_4);
        star5View = findViewById(R.id.feedback_dialog_star_5);
        titleView = findViewById(R.id.feedback_dialog_title);
        TextView goodRatingMessageView = findViewById(R.id.feedback_dialog_good_rating_message);
        TextView badRatingMessageView = findViewById(R.id.feedback_dialog_bad_rating_message);
        sendButton.setText(feedback.buttonText);

        closeView.setOnClickListener(this::onCancelClicked);
        // true when the feedback has no rating control, only the question layouts
        boolean isNoRatingType = false;
        // Starting state: show the good questions when there is no bad threshold, or when only a
        // good question exists; the rating branches and the null checks below may hide the layout
        // again.
        goodRatingLayout.setVisibility((feedback.badRating == 0 || (feedback.ratingQuestion != null && feedback.badRatingQuestion == null))
                ? View.VISIBLE : View.GONE);
        badRatingLayout.setVisibility(View.GONE);

        titleView.setText(feedback.title);
        // Link type: send works at once and opens the survey; all rating and question layouts stay
        // hidden.
        if (feedback.ratingType == Feedback.RatingType.link) {
            sendButton.setEnabled(true);
            starLayout.setVisibility(View.GONE);
            thumbsLayout.setVisibility(View.GONE);
            goodRatingLayout.setVisibility(View.GONE);
            badRatingLayout.setVisibility(View.GONE);
            sendButton.setOnClickListener(this::onSurveyLinkClicked);
        } else if (feedback.ratingType == Feedback.RatingType.star) {
            sendButton.setEnabled(false);
            starLayout.setVisibility(View.VISIBLE);
            thumbsLayout.setVisibility(View.GONE);
            star1View.setOnClickListener(this::onStarSelected);
            star2View.setOnClickListener(this::onStarSelected);
            star3View.setOnClickListener(this::onStarSelected);
            star4View.setOnClickListener(this::onStarSelected);
            star5View.setOnClickListener(this::onStarSelected);
            sendButton.setOnClickListener(this::onStarSubmitClicked);
        } else if (feedback.ratingType == Feedback.RatingType.thumb) {
            sendButton.setEnabled(false);
            thumbDownView.setOnClickListener(this::onThumbSelected);
            thumbUpView.setOnClickListener(this::onThumbSelected);
            starLayout.setVisibility(View.GONE);
            thumbsLayout.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(this::onThumbSubmitClicked);
        } else {
            // Any other type shows no rating control, and send stays disabled until a watcher sees
            // text in an edit box.
            sendButton.setEnabled(false);
            starLayout.setVisibility(View.GONE);
            thumbsLayout.setVisibility(View.GONE);
            isNoRatingType = true;
            sendButton.setOnClickListener(this::onOtherSubmitClicked);
        }

        // addQuestion adds children but never changes visibility, so a layout hidden above stays
        // hidden with its question inside.
        if (feedback.ratingQuestion != null) {
            addQuestion(goodRatingLayout, goodRatingMessageView, feedback.ratingQuestion);
        } else {
            goodRatingLayout.setVisibility(View.GONE);
        }

        if (feedback.badRatingQuestion != null) {
            addQuestion(badRatingLayout, badRatingMessageView, feedback.badRatingQuestion);
        } else {
            badRatingLayout.setVisibility(View.GONE);
        }

        if (isNoRatingType) {
            // Must come after addQuestion, because the watchers attach only to edit boxes that
            // already exist.
            addCommentWatchers();
            // remove bottom margin
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // With no rating row under the title, its bottom padding and margin are dropped so the
            // question sits directly below it.
            titleView.setPadding(0, 0, 0, 0);
            titleParams.setMargins(titleParams.leftMargin, titleParams.topMargin, titleParams.rightMargin, 0);
            titleView.setLayoutParams(titleParams);

            int bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.feedback_dialog_no_rating_question_margin_bottom);
            int topPadding = activity.getResources().getDimensionPixelSize(R.dimen.feedback_dialog_no_rating_question_margin_top);
            // The good layout takes precedence: its outer margins and padding are cleared and its
            // message is spaced with the no-rating top and bottom dimensions instead.
            if (goodRatingLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams goodRatingLayoutParams = (LinearLayout.LayoutParams) goodRatingLayout.getLayoutParams();
                goodRatingLayoutParams.setMargins(goodRatingLayoutParams.leftMargin, 0, goodRatingLayoutParams.rightMargin, 0);
                goodRatingLayout.setPadding(0, 0, 0, 0);
                goodRatingLayout.setLayoutParams(goodRatingLayoutParams);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodRatingMessageView.getLayoutParams();
                params.setMargins(params.leftMargin, topPadding, params.rightMargin, bottomPadding);
                goodRatingMessageView.setLayoutParams(params);
                // Focus goes to the first edit box so the user can type straight away.
                focusFirstEditText(goodRatingLayout);
            } else if (badRatingLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams badRatingLayoutParams = (LinearLayout.LayoutParams) badRatingLayout.getLayoutParams();
                badRatingLayoutParams.setMargins(badRatingLayoutParams.leftMargin, 0, badRatingLayoutParams.rightMargin, 0);
                badRatingLayout.setPadding(0, 0, 0, 0);
                badRatingLayout.setLayoutParams(badRatingLayoutParams);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) badRatingMessageView.getLayoutParams();
                params.setMargins(params.leftMargin, topPadding, params.rightMargin, bottomPadding);
                badRatingMessageView.setLayoutParams(params);
                focusFirstEditText(badRatingLayout);
            }
        }
        // Logged last, so the shown event carries feedbackId and any caller properties.
        UiEventTracker.logDialogShownWithMap(activity, uiView, screen, properties);
    }

    public final void onCancelClicked(View view) {
        // Logs a cancel and closes without collecting any answers.
        UiEventTracker.logActionPerformed(activity, UIEventAction.FeedbackCancelled, screen, properties);
        dismiss();
    }

    public final void onSurveyLinkClicked(View view) {
        // The link type skips the thank-you state: it logs submit, opens the link in the in-app
        // web view activity and closes at once; feedback.link must be non-null, since Uri.parse
        // rejects null.
        UiEventTracker.logActionPerformed(activity, UIEventAction.FeedbackSubmitted, screen, properties);
        properties.put("surveyLink", feedback.link);
        Intent intent = new Intent(activity, LaunchWebViewActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(feedback.link));
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * The star, thumb and other submit handlers all do the same thing: each only shows the
     * thank-you state.
     */
    public final void onStarSubmitClicked(View v) {
        showSubmittedState();
    }

    public final void onThumbSubmitClicked(View v) {
        showSubmittedState();
    }

    public final void onOtherSubmitClicked(View v) {
        showSubmittedState();
    }

    /**
     * Selects every star up to and including the tapped one, so tapping star 3 selects stars 1 to
     * 3 and clears 4 and 5.
     */
    public final void onStarSelected(View view) {
        if (view == star1View) {
            star1View.setSelected(true);
            star2View.setSelected(false);
            star3View.setSelected(false);
            star4View.setSelected(false);
            star5View.setSelected(false);
        } else if (view == star2View) {
            star1View.setSelected(true);
            star2View.setSelected(true);
            star3View.setSelected(false);
            star4View.setSelected(false);
            star5View.setSelected(false);
        } else if (view == star3View) {
            star1View.setSelected(true);
            star2View.setSelected(true);
            star3View.setSelected(true);
            star4View.setSelected(false);
            star5View.setSelected(false);
        } else if (view == star4View) {
            star1View.setSelected(true);
            star2View.setSelected(true);
            star3View.setSelected(true);
            star4View.setSelected(true);
            star5View.setSelected(false);
        } else if (view == star5View) {
            star1View.setSelected(true);
            star2View.setSelected(true);
            star3View.setSelected(true);
            star4View.setSelected(true);
            star5View.setSelected(true);
        } else {
            // A view that is none of the stars changes nothing, not even the rating or the send
            // button.
            return;
        }
        // The tag must hold the star's number as text, because Integer.parseInt throws on anything
        // else. Example: tag "4" with badRating 3 gives 4 > 3, so the good questions show; tag "3"
        // takes the bad branch.
        selectedRating = (String) view.getTag();
        properties.put("5StarRating", selectedRating);
        updateVisibility(Integer.parseInt(selectedRating) > feedback.badRating);
        sendButton.setEnabled(true);
    }

    public final void onThumbSelected(View view) {
        boolean isBad = false;
        // Both filters are built on each tap; the chosen thumb is tinted with the main color and
        // the other with the disabled color, using SRC_ATOP over the drawable.
        int disabledColor = activity.getColor(R.color.button_disabled_color);
        ColorFilter disabledColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(disabledColor, BlendModeCompat.SRC_ATOP);
        int selectedColor = activity.getColor(R.color.main_color);
        ColorFilter selectedColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(selectedColor, BlendModeCompat.SRC_ATOP);
        if (view == thumbUpView) {
            selectedRating = "Good";
            thumbUpView.getDrawable().setColorFilter(selectedColorFilter);
            thumbDownView.getDrawable().setColorFilter(disabledColorFilter);
            // isBad is set true for thumbs up, and updateVisibility reads true as the good case,
            // so thumbs up shows the good questions and thumbs down the bad ones.
            isBad = true;
        } else if (view == thumbDownView) {
            selectedRating = "Bad";
            thumbDownView.getDrawable().setColorFilter(selectedColorFilter);
            thumbUpView.getDrawable().setColorFilter(disabledColorFilter);
        }
        // If the view is neither thumb, selectedRating keeps its last value, null before any pick,
        // and the bad branch is taken.
        properties.put("rating", selectedRating);
        updateVisibility(isBad);
        sendButton.setEnabled(true);
    }

    /**
     * badRating acts as a threshold: the bad questions show only when it is above 0, the rating is
     * not good and a bad question exists; the good questions show when a good question exists and
     * either the threshold is 0 or the rating is good. Example: badRating 0 never shows the bad
     * layout and always shows the good one if it has a question.
     */
    public final void updateVisibility(boolean isGood) {
        badRatingLayout.setVisibility((feedback.badRating > 0 && !isGood && feedback.badRatingQuestion != null)
                ? View.VISIBLE : View.GONE);
        goodRatingLayout.setVisibility((feedback.badRating == 0 && (feedback.ratingQuestion != null))
                || (isGood && feedback.ratingQuestion != null) ? View.VISIBLE : View.GONE);
    }

    public final void updateCheckboxTypeface(CheckBox mbCheckBox, CompoundButton buttonView, boolean isChecked) {
        int fontStyle = Typeface.BOLD;
        // With the branding medium font, checked boxes use the style number from an integer
        // resource instead of bold.
        if (BrandingHelper.usesMediumFont(getContext())) {
            fontStyle = getContext().getResources().getInteger(R.integer.font_style_medium);
        }
        int style = isChecked ? fontStyle : Typeface.NORMAL;
        mbCheckBox.setTypeface(FontHelper.getTypefaceForStyle(getContext(), style));
    }

    /**
     * Makes the delayed auto-close do nothing if the dialog has already been closed.
     */
    public final void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * One watcher per edit box; each sets the send button from its own box only, so with several
     * boxes the last one edited decides whether send is enabled.
     */
    public class FeedbackTextWatcher implements TextWatcher {
        public final EditText editText;

        public FeedbackTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text disables send again, so clearing the box blocks submission.
            sendButton.setEnabled(!editText.getText().toString().isEmpty());
        }
    }
}
