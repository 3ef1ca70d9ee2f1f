/*
 * Sends a device id, push registration token and push opt-in flag to the server as a background
 * WorkManager job, then mirrors the outcome locally. start packs the three values into the work
 * input; doWork reads them back and issues a blocking GET. On success it stores the flag under
 * ENABLE_PUSH, subscribes to or unsubscribes from the messaging topic, and broadcasts
 * SERVER_RESULT_SUCCESS; on failure it broadcasts SERVER_RESULT_FAIL. Both broadcasts carry the
 * flag in an ENABLE_PUSH extra.
 */
package com.bratevia.launcher.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratevia.launcher.common.Common;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class InsertRegIdService extends Worker {

    public static final String SERVER_RESULT_SUCCESS = "SERVER_RESULT_SUCCESS";
    public static final String SERVER_RESULT_FAIL = "SERVER_RESULT_FAIL";

    /**
     * Kept as a field so the response handler's callbacks can read the value doWork parsed.
     */
    private boolean enablePush = false; //푸시수신여부
    public static final String INTENT_EXTRA_DEVICE_ID = "DeviceId";
    public static final String INTENT_EXTRA_REG_ID = "RegId";
    public static final String INTENT_EXTRA_ENABLE_PUSH = "EnablePush";

    public static
    void start(Context context, String deviceUUID, String regID, boolean isPushEnabled) {
        // An empty builder sets no constraints, so the job may start with no network available.
        Constraints constraints = new Constraints.Builder().build();
        Data inputData = new Data.Builder().putString(INTENT_EXTRA_DEVICE_ID, deviceUUID)
                .putString(INTENT_EXTRA_REG_ID, regID)
                .putBoolean(INTENT_EXTRA_ENABLE_PUSH, isPushEnabled).build();
        OneTimeWorkRequest upload = new OneTimeWorkRequest.Builder(InsertRegIdService.class)
                .setConstraints(constraints).setInputData(inputData).build();
        WorkManager.getInstance(context).enqueue(upload);
    }

    public InsertRegIdService(Context context, WorkerParameters worker) {
        super(context, worker);
    }

    @Override
    public Result doWork() {
        Data inputParam = getInputData();
        String deviceUUID = inputParam.getString(INTENT_EXTRA_DEVICE_ID);
        String regID = inputParam.getString(INTENT_EXTRA_REG_ID);
        // Defaults to false if the key is absent.
        enablePush = inputParam.getBoolean(INTENT_EXTRA_ENABLE_PUSH, false);

        // SyncHttpClient runs the request on this worker thread and invokes the handler callbacks
        // before get returns, so all handling is finished by the time doWork reaches its return.
        AsyncHttpClient client = new SyncHttpClient();
        // Allows one retry; the second argument is a time in milliseconds.
        client.setMaxRetriesAndTimeout(1, 7000);
        RequestParams params = new RequestParams();
        params.put("device_id", deviceUUID);
        params.put("reg_id", regID);
        params.put("os", "1");
        params.put("os_version", Build.VERSION.RELEASE);
        // The boolean is sent as 1 or 0.
        params.put("enable_push", enablePush ? "1" : "0");
        params.put("push_type", "1");
        client.get(Common.URL_INSERT_REG_ID, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // ENABLE_PUSH is written only after the server accepts the request; on failure the
                // earlier stored value stays, and that is the value MyFirebaseMessagingService
                // checks before showing a notification.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putBoolean("ENABLE_PUSH", enablePush).apply();
                if (enablePush) {
                    //푸시 수신인 경우 subAndroid 토픽을 구독
                    MyFirebaseMessagingService.subscribeToTopic();
                } else {
                    //푸시 무시 인 경우 구독 끝
                    MyFirebaseMessagingService.unsubscribeFromTopic();
                }

                Intent intent = new Intent(SERVER_RESULT_SUCCESS);
                intent.putExtra("ENABLE_PUSH", enablePush);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Intent intent = new Intent(SERVER_RESULT_FAIL);
                intent.putExtra("ENABLE_PUSH", enablePush);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

        // Success is returned whatever the HTTP outcome, so WorkManager does not retry this job;
        // the broadcasts are the only signal of the result.
        return Result.success();
    }
}
