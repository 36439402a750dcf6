/*
 * Shows a gallery offer card about the user's storage plan. The card is offered only when the
 * storage-notification feature flag is on and a current plan exists. isAvailable loads the plan
 * into planDetails. onCreateView reads the plan again, chooses an "Unlimited Free" or "Free" title
 * and logs a Displayed event. Tapping the card container opens a web page built from the account
 * id, campaign type, device id and channel, after logging an ActionClick event. Every method
 * treats the plan as unlimited when its tier name or its storage display name equals the unlimited
 * settings string, ignoring case.
 */
package com.renratro.android.mediabackup.vault.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.renratro.android.home.settings.device.DeviceSetting
import com.renratro.android.home.sync.file.model.PlanDetails
import com.renratro.android.home.sync.util.SubscriptionCheckUtil
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView
import com.renratro.android.obfuscated.ResourceUtils
import com.renratro.android.obfuscated.UiEventTracker

class StorageSubscriptionReminderFragment : AbstractGalleryOffer() {
    /**
     * Holds the plan last read by isAvailable or onCreateView; it stays null when no current plan
     * was found.
     */
    var planDetails: PlanDetails? = null
    /**
     * Sent as the card tag with every event this fragment logs.
     */
    private val campaignTag = "SunsetCard"
    override fun isAvailable(context: Context): Boolean {
        planDetails = SubscriptionCheckUtil.getCurrentPlan(context)
        // Both the feature flag and a non-null plan are required; reading the plan above also
        // stores it in planDetails as a side effect.
        return ResourceUtils.getBooleanResource(
            context,
            com.renratro.android.mediabackup.vault.att.R.bool.feature_storage_notification
        ) && planDetails != null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =
            inflater.inflate(
                com.renratro.android.mediabackup.vault.att.R.layout.fragment_storage_subscription_reminder,
                container,
                false
            )
        val containerView: ConstraintLayout =
            view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.container_save_photos)
        // The plan is read again here instead of reusing the value stored by isAvailable.
        planDetails = SubscriptionCheckUtil.getCurrentPlan(requireContext())
        planDetails?.let {
            // Either name matching the unlimited string, ignoring case, selects the unlimited
            // title; otherwise the title uses "Free".
            val title = if (it.tierName.equals(
                    getString(R.string.settings_account_unlimited_string),
                    true
                ) || planDetails?.storageDisplayName.equals(
                    getString(R.string.settings_account_unlimited_string),
                    true
                )
            )
                String.format(
                    getString(R.string.subscription_storage_title),
                    "Unlimited Free"
                ) else
                String.format(
                    getString(R.string.subscription_storage_title),
                    "Free"
                )
            val titleTextView: CustomFontTextView =
                view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.textView_changes_to_photos)
            titleTextView.text = title
            // Displayed is logged only inside this block, so no event is sent when there is no
            // plan and the title is left unset.
            trackEvent(it, "Displayed")
        }
        // The listener is set even without a plan; openWebView then reads the plan again on its
        // own.
        containerView.setOnClickListener {
            openWebView()
        }

        return view
    }

    private fun openWebView() {
        val intent = Intent(activity, LaunchWebViewActivity::class.java)
        // Starts the web view activity in a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", false)
        // The account id comes from device settings and becomes the first argument of the URL
        // template.
        val accId = DeviceSetting.AccountId.getValue<String>(context)
        // The plan is read at tap time, so the campaign type in the URL follows the plan current
        // when the card is tapped.
        val actionPlanDetails = SubscriptionCheckUtil.getCurrentPlan(context)
        val sunsetCardType =
            if (actionPlanDetails?.tierName.equals(
                    context?.getString(R.string.settings_account_unlimited_string),
                    true
                ) ||
                actionPlanDetails?.storageDisplayName.equals(
                    context?.getString(R.string.settings_account_unlimited_string),
                    true
                )
            ) {
                "SUNSET_UNLIMITED"
            } else {
                "SUNSET_LIMITED"
            }
        // The account id, campaign type, device id and channel fill the URL template in this
        // order, so they must match the placeholder order of renratro_home_page_url.
        intent.data = Uri.parse(
            getString(
                R.string.renratro_home_page_url,
                accId,
                sunsetCardType,
                DeviceSetting.DeviceUniqueId.getValue(requireContext()),
                requireContext().getString(R.string.subscription_notification_local_channel)
            )
        )
        // The click is logged before the activity starts.
        trackEvent(actionPlanDetails, "ActionClick")
        startActivity(intent)
    }

    /**
     * Derives the campaign type with the same unlimited rule and logs the action, campaign name
     * and channel under campaignTag for the Gallery screen. The last argument is true only for
     * Displayed.
     */
    private fun trackEvent(planDetails: PlanDetails?, action: String) {
        val type =
            if (planDetails?.tierName.equals(
                    requireContext().getString(R.string.settings_account_unlimited_string),
                    true
                ) ||
                planDetails?.storageDisplayName.equals(
                    requireContext().getString(R.string.settings_account_unlimited_string),
                    true
                )
            )
                "SUNSET_UNLIMITED"
            else
                "SUNSET_LIMITED"
        val map = HashMap<String, String>()
        map["intent"] = action
        map["campaignName"] = type
        map["channel"] = requireContext().getString(R.string.subscription_notification_local_channel)
        UiEventTracker.logCardEvent(
            requireContext(),
            campaignTag,
            UIEventScreen.Gallery,
            map,
            action == "Displayed"
        )
    }

    /**
     * Reports the offer to the listener with true, and only when a listener is set.
     */
    override fun onOfferShown(context: Context) {
        listener?.onOfferAction(this, true)
    }
}
