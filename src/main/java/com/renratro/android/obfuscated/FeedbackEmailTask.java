/*
 * Builds a feedback email in two steps. doInBackground writes the helper's property maps as
 * pretty-printed JSON to a file in the app's files directory and returns a content URI for it.
 * onPostExecute then fills a mailto intent from string resources and attaches that URI if there is
 * one. Both steps stop early once the weakly held context is gone, and a null URI still sends the
 * email without an attachment.
 */
package com.renratro.android.obfuscated;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * FeedbackEmailTask is responsible for asynchronously building and sending email.
 */
public class FeedbackEmailTask extends AsyncTask<Void, Void, Uri> {
    /**
     * Static, so it is shared by every task, and the leading dot makes it a hidden file name.
     */
    public static String profileFileName = ".user_profile.txt";
    @StringRes
    public final int emailIdResId;
    @StringRes
    public final int subjectResId;
    @StringRes
    public final int bodyResId;
    /**
     * Held weakly so that a pending task does not keep the context reachable.
     */
    public WeakReference<Context> contextRef;
    public Logger logger = LoggerFactory.getLogger(FeedbackEmailTask.class);

    public FeedbackEmailTask(Context context) {
        this(context, R.string.feedback_emailId, R.string.feedback_email_subject_text, R.string.feedback_email_body_text);
    }

    /**
     * @param emailIdResId  the Email Id resource id
     * @param subjectResId the Email Subject resource id
     * @param bodyResId    the Email Body resource id
     */
  public FeedbackEmailTask(Context context, @StringRes int emailIdResId, @StringRes int subjectResId, @StringRes int bodyResId) {
        contextRef = new WeakReference<>(context);
        this.subjectResId = subjectResId;
        this.bodyResId = bodyResId;
        this.emailIdResId = emailIdResId;
    }


    @Override
    public Uri doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // JSON object to store meta info
        JsonObject obj = new JsonObject();

        // Asks the helper to collect properties for this context before its static maps are read
        // below.
        FullStoryHelper.collectProperties(contextRef.get());
        // baseline properties
        HashMap<String, Object> properties = FullStoryHelper.properties;
        for (String key : properties.keySet()) {
            // Entries with null values are skipped, and every other value is stored as its
            // toString text.
            if (properties.get(key) != null) obj.addProperty(key, properties.get(key).toString());
        }
        // extra properties
        HashMap<String, Object> extraProperties = FullStoryHelper.extraProperties;
        for (String key : extraProperties.keySet()) {
            obj.addProperty(key, extraProperties.get(key).toString());
        }

        // create a json string
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(obj);

        // create a file here
        File internalFilesDir = context.getFilesDir();
        File file = new File(internalFilesDir, profileFileName);
        OutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            out = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(json.getBytes());
            out.flush();
        } catch (Exception e) {
            logger.error("Either file IO error or file not created.", e);
            // Returning null here still lets onPostExecute send the email, only without an
            // attachment.
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }

        // The authority must match a FileProvider declared for this package, and the files
        // directory must be among its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    @Override
    public void onPostExecute(Uri logUri) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        String version = DeviceUtils.getAppVersion(context);
        String manufacturer = AppUtils.capitalize(Build.MANUFACTURER);
        if (manufacturer == null) {
            manufacturer = context.getString(R.string.not_available_text);
        }

        String deviceId = (String) DeviceSetting.DeviceId.getValue(context);

        // SENDTO with a bare "mailto:" URI limits matching apps to email clients.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // NEW_TASK is required because the stored context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(emailIdResId)});
        // The subject resource is formatted with app name, version and manufacturer, in that
        // order.
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(subjectResId), appName, version, manufacturer));
        // The body resource gets seven arguments in this order: app name, version, manufacturer,
        // model, OS release, account id and device id; the result is parsed as HTML.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(context.getString(bodyResId), appName, version, manufacturer,Build.MODEL, Build.VERSION.RELEASE, DeviceSetting.AccountId.getValue(context), deviceId))).toString();
        if (logUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
            // Putting the URI in ClipData as well lets the read and write grant flags reach the
            // attachment.
            intent.setClipData(ClipData.newRawUri("", logUri));
        }
        logger.d("StartActivity for FeedbackEmail");
        // If no app can handle the intent, nothing is started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
