/*
 * Turns a broadcast from a notification action into a background job. Each known extra is copied
 * from the intent and passed to RunAfterSelectedNotiService.start, which does the navigation.
 */
package com.bratevia.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratevia.launcher.fragment.MainPagerFragment;

public class NotiActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Absent extras fall back to type 0, the board URL type and click sequence 0; absent
            // strings stay null.
            RunAfterSelectedNotiService.start(context,
                    intent.getStringExtra("IntentExtraMessage"),
                    intent.getIntExtra("IntentExtraType", 0),
                    intent.getStringExtra("IntentExtraPopupImgUrl"),
                    intent.getIntExtra("IntentExtraUrlType", MainPagerFragment.menu_Board),
                    intent.getStringExtra("IntentExtraUrl"),
                    intent.getStringExtra("IntentExtraNotiImgUrl"),
                    intent.getLongExtra("IntentExtraClickCountSeq", 0L));
        }
    }
}
