/*
 * Receives Firebase Cloud Messaging callbacks and offers static helpers for the token and the
 * topic subscription. A new token re-runs the registration worker with the stored push opt-in. An
 * incoming data message is parsed with numeric fallbacks and passed to SendNotification only while
 * the ENABLE_PUSH preference, written by InsertRegIdService, is true. getToken delivers its result
 * through GetTokenListener, and InsertRegIdService calls the topic helpers after the server
 * answers.
 */
package com.bratevia.launcher.fcm;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bratevia.launcher.fragment.MainPagerFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e(TAG, token);

        try {
            // The fetched token is not forwarded; the registration worker fetches its own token,
            // so this listener only waits for the fetch to finish before enqueueing it.
            getToken(new GetTokenListener() {
                @Override
                public void getToken(String token) {
                    boolean enablePush = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this)
                            .getBoolean("ENABLE_PUSH", false);
                    // Not an intro launch, so no progress broadcasts, and with the permission
                    // toast turned off.
                    RegistrationIntentService.start(MyFirebaseMessagingService.this, false, enablePush, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // FCM으로 부터 수신 된 데이터 메시지 처리
        // 데이터 메시지 형식: {message: "...", type: ..., popupImgUrl: "...", urlType: ..., url: "...", notiImgUrl: "....", clickCountSeq: ...}
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> data = remoteMessage.getData();

            Log.d(TAG, "fcm Message data payload : " + data);

            try {
                String clickCountSeq;
                String msg = data.get("message");
                String type = data.get("type");
                String popupImgUrl = data.get("popupImgUrl");
                String urlType = data.get("urlType");
                String url = data.get("url");
                String notiImgUrl = data.get("notiImgUrl");
                clickCountSeq = data.get("clickCountSeq");

                // Each parse has its own try, so one bad field does not lose the others; a missing
                // key hands parseInt a null, which throws and takes the fallback. For example,
                // type "abc" becomes 0 while a valid urlType "3" still parses to 3.
                int iType, iUrlType;
                long lClickCountSeq;
                try {
                    iType = Integer.parseInt(type);
                } catch (Exception e) {
                    iType = 0;
                }

                try {
                    // A missing or invalid urlType falls back to the board tab.
                    iUrlType = Integer.parseInt(urlType);
                } catch (Exception e) {
                    iUrlType = MainPagerFragment.menu_Board;
                }

                try {
                    lClickCountSeq = Long.parseLong(clickCountSeq);
                } catch (Exception e) {
                    lClickCountSeq = 0;
                }

                Log.d(TAG, "Message : " + msg + ", type : " + type + ", popupImgUrl : " + popupImgUrl + ", urlType : " + urlType + ", url : " + url + ", notiImgUrl : " + notiImgUrl + ", clickCountSeq : " + clickCountSeq);

                boolean enablePush = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("ENABLE_PUSH", false);
                if (enablePush) {
                    //푸시 수신일 때만 push 메세지 처리

                    Intent sendNotificationIntent = new Intent(this, SendNotification.class);
                    sendNotificationIntent.putExtra("IntentExtraMessage", msg);
                    sendNotificationIntent.putExtra("IntentExtraType", iType);
                    sendNotificationIntent.putExtra("IntentExtraPopupImgUrl", popupImgUrl);
                    sendNotificationIntent.putExtra("IntentExtraUrlType", iUrlType);
                    sendNotificationIntent.putExtra("IntentExtraUrl", url);
                    sendNotificationIntent.putExtra("IntentExtraNotiImgUrl", notiImgUrl);
                    sendNotificationIntent.putExtra("IntentExtraClickCountSeq", lClickCountSeq);

                    // The parsed numbers, not the raw strings, go to SendNotification.start.
                    SendNotification.start(this, msg, iType, popupImgUrl, iUrlType, url, notiImgUrl, lClickCountSeq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is called once the Task completes, with null when the fetch failed; the error
     * text is only logged, so callers must handle a null token themselves.
     */
    public static void getToken(GetTokenListener listener) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    String token = null;
                    if (task.isSuccessful()) {
                        token = task.getResult();
                    } else {
                        String message = task.getException() != null ?
                                task.getException().getLocalizedMessage() : "error";
                        Log.e(TAG, message);
                    }

                    Log.d(TAG, "token : " + token);

                    if (listener != null)
                        listener.getToken(token);
                });
    }

    public static void subscribeToTopic() {
        Log.d(TAG, "topic : subAndroid");
        FirebaseMessaging.getInstance().subscribeToTopic("subAndroid");
    }

    /**
     * Leaves both subAndroid and subTestAndroid, while subscribeToTopic joins only the first.
     */
    public static void unsubscribeFromTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("subAndroid");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("subTestAndroid");
    }

    /**
     * Single-method callback for getToken; the argument may be null.
     */
    public interface GetTokenListener {
        void getToken(String token);
    }
}
