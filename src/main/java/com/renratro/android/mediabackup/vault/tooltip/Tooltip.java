/*
 * A Builder collects text, anchor, side and options, and make wraps it in a handle that does
 * nothing until show is called. show builds a TextView, plus an arrow when asked, inside a
 * vertical layout and measures it. It then places it in a PopupWindow centred on the anchor, above
 * or below it. After showing, it may dim what lies behind and schedule remove. The handle keeps
 * the Builder itself, so setters called after make still change the next show.
 */
package com.renratro.android.mediabackup.vault.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Small text bubble shown over an anchor view inside a popup window. */
public final class Tooltip
{
    public enum Gravity
    {
        TOP, BOTTOM
    }

    /** When the tooltip closes by itself. */
    public static final class ClosePolicy
    {
        /**
         * The only policy; show compares by identity, so a null policy means touches never close
         * the tooltip.
         */
        public static final ClosePolicy TOUCH_ANYWHERE = new ClosePolicy();
    }

    public interface TooltipHandle
    {
        void show();

        void remove();
    }

    public static final class Builder
    {
        final int id;
        CharSequence text;
        View anchor;
        /**
         * Any gravity other than TOP, including null, puts the bubble below the anchor.
         */
        Gravity gravity = Gravity.TOP;
        ClosePolicy closePolicy;
        long showDuration;
        boolean arrow;
        boolean overlay;
        Typeface typeface;
        boolean fitToScreen = true;
        int styleId;

        public Builder(int id)
        {
            this.id = id;
        }

        public Builder text(CharSequence text)
        {
            this.text = text;
            return this;
        }

        public Builder anchor(View view, Gravity gravity)
        {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** showDuration in milliseconds; 0 keeps the tooltip until the close policy applies. */
        public Builder closePolicy(ClosePolicy policy, long showDuration)
        {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder withArrow(boolean arrow)
        {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay)
        {
            this.overlay = overlay;
            return this;
        }

        public Builder typeface(Typeface typeface)
        {
            this.typeface = typeface;
            return this;
        }

        public Builder fitToScreen(boolean fitToScreen)
        {
            this.fitToScreen = fitToScreen;
            return this;
        }

        public Builder withStyleId(int styleId)
        {
            this.styleId = styleId;
            return this;
        }

        /**
         * Returns the same mutable instance; nothing is copied.
         */
        public Builder build()
        {
            return this;
        }
    }

    public static TooltipHandle make(Context context, Builder builder)
    {
        return new PopupTooltip(context, builder);
    }

    private static final class PopupTooltip implements TooltipHandle
    {
        private final Context context;
        private final Builder builder;
        private PopupWindow popup;

        PopupTooltip(Context context, Builder builder)
        {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void show()
        {
            View anchor = builder.anchor;
            // Nothing is shown for an anchor not yet attached to a window, and a second show while
            // a popup is open is ignored.
            if (anchor == null || anchor.getWindowToken() == null || popup != null) {
                return;
            }
            // A styleId of 0 applies no default style resource.
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.typeface != null) {
                textView.setTypeface(builder.typeface);
            }
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            content.addView(textView);
            if (builder.arrow) {
                // The arrow is 8dp high and 16dp wide; at density 2 that is 16 by 32 pixels.
                int size = (int) (8 * context.getResources().getDisplayMetrics().density);
                View arrow = new ArrowView(context, textView, builder.gravity == Gravity.TOP);
                // For TOP the arrow goes after the text so it sits under the bubble, pointing down
                // at the anchor; otherwise it goes first, on top.
                content.addView(arrow, builder.gravity == Gravity.TOP ? 1 : 0, new LinearLayout.LayoutParams(2 * size, size));
            }
            // Measuring before the popup exists gives the measured width and height that the x and
            // y below depend on.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setClippingEnabled(builder.fitToScreen);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (builder.closePolicy == ClosePolicy.TOUCH_ANYWHERE) {
                // Lets the interceptor receive ACTION_OUTSIDE for touches beyond the popup.
                popup.setOutsideTouchable(true);
                popup.setTouchInterceptor((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        remove();
                    }
                    // Returning false passes the touch on; any press, inside or outside, closes
                    // the tooltip.
                    return false;
                });
            }
            // With the same measured size every time, x centres the bubble: an anchor at 100 and
            // 200 wide with a bubble 120 wide gives x = 100 + 40 = 140. A bubble wider than the
            // anchor starts left of it.
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
            // Above the anchor, the bottom of the content meets the anchor's top: top 500 and
            // content 80 high gives y = 420.
            int y = builder.gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight() : location[1] + anchor.getHeight();
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            if (builder.overlay) {
                // Done after showAtLocation because the popup's root view has window layout params
                // only once it is added.
                dimBehind(popup);
            }
            if (builder.showDuration > 0) {
                // remove checks for a popup, so it does nothing if the tooltip has already closed.
                anchor.postDelayed(this::remove, builder.showDuration);
            }
        }

        private void dimBehind(PopupWindow window)
        {
            // The root of the content is the popup's own window view; when its params are not
            // window params, no dim is applied.
            View container = window.getContentView().getRootView();
            if (container.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) container.getLayoutParams();
                params.flags |= android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.3f;
                android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(container, params);
            }
        }

        @Override
        public void remove()
        {
            if (popup != null) {
                popup.dismiss();
                // Clearing the field lets a later show build a new popup.
                popup = null;
            }
        }
    }

    /** Triangle pointing at the anchor, in the colour of the bubble background. */
    private static final class ArrowView extends View
    {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final TextView bubble;
        private final boolean pointsDown;

        ArrowView(Context context, TextView bubble, boolean pointsDown)
        {
            super(context);
            this.bubble = bubble;
            this.pointsDown = pointsDown;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // Only a plain colour background can be matched; any other background gets a dark grey
            // arrow.
            int color = bubble.getBackground() instanceof ColorDrawable
                    ? ((ColorDrawable) bubble.getBackground()).getColor() : Color.DKGRAY;
            paint.setColor(color);
            path.reset();
            float w = getWidth(), h = getHeight();
            // Pointing down, the base runs along the top edge and the tip sits at the bottom
            // centre; otherwise it is mirrored.
            if (pointsDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
