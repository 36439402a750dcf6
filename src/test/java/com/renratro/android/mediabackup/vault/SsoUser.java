package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterMdnActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterOtpActivity;
import com.renratro.android.mediabackup.vault.activity.RenratroIdSsoWelcomeActivity;
import com.renratro.android.mediabackup.vault.att.R;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A new user who signs in the SSO way, as a person taps through it: Continue with the sibling app's account,
 * the phone number and the code the cloud sent to that number (AppLauncher taps Allow on permission prompts).
 */
final class SsoUser implements Consumer<Activity> {

    private final Cloud cloud;
    private final String mdn;
    private final Set<Activity> done = Collections.newSetFromMap(new IdentityHashMap<>());

    SsoUser(Cloud cloud, String mdn) {
        this.cloud = cloud;
        this.mdn = mdn;
    }

    @Override
    public void accept(Activity screen) {
        if (!done.add(screen)) return;
        try {
            if (screen instanceof RenratroIdSsoWelcomeActivity) {
                screen.findViewById(R.id.sso_continue_button).performClick();
            } else if (screen instanceof RenratroIdEnterMdnActivity) {
                type(screen.findViewById(R.id.mdn_input_space), mdn);
                screen.findViewById(R.id.continue_button).performClick();
            } else if (screen instanceof RenratroIdEnterOtpActivity) {
                type(screen.findViewById(R.id.otp_input_space), cloud.lastCode(mdn));
                screen.findViewById(R.id.continue_button).performClick();
            } else {
                done.remove(screen);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(View field, String text) {
        EditText input = field.findViewById(R.id.input_item_edit);
        input.requestFocus();
        input.setText(text);
    }
}
