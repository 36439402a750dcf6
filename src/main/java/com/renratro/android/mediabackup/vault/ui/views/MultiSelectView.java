/*
 * Bottom bar of share, trash, download and add-to-album actions for a selection of media files.
 * bind must run before any tap, since it stores the activity and list, builds the DeleteCallbacks
 * and reads the share limit. Trash passes unregisterAndClose to
 * DeleteCallbacks.handleActionResult, while the download callback and the close broadcast call it
 * directly. unregisterAndClose drops the registered receiver and calls the OnCloseListener. A
 * tooltip explains the share limit and is removed when the bar hides.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;
import com.renratro.android.mediabackup.vault.tooltip.Tooltip;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.DeleteCallbacks;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.TooltipFactory;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectView extends LinearLayout
{
    public interface OnCloseListener
    {
        void onClose();
    }

    public CustomFontTextView shareButton;
    public CustomFontTextView trashButton;
    public CustomFontTextView downloadButton;
    public CustomFontTextView addButton;
    public final Animation slideUpAnimation;
    public final Animation slideDownAnimation;

    public DeleteCallbacks mediaActions;
    /**
     * Largest selection that can be shared, read from resources in bind.
     */
    public int shareLimit;
    public List<MediaFile> mediaFiles;
    /**
     * The last tooltip shown, kept so setVisibility can remove it when the bar hides.
     */
    public Tooltip.TooltipHandle tooltip;
    public Activity activity;
    /**
     * Each add tap unregisters the previous receiver before registering a new one.
     */
    public BroadcastReceiver receiver;
    public boolean shareActive;
    public OnCloseListener closeListener;

    public MultiSelectView(Context context)
    {
        this(context, null);
    }

    public MultiSelectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_multi_select, this, true);

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        shareButton = findViewById(R.id.bottom_sheet_dialog_multi_select_share);
        trashButton = findViewById(R.id.bottom_sheet_dialog_multi_select_trash);
        downloadButton = findViewById(R.id.bottom_sheet_dialog_multi_select_download);
        addButton = findViewById(R.id.bottom_sheet_dialog_multi_select_add);

        // The add button appears only when the album feature resource is true, the same flag
        // ExploreTabLayout checks.
        boolean isAlbumEnabled = ResourceUtils.getBooleanResource(context, R.bool.feature_album);
        addButton.setVisibility(isAlbumEnabled ? VISIBLE : GONE);

        shareButton.setEnabled(true);
        // One listener serves all four buttons, and onButtonClicked tells them apart by identity.
        View.OnClickListener listener = this::onButtonClicked;
        shareButton.setOnClickListener(listener);
        trashButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
    }

    public void bind(@NonNull Activity activity, @Nullable List<MediaFile> mediaFiles)
    {
        this.activity = activity;
        this.mediaFiles = mediaFiles;

        // The screen is Gallery whichever activity is bound.
        mediaActions = new DeleteCallbacks(activity, true, UIEventScreen.Gallery, null);

        shareLimit = activity.getResources().getInteger(R.integer.multi_share_selection_limit);

        boolean enableButtons = this.mediaFiles != null && !this.mediaFiles.isEmpty();
        // Share also needs the selection within the limit. With a limit of 3, a selection of 3
        // enables share, while 4 disables it and leaves the other buttons enabled.
        shareButton.setEnabled(enableButtons && this.mediaFiles.size() <= shareLimit);
        trashButton.setEnabled(enableButtons);
        downloadButton.setEnabled(enableButtons);
        addButton.setEnabled(enableButtons);

        // Explain the share limit once when the selection exceeds it.
        if (mediaFiles != null && mediaFiles.size() > shareLimit && !((Boolean)UISetting.ShareTooltipShown.getValue(this.activity))) {
            // The stored flag limits this automatic tooltip to selections made before it has been
            // shown once; showShareTooltip sets that flag.
            showShareTooltip();
        }
    }

    public final void showShareTooltip()
    {
        String tooltipMsg = activity.getString(com.renratro.android.mediabackup.vault.R.string.share_tooltip_message);
        // The tooltip is anchored to the share button, and the shown flag is written after
        // showing; only bind consults that flag.
        tooltip = TooltipFactory.createTextTooltip(findViewById(R.id.bottom_sheet_dialog_multi_select_share), tooltipMsg, 101, activity);
        tooltip.show();
        UISetting.ShareTooltipShown.setValue(activity, true);
    }

    public void setShareActive(boolean active)
    {
        shareActive = active;
    }

    public boolean getShareActive()
    {
        return shareActive;
    }

    public void setOnCloseListener(OnCloseListener listener)
    {
        closeListener = listener;
    }

    public final void onButtonClicked(View v)
    {
        if (v == trashButton) {
            mediaActions.trash(mediaFiles, this::handleAction);
        } else if (v == downloadButton) {
            mediaActions.download(mediaFiles, new ActionResultCallback(this));
        } else if (v == shareButton) {
            // Over the limit, the tooltip is shown instead of sharing; otherwise shareActive is
            // set before the share starts.
            if (mediaFiles != null && !mediaFiles.isEmpty() && mediaFiles.size() > shareLimit) {
                showShareTooltip();
            } else {
                shareActive = true;
                mediaActions.share(mediaFiles);
            }
        } else if (v == addButton) {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
            receiver = new CloseBroadcastReceiver(this);
            // The logged screen is Gallery when the bound activity is MainActivity and ExploreType
            // for any other activity.
            UiEventTracker.logButtonPressed(activity, UIView.AddFilesToAlbum, activity instanceof MainActivity ? UIEventScreen.Gallery : UIEventScreen.ExploreType);

            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                    new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.CloseMultiSelect"));

            // The selection goes to AlbumSelectionActivity through a static setter rather than the
            // Intent, and it is set before the activity starts.
            AlbumSelectionActivity.setSelectedFiles(mediaFiles);
            activity.startActivity(new Intent(activity, AlbumSelectionActivity.class));
        }
    }

    /**
     * The action result goes to DeleteCallbacks.handleActionResult, with unregisterAndClose as the
     * callback to run.
     */
    public final void handleAction(UIEventAction action, ArrayList list)
    {
        DeleteCallbacks.handleActionResult(activity, action, this::unregisterAndClose);
    }

    /**
     * The trash result, the download callback and the close broadcast all use this close path; the
     * close listener is called even when no receiver was registered.
     */
    public final void unregisterAndClose()
    {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Static entry point for ActionResultCallback and CloseBroadcastReceiver; view must be
     * non-null.
     */
    public static void closeView(MultiSelectView view)
    {
        view.unregisterAndClose();
    }

    public CustomFontTextView getButtonTrash()
    {
        return trashButton;
    }

    public CustomFontTextView getButtonAdd()
    {
        return addButton;
    }

    @Override
    public void setVisibility(int visibility)
    {
        // The animations run only on an actual change. Hiding also removes any tooltip already
        // shown, so it does not stay over a hidden bar.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                startAnimation(slideUpAnimation);
            } else if ((visibility == View.INVISIBLE || visibility == View.GONE)) {
                if (tooltip != null) {
                    tooltip.remove();
                }
                startAnimation(slideDownAnimation);
            }
        }

        super.setVisibility(visibility);
    }
}
