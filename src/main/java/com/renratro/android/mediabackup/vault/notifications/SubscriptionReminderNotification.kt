/*
 * Runs as a background worker that posts a storage-subscription reminder notification. doWork
 * posts nothing when the storage-notification flag is off, when reminderType is not 5, or when no
 * current plan exists. Otherwise it picks an unlimited or free title and campaign name. The choice
 * depends on whether the plan's tier name or storage display name equals the unlimited string,
 * ignoring case. It then builds the notification with a learn-about body, records a Displayed
 * event and posts it. Every path returns success, so WorkManager does not retry the work.
 */
package com.renratro.android.mediabackup.vault.notifications

import android.content.Context
import androidx.work.WorkerParameters
import com.renratro.android.home.sync.util.SubscriptionCheckUtil
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.obfuscated.ResourceUtils

class SubscriptionReminderNotification {
    class SubscriptionReminderNotificationWorker(context: Context, workerParams: WorkerParameters) :
        LocalNotifications.LocalNotificationWorker(context, workerParams) {
        /**
         * Stays empty until doWork sets it, which happens before the notification is built.
         */
        private var campaignName: String = ""
        override fun getWorkType(): Int = 3
        override fun getChannelName(): String = context.getString(R.string.notification_channel_subscription_reminders)
        override fun getNotificationId(): Int = 56743893

        override fun doWork(): Result {
            if (!ResourceUtils.getBooleanResource(
                    context,
                    com.renratro.android.mediabackup.vault.att.R.bool.feature_storage_notification
                )
            )
                return Result.success()
            if (reminderType == 5) {
                val subscriptionPlanDetails =
                    SubscriptionCheckUtil.getCurrentPlan(context) ?: return Result.success()
                val messageTitle = if (subscriptionPlanDetails.tierName.equals(
                        context.getString(R.string.settings_account_unlimited_string),
                        true
                    ) ||
                    subscriptionPlanDetails.storageDisplayName.equals(
                        context.getString(R.string.settings_account_unlimited_string),
                        true
                    )
                )
                    context.getString(R.string.unlimited_storage_notification_title)
                else
                    context.getString(R.string.free_storage_notification_title)
                campaignName = if (subscriptionPlanDetails.tierName.equals(
                        context.getString(R.string.settings_account_unlimited_string),
                        true
                    ) ||
                    subscriptionPlanDetails.storageDisplayName.equals(
                        context.getString(R.string.settings_account_unlimited_string),
                        true
                    )
                )
                    "SUNSET_UNLIMITED"
                else
                    "SUNSET_LIMITED"
                val notification =
                    buildNotification(
                        campaignName,
                        BackupReminderNotification.expandReminderTemplate(
                            context,
                            context.getString(R.string.txt_learn_abt)
                        ),
                        notificationId,
                        messageTitle
                    )
                // The Displayed event is recorded before the notification is posted.
                LocalNotifications.recordSubscriptionEvent(context, campaignName, "Displayed")
                // The tag and the fixed id together identify the notification, so a later post
                // replaces an earlier one.
                notificationManager.notify(
                    LocalNotifications::class.java.simpleName,
                    notificationId,
                    notification
                )
            }
            return Result.success()
        }
    }
}
