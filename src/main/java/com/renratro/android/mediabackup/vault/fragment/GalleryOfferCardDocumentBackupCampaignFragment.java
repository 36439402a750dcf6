/*
 * Configures a gallery offer card that announces document backup as coming soon, on top of the
 * view and fields the base CardFragment supplies. onCreateView logs a card event and fills the
 * message, image and title. It also hides the new label, shows a dismiss link and makes a tap on
 * the whole card open a DocumentBackupPreviewDialog. isAvailable gates the card on a boolean
 * resource and two stored settings. Because dismissing sets one of those settings, a dismissed
 * card is not offered again.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.DocumentBackupPreviewDialog;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;

import java.util.HashMap;

public class GalleryOfferCardDocumentBackupCampaignFragment extends AbstractGalleryOffer.CardFragment {

    @Override
    @SuppressLint("StaticFieldLeak")
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Everything below works on the base view, so a null from the base is returned unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        // The last argument is true here and false in onPreviewClicked, which keeps the creation
        // event apart from the tap event under the same card name.
        UiEventTracker.logCardEvent(
                view.getContext(),
                "FullCloudBackupDocumentsPreview",
                UIEventScreen.Gallery,
                new HashMap<>(),
                true);

        message.setText(R.string.documents_backup_campaign_campaign_card_message);
        setImageResourceSafely(
                image, com.renratro.android.mediabackup.vault.att.R.drawable.ic_documents_backup_campaign_card);
        title.setText(R.string.coming_soon);
        newText.setVisibility(View.GONE);
        TextView dismissText =
                view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.view_gallery_offer_card_dismiss_text);
        // The dismiss link is made visible here and routed to onDismissClicked.
        dismissText.setVisibility(View.VISIBLE);
        dismissText.setOnClickListener(this::onDismissClicked);
        // A tap anywhere else on the card opens the preview.
        view.setOnClickListener(this::onPreviewClicked);

        return view;
    }

    @Override
    public boolean isAvailable(Context context) {
        // All three must hold: the campaign resource flag is true, the card has not been
        // dismissed, and the user-added setting is still false. The stored values are cast to
        // boolean, so each setting must hold a Boolean.
        return ResourceUtils.getBooleanResource(
                        context, com.renratro.android.mediabackup.vault.att.R.bool.feature_document_backup_campaign)
                && !(boolean) UISetting.DocumentBackupCampaignCardDismissed.getValue(context)
                && !(boolean) UISetting.DocumentBackupCampaignUserAdded.getValue(context);
    }

    @Override
    public void onOfferShown(Context context) {
        // Notifies the listener, when one is set, passing this card and true.
        if (listener != null) listener.onOfferAction(this, true);
    }

    /**
     * Broadcasts a local remove-card action to receivers in the app, logs the dismissal, then
     * stores the dismissed flag so isAvailable returns false from then on. requireActivity throws
     * if the fragment is no longer attached.
     */
    private void onDismissClicked(View v) {
        LocalBroadcastManager.getInstance(requireActivity())
                .sendBroadcast(
                        new Intent(
                                "com.renratro.android.mediabackup.vault.fragment.action.DocumentBackupCampaignRemoveCard"));
        UiEventTracker.logActionPerformed(
                requireActivity(),
                UIEventAction.FullCloudBackupDocumentsPreviewDismissed,
                UIEventScreen.Gallery,
                null);
        UISetting.DocumentBackupCampaignCardDismissed.setValue(getContext(), true);
    }

    /**
     * Logs the tap with the flag false, then shows the preview dialog on the hosting activity.
     */
    private void onPreviewClicked(View v) {
        UiEventTracker.logCardEvent(
                requireActivity(),
                "FullCloudBackupDocumentsPreview",
                UIEventScreen.Gallery,
                new HashMap<>(),
                false);
        new DocumentBackupPreviewDialog(requireActivity(), false).show();
    }

    /**
     * Sets the image resource through FullStory when the view is an ImageView, otherwise directly.
     *
     * @param view View which we are trying to set the resource of
     * @param resource the resource ID that we wish to set.
     */
    public static void setImageResourceSafely(AppCompatImageView view, int resource) {
        if (view instanceof ImageView) {
            ImageView safeView = (ImageView) view;
            FS.Resources_setImageResource(safeView, resource);
        } else {
            view.setImageResource(resource);
        }
    }
}
