/*
 * Shows the storage a user's plan includes, as a number that counts up and then a celebration
 * animation, and offers a finish button. onCreate calls setupViews, which reads the plan through
 * loadStorage and picks the paid or the free text. It then logs the screen with the plan's details
 * and calls animateStorageCount. That method reposts itself on the shared handler every 50 ms for
 * 30 steps and then plays the celebration. onDestroy clears the handler and sets it to null, and
 * every repost checks for null, so the chain stops. Finish opens VP3EnterEmailActivity and closes
 * this screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventProperties;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fragment.VP3Explain5GFragment;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.ClickableSpanHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class VP3CelebrateActivity extends FragmentActivity
{
    public final Logger logger = LoggerFactory.getLogger(VP3CelebrateActivity.class);
    public String storageText;
    public TextView storageLine2;
    public boolean unlimited;
    public int storageGb;
    public Handler handler;
    /**
     * Step counter for animateStorageCount; from 0 to 28 it shows partial values, at 29 the final
     * value, and at 30 the celebration.
     */
    public int animationStep = 0;

    private void setupViews()
    {
        // loadStorage also sets unlimited, which the next lines read, so it must run first.
        storageGb = loadStorage();
        storageLine2 = findViewById(R.id.storage_text_line_2);
        handler = new Handler();
        TextView vp3FreeTierText = findViewById(R.id.free_tier_text);
        TextView vp3PaidTierText = findViewById(R.id.paid_tier_text);
        boolean isPremiumUser = storageGb > 15; // Above 15 GB show as Premium Tier.
        String vp3StorageText = getString(unlimited ? com.renratro.android.mediabackup.vault.R.string.vp3_photo_storage : com.renratro.android.mediabackup.vault.R.string.vp3_of_photo_storage);
        TextView body2 = findViewById(R.id.storage_text_line_3);
        body2.setText(vp3StorageText);
        if(isPremiumUser)
        {
            vp3PaidTierText.setVisibility(View.VISIBLE);
            vp3FreeTierText.setVisibility(View.GONE);
            String storageInfoText;
            // loadStorage stores unlimited plans as 1000, so only real sizes are printed in GB.
            if(storageGb < 1000)
            {
                storageInfoText = String.valueOf(storageGb) + "GB";
            }
            else
            {
                storageInfoText = getString(com.renratro.android.mediabackup.vault.R.string.vp3_unlimited) + ",";
            }
            String planCarrier = (String) UISetting.PlanCarrier.getValue(this);
            // A carrier value of "aff" is replaced with a fixed display name before formatting.
            if(planCarrier.equalsIgnoreCase("aff"))
            {
                planCarrier = "Northwind";
            }
            String storageCapacity = getString(com.renratro.android.mediabackup.vault.R.string.vp3_benefit_details, planCarrier, storageInfoText);
            SpannableStringBuilder storageSpannable = new SpannableStringBuilder(storageCapacity);
            // Bolds the characters from index 5 through 5 plus the carrier's length, relying on
            // the formatted resource placing the carrier name at offset 5.
            storageSpannable.setSpan(new StyleSpan(Typeface.BOLD), 5, planCarrier.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vp3PaidTierText.setText(storageSpannable);
        }
        else
        {
            vp3PaidTierText.setVisibility(View.GONE);
            vp3FreeTierText.setVisibility(View.VISIBLE);
            String vp3WhyOnlyHaveStr = getString(com.renratro.android.mediabackup.vault.R.string.vp3_why_only_have, String.valueOf(storageGb) + "GB");
            vp3FreeTierText.setText(vp3WhyOnlyHaveStr);
            // Open the storage info dialog when the text is clicked
            ClickableSpanHelper.makeClickable(vp3FreeTierText, vp3WhyOnlyHaveStr, getColor(R.color.black_color), this::showStorageInfo, true);
        }
        findViewById(R.id.vp3_finish_button).setOnClickListener(this::onFinishClicked);
    }

    public static void hideView(ImageView view)
    {
        view.setVisibility(View.GONE);
    }

    public final int loadStorage()
    {
        String plan = (String) UISetting.Storage.getValue(this);
        if(plan == null)
        {
            // A missing plan returns 5 without updating storageGb or unlimited.
            return 5; // Defaulting to 5G.
        }
        // The unlimited label is matched case-insensitively and mapped to 1000.
        if(getString(com.renratro.android.mediabackup.vault.R.string.vp3_unlimited).equalsIgnoreCase(plan))
        {
            unlimited = true;
            storageGb = 1000; // A large number stands for unlimited storage.
        }
        else
        {
            // Everything except digits and dots is removed. For example, "50 GB" becomes "50",
            // giving 50, while "2.5GB" becomes "2.5" and makes parseInt throw, so 5 is used
            // instead. Text with no digits fails the same way.
            String cleanString = plan.replaceAll("[^\\d.]", "");
            try
            {
                storageGb = Integer.parseInt(cleanString);
            }
            catch(NumberFormatException e)
            {
                logger.warn("Invalid storage");
                storageGb = 5; // Defaulting to 5G.
            }
        }
        return storageGb;
    }

    public final void showStorageInfo()
    {
        UiEventTracker.logLinkClicked(this, UIView.StorageInfoDialog, UIEventScreen.StorageInfo);
        showFreeUserDialog();
    }

    public final void onFinishClicked(View view)
    {
        UiEventTracker.logButtonPressed(this, UIView.FinishSettingUp, UIEventScreen.StorageInfo);
        Intent intent = new Intent(this, VP3EnterEmailActivity.class);
        startActivity(intent);
        // Finishing means Back from the next screen does not return here.
        finish();
    }

    public final void playCelebrationAnimation()
    {
        // Points Glide at a resource inside this package by its numeric id.
        Uri path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/2131231661");
        ImageView celebAnimation = findViewById(R.id.vp3_celeb_animation);
        // The image is loaded only while the activity is alive.
        if(!isDestroyed() && !isFinishing())
            Glide.with(this)
                    .load(path)
                    .into(celebAnimation);
        if(handler != null)
        {
            // Hides the animation after 1.5 s; the null check covers a destroyed activity.
            handler.postDelayed(() -> hideView(celebAnimation), 1500);
        }
    }

    /**
     * Increases the storage count over time in a 1.5 sec smooth animation and
     * Plays the celebration animation after the count animation ends.
     */
    public final void animateStorageCount()
    {
        if(animationStep == 30)
        {
            playCelebrationAnimation();
            return;
        }
        if(animationStep < 29)
        {
            // Premium values count up in whole GB; for example, 50 GB at step 15 gives 15 * 50 /
            // 30 = 25, shown as "25GB".
            if(storageGb > 15)
            {
                storageText = String.valueOf(animationStep * storageGb / 30) + "GB";
            }
            else
            {
                // Multiply by 10 and divide by 10 to show decimals. E.g 0.9GB
                storageText = String.valueOf((int)(animationStep * storageGb * 10.0F / 30.0F)/10.0F) + "GB";
            }
        }
        else
        {
            // Step 29 shows the exact value, or the upper-case unlimited label for 1000.
            if(storageGb < 1000)
            {
                storageText = String.valueOf(storageGb) + "GB";
            }
            else
            {
                storageText = getString(com.renratro.android.mediabackup.vault.R.string.vp3_unlimited).toUpperCase();
            }
        }
        storageLine2.setText(storageText);
        if(handler != null)
        {
            // Thirty ticks of 50 ms make the count run for about 1.5 s; a null handler stops the
            // chain.
            handler.postDelayed(this::animateStorageCount, 50);
        }
        // The increment happens before the delayed repost runs, so the next call sees the next
        // step.
        animationStep++;
    }

    public final void showFreeUserDialog()
    {
        // The dialog's texts name the phone number the plan belongs to.
        DialogFragment newFragment = new VP3Explain5GFragment((String) DeviceSetting.Mdn.getValue(this));
        // Back presses and outside taps do not dismiss the dialog.
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), "Free user");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vp3_celebrate);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_vp3_celebrate);

        setupViews();

        Map<String, String> subData = new HashMap<>(2);
        subData.put(UIEventProperties.SubscriptionType.toString(), (String) UISetting.PlanName.getValue(this));
        // The raw storage string is logged, not the parsed storageGb.
        subData.put(UIEventProperties.StorageTier.toString(), (String) UISetting.Storage.getValue(this));
        // The map is built as a HashMap, so this cast holds.
        UiEventTracker.logScreenShown(this, UIEventScreen.StorageInfo, (HashMap<String, String>) subData);
        animateStorageCount();
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
        // Setting the handler to null makes any callback still running find null and stop
        // reposting.
        handler = null;

        super.onDestroy();
    }
}
