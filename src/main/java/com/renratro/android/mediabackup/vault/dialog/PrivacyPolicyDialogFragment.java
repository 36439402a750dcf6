/*
 * Dialog fragment that cannot be cancelled and asks for consent to the face tagging privacy terms,
 * in update or activation mode. Accept follows the consent checkbox. Accepting stores 1 in
 * FaceTaggingPrivacyState, schedules a privacy sync, dismisses and calls the accept listener.
 * Declining stores 0 and only dismisses. In the description, the privacy policy word becomes a
 * colored link that opens the policy URL. setMode and setScreen are read when the view is built
 * and when buttons are pressed, so set them before showing.
 */
package com.renratro.android.mediabackup.vault.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.SpannableTextBuilder;
import com.renratro.android.obfuscated.UrlOpener;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicyDialogFragment extends DialogFragment {

    /**
     * Values for setMode. Any value other than modeActivation shows the update texts.
     */
    public static int modeUpdate = 0;
    public static int modeActivation = 1;

    /**
     * Has no setter here and is assigned directly. It is called on every dismissal, including the
     * ones made by accept and decline.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public View.OnClickListener acceptListener;
    public int mode = modeUpdate;
    /**
     * Reported as the "source" attribute of the shown, accept and decline events.
     */
    public UIEventScreen screen = UIEventScreen.FamilyAndFriends;

    /**
     * Accept is enabled exactly while the consent box is checked.
     */
    public static void setAcceptEnabled(Button acceptButton, CompoundButton box, boolean isChecked) {
        acceptButton.setEnabled(isChecked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, com.renratro.android.mediabackup.vault.att.R.style.PrivacyModalDialogStyle);
        // Back press and outside touches can't close it, so the user must accept or decline.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.dialog_privacy_policy, null, false);
        Button acceptButton = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.btn_accept);
        acceptButton.setOnClickListener(this::onAcceptClicked);

        TextView declineBtn = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.btn_decline);
        declineBtn.setOnClickListener(this::onDeclineClicked);
        TextView modalTitleTextView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.modal_title);
        TextView modalDescTextView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.modal_desc);
        CheckBox consentBox = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.consent_box);

        consentBox.setOnCheckedChangeListener((box, isChecked) -> setAcceptEnabled(acceptButton, box, isChecked));

        boolean isActivation = mode == modeActivation;
        modalTitleTextView.setText(isActivation ? R.string.pp_activation : R.string.pp_update);
        String ppWord = getString(R.string.pp);
        // The formatted description embeds the policy word, which the builder then finds by text
        // to make it clickable and colored.
        String ppText = getString(isActivation ? R.string.pp_update_desc_activation : R.string.pp_update_desc, ppWord);
        SpannableTextBuilder stb = new SpannableTextBuilder(requireContext(), modalDescTextView, ppText);
        stb.setClickableSpanByText(ppWord, true, this::openPrivacyPolicy);
        stb.setColorSpanByText(ppWord, com.renratro.android.mediabackup.vault.att.R.color.main_color);
        stb.into();

        return view;
    }

    public final void onAcceptClicked(View view) {
        onAccept();
    }

    /**
     * Order: log, store the opt-in, schedule the sync, dismiss (firing dismissListener), then
     * notify acceptListener.
     */
    public final void onAccept() {
        HashMap<String, String> attributes = new HashMap<>(1);
        attributes.put("source", screen.toString());

        UiEventTracker.logButtonPressedWithMap(requireContext(), UIView.Accept,
            UIEventScreen.PrivacyPolicyUpdate, attributes);

        // 1 = opted in
        UISetting.FaceTaggingPrivacyState.setValue(requireContext(), 1);

        FaceTaggingDataWorker.scheduleSyncPrivacy();
        dismiss();
        if(acceptListener != null) {
            // No view is involved here, so the listener receives null and must not rely on its
            // argument.
            acceptListener.onClick(null);
        }
    }

    private void onDeclineClicked(View view) {
        onDecline();
    }

    /**
     * Records the opt-out but schedules no sync. Callers learn of it only through dismissListener.
     */
    public final void onDecline() {
        HashMap<String, String> attributes = new HashMap<>(1);
        attributes.put("source", screen.toString());
        UiEventTracker.logButtonPressedWithMap(requireContext(), UIView.Decline,
            UIEventScreen.PrivacyPolicyUpdate, attributes);

        // 0 = opted out
        UISetting.FaceTaggingPrivacyState.setValue(requireContext(), 0);

        dismiss();
    }

    public final void openPrivacyPolicy() {
        UiEventTracker.logLinkClicked(requireContext(), UIView.PrivacyPolicy,
            UIEventScreen.PrivacyPolicyUpdate);

        // The link click is logged before the policy URL from resources is opened.
        UrlOpener.openUrl(requireContext(), getString(R.string.privacy_policy_url_renratro));
    }

    public void setScreen(UIEventScreen screen) {
        this.screen = screen;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAcceptListener(View.OnClickListener listener) {
        this.acceptListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, String> attributes = new HashMap<>(1);
        attributes.put("source", screen.toString());
        // Logs the screen once its view exists, tagged with the calling screen as source.
        UiEventTracker.logScreenShown(requireContext(), UIEventScreen.PrivacyPolicyUpdate,
            attributes);
    }
}
