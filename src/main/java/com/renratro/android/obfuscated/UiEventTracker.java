/*
 * Builds string-keyed property maps for UI analytics events and hands each one to
 * AnalyticsTracker.trackEvent under a UIEvent name; the events cover screens, buttons, dialogs,
 * links, cards, sharing and notifications. Most methods fill keys such as "screen", "dialog" or
 * "button" from enum toString values and skip null optional arguments. The order of the put and
 * putAll calls decides which value wins when keys collide. buildEventProperties is the shared
 * builder for file totals, action, screen and throwback data. Several methods write into the map
 * the caller passes in, so such maps must be mutable, and the caller sees the added keys
 * afterwards.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.BackupIndicatorState;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.fullstory.AppNotification;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiEventTracker
{

    /**
     * Seven UIEvent values in one public static array. The array is not wrapped, so its entries
     * can be replaced by any caller.
     */
    public static UIEvent[] trackedEvents = new UIEvent[]
            {
                    UIEvent.ActionPerformed, UIEvent.ButtonPressed, UIEvent.CardPressed, UIEvent.CardShown,
                    UIEvent.DialogShown, UIEvent.LinkClicked, UIEvent.ScreenShown
            };

    /**
     * Writes "screen" into the caller's map, replacing any earlier value, so the map must be
     * mutable and keeps the key after the call.
     */
    public static void logScreenShown(
            @NonNull Context context,
            @NonNull UIEventScreen screenEvent,
            @NonNull Map<String, String> properties
    )
    {
        properties.put("screen", screenEvent.toString());
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ScreenShown.toString(),
                properties
        );
    }

    /**
     * Sends the map exactly as given under ScreenShown. Nothing is added, so the caller must
     * supply "screen" and any other keys.
     */
    public static void logScreenShownWithMap(
            Context context,
            HashMap<String, String> params
    )
    {
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ScreenShown.toString(),
                params
        );
    }

    /**
     * A screen shown in a dialog: "view" names the dialog; caller params are merged last.
     */
    public static void logScreenShownWithMap(
            Context context,
            UIView view,
            UIEventScreen screen,
            Map<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(3);
        properties.put("view", view.toString());
        properties.put("screen", screen.toString());
        // Because putAll runs after the two puts, a "screen" key in params replaces the value
        // taken from the screen argument.
        if (params != null)
        {
            properties.putAll(params);
        }
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ScreenShown.toString(),
                properties
        );
    }

    /**
     * Records a share. Non-empty files produce content "File" plus file totals; null or empty
     * files produce content "AppLink".
     */
    public static void logSharedVia(@NonNull Context context, String medium, @Nullable List<MediaFile> files, UIEventScreen screen)
    {
        Map<String, String> params = new HashMap<String, String>(8);
        if (files != null && files.size() > 0)
        {
            // Replaces the empty map with the totals map from UploadAnalytics and then writes into
            // that returned map, so it must be mutable.
            params = UploadAnalytics.buildTotalsMapFromList(files);

            JsonArray fileIds = new JsonArray();
            JsonArray fileNames = new JsonArray();
            // Files with a null fileId or fileName are skipped, so the two arrays can differ in
            // length; for example, two files with one null id give one id and two names.
            for (MediaFile file : files)
            {
                if (file.fileId != null)
                {
                    fileIds.add(file.fileId);
                }

                if (file.fileName != null)
                {
                    fileNames.add(file.fileName);
                }
            }

            JsonObject advancedProperties = new JsonObject();

            if (fileIds.size() > 0)
            {
                advancedProperties.add("fileIds", fileIds);
            }

            if (fileNames.size() > 0)
            {
                advancedProperties.add("fileNames", fileNames);
            }

            // advancedProperties is stored as a JSON string and only when at least one array has
            // entries, so files without ids or names add no such key.
            if (advancedProperties.size() > 0)
            {
                params.put("advancedProperties", advancedProperties.toString());
            }

            params.put("content", "File");
        }
        else
        {
            params.put("content", "AppLink");
        }

        if (screen != null)
        {
            params.put("screen", screen.toString());

            // On the Throwback screen, the current throwback item's parameters are merged, and
            // they override earlier keys with the same name.
            if (screen == UIEventScreen.Throwback)
            {
                params.putAll(
                        ThrowbackHelper.toAnalyticsParams(
                                ThrowbackActivity.getCurrentItem()
                        )
                );
            }
        }

        // "medium" is written last, so it overrides any "medium" key that came from the totals or
        // throwback maps.
        params.put("medium", medium);
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.SharedVia.toString(),
                params
        );
    }

    public static void logStoreIdVerification(
            @NonNull Context context,
            @NonNull String storeId,
            boolean success
    )
    {
        Map<String, String> properties = new HashMap<String, String>(8);
        properties.put("storeId", storeId);
        // One key is sent either way; only the event name reflects the outcome.
        UIEvent event = success ? UIEvent.StoreIdVerificationSuccess : UIEvent.StoreIdVerificationFailure;
        AnalyticsTracker.trackEvent(
                context,
                event.toString(),
                properties
        );
    }

    public static void logThrowbackPreview(
            @NonNull Context context,
            @NonNull ThrowbackItem item,
            int throwbackCount,
            @NonNull UIEventScreen screen,
            boolean cardShown
    )
    {
        // Starts from the throwback item's parameters. The file totals are merged after
        // throwbackCount, so on a key clash they win. logCardEvent then adds "card" and "screen".
        HashMap<String, String> params = ThrowbackHelper.toAnalyticsParams(item);
        params.put("throwbackCount", String.valueOf(throwbackCount));
        params.putAll(UploadAnalytics.buildTotalsMapFromList(item.mediaFiles));
        logCardEvent(
                context,
                "ThrowbackPreview",
                screen,
                params,
                cardShown
        );
    }

    /**
     * Returns a new mutable map built in this order: file totals, then "dialog", "action" and
     * "screen", with throwback parameters last. Later entries override earlier ones. A non-null
     * but empty list still goes through buildTotalsMapFromList.
     */
    public static Map<String, String> buildEventProperties(
            @Nullable UIEventAction action,
            @Nullable UIEventScreen screen,
            @Nullable UIView dialog,
            @Nullable List<MediaFile> files
    )
    {
        Map<String, String> params = new HashMap<String, String>(9);
        if (files != null)
        {
            params.putAll(UploadAnalytics.buildTotalsMapFromList(files));
        }
        if (dialog != null)
        {
            params.put("dialog", dialog.toString());
        }
        if (action != null)
        {
            params.put("action", action.toString());
        }
        if (screen != null)
        {
            params.put("screen", screen.toString());

            if (screen == UIEventScreen.Throwback)
            {
                params.putAll(
                        ThrowbackHelper.toAnalyticsParams(
                                ThrowbackActivity.getCurrentItem()
                        )
                );
            }
        }
        return params;
    }

    /**
     * "action" goes in first, so the caller's properties can override it. "source" comes from the
     * current tab only when properties lack it. "screen" goes in last and overrides any caller
     * value.
     */
    public static void logActionPerformed(
            @NonNull Context context,
            @NonNull UIEventAction action,
            @Nullable UIEventScreen screen,
            @Nullable Map<String, String> properties
    )
    {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", action.toString());
        if (properties != null)
        {
            params.putAll(properties);
        }
        // Example: properties {"source":"Share"} keeps Share, while null properties give the
        // current tab value.
        if (!params.containsKey("source"))
        {
            params.put("source", (String) UISetting.CurrentTab.getValue(context));
        }
        if (screen != null)
        {
            params.put("screen", screen.toString());
        }
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ActionPerformed.toString(),
                params
        );
    }

    /**
     * Sends a single fixed flag under AppUpdated.
     */
    public static void logAppUpdated(@NonNull Context context)
    {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("applicationUpgraded", "true");
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.AppUpdated.toString(),
                params
        );
    }

    /**
     * params is merged after "screen", so it can override the screen. backupState uses name(), the
     * enum constant's declared name, and is written last, so params cannot override it.
     */
    public static void logBackupIndicatorShown(
            @NonNull Context context,
            @Nullable UIEventScreen screenEvent,
            @NonNull BackupIndicatorState backupState,
            @Nullable HashMap<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(8);
        if (screenEvent != null)
        {
            properties.put("screen", screenEvent.toString());
        }
        if (params != null)
        {
            properties.putAll(params);
        }
        properties.put("backupState", backupState.name());
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.BackupIndicatorShown.toString(),
                properties
        );
    }

    /**
     * Same event as logButtonPressedWithRating, with no "rating" key.
     */
    public static void logButtonPressed(
            @NonNull Context context,
            @NonNull UIView button,
            @Nullable UIEventScreen screen)
    {
        logButtonPressedWithRating(context, button, screen, null);
    }

    /**
     * "button" is always present; "screen" and "rating" appear only when their arguments are
     * non-null.
     */
    public static void logButtonPressedWithRating(
            @NonNull Context context,
            @NonNull UIView button,
            @Nullable UIEventScreen screen,
            @Nullable UIView rating
    )
    {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("button", button.toString());

        if (screen != null)
        {
            params.put("screen", screen.toString());
        }
        if(rating != null)
        {
            params.put("rating", rating.toString());
        }

        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ButtonPressed.toString(),
                params
        );
    }

    /**
     * Caller params go in last, so they can replace the "button" and "screen" values set from the
     * arguments.
     */
    public static void logButtonPressedWithMap(
            @NonNull Context context,
            @NonNull UIView button,
            @Nullable UIEventScreen screen,
            @Nullable Map<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(8);
        properties.put("button", button.toString());

        if (screen != null)
        {
            properties.put("screen", screen.toString());
        }
        if (params != null)
        {
            properties.putAll(params);
        }
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ButtonPressed.toString(),
                properties
        );
    }

    /**
     * Sends the caller's map unchanged; all keys, including "button", are the caller's
     * responsibility.
     */
    public static void logButtonPressedRaw(
            @NonNull Context context,
            @NonNull HashMap<String, String> params
    )
    {
        AnalyticsTracker.trackEvent(context, UIEvent.ButtonPressed.toString(), params);
    }

    /**
     * A null source leaves the extra map empty, so the event matches logButtonPressedWithMap with
     * no extras.
     */
    public static void logButtonPressedFromSource(
            @NonNull Context context,
            @NonNull UIView button,
            @Nullable UIEventScreen screen,
            @Nullable UIView source
    )
    {
        HashMap<String, String> params = new HashMap<String, String>(1);
        if(source != null)
        {
            params.put("source", source.toString());
        }
        logButtonPressedWithMap(
                context,
                button,
                screen,
                params
        );
    }

    /**
     * Writes "card" and "screen" into the caller's map, overriding existing values. shown picks
     * CardShown; otherwise CardPressed is sent.
     */
    public static void logCardEvent(
            @NonNull Context context,
            @NonNull String cardName,
            @NonNull UIEventScreen screen,
            @NonNull HashMap<String, String> params,
            boolean shown
    )
    {
        params.put("card", cardName);
        params.put("screen", screen.toString());
        AnalyticsTracker.trackEvent(
                context,
                shown ? UIEvent.CardShown.toString() : UIEvent.CardPressed.toString(),
                params
        );
    }

    /**
     * Sends only the dialog name; see logDialogShownWithMap to add a screen or extra keys.
     */
    public static void logDialogShown(
            @NonNull Context context,
            @NonNull UIView dialog
    )
    {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("dialog", dialog.toString());

        AnalyticsTracker.trackEvent(
                context,
                UIEvent.DialogShown.toString(),
                params
        );
    }

    /**
     * params is merged last, so its values replace "dialog" and "screen" on a key clash.
     */
    public static void logDialogShownWithMap(
            @NonNull Context applicationContext,
            @NonNull UIView dialog,
            @Nullable UIEventScreen screenEvent,
            @Nullable Map<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(2);
        properties.put("dialog", dialog.toString());
        if (screenEvent != null)
        {
            properties.put("screen", screenEvent.toString());
        }
        if (params != null)
        {
            properties.putAll(params);
        }
        AnalyticsTracker.trackEvent(
                applicationContext,
                UIEvent.DialogShown.toString(),
                properties
        );
    }

    /**
     * Writes into the caller's map. Only file totals are built, since action, screen and dialog
     * are null, and they overwrite matching caller keys.
     */
    public static void logDownloadFail(
            @NonNull Context context,
            @NonNull List<MediaFile> files,
            @NonNull HashMap<String, String> params
    )
    {
        params.putAll(buildEventProperties(null, null, null, files));
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.DownloadFail.toString(),
                params
        );
    }

    /**
     * Same event as logLinkClickedWithMap, with no extra keys.
     */
    public static void logLinkClicked(
            @NonNull Context context,
            @NonNull UIView link,
            @Nullable UIEventScreen screen)
    {
        logLinkClickedWithMap(context, link, screen, null);
    }

    /**
     * "link" is set first and params merged last, so params can override both "link" and "screen".
     */
    public static void logLinkClickedWithMap(
            @NonNull Context context,
            @NonNull UIView link,
            @Nullable UIEventScreen screen,
            @Nullable HashMap<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(2);
        properties.put("link", link.toString());

        if (screen != null)
        {
            properties.put("screen", screen.toString());
        }

        if (params != null)
        {
            properties.putAll(params);
        }
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.LinkClicked.toString(),
                properties
        );
    }

    /**
     * intent, campaignName and channel may be null and are then stored as null values.
     * The queue is flushed right after the event has been handed off.
     */
    public static void logNotificationSent(
            @NonNull Context context,
            String intent,
            String campaignName,
            String channel
    )
    {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("intent", intent);
        properties.put("campaignName", campaignName);
        // The timezone is the only value here that does not come from an argument.
        properties.put("timezone", ZoneUtil.getTimezone());
        properties.put("channel", channel);

        // The event name comes from AnalyticEvent, not UIEvent as in the other methods here.
        AnalyticsTracker.trackEvent(
                context,
                AnalyticEvent.Notification.toString(),
                properties
        );

        AnalyticsTracker2.flush();
    }

    /**
     * params can override "screen", but "message" is written last and always comes from the
     * message argument.
     */
    public static void logMessageShown(
            @NonNull Context context,
            @Nullable UIEventScreen screenEvent,
            @NonNull String message,
            @Nullable HashMap<String, String> params
    )
    {
        Map<String, String> properties = new HashMap<String, String>(8);
        if (screenEvent != null)
        {
            properties.put("screen", screenEvent.toString());
        }
        if (params != null)
        {
            properties.putAll(params);
        }
        properties.put("message", message);
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.MessageShown.toString(),
                properties
        );
    }

    /**
     * With null properties a new map is used; otherwise the caller's map is modified in place. The
     * button argument fills buildEventProperties' dialog slot, so it is stored under "dialog".
     */
    public static void logEvent(
            @NonNull Context context,
            @Nullable UIView button,
            @NonNull UIEvent event,
            @Nullable UIEventAction action,
            @Nullable UIEventScreen screen,
            @Nullable Map<String, String> properties,
            @Nullable List<MediaFile> files,
            @Nullable String source
    )
    {
        if (properties == null)
        {
            properties = new HashMap<String, String>(9);
        }
        properties.putAll(buildEventProperties(action, screen, button, files));
        // fileType is added only for an ActionPerformed event on FullView with exactly one file:
        // Photo when isPhoto() is true, Video otherwise.
        if (screen == UIEventScreen.FullView && UIEvent.ActionPerformed == event)
        {
            if (files != null && files.size() == 1)
            {
                MediaFile file = files.get(0);
                MediaType fileType = MediaType.Video;
                if (file.isPhoto())
                {
                    fileType = MediaType.Photo;
                }
                properties.put("fileType", fileType.getFileType());
            }
        }
        // ActionPerformed events get "source" from the current tab, and an explicit source
        // argument then replaces it. Example: ButtonPressed with a null source adds no "source"
        // key.
        if (UIEvent.ActionPerformed == event)
        {
            String currentTab = (String) UISetting.CurrentTab.getValue(context);
            properties.put("source", currentTab);
        }
        if (source != null)
        {
            properties.put("source", source);
        }
        AnalyticsTracker.trackEvent(
                context,
                event.toString(),
                properties
        );
    }

    /**
     * Same as logActionPerformedWithFiles with no extra properties.
     */
    public static void logActionPerformedForFiles(
            @NonNull Context context,
            @NonNull UIEventAction action,
            @NonNull UIEventScreen screen,
            @NonNull List<MediaFile> files
    )
    {
        logActionPerformedWithFiles(context, action, screen, files, null);
    }

    /**
     * files must be non-null because size() is called on it. Unlike logActionPerformed, "source"
     * is always taken from the current tab first, and caller properties go in last, so they can
     * override source, fileType, action or screen.
     */
    public static void logActionPerformedWithFiles(
            @NonNull Context context,
            @NonNull UIEventAction action,
            @NonNull UIEventScreen screen,
            @NonNull List<MediaFile> files,
            @Nullable Map<String, String> properties
    )
    {
        Map<String, String> params = buildEventProperties(action, screen, null, files);

        if (screen == UIEventScreen.FullView && files.size() == 1)
        {
            MediaFile file = files.get(0);
            MediaType fileType = MediaType.Video;
            if (file.isPhoto())
            {
                fileType = MediaType.Photo;
            }
            params.put("fileType", fileType.getFileType());
        }

        String currentTab = (String) UISetting.CurrentTab.getValue(context);
        params.put("source", currentTab);

        if (properties != null)
        {
            params.putAll(properties);
        }
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ActionPerformed.toString(),
                params
        );
    }

    /**
     * Sends exactly two keys, the dialog and the screen, with no caller extras.
     */
    public static void logDialogShownOnScreen(
            @NonNull Context context,
            @NonNull UIView dialog,
            @NonNull UIEventScreen screen
    )
    {
        Map<String, String> properties = new HashMap<String, String>(2);
        properties.put("dialog", dialog.toString());
        properties.put("screen", screen.toString());

        AnalyticsTracker.trackEvent(
                context,
                UIEvent.DialogShown.toString(),
                properties
        );
    }

    /**
     * Uses the notification's own displayNotification flag and omits intentType and intentName.
     */
    public static void logNotificationShown(
            @NonNull final Context context,
            @NonNull UIView intent,
            @NonNull AppNotification appNotification
    )
    {
        logNotificationDetails(context, intent, appNotification, null, null, appNotification.displayNotification);
    }

    public static void logNotificationDetails(
            @NonNull final Context context,
            @NonNull UIView intent,
            @NonNull AppNotification notification,
            @Nullable String intentType,
            @Nullable String intentName,
            boolean displayNotification)
    {
        // Optional notification fields are left out when null. "intent", "timezone",
        // "displayNotification" and "channel" are always sent.
        Map<String, String> properties = new HashMap<String, String>(15);
        properties.put("intent", intent.toString());
        properties.put("timezone", ZoneUtil.getTimezone());

        if (notification.campaignName != null)
        {
            properties.put("campaignName", notification.campaignName);
        }
        if (notification.category != null)
        {
            properties.put("category", notification.category);
        }
        if (notification.displaySource != null)
        {
            properties.put("displaySource", notification.displaySource.name());
        }
        properties.put("displayNotification", String.valueOf(displayNotification));

        // A null channel falls back to the notification_default_channel string resource, so
        // "channel" is never missing.
        String channel = notification.channel;
        if (channel == null)
        {
            channel = context.getString(R.string.notification_default_channel);
        }
        properties.put("channel", channel);

        if (intentType != null)
        {
            properties.put("intentType", intentType);
        }
        if (intentName != null)
        {
            properties.put("intentName", intentName);
        }

        AnalyticsTracker.trackEvent(
                context,
                UIEvent.Notification.toString(),
                properties);
    }

    /**
     * Sends the view under the lowercase key "viewdisplayed" and always sets "source" from the
     * current tab.
     */
    public static void logViewActionPerformed(
            final Context context,
            @NonNull UIEventAction actionEvent,
            @NonNull UIView viewAction,
            @NonNull UIEventScreen screenEvent
    )
    {
        Map<String, String> properties = new HashMap<String, String>(4);

        properties.put("action", actionEvent.toString());
        properties.put("viewdisplayed", viewAction.toString());
        properties.put("screen", screenEvent.toString());
        String currentTab = (String) UISetting.CurrentTab.getValue(context);
        properties.put("source", currentTab);

        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ActionPerformed.toString(),
                properties);
    }

    /**
     * A null map is replaced by a new one; otherwise the caller's map is modified and any "screen"
     * in it is overwritten.
     */
    public static void logScreenDismissed(
            @NonNull Context applicationContext,
            @NonNull UIEventScreen uiEvent,
            @Nullable Map<String, String> properties
    )
    {
        if (properties == null)
        {
            properties = new HashMap<String, String>();
        }
        properties.put(
                "screen",
                uiEvent.toString()
        );
        AnalyticsTracker.trackEvent(
                applicationContext,
                UIEvent.ScreenDismissed.toString(),
                properties
        );
    }

    /**
     * Sends only the "screen" key under ScreenShown, in a new map, so no caller map is modified.
     */
    public static void logScreenShownSimple(
            @NonNull Context context,
            @NonNull UIEventScreen screenEvent
    )
    {
        Map<String, String> properties = new HashMap<String, String>(1);
        properties.put("screen", screenEvent.toString());
        AnalyticsTracker.trackEvent(
                context,
                UIEvent.ScreenShown.toString(),
                properties
        );
    }

}
