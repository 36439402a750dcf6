/*
 * Feeds a three-page welcome pager in which each page shows a background image, a feature icon, a
 * dot indicator, a header and a message, all taken from parallel arrays at the same index. The
 * constructor loads headers and messages from string-array resources and then rewrites the third
 * entry: when AppUtils.isAttCarrier returns true it replaces that header and message, and
 * otherwise it puts the app name and a space before the message. The page count comes from
 * welcomeImages, so both string arrays need at least three entries.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;
import com.fullstory.FS;

public class WelcomePagerAdapter extends RecyclerView.Adapter<WelcomePagerAdapter.ViewHolder> {
    public final LayoutInflater inflater;
    public final String[] headers;
    public final String[] messages;

    public WelcomePagerAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        Resources r = activity.getResources();
        headers = r.getStringArray(R.array.welcome_messages_headers);
        messages = r.getStringArray(R.array.welcome_messages_text);
        // Index 2 is the third page; a string array shorter than three throws
        // ArrayIndexOutOfBoundsException here.
        if (AppUtils.isAttCarrier(activity)) {
            headers[2] = activity.getString(com.renratro.android.mediabackup.vault.R.string.att_photo_storage_welcome_header);
            messages[2] = activity.getString(com.renratro.android.mediabackup.vault.R.string.att_welcome_body_txt_line3);
        } else {
            // A message "m" becomes the app name, then a space, then "m".
            messages[2] = activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name).concat(" ").concat(messages[2]);
        }
    }

    public final int[] welcomeImages = {R.drawable.welcome_image_1, R.drawable.welcome_image_2, R.drawable.welcome_image_3};
    public final int[] featureImages = {R.drawable.img_backup_safely, R.drawable.img_tidyup, R.drawable.img_find_photos};
    public final int[] dotImages = {R.drawable.ic_dots_left, R.drawable.ic_dots_middle, R.drawable.ic_dots_right};


    @Override
    public int getItemCount() {
        return welcomeImages.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position runs from 0 to getItemCount minus 1 and indexes all five arrays at once.
        FS.Resources_setImageResource(holder.pageImage, welcomeImages[position]);
        FS.Resources_setImageResource(holder.pageIcon, featureImages[position]);
        FS.Resources_setImageResource(holder.pageDots, dotImages[position]);
        holder.title.setText(headers[position]);
        holder.body.setText(messages[position]);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.welcome_viewpager_layout, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Looks up the five views of a page layout once per holder, so binding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView body;
        public ImageView pageImage;
        public ImageView pageIcon;
        public ImageView pageDots;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.welcome_message_title);
            body = itemView.findViewById(R.id.welcome_message_body);
            pageImage = itemView.findViewById(R.id.welcome_page_image);
            pageIcon = itemView.findViewById(R.id.welcome_page_icon);
            pageDots = itemView.findViewById(R.id.welcome_page_dots);
        }
    }
}
