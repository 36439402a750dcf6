/*
 * Shows a RecyclerView header that holds a ViewPager2 of fragments with a dot indicator and pages
 * through them on a timer. The constructor registers for the RecyclerView's child attach and
 * detach events. Creating a GalleryFeatureViewHolder writes the pager views into this header's
 * shared fields, and refreshAdapter then connects the one pager adapter to them. When the header
 * view attaches, a task that calls each fragment's onStart is posted to the main-thread handler,
 * along with a delayed scrollTask. When the header detaches, a stop task is posted and pending
 * scrolls are cancelled. Each settle, and each selection made outside a drag, reschedules
 * scrollTask, so the pager advances one page per delay and wraps back to the first.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.AbstractGalleryOffer;
import com.rd.PageIndicatorView;

import java.util.List;

public class GalleryFeaturesHeader implements HeaderBinder<GalleryFeaturesHeader.GalleryFeatureViewHolder>, RecyclerView.OnChildAttachStateChangeListener {

    public Logger logger = LoggerFactory.getLogger(GalleryFeaturesHeader.class);
    public final Fragment fragment;
    /**
     * Set by GalleryFeatureViewHolder's constructor together with container and indicator, so a
     * newer holder replaces the views that an older one set.
     */
    public ViewPager2 viewPager;
    public RelativeLayout container;
    public PageIndicatorView indicator;
    /**
     * The same list object is shared with the pager adapter. Its size sets the indicator count and
     * decides whether timed paging runs, which needs more than one page.
     */
    public final List<Fragment> fragments;
    /**
     * Both tasks start as no-ops so they are never null when passed to the handler. startTask is
     * replaced on each attach or detach, and scrollTask is replaced by each new view holder.
     */
    public Runnable startTask = () -> {};
    public Runnable scrollTask = () -> {};

    /**
     * Bound to the main looper, so every task posted here runs on the UI thread, where the pager
     * and fragment calls are made.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The delay in milliseconds between automatic page advances, read once from an integer
     * resource in the constructor.
     */
    public final int autoScrollDelay;

    public GalleryFeaturesHeader(RecyclerView adapter, Fragment fragment, @NonNull List<Fragment> fragments) {
        super();
        this.fragment = fragment;
        this.fragments = fragments;
        autoScrollDelay = adapter.getContext().getResources().getInteger(R.integer.gallery_feature_header_auto_scroll_delay);
        // Attach and detach callbacks arrive for every child of the list, so the handlers below
        // pick out the header by looking for its pager id.
        adapter.addOnChildAttachStateChangeListener(this);
    }

    /** The one pager adapter: a new one would add the same fragment instances again ("Fragment already added"). */
    public GalleryFeaturesPagerAdapter pagerAdapter;

    /**
     * Creates the pager adapter on first use and afterwards only notifies it of changes. If the
     * adapter was attached to another pager, it is moved to the current viewPager.
     */
    public void refreshAdapter() {
        // viewPager stays null until GalleryFeatureViewHolder's constructor runs; nothing is set
        // up while the host fragment is detached. A new holder's pager takes the adapter over.
        if (this.viewPager != null && !fragment.isDetached()) {
            if (pagerAdapter == null) {
                pagerAdapter = new GalleryFeaturesPagerAdapter(fragment, fragments);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            // The old pager's adapter is cleared before the move so the adapter is attached to one
            // pager at a time.
            if (pagerAdapter.pager != viewPager) {
                if (pagerAdapter.pager != null) {
                    pagerAdapter.pager.setAdapter(null);
                }
                pagerAdapter.pager = viewPager;
                viewPager.setAdapter(pagerAdapter);
            }
            indicator.setCount(fragments.size());
            // With one page or none, the dots are INVISIBLE but still take up layout space. For
            // example, 3 fragments give 3 visible dots.
            indicator.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_gallery_features;
    }

    @Nullable
    @Override
    public Object getData() {
        return null;
    }

    /**
     * Identity equality. hashCode uses the layout id, which stays consistent with it because equal
     * objects are the same instance.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return getLayoutId();
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        // Only the header view contains this pager id, so other rows that attach are ignored.
        if (view.findViewById(R.id.header_gallery_features_view_pager) != null) {
            // Pending start and scroll tasks are removed first so that a quick detach followed by
            // an attach does not leave two scroll timers queued.
            handler.removeCallbacks(startTask);
            handler.removeCallbacks(scrollTask);
            if (fragments.size() > 1) {
                handler.postDelayed(scrollTask, autoScrollDelay);
            }
            // startTask is replaced so that a later detach can remove this exact runnable by
            // reference.
            startTask = () -> this.startAutoScroll();
            handler.post(startTask);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (view.findViewById(R.id.header_gallery_features_view_pager) != null) {
            handler.removeCallbacks(startTask, scrollTask);
            startTask = () -> this.stopAutoScroll();
            handler.post(startTask);
            // Cancels any pending page advance after the stop task is queued, so no scroll runs
            // while the header is off screen.
            handler.removeCallbacks(scrollTask);
        }
    }

    @Override
    public GalleryFeaturesHeader.GalleryFeatureViewHolder createViewHolder(View view, MediaGridAdapter2 adapter) {
        // Building the holder fills viewPager, indicator and container, which refreshAdapter
        // needs. If these two lines were swapped, refreshAdapter would do nothing the first time.
        GalleryFeatureViewHolder viewHolder = new GalleryFeatureViewHolder(view);
        refreshAdapter();
        return viewHolder;
    }

    @Override
    public void bind(GalleryFeaturesHeader.GalleryFeatureViewHolder viewHolder, int position, MediaGridAdapter2 adapter) {

    }

    /**
     * onStart fragment embedded in gallery features
     */
    public final void startAutoScroll() {
        // Calls onStart on each fragment directly. If one throws, the stack trace is printed and
        // the loop goes on with the rest.
        for (Fragment fragment : fragments) {
            try {
                fragment.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onStop fragment embedded in gallery features
     */
    public final void stopAutoScroll() {
        // Unlike startAutoScroll, an exception from any onStop ends the loop and reaches the
        // caller.
        for (Fragment fragment : fragments) {
            fragment.onStop();
        }
    }

    /**
     * Removes every pending runnable and message on this handler, including start, stop and scroll
     * tasks.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Pages over the shared fragment list. pager records which ViewPager2 currently uses this
     * adapter, so that refreshAdapter can move it.
     */
    public static class GalleryFeaturesPagerAdapter extends FragmentStateAdapter {

        public List<Fragment> fragments;
        public ViewPager2 pager;

        public GalleryFeaturesPagerAdapter(Fragment fragment, List<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        /**
         * Matches the ids given by getItemId: AbstractGalleryOffer stable ids and the position-based
         * ids of other fragments.
         */
        @Override
        public boolean containsItem(long itemId) {
            // Scans the current positions one by one. For example, with an offer whose stable id
            // is 42 at position 0 and a plain fragment at position 1, ids 42 and 1 are found but 0
            // is not.
            boolean found = false;
            for (int i = 0; i < fragments.size(); i++) {
                if (getItemId(i) == itemId) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance at this position instead of building a new fragment.
            // position must lie in 0..size-1.
            return this.fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }

        @Override
        public long getItemId(int position) {
            Fragment fragment = fragments.get(position);
            // Offer fragments keep their own stable id wherever they sit in the list. Any other
            // fragment uses its index as its id, so moving it changes its id.
            return fragment instanceof AbstractGalleryOffer ? ((AbstractGalleryOffer)fragment).getStableId() : position;
        }
    }


    /**
     * Its constructor writes the found views into the outer header's fields and points the shared
     * scrollTask at this holder's advancePage.
     */
    public class GalleryFeatureViewHolder extends RecyclerView.ViewHolder {

        public class AutoScrollPageListener extends ViewPager2.OnPageChangeCallback {

            /**
             * True from the start of a user drag until the pager settles. While it is true, page
             * selections do not reschedule the timer.
             */
            public boolean dragging;

            @Override
            public void onPageScrollStateChanged(int state) {
                // A user drag cancels the pending advance. Once the pager settles, the timer
                // starts again from the full delay.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(scrollTask);
                    dragging = true;
                } else if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    scheduleAutoScroll();
                    dragging = false;
                }
            }

            /**
             * Schedule the next scroll
             */
            public final void scheduleAutoScroll() {
                handler.removeCallbacks(scrollTask);
                if (fragments.size() > 1) {
                    handler.postDelayed(scrollTask, autoScrollDelay);
                }
            }

            @Override
            public void onPageSelected(int position) {
                container.setBackgroundResource(R.color.light_gray_background_color);
                indicator.setSelection(position);
                // Selections made by code or by timed paging restart the timer here. During a user
                // drag the timer stays cancelled.
                if (!dragging) {
                    scheduleAutoScroll();
                }
            }
        }

        /**
         * Moves to the next page and smoothly scrolls back to page 0 after the last one. For
         * example, with 3 pages, current 2 gives nextItem 3, which wraps to 0, while current 0
         * reaches page 1 by fake drags. Does nothing with one page or none, and any exception,
         * such as a fake drag that cannot begin, is swallowed.
         */
        public final void advancePage() {
            try {
                if (viewPager == null || fragments == null || fragments.size() <= 1) {
                    return;
                }
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem >= fragments.size()) {
                    viewPager.setCurrentItem(0, true);
                    return;
                }
                if(nextItem != viewPager.getCurrentItem()) {
                    int direction;
                    if(nextItem > viewPager.getCurrentItem()) {
                        direction = -5;
                    } else {
                        direction = 5;
                    }
                    // Simulate a swipe towards the next page with a series of fake drags
                    viewPager.beginFakeDrag();
                    // Fifteen drags of shrinking size move by direction times 15, 14 … 1; with
                    // direction -5 that is -75, -70 … -5, or 600 pixels in total in the direction
                    // used here for forward moves.
                    for (int i = 15; i > 0; i--) {
                        viewPager.fakeDragBy(direction * i);
                    }
                    viewPager.endFakeDrag();
                }
            } catch (Exception canntDrag) {

            }
        }

        public GalleryFeatureViewHolder(View itemView ) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.header_gallery_features_view_pager);
            indicator = itemView.findViewById(R.id.header_gallery_features_dots);
            container = itemView.findViewById(R.id.header_gallery_features);
            // Each new holder registers its own listener on its own pager, so page events follow
            // that holder's views.
            viewPager.registerOnPageChangeCallback(new AutoScrollPageListener());
            // Replacing the shared scrollTask makes later timer posts advance this holder's pager.
            scrollTask = () -> this.advancePage();
        }
    }

}
