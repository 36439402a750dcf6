/*
 * Dialog that shows a header and a body built around a phone number, with two close buttons and a
 * link to change the number. The number comes from the constructor or, when that is null, from the
 * stored Mdn device setting in onViewCreated, and it fills both text strings. onCreateView
 * inflates the layout and keeps the body view in a field, which onViewCreated later hands to
 * ClickableSpanHelper. That helper makes the change-number text clickable, and the click opens the
 * number-entry activity.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterMdnActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.ClickableSpanHelper;

public class VP3Explain5GFragment extends DialogFragment {

    /**
     * Assigned in onCreateView and later used by onViewCreated as the target of the clickable
     * change-number span.
     */
    public TextView bodyTextView;

    /**
     * Null means the number is read from settings when the view is created; once read, it is kept
     * here.
     */
    public String phoneNumber;

    /**
     * Used when the dialog is restored; onViewCreated then reads the number from the settings.
     */
    public VP3Explain5GFragment() {
        this(null);
    }

    public VP3Explain5GFragment(String phoneNumber) {
        super();
        this.phoneNumber = phoneNumber;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false; the returned view is attached by the fragment framework.
        View view = inflater.inflate(R.layout.fragment_why_5g_dialog, container, false);
        bodyTextView = view.findViewById(R.id.body_text_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        // getActivity can return null when the fragment is detached, so the dialog-shown event is
        // logged only while it is attached.
        if (activity != null) {
            UiEventTracker.logDialogShown(activity, UIView.StorageInfo);
        }

        if (phoneNumber == null) {
            // Reads the number from the Mdn device setting with the view's context and keeps it,
            // so later view creations on this instance skip the lookup.
            phoneNumber = (String) DeviceSetting.Mdn.getValue(view.getContext());
        }
        TextView headerTextView = view.findViewById(R.id.header_text_view);
        headerTextView.setText(getString(com.renratro.android.mediabackup.vault.R.string.vp3_here_is_why, phoneNumber));

        // Looks up the same view held in the bodyTextView field; its text is set here, before
        // makeClickable is given the field.
        TextView bodyTextView = view.findViewById(R.id.body_text_view);
        bodyTextView.setText(getString(com.renratro.android.mediabackup.vault.R.string.vp3_5g_answer_details, phoneNumber));

        // Both close buttons log the same Close event and then dismiss.
        view.findViewById(R.id.top_close_button).setOnClickListener(this::onTopCloseClick);
        view.findViewById(R.id.bottom_close_button).setOnClickListener(this::onBottomCloseClick);

        final String changePhoneNumberText = getString(com.renratro.android.mediabackup.vault.R.string.vp3_change_phone_number);

        // The change-number string is shown in black and wired to onChangePhoneNumberClick.
        ClickableSpanHelper.makeClickable(
                this.bodyTextView,
                changePhoneNumberText,
                getContext().getColor(R.color.black_color),
                this::onChangePhoneNumberClick,
                true);
    }

    public final void onTopCloseClick(View view) {
        UiEventTracker.logButtonPressed(getActivity(), UIView.Close, UIEventScreen.StorageInfo);
        dismiss();
    }

    public final void onBottomCloseClick(View view) {
        UiEventTracker.logButtonPressed(getActivity(), UIView.Close, UIEventScreen.StorageInfo);
        dismiss();
    }

    public final void onChangePhoneNumberClick() {
        UiEventTracker.logLinkClicked(getActivity(), UIView.ChangePhoneNumber, UIEventScreen.StorageInfo);
        // Starts the number-entry activity without dismissing the dialog, so the dialog is still
        // open when the user comes back.
        Intent signUp = new Intent(getActivity(), RenratroIdEnterMdnActivity.class);
        startActivity(signUp);
    }
}
