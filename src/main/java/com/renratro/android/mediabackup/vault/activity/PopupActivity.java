/*
 * Shows a small untitled popup whose header, message and optional tinted icon come from intent
 * extras, closed by OK. Two optional extras make it close itself, one when Wi-Fi is connected and
 * one when sync starts. Each condition is checked at once, and if it does not yet hold, a
 * network-change listener or a local broadcast receiver finishes the popup later. onDestroy
 * removes both the listener and the receiver.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.ListenerRegistry3;
import com.renratro.android.obfuscated.NetworkUtil;
import com.fullstory.FS;

public class PopupActivity extends AppCompatActivity implements NetworkChangedReceiver.NetworkChangedListener {

    public BroadcastReceiver finishReceiver;

    private void onOkClicked(View v) {
        finish();
    }

    @Override
    public void onNetworkChanged(Context context, String s) {
        if (NetworkUtil.isWifiConnected(this)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);
        findViewById(R.id.activity_popup_ok_text).setOnClickListener(this::onOkClicked);

        String popupMessageHeader = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessageHeader");
        TextView messageHeaderTextView = findViewById(R.id.activity_popup_message_header);
        messageHeaderTextView.setText(popupMessageHeader);

        String popupMessage = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityMessage");
        TextView messageTextView = findViewById(R.id.activity_popup_message);
        messageTextView.setText(popupMessage);

        int popupIconId = getIntent().getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityIconId", 0);
        // An id of 0, the default when the extra is missing, leaves the layout's icon unchanged; a
        // positive id is shown and tinted with the main color.
        if (popupIconId > 0) {
            ImageView icon = findViewById(R.id.activity_popup_icon);
            FS.Resources_setImageResource(icon, popupIconId);
            icon.setColorFilter(ContextCompat.getColor(this, R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        }

        if (getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnWifiConnected", false)) {
            if (NetworkUtil.isWifiConnected(this)) {
                finish();
            } else {
                // Registers only when Wi-Fi is not yet connected; otherwise finish has already
                // been requested.
                ListenerRegistry3.getInstance().addItem(R.id.network_changed_handler, this);
            }
        }

        // Created unconditionally, so onDestroy can unregister it whether or not it was
        // registered.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        if (getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.PopupActivityFinishOnSyncStart", false)) {
            if (SyncWorker.isRunning()) {
                finish();
            } else {
                LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("com.renratro.android.home.intent.sync.action.SyncServiceStarted"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals run on every destroy, even when the matching extra was absent and nothing
        // was registered.
        ListenerRegistry3.getInstance().removeItem(R.id.network_changed_handler, this, PopupActivity.class);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
