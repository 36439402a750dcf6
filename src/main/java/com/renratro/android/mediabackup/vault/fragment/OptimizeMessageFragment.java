package com.renratro.android.mediabackup.vault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.att.R;

public class OptimizeMessageFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. Each instance inflated after the latest
     * newInstance call uses that call's index.
     */
    public static int messageIndex;

    public static OptimizeMessageFragment newInstance(int index) {
        OptimizeMessageFragment fragment = new OptimizeMessageFragment();
        messageIndex = index;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = (ViewGroup) inflater.inflate(R.layout.fragment_optimize_message, container, false);

        // messageIndex must be within the bounds of optimize_loading_messages, or the lookup
        // throws ArrayIndexOutOfBoundsException.
        String []optimizeMessages = getResources().getStringArray(R.array.optimize_loading_messages);

        ((TextView) v.findViewById(R.id.optimize_message)).setText(optimizeMessages[messageIndex]);

        return v;
    }

}
