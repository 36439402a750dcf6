/*
 * Shows a screen saying there is no media to back up, with the title and description chosen from
 * an integer media type kept in the fragment arguments. newInstance writes the type under a fixed
 * key, and onCreateView reads it back, using 0 when the arguments are absent. Type 2 selects the
 * video texts, type 1 the photo-only description, and any other value the general photo texts. The
 * capture and tech-support buttons in the layout are always hidden.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.att.R;

public class EmptyStateFragment extends Fragment {

    /**
     * Callers create instances through newInstance, which stores the media type in the arguments.
     * The public no-argument constructor lets the system recreate the fragment.
     */
    public EmptyStateFragment() {}

    /**
     * The key string must match the one onCreateView reads, or every instance falls back to type
     * 0.
     */
    public static EmptyStateFragment newInstance(int mediaType) {
        EmptyStateFragment fragment = new EmptyStateFragment();
        Bundle args = new Bundle();
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", mediaType);
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * Shows the empty-state texts for the requested media type.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_state, container, false);
        // 0 applies when the arguments or the key are missing, which gives the photo texts.
        int mediaType = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaType = bundle.getInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", 0);
        }
        TextView emptyStateTitleView = view.findViewById(R.id.empty_state_title);
        // Only type 2 gets the video title; types 0 and 1 share the photo title.
        emptyStateTitleView.setText(
                mediaType == 2
                        ? com.renratro.android.mediabackup.vault.R.string.empty_state_no_video_to_backup
                        : com.renratro.android.mediabackup.vault.R.string.empty_state_no_photo_to_backup);
        TextView descriptionView = view.findViewById(R.id.empty_state_description);
        TextView captureButton = view.findViewById(R.id.empty_state_capture_photo_video);
        TextView techSupportButton = view.findViewById(R.id.empty_state_tech_support);

        descriptionView.setText(getEmptyStateMessageRes(mediaType));
        // Both action buttons stay hidden for every media type.
        techSupportButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);

        return view;
    }

    /**
     * Maps the type to a description resource. Types 1 and 2 have their own texts, while 0 and any
     * other value, such as 7, fall to the default photo text.
     */
    public final int getEmptyStateMessageRes(int mediaType) {
        switch (mediaType) {
            case 1:
                return com.renratro.android.mediabackup.vault.R.string.empty_state_no_found_photo_only_to_backup_no_tech_support;
            case 2:
                return com.renratro.android.mediabackup.vault.R.string.empty_state_no_found_videos_to_backup_no_tech_support;
            case 0:
            default:
                return com.renratro.android.mediabackup.vault.R.string.empty_state_no_found_photo_to_backup_no_tech_support;
        }
    }
}
