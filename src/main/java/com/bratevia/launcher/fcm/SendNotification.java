/*
 * Shows a notification in the background. `start` packs the message fields into WorkManager input
 * data and enqueues a one-time job; `doWork` later reads them back, builds a tap intent for
 * `ProcessNotificationActivity` and posts the notification. When an image URL is supplied,
 * `connectNetwork` tries to download it up to three times and attaches it as a big picture;
 * otherwise the plain notification is posted. A timestamp string taken once in `doWork` serves as
 * both the `PendingIntent` request code and the notification id. `createChannels` runs before
 * posting so the channel exists on API 26+.
 */
package com.bratevia.launcher.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.ProcessNotificationActivity;
import com.bratevia.launcher.fragment.MainPagerFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendNotification extends Worker {
    public static final String INTENT_EXTRA_MESSAGE = "IntentExtraMessage";
    public static final String INTENT_EXTRA_TYPE = "IntentExtraType";
    public static final String INTENT_EXTRA_POPUP_IMG_URL = "IntentExtraPopupImgUrl";
    public static final String INTENT_EXTRA_URL_TYPE = "IntentExtraUrlType";
    public static final String INTENT_EXTRA_URL = "IntentExtraUrl";
    public static final String INTENT_EXTRA_NOTI_IMG_URL = "IntentExtraNotiImgUrl";
    public static final String INTENT_EXTRA_CLICK_COUNT_SEQ = "IntentExtraClickCountSeq";
    public static final String INTENT_EXTRA_EXIST_NOTI = "IntentExtraExistNoti";
    /**
     * Shared by the channel made in `createChannels` and the builder in `doWork`; both must use
     * the same id, or on API 26+ the notification has no channel to appear in.
     */
    private static final String CHANNEL_ID = "ch1";

    /**
     * Every argument becomes a key in the job's input `Data`, using the same `INTENT_EXTRA_*` keys
     * that `doWork` reads back, so a key changed on one side only makes `doWork` see null or its
     * default.
     */
    public static void start(Context context, String message, int type, String popupImgUrl, int urlType, String url, String notiImgUrl, long clickCountSeq) {
        // No constraints are set, so the job is not held back waiting for network, even though it
        // may download an image.
        Constraints constraints = new Constraints.Builder()
                .build();
        Data inputData = new Data.Builder().putString(SendNotification.INTENT_EXTRA_MESSAGE, message)
                .putInt(SendNotification.INTENT_EXTRA_TYPE, type)
                .putString(SendNotification.INTENT_EXTRA_POPUP_IMG_URL, popupImgUrl)
                .putInt(SendNotification.INTENT_EXTRA_URL_TYPE, urlType)
                .putString(SendNotification.INTENT_EXTRA_URL, url)
                .putString(SendNotification.INTENT_EXTRA_NOTI_IMG_URL, notiImgUrl)
                .putLong(SendNotification.INTENT_EXTRA_CLICK_COUNT_SEQ, clickCountSeq)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SendNotification.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();

        // Enqueued without a unique name, so each call is a separate job with its own
        // notification.
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public SendNotification(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String message = inputData.getString(SendNotification.INTENT_EXTRA_MESSAGE);
        // Missing values fall back to defaults: type 0, `urlType` the board menu constant,
        // `clickCountSeq` 0; the string fields come back null.
        int type = inputData.getInt(SendNotification.INTENT_EXTRA_TYPE, 0);
        String popupImgUrl = inputData.getString(SendNotification.INTENT_EXTRA_POPUP_IMG_URL);
        int urlType = inputData.getInt(SendNotification.INTENT_EXTRA_URL_TYPE, MainPagerFragment.menu_Board);
        String url = inputData.getString(SendNotification.INTENT_EXTRA_URL);
        String notiImgUrl = inputData.getString(SendNotification.INTENT_EXTRA_NOTI_IMG_URL);
        long clickCountSeq = inputData.getLong(SendNotification.INTENT_EXTRA_CLICK_COUNT_SEQ, 0);

        Intent intent = new Intent(getApplicationContext(), ProcessNotificationActivity.class);
        // Needed to start an activity from the application context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks the launch as coming from a notification tap; `notiImgUrl` is not forwarded
        // because only the notification itself uses it.
        intent.putExtra(INTENT_EXTRA_EXIST_NOTI, true);
        intent.putExtra(INTENT_EXTRA_MESSAGE, message);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        intent.putExtra(INTENT_EXTRA_POPUP_IMG_URL, popupImgUrl);
        intent.putExtra(SendNotification.INTENT_EXTRA_URL, url);
        intent.putExtra(INTENT_EXTRA_URL_TYPE, urlType);
        intent.putExtra(SendNotification.INTENT_EXTRA_CLICK_COUNT_SEQ, clickCountSeq);

        // Day of month plus time to the second, e.g. the 15th at 09:30:45 gives "15093045". The
        // largest value, 31235959, fits in an int. Two notifications in the same second share this
        // id, so the later one replaces the earlier.
        String dTime = new SimpleDateFormat("ddHHmmss", Locale.KOREA).format(new Date());
        // API 31+ requires mutability to be declared. `FLAG_UPDATE_CURRENT` replaces the extras of
        // an existing pending intent with the same request code.
        int pendingFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(dTime), intent, pendingFlag);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs on every job so the channel exists before `notify`; the channel description is set
        // to the current message.
        createChannels(notificationManager, message);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentText(message)
                        .setTicker(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        String title = getApplicationContext().getString(R.string.app_name);

        notificationBuilder.setContentTitle(title);

        // These settings are applied after the builder above, so this `setSmallIcon` replaces the
        // earlier icon.
        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_large_noti);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSmallIcon(R.drawable.ic_small_noti)
                .setLargeIcon(bitmap)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Posting happens inside `connectNetwork` on every path, so this call must come before
        // returning success.
        connectNetwork(notificationManager, notificationBuilder, title, message, notiImgUrl, dTime, 1);

        // Success is reported whether or not the image download worked, so WorkManager does not
        // rerun the job.
        return Result.success();
    }

    /**
     * `retryNo` counts download attempts starting at 1. Each path ends by posting with the id
     * parsed from `dTime`, with or without the picture.
     */
    private void connectNetwork(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, String title, String message, String notiImgUrl, String dTime, int retryNo) {
        try {
            // No image requested: post immediately without any network call.
            if (notiImgUrl == null || "".equals(notiImgUrl)) {
                notificationManager.notify(Integer.parseInt(dTime), notificationBuilder.build());
                return;
            }

            // `SyncHttpClient` runs the request on the worker thread and calls the handler before
            // `get` returns, so the notification is posted before `doWork` finishes.
            SyncHttpClient client = new SyncHttpClient();
            client.get(notiImgUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);

                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                    bigPicture.setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(bitmap);
                    // The builder is shared across attempts; only this success branch adds the
                    // picture style before posting.
                    notificationBuilder.setStyle(bigPicture);

                    notificationManager.notify(Integer.parseInt(dTime), notificationBuilder.build());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();

                    // Attempts 1 and 2 recurse with the next number; a third failure posts the
                    // plain notification, so at most three downloads are tried here.
                    if (retryNo < 3) {
                        connectNetwork(notificationManager, notificationBuilder, title, message, notiImgUrl, dTime, retryNo + 1);
                    } else {
                        notificationManager.notify(Integer.parseInt(dTime), notificationBuilder.build());
                    }
                }

                @Override
                public void onRetry(int retryNo) {}
            });
        } catch (Exception e) {
            // Any exception while setting up or running the request still posts the notification,
            // just without the picture.
            e.printStackTrace();

            notificationManager.notify(Integer.parseInt(dTime), notificationBuilder.build());
        }
    }

    /**
     * Calling `createNotificationChannel` with an existing id does not fail: the system keeps the
     * channel's importance and updates its name and description.
     */
    private void createChannels(NotificationManager notificationManager, String message) {
        // Make a channel if necessary
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = getApplicationContext().getString(R.string.app_name);
            String description = message;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // On API 26+ this channel importance governs how the notification alerts; the
            // `PRIORITY_MAX` set on the builder only matters on older versions.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Configure the notification channel.

            channel.enableVibration(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
