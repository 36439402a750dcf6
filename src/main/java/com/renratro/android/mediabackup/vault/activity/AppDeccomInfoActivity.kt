/*
 * Shows an information screen that halts background syncing and offers a link chosen by the user's
 * plan. On creation it inflates the binding, pads the root view by the system bar insets, sets
 * light bar appearance on API 30+, logs the screen view, cancels two unique sync work chains and
 * sets the disable-backup setting to true. The learn-more button calls openDecommissionLink, which
 * uses isFreeUser to pick one of two string-resource links.
 */
package com.renratro.android.mediabackup.vault.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.work.WorkManager

import com.renratro.android.home.settings.device.DeviceSetting
import com.renratro.android.home.sync.file.FileSyncSetting
import com.renratro.android.home.sync.service.SyncWorker
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.obfuscated.AppDeccomInfoBinding
import com.renratro.android.obfuscated.inGigabytes
import com.renratro.android.obfuscated.UiEventTracker
import com.renratro.android.obfuscated.WindowInsetsHelper

class AppDeccomInfoActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the click listener is set; reading it earlier throws.
     */
    lateinit var binding: AppDeccomInfoBinding

    /**
     * Pads the view by the system bar insets on every side and returns the insets unchanged, so
     * they are not consumed and child views still receive them.
     */
    private fun applySystemBarPadding(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {

        val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom)

        return windowInsets
    }

    fun isFreeUser(): Boolean {
        // A null plan name never equals the non-null resource string, so the result then rests on
        // the quota test alone. For example, a paid plan name with a limit that converts to 5.0
        // still gives true, while 6.0 gives false.
        return (DeviceSetting.PlanName.getValue(this) as String?)
            .equals(getString(R.string.settings_account_subscription_free), ignoreCase = true)
                || (FileSyncSetting.FileStorageLimit.getValue(this) as Number).toLong()
            .inGigabytes() <= 5.0 // a storage quota of at most 5 GB also counts as a free user
    }

    fun openDecommissionLink() {
        val intent = if (isFreeUser()) Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.att_decommission_link_free_user))
        ) else Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.att_decommission_link_paid_user))
        )

        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Assignment replaces any flags already on the intent rather than adding to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Create a chooser
        val chooser = Intent.createChooser(intent, "Open with")

        // Verify that the intent will resolve to an activity
        if (intent.resolveActivity(packageManager) != null) {
            // The check runs on the inner view intent, so the chooser is started only when some
            // activity can handle that link.
            startActivity(chooser)
        } else {
            Toast.makeText(
                this,
                "No browser found to open the link",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AppDeccomInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        WindowInsetsHelper.setupEdgeToEdge(this, com.renratro.android.mediabackup.vault.att.R.id.main)
        // The padding is reapplied each time insets are dispatched to the main view.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(com.renratro.android.mediabackup.vault.att.R.id.main)) { v, windowInsets ->
            return@setOnApplyWindowInsetsListener applySystemBarPadding(v, windowInsets)
        }

        // For Android 11+ (API 30+), use light status and navigation bar appearance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true) // Or false for edge-to-edge
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        }

        binding.activityLearnMoreButton.setOnClickListener {
            openDecommissionLink()
        }

        UiEventTracker.logScreenShownSimple(this, UIEventScreen.DecommissionPage)

        // cancel the sync workers
        WorkManager.getInstance(this)
            .cancelUniqueWork(SyncWorker.TriggeredSyncWorker::class.java.name)
        // Each unique work name is the worker class's fully qualified name, and cancelling a name
        // with no enqueued work does nothing.
        WorkManager.getInstance(this).cancelUniqueWork(SyncWorker::class.java.name)

        // keep the disable backup switch 'on'
        DeviceSetting.DisableBackup.setValue(this, true)
    }
}
