/*
 * Callbacks for animating RecyclerView item additions, removals and the two halves of a change.
 * The change methods also receive a ViewPropertyAnimatorListener.
 */
package com.renratro.android.obfuscated;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemAnimationCallbacks {
    void animateAdd(RecyclerView.ViewHolder holder);
    void animateRemove(RecyclerView.ViewHolder holder);
    void animateChangeIn(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener viewPropertyAnimatorListener);
    void animateChangeOut(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener viewPropertyAnimatorListener);
}
