/*
 * Shows the feedback step of account deletion: a set of reason check boxes, a free-text field tied
 * to the last option, and Cancel, Continue and Skip buttons. onCreateView seeds selectedOptions
 * from boxes the layout already checks, then wires every box to updateOptionState. That method
 * keeps selectedOptions, the free-text controls and the Continue button's enabled state in step.
 * Continue reports true to the inherited callback only while that button is enabled, then logs the
 * chosen reason labels, adding the typed text when option5 is among them. Cancel reports false and
 * Skip reports true, and all three log the button press under the same screen.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DeleteAccountFeedbackFragment extends DeleteAccountBaseFragment {

    /**
     * Resource ids of the currently checked reason boxes. Because it is a set, a box added twice
     * is stored once. Emptiness alone decides whether Continue is enabled.
     */
    public final Set<Integer> selectedOptions = new HashSet<>();
    /**
     * Maps each reason check box id to the label sent in analytics. Its keys are also the ids
     * onCreateView looks up and wires, so a new reason needs an entry here and a matching box in
     * the layout.
     */
    public final HashMap<Integer, String> optionLabels =
            new HashMap<Integer, String>() {
                {
                    put(R.id.option1, "DontRememberSignUp");
                    put(R.id.option2, "StorePhotosElsewhere");
                    put(R.id.option3, "NotEnoughStorage");
                    put(R.id.option4, "AppDoesntWork");
                    put(R.id.option5, "Other");
                }
            };

    /**
     * Reports a declined step to the callback, if one is attached, and then logs Cancel; the log
     * happens even with no callback.
     */
    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onFeedbackFinished(false);
        }

        UiEventTracker.logButtonPressed(getContext(), UIView.Cancel, UIEventScreen.PhotosDataDeletionFeedback);
    }

    /**
     * The enabled check keeps success from being reported while no reason is picked. The feedback
     * event below is still logged in either case.
     */
    public final void onConfirmClicked(Button deleteConfirmBtn, EditText input, View view) {
        if (callback != null && deleteConfirmBtn.isEnabled()) {
            callback.onFeedbackFinished(true);
        }

        UiEventTracker.logButtonPressed(
                getContext(), UIView.Continue, UIEventScreen.PhotosDataDeletionFeedback);

        // Fixed entries that identify the feedback form and its source; the selected reasons and
        // optional comment are added below.
        HashMap<String, String> optionalKv =
                new HashMap<String, String>() {
                    {
                        put(
                                "feedbackId",
                                "PhotosDataDeletion-1");
                        put("source", "Account");
                    }
                };

        // Labels follow the set's iteration order, which HashSet does not fix, and ids with no
        // label are skipped. For example, selecting option2 and option5 yields
        // "StorePhotosElsewhere" and "Other" in some order and sets hasOther.
        JsonArray checkedOptions = new JsonArray();
        boolean hasOther = false;
        for (int id : selectedOptions) {
            if (optionLabels.containsKey(id)) {
                checkedOptions.add(optionLabels.get(id));
            }
            if (id == R.id.option5) {
                hasOther = true;
            }
        }

        JsonObject advancedProperties = new JsonObject();
        advancedProperties.add("ratingBoxChecked", checkedOptions);
        // The array is wrapped in an object and stored as a JSON string, so the value reads like
        // {"ratingBoxChecked":[...]}.
        optionalKv.put("advancedProperties", advancedProperties.toString());

        // Free text is sent only while Other is checked, even if the field still holds text typed
        // earlier.
        if (hasOther) {
            optionalKv.put("badRatingComment", input.getText().toString());
        }

        UiEventTracker.logActionPerformed(
                getContext(),
                UIEventAction.FeedbackSubmitted,
                UIEventScreen.PhotosDataDeletionFeedback,
                optionalKv);
    }

    /**
     * Skip finishes the step with true, like Continue, but sends no feedback event.
     */
    public final void onSkipClicked(View view) {
        if (callback != null) {
            callback.onFeedbackFinished(true);
        }

        UiEventTracker.logButtonPressed(
                getContext(), UIView.Skip, UIEventScreen.PhotosDataDeletionFeedback);
    }

    /**
     * Runs on every check change and updates the selection first, so the button state set at the
     * end reflects it. Checking option5 shows the input, edit icon and counter and switches to the
     * coloured border; unchecking it hides them and switches to the gray border. For any other
     * box, the input is hidden only when the edit icon is hidden. The view part is skipped when
     * input or otherLayout is null, but the button state is always updated.
     */
    public final void updateOptionState(
            int viewId,
            EditText input,
            View otherLayout,
            ImageView icEdit,
            TextView charactersNo,
            Button deleteConfirmBtn,
            CompoundButton buttonView,
            boolean isChecked) {

        if (isChecked) selectedOptions.add(viewId);
        else selectedOptions.remove(viewId);

        if (input != null && otherLayout != null) {
            // Takes focus off the text field on every box change, whether or not the field stays
            // visible.
            input.clearFocus();

            if (viewId == R.id.option5) {
                input.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    icEdit.setVisibility(View.VISIBLE);
                    charactersNo.setVisibility(View.VISIBLE);
                    otherLayout.setBackgroundResource(
                            R.drawable.delete_account_bg_box_border_rounded);
                } else {
                    icEdit.setVisibility(View.GONE);
                    charactersNo.setVisibility(View.GONE);
                    otherLayout.setBackgroundResource(
                            R.drawable.delete_account_bg_box_border_rounded_gray);
                }
            } else if (icEdit.getVisibility() == View.GONE) {
                // hide the input if Other checkbox is not checked
                input.setVisibility(View.GONE);
            }
        }
        deleteConfirmBtn.setEnabled(!selectedOptions.isEmpty());
    }

    /**
     * Creates the fragment and passes it through the inherited withTitle with the header text.
     */
    public static DeleteAccountBaseFragment newInstance(String headerText) {
        DeleteAccountFeedbackFragment fragment = new DeleteAccountFeedbackFragment();
        return withTitle(fragment, headerText);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_feedback, container, false);

        UiEventTracker.logScreenShownSimple(getContext(), UIEventScreen.PhotosDataDeletionFeedback);
        // Picks up boxes the inflated layout already marks as checked, before any listener exists,
        // so the initial Continue state matches them; ids absent from the layout are skipped.
        for (int id: optionLabels.keySet()) {
            CheckBox checkBox = view.findViewById(id);
            if (checkBox!= null && checkBox.isChecked()) {
                selectedOptions.add(id);
            }
        }

        Button cancelBtn = view.findViewById(R.id.cancelBtn);
        setTouchFeedback(cancelBtn);
        cancelBtn.setOnClickListener(this::onCancelClicked);

        EditText option5Input = view.findViewById(R.id.option5_input);
        View otherLayout = view.findViewById(R.id.otherLayout);
        ImageView editIcon = view.findViewById(R.id.ic_edit);
        TextView option5_characters_text = view.findViewById(R.id.option5_max_characters_text);
        // Fills the counter text with 255 as the allowed character count.
        option5_characters_text.setText(
                getString(
                        com.renratro.android.mediabackup.vault.R.string.max_characters_allowed,
                        Integer.toString(255)));
        // Tapping the edit icon shows and focuses the input without touching the option5 box
        // itself.
        editIcon.setOnClickListener(v -> showOtherInput(option5Input, v));

        Button confirmBtn = view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(v -> onConfirmClicked(confirmBtn, option5Input, v));
        // The starting state comes from the seeding above; later changes come from
        // updateOptionState.
        confirmBtn.setEnabled(!selectedOptions.isEmpty());

        Button skipBtn = view.findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(this::onSkipClicked);

        for (int id : optionLabels.keySet()) {
            CheckBox checkBox = view.findViewById(id);
            if (checkBox != null) {
                FS.unmask(checkBox);
                // Each listener captures its own box id along with the shared views, so one method
                // serves every box.
                checkBox.setOnCheckedChangeListener(
                        (buttonView, isChecked) ->
                                updateOptionState(
                                        id,
                                        option5Input,
                                        otherLayout,
                                        editIcon,
                                        option5_characters_text,
                                        confirmBtn,
                                        buttonView,
                                        isChecked));
            }
        }

        // finally, unmask views
        FS.unmask(cancelBtn);
        FS.unmask(skipBtn);
        FS.unmask(confirmBtn);
        FS.unmask(editIcon);
        FS.unmask(option5Input);
        FS.unmask(view.findViewById(R.id.header));
        FS.unmask(view.findViewById(R.id.header2));
        FS.unmask(view.findViewById(R.id.header3));
        FS.unmask(option5_characters_text);
        return view;
    }

    /**
     * Makes the free-text field visible and gives it focus. It leaves the edit icon, counter and
     * border, which updateOptionState manages, unchanged.
     */
    public static void showOtherInput(EditText input, View view) {
        input.setVisibility(View.VISIBLE);
        input.requestFocus();
    }
}
