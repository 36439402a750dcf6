package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.WelcomePagerAdapter2;
import com.renratro.android.obfuscated.WindowInsetsHelper;

/**
 * Welcome screen of the phone-number-first sign-up (feature_mdn_first): a three-page carousel and
 * a button that goes on to entering the phone number.
 */
public class VP3WelcomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vp3_welcome);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_vp3_welcome);

        ViewPager2 pager = findViewById(R.id.vp3_welcome_view_pager);
        pager.setAdapter(new WelcomePagerAdapter2(this));

        findViewById(R.id.vp3_get_started_button).setOnClickListener(
                v -> startActivity(new Intent(this, RenratroIdEnterMdnActivity.class)));
    }
}
