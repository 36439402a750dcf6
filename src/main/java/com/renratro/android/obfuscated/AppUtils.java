/*
 * Collects static helpers that screens across the app call to launch explore, popup, sync and
 * sign-in screens, to read stored device, sync and UI settings when choosing a flow, to decode and
 * rotate bitmaps, and to format sizes, durations, dates and text. The navigation helpers read
 * flags from DeviceSetting and feature resources and then pick a target activity.
 * navigateAccountUpgrade relies on shouldShowRenratroIdSetup, isRenratroIdTokenExpired and
 * isRenratroIdSetupDone, which all read the same SetupCompleted flag, so the order of those calls
 * matters. Carrier helpers compare the carrier_id string resource with CarrierName values, and the
 * plan and feature checks build on them. Explore screens get their item through static setters
 * called just before the intent starts, not through extras.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.RenratroIdAccountUpgradeActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreGroupActivity;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;
import com.renratro.android.mediabackup.vault.activity.PopupActivity;
import com.renratro.android.mediabackup.vault.activity.VP1WelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.VP3WelcomeActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.CarrierName;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /** An old throwback table is rebuilt until the server's throwback data has been checked once. */
    public static boolean shouldRecreateTables(Context context) {
        return !(Boolean) UISetting.ServerThrowbackDatabaseChecked.getValue(context);
    }

    /**
     * Shared logger for this class; only navigateAccountUpgrade writes to it, with debug messages
     * on its account-ID upgrade branches.
     */
    public static final Logger log = LoggerFactory.getLogger(AppUtils.class);

    /**
     * Picks the single-item screen when the item has file ids and is not a placeholder, and the
     * group screen otherwise. The item is handed over through that activity's static setter, which
     * must run before the launch. NEW_TASK lets a non-activity context such as the application
     * start the screen.
     */
    public static void startExploreItem(Context context, ExploreItem exploreItem, String source) {
        final boolean isOneImage = exploreItem.hasFileIds() && !exploreItem.isPlaceHolder;
        final Intent intent = new Intent(context, (isOneImage ? ExploreItemActivity.class : ExploreGroupActivity.class));
        if (isOneImage) {
            ExploreItemActivity.setExploreItem(exploreItem);
        } else {
            ExploreGroupActivity.setCurrentItem(exploreItem);
        }
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Follows the same pattern as startExploreItem: the persona is stored through a static setter
     * before the launch, and the source string travels as an extra.
     */
    public static void startExplorePeopleItem(Context context, Persona persona, String source) {
        final Intent intent = new Intent(context, ExplorePeopleItemActivity.class);
        ExplorePeopleItemActivity.setPersona(persona);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Decodes the image at filePath, downsampling it when both requested sizes are positive, and
     * turns it upright from its EXIF orientation. Returns null only when decoding fails. Only the
     * 90, 180 and 270 degree orientations cause a rotation; every other value, including the
     * mirrored ones, leaves the bitmap as decoded.
     */
    public static Bitmap loadRotatedBitmap(String filePath, int requestedWidth, int requestedHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        Bitmap preRotationBitmap;
        if (requestedWidth > 0 && requestedHeight > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills only outWidth and outHeight and allocates no pixels, and
            // calculateInSampleSize needs those values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels at the chosen power-of-two reduction, so the result
            // can still be somewhat larger than the requested size.
            preRotationBitmap = BitmapFactory.decodeFile(filePath, options);
        } else {
            // A requested size of zero or less means no limit, and the file is decoded at full
            // resolution.
            preRotationBitmap = BitmapFactory.decodeFile(filePath);
        }

        // Get EXIF info; if fail, return non-rotated image
        if (preRotationBitmap == null) {
            return null;
        }
        ExifInterface exif;
        // If the EXIF data cannot be read, the decoded bitmap is returned without rotation.
        try {
            exif = new ExifInterface(filePath);
        } catch (Exception e) {
            return preRotationBitmap;
        }

        // Get orientation; if not recognized, return non-rotated image
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        float rotationDegrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegrees = 270;
                break;
            default:
                rotationDegrees = 0;
                break;
        }
        if (rotationDegrees == 0) {
            return preRotationBitmap;
        }

        // Rotate image
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // Creating the bitmap with the rotation matrix swaps width and height for 90 and 270
        // degrees; the filter flag smooths the resampled pixels.
        return Bitmap.createBitmap(preRotationBitmap, 0, 0, preRotationBitmap.getWidth(), preRotationBitmap.getHeight(), matrix, true);
    }

    /**
     * Returns a copy of text with the first case-insensitive occurrence of match set in bold; a
     * blank match, or no occurrence, gives plain text. For example, text "Beach Day" and match
     * "day" find index 6 to 9, so "Day" is bolded. The match is searched without trimming, so any
     * surrounding spaces must also appear in text.
     */
    public static SpannableStringBuilder highlightMatch(String text, String match) {
        SpannableStringBuilder highlighted = new SpannableStringBuilder();

        if (!match.trim().isEmpty()) {
            // Both strings are lowercased with one fixed locale so matching does not depend on the
            // device language, and the indices found in textLower are applied to the original
            // text.
            final String textLower = text.toLowerCase(Locale.US);
            final String matchLower = match.toLowerCase(Locale.US);
            int matchStart = textLower.indexOf(matchLower);
            int matchEnd = matchStart + matchLower.length();

            if (matchStart >= 0 && matchEnd >= 0) {
                highlighted.append(text);
                highlighted.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, 0);
            } else {
                highlighted.append(text);
            }
        } else {
            highlighted.append(text);
        }
        return highlighted;
    }

    /**
     * Opens the activity registered in ServiceLocator under the sync main id, with CallFilterApi
     * set to false. It then finishes the calling activity so that activity leaves the back stack.
     */
    public static void navigateSyncMainActivity(@NonNull final Activity activity, boolean clearActivityTask) {
        final Class<?> mainActivity = ServiceLocator.getInstance().getRequiredClass(R.id.sync_main_activity);
        final Intent intent = new Intent(activity, mainActivity);
        if(clearActivityTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", false);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Chooses the next screen in a fixed order. A logout caused by a security exception goes
     * straight to account upgrade, and unfinished setup goes to a welcome screen. Otherwise the
     * registered main activity is used, switched to account upgrade when account-ID setup is
     * pending or its refresh token has expired. Only this last path uses clearActivityTask and
     * sets the CallFilterApi extra.
     */
    public static void navigateAccountUpgrade(@NonNull final Context context, boolean clearActivityTask) {
        Class<?> accountUpgradeActivity = ServiceLocator.getInstance().getRequiredClass(R.id.sync_main_activity);

        boolean appLoggedOutBySecurityException = DeviceSetting.AppLoggedOutBySecurityException.getValue(context);
        if (appLoggedOutBySecurityException) {
            log.d("navigateAccountUpgradeActivity all SetupComplete - RefreshTokenFailed");
            accountUpgradeActivity = RenratroIdAccountUpgradeActivity.class;
            context.startActivity(new Intent(context, accountUpgradeActivity));
            return;
        }

        boolean setupCompleted = DeviceSetting.SetupCompleted.getValue(context);
        if (!setupCompleted) {
            Class<?> vp1WelcomeActivity;
            // The feature_mdn_first resource flag selects the VP3 welcome screen instead of VP1.
            if(ResourceUtils.getBooleanResource(context, R.bool.feature_mdn_first)) {
                vp1WelcomeActivity = VP3WelcomeActivity.class;
            } else {
                vp1WelcomeActivity = VP1WelcomeActivity.class;
            }
            context.startActivity(new Intent(context, vp1WelcomeActivity));
            return;
        }

        boolean callFilterApi = true;
        // Clearing SetupCompleted here makes isRenratroIdTokenExpired below return false, so it
        // cannot override this choice.
        if (AppUtils.shouldShowRenratroIdSetup(context)) {
            callFilterApi = false;
            accountUpgradeActivity = RenratroIdAccountUpgradeActivity.class;

            // With SetupCompleted now false, a later call of this method takes the welcome branch
            // above until setup is completed again.
            DeviceSetting.UserAuthenticated.setValue(context, false);
            DeviceSetting.SetupCompleted.setValue(context, false);
        }

        if (AppUtils.isRenratroIdTokenExpired(context)) {
            log.d("navigateAccountUpgradeActivity all SetupComplete - RefreshTokenFailed");
            accountUpgradeActivity = RenratroIdAccountUpgradeActivity.class;
            callFilterApi = false;
        }

        final Intent intent = new Intent(context, accountUpgradeActivity);
        if(clearActivityTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // CallFilterApi stays true only when neither account-ID branch fired.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", callFilterApi);

        context.startActivity(intent);
    }

    /**
     * Runs FeedbackEmailTask on the shared thread-pool executor, so it can run alongside other
     * AsyncTasks instead of waiting in the default serial queue.
     */
    public static void runBackgroundTask(@NonNull final Context context) {
        new FeedbackEmailTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds a new watcher on each call, so calling twice on one field runs the callback twice per
     * edit. The callback runs after every change, and a null callback is ignored.
     */
    public static void addTextChangedCallback(EditText editText, final Runnable callback) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no body
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no body
            }

            @Override public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Shows the no-network popup on every call, with both finish options off, and logs that the
     * dialog was shown.
     */
    public static void showNoNetworkPopup(@NonNull final Context context) {
        showPopup(context, R.drawable.ic_popup_no_wifi, com.renratro.android.mediabackup.vault.R.string.no_network_header,
                com.renratro.android.mediabackup.vault.R.string.no_network_message, false, false);
        UiEventTracker.logDialogShown(context, UIView.NetworkUnavailable);
    }

    /**
     * Shows the popup at most once while NetworkStateHolder keeps its shown flag. The flag is set
     * before the popup starts, so a repeated call does nothing. Unlike showNoNetworkPopup, this
     * passes true for both the finish-on-Wi-Fi and the finish-on-sync-start extras.
     */
    public static void showNoNetworkPopupOnce(@NonNull final Context context) {
        NetworkStateHolder networkStateHolder = NetworkStateHolder.getInstance();
        if (!networkStateHolder.isNoNetworkPopupShown()) {
            networkStateHolder.setNoNetworkPopupShown(true);
            showPopup(context, R.drawable.ic_popup_no_wifi, com.renratro.android.mediabackup.vault.R.string.no_network_header,
                    com.renratro.android.mediabackup.vault.R.string.no_network_message, true, true);
            UiEventTracker.logDialogShown(context, UIView.NetworkUnavailable);
        }
    }

    /**
     * Resolves the header and message strings here, so PopupActivity receives text rather than
     * resource ids. messageArgs fill format placeholders in the message only. NEW_TASK is set so
     * any context can start the popup.
     */
    public static void showPopup(@NonNull final Context context, int iconId, int messageHeaderId, int messageId, boolean finishOnWifiConnected,
            boolean finishOnSyncStart, Object... messageArgs) {

        Intent i = new Intent(context, PopupActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityIconId", iconId);
        i.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessageHeader", context.getString(messageHeaderId));
        i.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessage", context.getString(messageId, messageArgs));
        i.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnWifiConnected", finishOnWifiConnected);
        i.putExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnSyncStart", finishOnSyncStart);
        context.startActivity(i);
    }

    /**
     * Lowercases every uppercase AM and PM in the string, not just a trailing marker; for example
     * "9:05 PM" becomes "9:05 pm".
     */
    public static String normalizeAmPm(@NonNull String dateTime) {
        return dateTime.replace("AM", "am").replace("PM", "pm");
    }

    /**
     * Removes literal "null" parts from a comma-joined string: "null,null" and a lone "null"
     * become empty, "null,Paris" becomes "Paris", and "Paris,null" becomes "Paris".
     */
    public static String cleanNullParts(@NonNull String dateTime) {
        return dateTime.replace("null,null", "").replaceAll("^null,", "").replaceAll(",null$", "").replaceAll("^null$", "");
    }

    /**
     * Returns the digits-only form of a phone number. It returns null when the input is empty, is
     * not exactly mdn_length_max digits long, starts with 0 or 1, or repeats a single digit
     * throughout. With a length of 10, "(234) 567-8901" gives "2345678901", while "222-222-2222"
     * gives null.
     */
    public static String parseMdn(Context context, String mdnIn) {
        if (TextUtils.isEmpty(mdnIn)) {
            return null;
        }

        // Spaces, dashes, parentheses and a leading plus are dropped before the length check, so
        // any country-code digits count toward the length.
        String mdn = mdnIn.replaceAll("[^0-9]", "");
        int mdnLength = context.getResources().getInteger(R.integer.mdn_length_max);

        // Check max length
        if (mdn.length() == mdnLength) {

            // Check high/low area codes
            if (mdn.charAt(0) != '0' && mdn.charAt(0) != '1') {

                // Check repeating numbers
                boolean valid = false;
                // Compares each later digit with the first; a single difference is enough to make
                // the number valid.
                for (int i = 1; i < mdnLength; i++) {
                    if (mdn.charAt(i) != mdn.charAt(0)) {
                        valid = true;
                        break;
                    }
                }
                if (valid) {
                    return mdn;
                }
            }
        }
        return null;
    }

    /**
     * Stores the app-lock switch, then logs which button was pressed and on which screen.
     */
    public static void setAppLockEnabled(@NonNull Context context, boolean enabled, @NonNull UIEventScreen fromScreen) {
        UISetting.SecureAppSwitch.setValue(context, enabled);
        UiEventTracker.logButtonPressed(context, enabled ? UIView.EnableAppLock : UIView.DisableAppLock, fromScreen);
    }

    /**
     * Returns the largest power of two by which the image can be divided while both sides stay at
     * least as large as requested, or 1 when the image already fits. For a 4000 by 3000 image and
     * a 1000 by 750 request, the halves 2000 and 1500 still meet the request when divided by 1 and
     * by 2. The loop therefore doubles to 4 and stops there, because 375 is below 750, and the
     * decode yields 1000 by 750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The Any connection type allows cellular backup and Wifi restricts backup to Wi-Fi. Enabling
     * starts a sync if none is running. Disabling stops a running sync only when Wi-Fi is not
     * connected, so a sync already on Wi-Fi continues.
     */
    public static void setCellularBackupEnabled(@NonNull Context context, boolean enabled, @NonNull UIEventScreen fromScreen) {
        SyncDeviceSetting.BackupConnectionType.setValue(context, enabled ? SyncConnectionType.Any : SyncConnectionType.Wifi);
        UiEventTracker.logButtonPressed(context, enabled ? UIView.CellularBackupEnabled : UIView.CellularBackupDisabled, fromScreen);
        if (enabled && !SyncWorker.isRunning()) {
            SyncWorker.requestSync(context, true);
        }
        if (!enabled && SyncWorker.isRunning() && !NetworkUtil.isWifiConnected(context)) {
            SyncWorker.stopSync();
        }
        // A local broadcast tells in-process listeners that sync settings changed; it is sent on
        // every call, even when the value is unchanged.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncSettingsChanged"));
    }

    /**
     * Trims the string and uppercases its first character, leaving the rest as it is, so "  hello
     * world " gives "Hello world". Null stays null, and a string that is empty after trimming also
     * returns null.
     */
    public static String capitalize(String string) {
        if (string != null) {
            String str = string.trim();
            int stringLen = str.length();
            string = stringLen > 0 ? str.substring(0, 1).toUpperCase() + (stringLen > 1 ? str.substring(1) : "") : null;
        }
        return string;
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 10 dp at
        // density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Splits a byte count into a value and a unit for two text views. Below 1,048,576 bytes (1024
     * times 1024) it uses kilobytes, below 1000 times that it uses megabytes, and above that
     * gigabytes. Each value is formatted by ByteUnits with the pattern #,##0.0 and FLOOR rounding.
     * A size of zero or less shows "0" with the gigabyte unit.
     */
    public static void setFileSizeText(@NonNull Context context, long fileSize, @NonNull TextView valueTextView, @NonNull TextView unitTextView) {
        if (fileSize > 0) {
            if (fileSize < 1048576000L) {
                if (fileSize < 1048576L) {
                    valueTextView.setText(ByteUnits.formatKilobytes(context, fileSize, "#,##0.0", RoundingMode.FLOOR, false));
                    unitTextView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.kb));
                } else {
                    valueTextView.setText(ByteUnits.formatMegabytes(context, fileSize, "#,##0.0", RoundingMode.FLOOR, false));
                    unitTextView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.mb));
                }
            } else {
                valueTextView.setText(ByteUnits.formatGigabytes(context, fileSize, "#,##0.0", RoundingMode.FLOOR, false));
                unitTextView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
            }
        } else {
            valueTextView.setText("0");
            unitTextView.setText(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
        }
    }

    /**
     * Returns the installed versionCode of this package, or -1 when the package lookup throws.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * For the location tag, drops everything from the last comma onward, then clears null parts.
     * For example, "Paris,null,France" becomes "Paris,null" and then "Paris". Other keys get only
     * the null cleanup.
     */
    public static String formatExploreTag(@NonNull Context context, String key, String value) {
        if (key.equals(context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_location))) {
            if (value.contains(",")) {
                value = value.substring(0, value.lastIndexOf(","));
            }
        }
        value = AppUtils.cleanNullParts(value);

        return value;
    }

    /**
     * Splits a duration in milliseconds into hours and the remaining minutes and seconds. For
     * example, 3,725,000 ms gives "01:02:05", and 125,000 ms, which has no full hour, gives
     * "02:05". Hours are padded to two digits but not capped.
     */
    public static String formatDuration(MediaFile mediaFile) {
        long durationHours = TimeUnit.MILLISECONDS.toHours(mediaFile.timeDuration);
        long durationMinutes = TimeUnit.MILLISECONDS.toMinutes(mediaFile.timeDuration) % TimeUnit.HOURS.toMinutes(1);
        long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(mediaFile.timeDuration) % TimeUnit.MINUTES.toSeconds(1);
        return durationHours > 0 ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", durationHours, durationMinutes, durationSeconds)
            : String.format(Locale.ENGLISH, "%02d:%02d", durationMinutes, durationSeconds);
    }

    /**
     * Uses the same thresholds as setFileSizeText but has no kilobyte step, so any size below
     * 1,048,576,000 bytes is formatted in megabytes. The unit string is appended directly after
     * the value with no space.
     */
    public static String formatFileSize(@NonNull Context context, long fileSize) {
        StringBuilder stringBuilder = new StringBuilder();
        if (fileSize > 0) {
            if (fileSize < 1048576000L) {
                stringBuilder.append(ByteUnits.formatMegabytes(context, fileSize, "#,##0.0", RoundingMode.FLOOR, false));
                stringBuilder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.mb));
            } else {
                stringBuilder.append(ByteUnits.formatGigabytes(context, fileSize, "#,##0.0", RoundingMode.FLOOR, false));
                stringBuilder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
            }
        } else {
            stringBuilder.append("0");
            stringBuilder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.gb));
        }
        return stringBuilder.toString();
    }

    /**
     * Treats fileCreationDate as milliseconds since the epoch and formats it with the pattern from
     * the date-format string resource, in the device's default locale and time zone.
     */
    public static String formatCreationDate(@NonNull Context context, @NonNull MediaFile mediaFile) {
        Date date = new Date(mediaFile.fileCreationDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                context.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_date_format), Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    /**
     * Returns the full display height minus the height available to the app, measured in pixels.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;

        // The same metrics object is reused, so realHeight has to be read before this call
        // overwrites it.
        display.getMetrics(metrics);
        int usableHeight = metrics.heightPixels;

        return realHeight - usableHeight;
    }

    /**
     * Adds up fileSize across the list; an empty list gives 0.
     */
    public static long totalFileSize(@NonNull List<MediaFile> fileList) {
        long totalAmount = 0;
        for (MediaFile mediaFile : fileList) {
            totalAmount += mediaFile.fileSize;
        }
        return totalAmount;
    }

    /**
     * Aff, Cricket and Telus builds never report a paid plan. Otherwise a stored plan name counts
     * as paid unless it contains one of the listed substrings, matched case-sensitively. For
     * example, "Tier 1 Basic" is not paid, "Unlimited Plus" is paid, and a missing name is not
     * paid.
     */
    public static boolean hasPaidPlan(@NonNull Context context) {
        if (AppUtils.isAffCarrier(context) || AppUtils.isCricketCarrier(context) || AppUtils.isTelusCarrier(context)) {
            return false;
        }

        String planName = DeviceSetting.PlanName.getValue(context);
        if (planName != null) {
            return !(planName.contains("Free") || planName.contains("Non") || planName.contains("Tier 1") || planName.contains("Repair Program"));
        }
        return false;
    }

    public static boolean isValidIndex(@NonNull List<?> list, int index) {
        return index >= 0 && index < list.size();
    }

    /**
     * This differs from isRenratroIdSetupDone only in requiring the account-ID setup to be not yet
     * completed.
     */
    public static boolean shouldShowRenratroIdSetup(@NonNull Context context) {
        return (Boolean) DeviceSetting.SetupCompleted.getValue(context)
                && !(Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)
                && ResourceUtils.getBooleanResource(context, R.bool.feature_renratro_id);
    }

    /**
     * The stored expiry flag counts only once isRenratroIdSetupDone holds; before that it is
     * ignored.
     */
    public static boolean isRenratroIdTokenExpired(@NonNull Context context) {
        return isRenratroIdSetupDone(context)
                && (Boolean) DeviceSetting.RenratroIdRefreshTokenExpired.getValue(context);
    }


    /**
     * All three must hold: general setup finished, account-ID setup finished, and the
     * feature_renratro_id resource enabled.
     */
    public static boolean isRenratroIdSetupDone(@NonNull Context context) {
        return (Boolean) DeviceSetting.SetupCompleted.getValue(context)
                && (Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)
                && ResourceUtils.getBooleanResource(context, R.bool.feature_renratro_id);
    }

    /**
     * Each carrier check compares the build's carrier_id string resource, ignoring case, with the
     * toString of one CarrierName value.
     */
    public static boolean isAttCarrier(@NonNull Context context) {
        return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Att.toString());
    }

    public static boolean isCricketCarrier(@NonNull Context context) {
        return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Cricket.toString());
    }

    public static boolean isAffCarrier(@NonNull Context context) {
        return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Aff.toString());
    }

    public static boolean isTelusCarrier(@NonNull Context context) {
        return context.getString(com.renratro.android.mediabackup.vault.R.string.carrier_id).equalsIgnoreCase(CarrierName.Telus.toString());
    }

    /**
     * The build's own carrier brand.
     */
    public static boolean isPrimaryCarrier(@NonNull Context context) {
        return isAttCarrier(context);
    }

    /**
     * The carrier's second brand.
     */
    public static boolean isSecondaryCarrier(@NonNull Context context) {
        return isCricketCarrier(context);
    }

    /**
     * Plan benefits (and the privacy-rights page) are offered by the primary carrier.
     */
    public static boolean hasBenefitsProgram(@NonNull Context context) {
        return isPrimaryCarrier(context);
    }

    /**
     * Both carrier brands offer the "limit use of sensitive info" page.
     */
    public static boolean hasSensitiveInfoLimit(@NonNull Context context) {
        return isPrimaryCarrier(context) || isSecondaryCarrier(context);
    }

    /**
     * Once the sign-in id is set up, the email can only be changed outside the app.
     */
    public static boolean shouldShowChangeEmailNote(@NonNull Context context) {
        return isRenratroIdSetupDone(context);
    }

    /**
     * Plan names from other carriers are shown as "Free" or a generic plan label.
     */
    public static boolean shouldUseGenericPlanName(@NonNull Context context) {
        return !isPrimaryCarrier(context);
    }

    /**
     * Reports whether the device has a secure lock screen through KeyguardManager, and returns
     * false if that service is unavailable.
     */
    public static boolean isDeviceSecure(@NonNull Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM == null) {
            return false;
        }
        return myKM.isDeviceSecure();

    }

    /**
     * A file is available when it is non-null, not trashed, and either not pending or already on
     * the device.
     */
    public static boolean isFileAvailable(MediaFile item) {
        return item != null && (!item.isTrashed() && (!item.isPending() || item.isOnDevice()));
    }

    /**
     * New users become ready after their first backup; other users become ready once their account
     * file records are fetched. isNewUser splits the two cases, so only one of the two flags is
     * read. The context comes from the service registered as AppContext, which must exist before
     * this runs.
     */
    public static boolean isFileSyncReady() {
        Context context = (Context) ServiceLocator.getInstance().getService("AppContext");
        boolean firstBackupDone =
                isNewUser(context) &&
                        (Boolean) FileSyncSetting.FirstBackupDone.getValue(context);
        boolean accountFileRecordsFetched =
                !isNewUser(context) &&
                        (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(context);

        return firstBackupDone || accountFileRecordsFetched;
    }

    /**
     * Only the exact stored value "New" marks a new user; calling equals on the literal means a
     * null setting gives false.
     */
    public static boolean isNewUser(@NonNull Context context) {
        return "New".equals(DeviceSetting.NewUser.getValue(context));
    }
}
