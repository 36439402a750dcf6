/*
 * Full-screen spinner shown while a one-time-code request runs: Glide loads an image from an app
 * resource URI into the dots view, and the activity finishes itself once it is no longer visible.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.att.R;
import com.bumptech.glide.Glide;

public class RenratroIdAnimationActivity extends AppCompatActivity {
    public RenratroIdAnimationActivity () {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renratro_spinner);
        String uriPath = "android.resource://" + this.getPackageName() + "/2131230844";
        Uri uri = Uri.parse(uriPath);
        ImageView imageViewSpinner = findViewById(R.id.renratro_dots_view);
        Glide.with(this)
                .load(uri)
                .into(imageViewSpinner);
    }

    @Override
    public void onStop() {
        // Finishing on stop means that once the next screen covers the spinner, back navigation
        // never returns to it.
        finish();
        super.onStop();
    }
}
