/*
 * Shows the current log file in a text view and lets the user re-read it, mail a copy through an
 * email app, and change the root logger's level from a spinner. onCreateView fixes the log file
 * path before the first read. The initial display and the refresh button both go through showLogs.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import org.apache.commons.io.FileUtils;
import com.renratro.android.obfuscated.TextFileReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Displays in-app logs for use in debugging
 */
public class InAppLoggingFragment extends Fragment {

    /**
     * Holds either the whole log text or an error message naming the file path.
     */
    public TextView logsView;
    public Logger logger = LoggerFactory.getLogger(InAppLoggingFragment.class);
    /**
     * Always the file "logger.current" in the app's private "logs" directory, which getDir creates
     * when it is missing.
     */
    public File logFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.in_app_debug_fragment, container, false);
        logsView = (TextView) parentView.findViewById(R.id.debug_logs);
        logFile = new File(getActivity().getDir("logs", Context.MODE_PRIVATE), "logger.current");

        // Reads the file right away, so the screen opens with the current contents.
        showLogs();

        parentView.findViewById(R.id.debug_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file is copied to a "logs" directory on external storage before it is
                // attached, because the attachment URI points at that copy and not at the private
                // file.
                try {
                    File targetDir = new File(Environment.getExternalStorageDirectory(), "logs");
                    // Starts true so an existing directory counts as ready; if mkdirs fails the
                    // click does nothing.
                    boolean createdDirs = true;
                    if(!targetDir.exists()) {
                        createdDirs = targetDir.mkdirs();
                    }

                    if(!createdDirs)
                        return;

                    File logTmp = new File(targetDir, logFile.getName());
                    FileUtils.copyFile(logFile, logTmp);
                    // A mailto URI with an empty address lets the user choose the recipient in the
                    // mail app.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Debug logs for %s", getString(com.renratro.android.mediabackup.vault.R.string.app_name)));
                    // The body records the root level in effect when the logs are sent.
                    intent.putExtra(Intent.EXTRA_TEXT, "Debug logs attached\nLogging level: " + LoggerFactory.getRootLogger().getLevel());
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logTmp.getAbsolutePath()));
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch(IOException e) {
                    logger.error("Failed to send debug logs to email client", e);
                }
            }
        });

        parentView.findViewById(R.id.debug_refresh_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClicked(v);
            }
        });

        setupLevelSpinner((Spinner) parentView.findViewById(R.id.debug_spinner));

        return parentView;
    }

    private void onRefreshClicked(View view) {
        showLogs();
    }

    /**
     * Replaces the whole text on each call, so a refresh shows any lines written since the last
     * read.
     */
    public final void showLogs() {

        try {
            logsView.setText(TextFileReader.read(logFile));
        } catch(IOException e) {
            logger.warn("Failed to read logs!");
            logsView.setText("Failed to read logs file: " + logFile.getAbsolutePath());
        }
    }

    public final void setupLevelSpinner(Spinner spinner) {

        // The adapter lists Level.LEVEL_NAMES in order, so a spinner position is also an index
        // into that array.
        ArrayAdapter<String> data = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(Level.LEVEL_NAMES));
        spinner.setAdapter(data);
        // Preselects the current root level by matching its string form against the listed names.
        spinner.setSelection(data.getPosition(LoggerFactory.getRootLogger().getLevel().toString()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back through the same array the adapter was built from. A
                // callback for the preselected entry reapplies the level that is already set.
                Level level = Level.fromName(Level.LEVEL_NAMES[position]);
                System.out.println("Setting logger level to: " + level.toString());
                LoggerFactory.getRootLogger().setLevel(level);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
