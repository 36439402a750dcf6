package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.att.R;

public class OptimizeMessageFragment extends Fragment {

    private static final String ARG_MESSAGE_INDEX = "message_index";

    /**
     * Static, so it is shared by every instance. Instances created by newInstance keep their
     * own index in their arguments; this value is used only by instances without one.
     */
    public static int messageIndex;

    public static OptimizeMessageFragment newInstance(int index) {
        OptimizeMessageFragment fragment = new OptimizeMessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_INDEX, index);
        fragment.setArguments(args);
        messageIndex = index;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = (ViewGroup) inflater.inflate(R.layout.fragment_optimize_message, container, false);

        Bundle args = getArguments();
        int index = args != null ? args.getInt(ARG_MESSAGE_INDEX, messageIndex) : messageIndex;

        // The index must be within the bounds of optimize_loading_messages, or the lookup
        // throws ArrayIndexOutOfBoundsException.
        String []optimizeMessages = getResources().getStringArray(R.array.optimize_loading_messages);

        ((TextView) v.findViewById(R.id.optimize_message)).setText(optimizeMessages[index]);

        return v;
    }

}
