/*
 * Feeds a RecyclerView with three welcome pages, each pairing a page image, a dot-indicator image
 * and a message. The page count comes from pageImages, and the same position indexes dotImages and
 * the vp3_welcome_messages string array. That array therefore needs at least three entries, or
 * binding throws ArrayIndexOutOfBoundsException. Images are set through
 * FS.Resources_setImageResource rather than directly on the ImageView.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;
import com.fullstory.FS;

public class WelcomePagerAdapter2 extends RecyclerView.Adapter<WelcomePagerAdapter2.WelcomeViewHolder> {
    /**
     * Position i picks entry i from each array, so page 2 shows vp3_image_3 with ic_dots_right.
     */
    public final int[] pageImages = {R.drawable.vp3_image_1, R.drawable.vp3_image_2, R.drawable.vp3_image_3};
    public final int[] dotImages = {R.drawable.ic_dots_left, R.drawable.ic_dots_middle, R.drawable.ic_dots_right};

    public final String[] messages;
    public final LayoutInflater inflater;

    public WelcomePagerAdapter2(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // Messages are loaded once at construction and are not refreshed if resources change
        // later.
        messages = activity.getResources().getStringArray(R.array.vp3_welcome_messages);
    }

    @Override
    public int getItemCount() {
        return pageImages.length;
    }

    @NonNull
    @Override
    public WelcomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vp3_view_pager, parent, false);
        return new WelcomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WelcomeViewHolder holder, int position) {
        FS.Resources_setImageResource(holder.pageImageView, pageImages[position]);
        FS.Resources_setImageResource(holder.dotsImageView, dotImages[position]);
        holder.messageView.setText(messages[position]);
    }

    public static class WelcomeViewHolder extends RecyclerView.ViewHolder {
        public ImageView pageImageView;
        public ImageView dotsImageView;
        public TextView messageView;

        /**
         * The three child views are looked up once per holder, so binding only assigns content.
         */
        public WelcomeViewHolder(View view) {
            super(view);
            messageView = view.findViewById(R.id.welcome_message_body);
            pageImageView = view.findViewById(R.id.welcome_page_image);
            dotsImageView = view.findViewById(R.id.welcome_page_dots);
        }
    }
}
