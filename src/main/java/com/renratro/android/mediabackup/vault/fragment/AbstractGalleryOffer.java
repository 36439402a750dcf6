package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.SquareImageVIew;
import com.renratro.android.obfuscated.ThumbnailLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base Fragment for an offer shown in the gallery.
 */
public abstract class AbstractGalleryOffer extends Fragment {
    /**
     * Created per instance from getClass(), so log lines carry the concrete offer subclass rather
     * than this base class.
     */
    public Logger logger = LoggerFactory.getLogger(getClass());

    public OnOfferActionListener listener;
    public float ratio;

    /**
     * @return a stable ID derived from the class name
     */
    public long getStableId() {
        // Every instance of one subclass gets the same ID, and different subclasses get different
        // names. The int hash is widened to long, so the value always stays in int range.
        return getClass().getName().hashCode();
    }

    /**
     * @param listener set the listener
     */
    public void setListener(OnOfferActionListener listener) {
        this.listener = listener;
    }

    /**
     * @param ratio set the ratio
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * @param context available context
     * @return true if available to display
     */
    public abstract boolean isAvailable(Context context);

    /**
     * Called when the offer has been shown
     * @param context available context
     */
    public abstract void onOfferShown(Context context);

    /**
     * A Listener notified when an offer state changes
     */
    public interface OnOfferActionListener {
        /**
         * Called when an offer state changes
         * @param fragment the offer that had its state changed
         * @param consumed true if the offer was consumed
         */
        void onOfferAction(AbstractGalleryOffer fragment, boolean consumed);
    }

    /**
     * A base class for Fragments that use the card layout for a Card Gallery offer.
     */
    public abstract static class CardFragment extends AbstractGalleryOffer {
        public SquareImageVIew image;
        public TextView title;
        public TextView message;
        public TextView newText;
        public TextView dismissText;
        public boolean loaded;
        /**
         * A single worker runs submitted tasks one at a time, in the order they were submitted. It
         * ends after a second without work instead of at onDestroy, as the gallery's pager may add
         * this instance again and show the offer after onDestroy.
         */
        public final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        public ThumbnailLoader thumbnailLoader;
        public String previewTag = "PromoCardPreview";

        /**
         * {@inheritDoc}
         * Note: If overridden, you must call through to super.onCreateView
         */
        @CallSuper
        @Override
        @Nullable
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Subclasses overriding this must call super first, because the fields below are only
            // assigned here and stay null until then.
            View view = inflater.inflate(R.layout.view_gallery_offer_card, container, false);
            // Zero elevation draws the card flat against the gallery.
            view.findViewById(R.id.view_gallery_offer_card_view).setElevation(0);
            image = view.findViewById(R.id.view_gallery_offer_card_image);
            image.setMatchHeight(true);
            title = view.findViewById(R.id.view_gallery_offer_card_title);
            message = view.findViewById(R.id.view_gallery_offer_card_message);
            newText = view.findViewById(R.id.view_gallery_offer_card_new_text);
            dismissText = view.findViewById(R.id.view_gallery_offer_card_dismiss_text);
            // Built from the inflated view's context, so it exists only after onCreateView has
            // run.
            thumbnailLoader = new ThumbnailLoader(view.getContext());
            return view;
        }
    }
}
