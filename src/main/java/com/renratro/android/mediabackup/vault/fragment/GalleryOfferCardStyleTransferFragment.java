/*
 * Shows a style transfer preview as a gallery offer card. When the offer is shown, a background
 * task fetches the list from the API and keeps only its first entry. The task carries over the
 * saved "new" flag, downloads the style files and stores the item in Paper under the key
 * "StyleTransfer". onPostExecute puts the result in the styleTransfer field, binds it if a view
 * exists, and tells the listener whether the card has a valid item. A click clears the new flag,
 * saves it, and opens StyleTransferActivity; the loaded flag then makes onStart rebind when the
 * user comes back.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.activity.StyleTransferActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.obfuscated.FeedbackRepository;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.StyleTransferFiles;
import com.renratro.android.obfuscated.UiEventTracker;

import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryOfferCardStyleTransferFragment extends AbstractGalleryOffer.CardFragment {

    /**
     * Null until LoadStyleTransferTask delivers a result, so a view created before that gets
     * neither binding nor click listener from onCreateView.
     */
    public StyleTransfer styleTransfer;

    @Override
    public boolean isAvailable(Context context) {
        return ResourceUtils.getBooleanResource(context, R.bool.feature_style_transfer);
    }

    @Override
    public void onOfferShown(Context context) {
        // Runs on the executor inherited from the base class; the result is applied on the main
        // thread in onPostExecute.
        new LoadStyleTransferTask(context).executeOnExecutor(executor);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        final View v = super.onCreateView(layoutinflater, viewgroup, bundle);

        // A null view from the base class leaves nothing to bind.
        if (v == null) {
            return null;
        }

        // Used as the card name in both the preview and the click analytics events.
        previewTag = "StyleTransferPreview";
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (styleTransfer != null) {
            if (styleTransfer.isValid()) {
                bindStyleTransfer();
                // The final argument is true for this shown event and false in the click handler,
                // which logs the same parameters.
                UiEventTracker.logCardEvent(v.getContext(), previewTag, UIEventScreen.Gallery, StyleTransferFiles.createAnalyticsParams(styleTransfer, null), true);

                v.setOnClickListener(view -> {
                    // Makes onStart rebind once the user returns, so the cleared "new" badge is
                    // hidden.
                    loaded = true;
                    styleTransfer.isNew = false;
                    // Saving isNew as false means the next load copies false from the saved copy,
                    // so the badge stays hidden after a refetch.
                    Paper.book().write("StyleTransfer", styleTransfer);
                    UiEventTracker.logCardEvent(view.getContext(), previewTag, UIEventScreen.Gallery, StyleTransferFiles.createAnalyticsParams(styleTransfer, null), false);
                    view.postDelayed(this::openStyleTransferActivity, 250L);
                });
            }
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (loaded) {
            loaded = false;
            bindStyleTransfer();
        }
    }

    /**
     * Expects styleTransfer to be non-null with at least one style, and shows the first style's
     * file. Returns without binding when the fragment has no context.
     */
    public final void bindStyleTransfer() {
        if (getContext() == null) {
            return;
        }

        Glide.with(this)
             .load(StyleTransferFiles.getStyleFile(getContext(), styleTransfer, styleTransfer.styles.get(0), true))
             .into(image);

        title.setText(styleTransfer.title);
        message.setText(styleTransfer.descriptionText);
        newText.setVisibility(styleTransfer.isNew ? View.VISIBLE : View.GONE);
    }

    public final void openStyleTransferActivity() {
        startActivity(new Intent(getContext(), StyleTransferActivity.class).putExtra("com.renratro.android.mediabackup.vault.activity.extra.StyleTransfer", styleTransfer));
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadStyleTransferTask extends AsyncTask<Void, Void, StyleTransfer> {

        public final WeakReference<Context> contextRef;

        public LoadStyleTransferTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public StyleTransfer doInBackground(Void... voids) {
            // With the context gone, the task returns before the try block, so neither the cache
            // update nor the feedback fetch in finally runs.
            final Context context = contextRef.get();

            if (context == null) {
                return null;
            }

            StyleTransfer styleTransfer = null;
            // Read before the request because it supplies the isNew flag and is also the fallback
            // result when the request throws.
            final StyleTransfer savedStyleTransfer = Paper.book().read("StyleTransfer");

            try {
                final List<StyleTransfer> styleTransfers = new VaultApiClient(context).getStyleTransfer();

                // An empty list clears the cache, and the null result leaves the fragment's
                // current item in place.
                if (styleTransfers.isEmpty()) {
                    Paper.book().delete("StyleTransfer");
                } else {
                    styleTransfer = styleTransfers.get(0);

                    if (styleTransfer != null) {
                        // A first-seen item defaults to new; a saved copy overrides it. For
                        // example, a saved isNew of false keeps the badge hidden for the fetched
                        // item.
                        styleTransfer.isNew = true;

                        if (savedStyleTransfer != null) {
                            styleTransfer.isNew = savedStyleTransfer.isNew;
                        }

                        // The item is written before the validity check. An invalid item is then
                        // deleted along with its cached styles; a valid one is written again after
                        // its files download, so the stored copy reflects its state after the
                        // download.
                        Paper.book().write("StyleTransfer", styleTransfer);

                        if (!styleTransfer.isValid()) {
                            Paper.book().delete("StyleTransfer");
                            StyleTransferFiles.deleteCachedStyles(context, styleTransfer);
                        } else {
                            StyleTransferFiles.downloadStyleTransferFiles(context, styleTransfer);
                            Paper.book().write("StyleTransfer", styleTransfer);
                        }
                    }

                }

                // An invalid item is still returned; onPostExecute stores it but neither binds it
                // nor reports it as available.
                return styleTransfer;
            } catch (Exception e) {
                logger.e("Failed calling getStyleTransfer API", e);
                // fall back to the cached style transfer when the request fails
                return savedStyleTransfer;
            } finally {
                // Runs on both success and failure. It prefers the fetched item's feedbackId and
                // falls back to the saved one; for example, if the request throws before
                // assignment, the saved id is used.
                String feedbackId = styleTransfer != null ? styleTransfer.feedbackId : null;

                if (feedbackId == null) {
                    feedbackId = savedStyleTransfer != null ? savedStyleTransfer.feedbackId : null;
                }

                if (feedbackId != null) {
                    FeedbackRepository.getFeedback2(feedbackId, context);
                }
            }
        }

        @Override
        public void onPostExecute(StyleTransfer styleTransfer) {
            super.onPostExecute(styleTransfer);

            // A null result (empty list, or a failure with nothing cached) keeps whatever item the
            // fragment already holds.
            if (styleTransfer != null) {
                GalleryOfferCardStyleTransferFragment.this.styleTransfer = styleTransfer;

                // Without a view, binding is left to onCreateView when the view is created.
                if (getView() != null && styleTransfer.isValid()) {
                    bindStyleTransfer();
                }
            }

            // Reports on the field rather than the result, so an earlier valid item still counts
            // when this load returned null.
            if (listener != null) {
                final StyleTransfer current = GalleryOfferCardStyleTransferFragment.this.styleTransfer;
                listener.onOfferAction(GalleryOfferCardStyleTransferFragment.this, current != null && current.isValid());
            }
        }
    }
}
