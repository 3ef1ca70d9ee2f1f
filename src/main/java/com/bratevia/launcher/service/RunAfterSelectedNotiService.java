/*
 * Decides what to open after a notification is selected. start copies the notification fields into
 * WorkManager input data. doWork, on a worker thread, broadcasts a local close signal to the
 * app-finish popup, rebuilds an Intent from the same keys and checks the app's active activity.
 * When a non-intro activity is in front, it launches the popup, in-app web view or external
 * browser that the type asks for, counting clicks for both browser types through
 * PopupClickCountService. Otherwise it starts IntroActivity with every extra attached.
 */
package com.bratevia.launcher.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratevia.launcher.activity.AppFinishPopupActivity;
import com.bratevia.launcher.activity.ImagePopupActivity;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.activity.OnairPopupActivity;
import com.bratevia.launcher.activity.WebViewActivity;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.fragment.MainPagerFragment;

import java.net.URISyntaxException;

public class RunAfterSelectedNotiService extends Worker  {

    /**
     * Type codes carried in "IntentExtraType"; any other value, including the default 0, launches
     * nothing while an activity is in front.
     */
    public static final int TYPE_BROWSER = 3;    // 팝업 이미지 클릭한 경우 웹뷰 오픈
    public static final int TYPE_EXTERNAL_BROWSER = 4;    // 설정된 URL 외부에서 실행
    public static final int TYPE_IMAGE_POPUP = 2;
    public static final int TYPE_ONAIR = 1;
    /**
     * Simple name of the active activity; it stays null when BaseApplication reports none, which
     * routes the notification to IntroActivity.
     */
    private String topActivityName;

    public static void start(Context context, String message, int type, String popupImgUrl, int urlType, String url, String notiImgUrl, long clickCountSeq) {
        Constraints constraints = new Constraints.Builder().build();

        Data data = new Data.Builder()
                .putString("IntentExtraMessage", message)
                .putInt("IntentExtraType", type)
                .putString("IntentExtraPopupImgUrl", popupImgUrl)
                .putInt("IntentExtraUrlType", urlType)
                .putString("IntentExtraUrl", url)
                .putString("IntentExtraNotiImgUrl", notiImgUrl)
                .putLong("IntentExtraClickCountSeq", clickCountSeq)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(RunAfterSelectedNotiService.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public RunAfterSelectedNotiService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // A local broadcast, seen only by receivers registered in this process, sent before
            // any screen is started.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            // 종료 처리
            localBroadcastManager.sendBroadcast(new Intent(AppFinishPopupActivity.BR_APP_FINISH_POPUP_CLOSE));

            // The defaults match NotiActionReceiver: type 0, the board URL type and click sequence
            // 0.
            Data data = getInputData();
            Intent retIntent = new Intent();
            retIntent.putExtra("IntentExtraMessage", data.getString("IntentExtraMessage"));
            retIntent.putExtra("IntentExtraType", data.getInt("IntentExtraType", 0));
            retIntent.putExtra("IntentExtraPopupImgUrl", data.getString("IntentExtraPopupImgUrl"));
            retIntent.putExtra("IntentExtraUrlType", data.getInt("IntentExtraUrlType", MainPagerFragment.menu_Board));
            retIntent.putExtra("IntentExtraUrl", data.getString("IntentExtraUrl"));
            retIntent.putExtra("IntentExtraNotiImgUrl", data.getString("IntentExtraNotiImgUrl"));
            retIntent.putExtra("IntentExtraClickCountSeq", data.getLong("IntentExtraClickCountSeq", 0L));
            // These flags are kept only on the IntroActivity path; each branch below replaces them
            // with FLAG_ACTIVITY_NEW_TASK alone.
            retIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseApplication baseApplication = (BaseApplication) getApplicationContext();
            Activity activity = baseApplication.getActiveActivity();
            if (activity != null) {
                topActivityName = activity.getClass().getSimpleName();
            }

            int type = retIntent.getIntExtra("IntentExtraType", 0);
            long clickCountSeq = retIntent.getLongExtra("IntentExtraClickCountSeq", 0L);
            // Names are matched by substring, so any class whose simple name contains
            // "IntroActivity" takes the else branch, as does an app with no active activity.
            // Example: WebViewActivity in front with type 2 opens ImagePopupActivity, while no
            // active activity with type 2 opens IntroActivity carrying type 2.
            if (topActivityName != null && !"".equals(topActivityName) && !topActivityName.contains("IntroActivity")) {
                if (type == TYPE_ONAIR) {
                    if (!topActivityName.contains("OnairActivity")) {
                        retIntent.setClass(getApplicationContext(), OnairPopupActivity.class);
                        retIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(retIntent);
                    }
                } else if (type == TYPE_IMAGE_POPUP) {
                    retIntent.setClass(getApplicationContext(), ImagePopupActivity.class);
                    retIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(retIntent);
                } else if (type == TYPE_BROWSER) {
                    // The click count runs as its own work request, so its result never delays the
                    // screen being opened.
                    PopupClickCountService.start(getApplicationContext(), clickCountSeq);
                    retIntent.setClass(getApplicationContext(), WebViewActivity.class);
                    retIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(retIntent);
                } else if (type == TYPE_EXTERNAL_BROWSER) {
                    try {
                        PopupClickCountService.start(getApplicationContext(), clickCountSeq);
                        // URI_INTENT_SCHEME accepts both "intent:" URIs and plain URLs. Adding
                        // CATEGORY_BROWSABLE and clearing the component and selector make the
                        // target resolve from the URI's action and data among browsable
                        // activities, not from an explicit class the URI names.
                        Intent intent = Intent.parseUri(retIntent.getStringExtra("IntentExtraUrl"), Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 자동실행 or 종료 후 백그라운드 실행 중인 상태일 때
                retIntent.setClass(getApplicationContext(), IntroActivity.class);
                // Uses the flags set when the intent was built, including FLAG_ACTIVITY_NEW_TASK,
                // which a start from the application context requires.
                getApplicationContext().startActivity(retIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }
}
