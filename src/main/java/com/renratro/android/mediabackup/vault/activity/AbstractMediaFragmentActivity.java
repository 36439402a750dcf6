/*
 * Provides the shared screen shell for activities that host one media fragment. Subclasses supply
 * the layout, container, toolbar and multi-select ids, the fragment and the title, and onCreate
 * wires the toolbar, back button and multi-select bar around them. The activity registers itself
 * as a selection listener on the fragment's adapter. onStateChanged switches the toolbar to the
 * cancel text and shows the multi-select bar, and onFinished restores both through updateToolbar.
 * The scroll flags captured in onCreate are the shared state that lets updateToolbar undo the
 * ENTER_ALWAYS flag that setCancelTitle sets. Delete requests go out through requestMediaDelete
 * and come back in onActivityResult.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.MediaFragment;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;
import com.renratro.android.obfuscated.ActivityResultRequester;
import com.renratro.android.obfuscated.MediaDeleteLauncher;
import com.renratro.android.obfuscated.MultiSelectExitListener;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;
import com.google.android.material.appbar.AppBarLayout;

public abstract class AbstractMediaFragmentActivity extends AppCompatActivity implements
        PlaybackListener, MultiSelectExitListener, ActivityResultRequester {
    public final Logger logger = LoggerFactory.getLogger(this.getClass());
    public Toolbar toolbar;
    public TextView titleView;
    public TextView rightTitleView;
    public MultiSelectView multiSelectView;
    public MediaFragment mediaFragment;
    /**
     * Scroll flags of the toolbar, or of parent_toolbar when the layout has one, as found in
     * onCreate. updateToolbar writes them back after setCancelTitle has forced ENTER_ALWAYS.
     */
    public int scrollFlags;
    /**
     * Read from a boolean resource in onCreate. While false, updateToolbar and onIndexChanged keep
     * the right title hidden.
     */
    public boolean multiSelectEnabled;
    /**
     * When false, onZoomChanged returns without touching the right title.
     */
    public boolean multiSelectRestricted;
    public ImageButton backButton;
    /**
     * Set by requestMediaDelete and invoked only for request code 7923; it stays set
     * after it has been called.
     */
    public ActivityResultRequester.ResultCallback resultCallback = null;

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    public abstract int getFragmentContainerId();

    public abstract MediaFragment createMediaFragment();

    public abstract String getTitleText();

    /**
     * A value of zero or below means the layout has no multi-select view. onCreate then leaves
     * multiSelectView null, and each later use of it is skipped.
     */
    @IdRes
    public abstract int getMultiSelectViewId();

    @IdRes
    public abstract int getToolbarId();

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        WindowInsetsHelper.setupEdgeToEdge(this, getToolbarId());
        toolbar = findViewById(R.id.activity_main_toolbar);
        titleView = findViewById(R.id.activity_main_toolbar_title);
        rightTitleView = findViewById(R.id.activity_main_toolbar_title_right);
        if (getMultiSelectViewId() > 0) {
            multiSelectView = findViewById(getMultiSelectViewId());
        }
        backButton = findViewById(R.id.toolbar_back_button);
        mediaFragment = createMediaFragment();
        // The cancel button starts hidden. Once shown, a click clears the adapter's selection.
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        View uploadIcon = findViewById(R.id.upload_progress_icon);
        if (uploadIcon != null) {
            uploadIcon.setVisibility(View.GONE);
        }
        // This lookup matches the one in updateToolbar. The flags live on parent_toolbar when it
        // exists, otherwise on the toolbar itself. Either view must carry
        // AppBarLayout.LayoutParams for the cast to succeed.
        View parentToolbar = findViewById(R.id.parent_toolbar);
        if (parentToolbar == null) {
            scrollFlags = ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).getScrollFlags();

        } else {
            scrollFlags = ((AppBarLayout.LayoutParams)parentToolbar.getLayoutParams()).getScrollFlags();
        }
        backButton.setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.activity_main_multiselect_cancel_button).setOnClickListener(this::onMultiSelectCancelClick);
        if (multiSelectView != null) {
            multiSelectView.setOnCloseListener(this::onMultiSelectClose);
        }
        setupRightTitle();
        // These are read before updateToolbar runs at the end of onCreate, because it consults
        // multiSelectEnabled.
        multiSelectEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_multi_select);
        multiSelectRestricted = ResourceUtils.getBooleanResource(this, R.bool.feature_multi_select_restricted);
        // Registering the selection listener waits until the fragment reports its view ready. The
        // callback is set before the transaction, so it is in place when that happens.
        mediaFragment.setViewReadyListener(this::registerSelectionListener);
        // The fragment is added with replace and an asynchronous commit, so the adapter may still
        // be null when updateToolbar runs next. Its null check then keeps the right title hidden.
        getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(), mediaFragment,
                ExploreItemActivity.class.getName()).commit();
        updateToolbar();
    }

    public void setupRightTitle() {
        if (rightTitleView != null) {
            rightTitleView.setOnClickListener(this::onRightTitleClick);
            // The top padding is the title text size minus the right title size. For example, 20
            // px and 14 px give 6 px, shifting the smaller right title down by the difference.
            int titleBottomPadding = getResources().getDimensionPixelSize(
                    R.dimen.tool_bar_title_size) - getResources().getDimensionPixelSize(
                    R.dimen.tool_bar_title_right_size);
            rightTitleView.setPadding(0, titleBottomPadding, 0, 0);
        }
    }

    /**
     * The right title works as the select/cancel toggle. updateToolbar sets its text to the select
     * string and setCancelTitle sets it to the cancel string. A tap clears the selection when
     * selection mode is on, and starts selection mode otherwise.
     */
    public final void onRightTitleClick(View v) {
        toggleSelectionMode();
    }

    public final void onBackButtonClick(View v) {
        onBackPressed();
    }

    public final void onMultiSelectCancelClick(View v) {
        mediaFragment.getAdapter().clearSelection();
    }

    public final void onMultiSelectClose() {
        mediaFragment.getAdapter().clearSelection();
    }

    public final void registerSelectionListener() {
        mediaFragment.getAdapter().addSelectionListener(this);
    }

    public void toggleSelectionMode() {
        if (mediaFragment.getAdapter().isSelectionMode()) {
            mediaFragment.getAdapter().clearSelection();
        } else {
            mediaFragment.getAdapter().startSelectionMode();
        }
    }

    /**
     * Returns the toolbar to its normal state: restores the saved scroll flags, title, select
     * text, back button and start gravity.
     */
    public void updateToolbar() {
        View parentToolbar = findViewById(R.id.parent_toolbar);
        AppBarLayout.LayoutParams layoutParams;
        if (parentToolbar == null) {
            layoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        } else {
            layoutParams = (AppBarLayout.LayoutParams)parentToolbar.getLayoutParams();
        }
        layoutParams.setScrollFlags(scrollFlags);
        titleView.setText(getTitleText());
        FS.mask(titleView);
        if (rightTitleView != null) {
            rightTitleView.setText(com.renratro.android.mediabackup.vault.R.string.media_thumbnail_select);
        }
        // The right title is shown only when multi-select is enabled and the adapter exists with
        // at least one item. A null adapter or 0 items hides it.
        setRightTitleVisible(
                multiSelectEnabled && mediaFragment.getAdapter() != null &&
                            mediaFragment.getAdapter().getItemCount() > 0);
        backButton.setVisibility(View.VISIBLE);
        ((Toolbar.LayoutParams)titleView.getLayoutParams()).gravity = Gravity.START;
    }

    /**
     * set the visible as cancel and make it not scrollable
     */
    public void setCancelTitle() {
        if (rightTitleView == null) {
            return; // view not present
        }
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)findViewById(
                R.id.parent_toolbar).getLayoutParams();
        // ENTER_ALWAYS replaces whatever flags were set. updateToolbar writes the saved
        // scrollFlags back once selection finishes.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        rightTitleView.setText(com.renratro.android.mediabackup.vault.R.string.sync_dialog_button_cancel_text);
    }

    public void setRightTitleVisible(boolean visible) {
        if (rightTitleView == null) {
            return; // view not present
        }
        rightTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexChanged(int index) {
        // Index 0 always hides the right title. Any other index shows it only when multi-select is
        // enabled.
        setRightTitleVisible(index != 0 && multiSelectEnabled);
    }

    @Override
    public void onZoomChanged(int size) {
        // only relevant when multi select is restricted
        if (!multiSelectRestricted) {
            return;
        }
        // With restriction on, the right title stays visible only while the adapter reports
        // selectable items.
        setRightTitleVisible(mediaFragment.getAdapter().hasSelectableItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code reach the callback. RESULT_OK is passed as true, and
        // any other result code, such as a cancel, as false. If no callback has been set, the
        // result is dropped.
        if (requestCode == 7923) {
            if (resultCallback != null) {
                resultCallback.onResult(resultCode == RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press during an active selection only clears it. The next press then finishes the
        // activity.
        if (mediaFragment.clearSelectionIfActive()) {
            return;
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This can only hide the right title. Showing it again is left to updateToolbar,
        // onIndexChanged and onZoomChanged.
        if (!mediaFragment.getAdapter().hasSelectableItems()) {
            setRightTitleVisible(false);
        }
    }

    @Override
    public void onRangeChanged(int pos, int count) {
        if (multiSelectView != null) {
            // Each range change rebinds the multi-select bar to the adapter's current selected
            // items, so the bar follows the selection.
            multiSelectView.bind(this, mediaFragment.getAdapter().getSelectedItems());
        }
    }

    @Override
    public void requestMediaDelete(PendingIntent pendingIntent, ActivityResultRequester.ResultCallback callback) {
        // The callback is stored before launching so onActivityResult can deliver the outcome. A
        // second request made before the first returns replaces it.
        this.resultCallback = callback;
        MediaDeleteLauncher.requestDelete(this, pendingIntent);
    }

    @Override
    public void onStateChanged(boolean isActive) {
        // On entering selection state, the right title switches to the cancel text with pinned
        // scrolling and the options menu is rebuilt. The multi-select bar is then shown, bound
        // with no items until onRangeChanged supplies the selection.
        setCancelTitle();
        supportInvalidateOptionsMenu();
        if (multiSelectView != null) {
            multiSelectView.bind(this, null);
            multiSelectView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinished() {
        // Reverses onStateChanged: the toolbar is restored and the multi-select bar is unbound and
        // hidden.
        updateToolbar();
        if (multiSelectView != null) {
            multiSelectView.bind(this, null);
            multiSelectView.setVisibility(View.GONE);
        }
        if (mediaFragment != null && mediaFragment.getAdapter() != null &&
                    mediaFragment.getAdapter().getItemCount() == 0) {
            // no images now, close the activity
            finish();
        }
    }
}
