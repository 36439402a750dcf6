package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.InAppLoggingFragment;
import com.renratro.android.obfuscated.WindowInsetsHelper;

/**
 * Displays an InAppLoggingFragment
 */
public class InAppLoggingActivity
        extends FragmentActivity
{

    /**
     * Hosts an InAppLoggingFragment in fragment_container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_logging);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.fragment_container);

        // A layout without the container gets no fragment. A fresh start adds exactly one.
        if (findViewById(R.id.fragment_container) != null)
        {
            // However, if we're being restored from a previous state,
            // then we don't need to do anything and should return or else
            // we could end up with overlapping fragments.
            if (savedInstanceState != null)
            {
                return;
            }

            // Create an instance of InAppLoggingFragment
            InAppLoggingFragment logFrag = new InAppLoggingFragment();

            // Add the fragment to the 'fragment_container' view
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, logFrag).commit();
        }
    }
}
