/*
 * ViewPager whose swiping can be switched off. While swiping is off, the pager takes every touch
 * itself, notifies an optional listener, and turns swiping back on when the current gesture ends.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager
{
    public OnTouchBlockedListener touchListener;
    /**
     * Starts true, so the pager behaves like a plain ViewPager until setInteractive(false) is
     * called.
     */
    public boolean interactive = true;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (interactive) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // A blocked touch is reported once, then paging is enabled again when that gesture ends.
            if (touchListener != null) {
                touchListener.onTouchBlocked();
            }
            // Returning true routes the rest of the gesture to onTouchEvent below, so the pages'
            // child views get none of it.
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        if (interactive) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // Both ending actions restore paging, so a cancelled gesture does not leave the pager
        // blocked.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            interactive = true;
        }
        return true;
    }

    public void setInteractive(boolean interactive)
    {
        this.interactive = interactive;
    }

    public void setTouchListener(OnTouchBlockedListener touchListener)
    {
        this.touchListener = touchListener;
    }

    public interface OnTouchBlockedListener
    {
        void onTouchBlocked();
    }
}
