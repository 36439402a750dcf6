/*
 * Keeps the count of pending uploads visible as a launcher badge through ShortcutBadger and as a
 * status-bar notification. The constructor gathers the app context, the target activity class and
 * the notification manager, creates the notification channel, and records whether the launcher
 * supports badge counts. When the badge feature flag is on, it shows the current count and
 * subscribes to local sync broadcasts and, behind a second flag, to sync progress updates. Both
 * paths end in showBadge, which clears everything, shows a badge of one, or posts the notification
 * and badge with the count.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fullstory.FullStorySetting;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.Observable;
import java.util.Observer;

public class BadgeUpdater implements Observer {
   public static final Logger logger = LoggerFactory.getLogger(BadgeUpdater.class);
   @SuppressLint("StaticFieldLeak")
   public static BadgeUpdater instance = new BadgeUpdater();
   /**
    * Serves as both the notification id and the PendingIntent request code, so each post replaces
    * the previous notification and clearBadge cancels that same one.
    */
   private static final int NOTIFICATION_UPDATE_PENDING_COUNT = 56743895;
   public final String channelId;
   public final NotificationManager notificationManager;
   public final Context context;
   public final Class<?> activityClass;
   public final boolean badgeEnabled;
   public final boolean enabled;
   public int pendingCount;

   public BadgeUpdater() {
      this.enabled = true;
      this.context = (Context)ServiceLocator.getInstance().get("AppContext");
      this.activityClass = ClassRegistry2.getInstance().getRequiredClass(R.id.sync_main_activity);
      this.notificationManager = (NotificationManager)ContextServices.getSystemService(this.context, "notification");
      this.channelId = this.context.getString(com.renratro.android.mediabackup.vault.R.string.notification_channel_update);
      this.createChannel();
      // Runs before the feature flag check, so support is recorded even when badge updates are
      // disabled.
      UISetting.BadgeCounterSupported.setValue(this.context, ShortcutBadger.isBadgeCounterSupported(this.context));
      this.badgeEnabled = this.context.getResources().getBoolean(R.bool.feature_badge_update);
      // With the flag off, no receiver or observer is registered, and showBadge and onSyncProgress
      // do nothing for this instance.
      if (!this.badgeEnabled) {
         return;
      } else {
         this.showBadge(SyncStatusHelper.getPendingCount(this.context));
         IntentFilter filter = new IntentFilter("com.renratro.android.home.intent.sync.action.ScanForPendingBackupItemsPerformed");
         filter.addAction("com.renratro.android.home.intent.sync.action.UpdateBadge");
         filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
         filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCancelled");
         // Real-time updates are optional; without them the badge changes only when one of the
         // four broadcasts arrives.
         if (this.context.getResources().getBoolean(R.bool.feature_realtime_badge_update)) {
            SyncProgressObservable observable = (SyncProgressObservable)ViewRegistry.getInstance().get(R.id.sync_progress_observable);
            observable.addObserver(this);
         }

         LocalBroadcastManager.getInstance(this.context).registerReceiver(new BadgeUpdater.BadgeReceiver(), filter);
      }
   }

   public static Logger getLogger() {
      return logger;
   }

   /**
    * The field is public and non-final, so the null check rebuilds the instance if it was cleared,
    * and synchronization keeps concurrent callers from building two.
    */
   public static synchronized BadgeUpdater getInstance() {
      if (instance == null) {
         instance = new BadgeUpdater();
      }

      return instance;
   }

   /**
    * Always cancels the notification and resets the count, but removes the launcher badge only
    * when clear is true, so showBadge can replace the badge with another count.
    */
   public final void clearBadge(boolean clear) {
      this.pendingCount = 0;
      this.notificationManager.cancel(NOTIFICATION_UPDATE_PENDING_COUNT);
      if (clear) {
         ShortcutBadger.removeCount(this.context);
      }
   }

   public final void createChannel() {
      // Channels exist only from Android O, so older versions skip this; the channel id is also
      // used as the channel's name.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         String id = this.channelId;
         NotificationChannel channel = new NotificationChannel(id, id, 1);
         channel.setShowBadge(true);
         this.notificationManager.createNotificationChannel(channel);
      }

   }

   public Intent createIntent(Context context, Class<?> cls) {
      Intent intent = new Intent(context, cls);
      // setFlags replaces any earlier flags before the others are added, so an existing instance
      // of the activity is brought forward instead of stacked.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      return intent;
   }

   public final void onSyncProgress(Object o) {
      if (this.badgeEnabled && o instanceof OperationProgress) {
         OperationProgress progress = (OperationProgress)o;
         // Only progress with operation 0 and type 2 changes the badge, and the count is what
         // remains: totalCount 10 and currentCount 4 give 6.
         if (progress.operation != 0) {
            return;
         }
         if (progress.type == 2) {
            logger.d("Sync Progress Update Received, update badge");
            this.showBadge(progress.totalCount - progress.currentCount);
         }
      }

   }

   public void showBadge(int pendingCount) {
      if (this.badgeEnabled) {
         // A zero count with an unseen notification drops the pending-count notification but still
         // shows a launcher badge of 1.
         if (pendingCount == 0 && (Boolean)FullStorySetting.HasUnseenNotification.getValue(this.context)) {
            this.clearBadge(false);
            ShortcutBadger.applyCount(this.context, 1);
         } else {
            // Negative counts are handled like zero, and a CloudStorageExceeded last sync result
            // hides the badge even when files remain.
            if (pendingCount < 1 || SyncSetting.LastSyncResult.getValue(this.context) == SyncResult.CloudStorageExceeded) {
               logger.d("No pending file to upload or Cloud Storage Exceeded, removing badge count.");
               this.clearBadge(true);
            } else {
               this.pendingCount = pendingCount;
               Intent intent = this.createIntent(this.context, this.activityClass);
               // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
               // FLAG_UPDATE_CURRENT lets the reused request code refresh the existing
               // PendingIntent.
               Notification notification = (new NotificationCompat.Builder(this.context, this.channelId)).setContentTitle(this.context.getString(com.renratro.android.mediabackup.vault.R.string.app_name)).setContentText(this.context.getString(com.renratro.android.mediabackup.vault.R.string.notification_sync_with_pending_files)).setSmallIcon(R.drawable.sync_notification_success).setColor(this.context.getColor(R.color.notification_accent_color)).setNumber(pendingCount).setContentIntent(PendingIntent.getActivity(this.context, NOTIFICATION_UPDATE_PENDING_COUNT, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build();
               this.notificationManager.notify(NOTIFICATION_UPDATE_PENDING_COUNT, notification);
               ShortcutBadger.applyCount(this.context, pendingCount);
               logger.d("Showing badge count: " + pendingCount);
            }
         }
      }

   }

   /**
    * Posts to the main looper, so onSyncProgress and the notification calls run on the main thread
    * whatever thread notified the observer.
    */
   @Override
   public void update(Observable observable, Object o) {
      (new Handler(Looper.getMainLooper())).post(() -> this.onSyncProgress(o));
   }

   /**
    * Registered by the constructor with the local broadcast manager; it routes every broadcast to
    * the singleton, not to the instance that registered it.
    */
   public static class BadgeReceiver extends BroadcastReceiver {
      public BadgeReceiver() {
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         Logger logger = getLogger();
         logger.d("Broadcast received with action: " + intent.getAction());
         // A count in the extra wins; without it, the count is computed again through
         // SyncStatusHelper.
         if (intent.hasExtra("com.renratro.android.mediabackup.vault.activity.action.PendingBadgeCount")) {
            int pendingCount = intent.getIntExtra("com.renratro.android.mediabackup.vault.activity.action.PendingBadgeCount", 0);
            BadgeUpdater.getInstance().showBadge(pendingCount);
         } else {
            BadgeUpdater.getInstance().showBadge(SyncStatusHelper.getPendingCount(context));
         }

      }
   }
}
