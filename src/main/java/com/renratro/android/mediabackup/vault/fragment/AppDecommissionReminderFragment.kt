/*
 * Shows a gallery card that, when tapped, opens a web page in a browser picked by the user, with
 * one link for free users and another for paid users. onCreateView wires the card's click to
 * openDecommissionLink, bolds part of the body text and logs a "Displayed" event. A click logs
 * "ActionClick" and then uses isFreeUser to choose which link resource to open. Both events go
 * through trackEvent, which tags them with the same card id and notification channel. isAvailable
 * gates the card on a boolean resource, and onOfferShown reports the shown offer to the listener
 * inherited from AbstractGalleryOffer.
 */
package com.renratro.android.mediabackup.vault.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.renratro.android.home.settings.device.DeviceSetting
import com.renratro.android.home.sync.file.FileSyncSetting
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView
import com.renratro.android.obfuscated.ByteUnits
import com.renratro.android.obfuscated.ResourceUtils
import com.renratro.android.obfuscated.UiEventTracker

class AppDecommissionReminderFragment : AbstractGalleryOffer() {
    /**
     * Sent as the card id with every event logged by trackEvent.
     */
    val analyticsCardId = "ATTDecomCard"

    /**
     * Computed on each read, so it reflects the current settings. A user counts as free if the
     * plan name matches the free-plan string in any case, or if the storage limit is 5 or less
     * once ByteUnits.bytesToMegabytes converts it from bytes.
     */
    private val isFreeUser: Boolean
        get() = (DeviceSetting.PlanName.getValue(context) as String?).equals(
            getString(R.string.settings_account_subscription_free),
            ignoreCase = true,
        ) ||
            ByteUnits.bytesToMegabytes((FileSyncSetting.FileStorageLimit.getValue(context) as Number).toLong()) <= 5

    /**
     * The card is offered only when this feature boolean resource is true.
     */
    override fun isAvailable(context: Context): Boolean =
        ResourceUtils.getBooleanResource(
            context,
            com.renratro.android.mediabackup.vault.att.R.bool.feature_app_decommission_notification,
        )

    /**
     * Reports the offer to the listener with true when it is shown; nothing happens if no listener
     * is set.
     */
    override fun onOfferShown(context: Context) {
        listener?.onOfferAction(this, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            com.renratro.android.mediabackup.vault.att.R.layout.fragment_app_decommission_reminder,
            container,
            false,
        )
        // A tap anywhere on the storage card goes through the companion's handleCardClick to
        // openDecommissionLink.
        view.findViewById<ConstraintLayout>(com.renratro.android.mediabackup.vault.att.R.id.storage_card).let { cl ->
            cl.setOnClickListener { handleCardClick(this, it) }
        }
        val fullText = resources.getString(R.string.storage_discontinued)
        val boldText = SpannableStringBuilder(fullText).apply {
            // Bolds characters 26 up to but not including 61 of the resource string. The string
            // must have at least 61 characters, or setSpan throws.
            setSpan(StyleSpan(android.graphics.Typeface.BOLD), 26, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.findViewById<CustomFontTextView>(com.renratro.android.mediabackup.vault.att.R.id.txt_main_body).let { mainbodyTxt ->
            mainbodyTxt.text = boldText
        }
        // Logged each time the view is created, so a recreated view logs "Displayed" again.
        trackEvent("Displayed")

        return view
    }

    companion object {
        private fun handleCardClick(
            appDecommissionReminderFragment: AppDecommissionReminderFragment,
            view: View?,
        ) {
            // The clicked view is ignored; only the fragment instance matters.
            appDecommissionReminderFragment.openDecommissionLink()
        }
    }

    private fun openDecommissionLink() {
        trackEvent("ActionClick")
        val intent =
            if (isFreeUser) {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.att_decommission_link_free_user)),
                )
            } else {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.att_decommission_link_paid_user)),
                )
            }

        // BROWSABLE limits matches to activities that accept links opened from a browser context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Set FLAG_ACTIVITY_NEW_TASK to launch the browser in a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val chooserIntent = Intent.createChooser(intent, "Open with")
        // The check runs on the plain VIEW intent rather than the chooser. If no activity can
        // handle the link, a toast is shown instead of an empty chooser.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(chooserIntent)
        } else {
            Toast.makeText(context, "No browser found to open the link", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses requireContext, so it may only be called while the fragment is attached.
     */
    fun trackEvent(
        uiIntent: String,
    ) {
        val properties = hashMapOf<String, String>().apply {
            put("intent", uiIntent)
            put(
                "channel",
                requireContext().getString(R.string.subscription_notification_local_channel),
            )
        }
        // The last argument is true only for the "Displayed" intent and false for every other
        // event.
        UiEventTracker.logCardEvent(
            requireContext(),
            analyticsCardId,
            UIEventScreen.Gallery,
            properties,
            (uiIntent == "Displayed"),
        )
    }
}
