/*
 * Keeps the push check box in step with the push registration. The initial state comes from the
 * ENABLE_PUSH flag in the default preferences. A tap disables the box and starts
 * RegistrationIntentService with the new value, and the box stays disabled until a local broadcast
 * reports success or failure. showPush is the only place that sets and re-enables the box, and it
 * does so with the listener detached, so showing a state never starts another registration.
 */
package com.bratevia.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bratevia.launcher.R;
import com.bratevia.launcher.fcm.InsertRegIdService;
import com.bratevia.launcher.fcm.RegistrationIntentService;

/**
 * The push switch: a change registers again with the push server, and the switch then shows what
 * the server accepted.
 */
public class SettingActivity extends AppCompatActivity {
    private CheckBox cbPush;
    private TextView tvPushResult;

    private final CompoundButton.OnCheckedChangeListener pushChangeListener = (button, checked) -> {
        // Stays disabled until serverResultReceiver calls showPush, so a second tap cannot start a
        // second registration while one is running.
        button.setEnabled(false);
        RegistrationIntentService.start(this, checked);
    };

    private final BroadcastReceiver serverResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing ENABLE_PUSH extra reads as false.
            boolean enablePush = intent.getBooleanExtra("ENABLE_PUSH", false);
            if (InsertRegIdService.SERVER_RESULT_SUCCESS.equals(intent.getAction())) {
                tvPushResult.setText(enablePush ? R.string.setting_push_on : R.string.setting_push_off);
            } else {
                // On failure the box shows the opposite of the value the intent carries, and the
                // result text shows the failure message.
                enablePush = !enablePush;
                tvPushResult.setText(R.string.setting_push_fail);
            }
            showPush(enablePush);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        cbPush = findViewById(R.id.cbPush);
        tvPushResult = findViewById(R.id.tvPushResult);
        // The same default-preferences flag that the receiver's extra is named after. It is false
        // before any registration.
        showPush(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_PUSH", false));

        IntentFilter filter = new IntentFilter(InsertRegIdService.SERVER_RESULT_SUCCESS);
        filter.addAction(InsertRegIdService.SERVER_RESULT_FAIL);
        // LocalBroadcastManager delivers only broadcasts sent inside this process, and onDestroy
        // removes the receiver again.
        LocalBroadcastManager.getInstance(this).registerReceiver(serverResultReceiver, filter);
    }

    private void showPush(boolean enablePush) {
        // Without detaching the listener, setChecked would fire pushChangeListener and start a new
        // registration for a value the server just reported.
        cbPush.setOnCheckedChangeListener(null);
        cbPush.setChecked(enablePush);
        // Re-enables the box that pushChangeListener disabled.
        cbPush.setEnabled(true);
        cbPush.setOnCheckedChangeListener(pushChangeListener);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serverResultReceiver);
        super.onDestroy();
    }
}
