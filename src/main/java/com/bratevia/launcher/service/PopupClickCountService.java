/*
 * Reports one popup click to a server in the background. start packs a sequence number into
 * WorkManager input data and enqueues a one-time request. doWork later reads the number back and
 * sends it, with an os value, as GET query parameters, returning success once the call has
 * finished, whatever its outcome.
 */
package com.bratevia.launcher.service;

import android.content.Context;

import androidx.annotation.NonNull;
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

public class PopupClickCountService extends Worker {

    public static final String INTENT_EXTRA_CLICK_COUNT_SEQ = "IntentExtraClickCountSeq";

    public static void start(Context context, long clickCountSeq) {
        // An empty builder adds no requirements, so WorkManager may run the work with or without a
        // network connection.
        Constraints constraints = new Constraints.Builder().build();

        Data data = new Data.Builder()
                .putLong(INTENT_EXTRA_CLICK_COUNT_SEQ, clickCountSeq)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(PopupClickCountService.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public PopupClickCountService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // If the key is absent, the default 0 is read and sent as seq.
        long clickCountSeq = getInputData().getLong(INTENT_EXTRA_CLICK_COUNT_SEQ, 0L);

        // SyncHttpClient blocks the worker's background thread, so the handler callbacks run
        // before doWork continues to its return.
        AsyncHttpClient client = new SyncHttpClient();
        // Allows one retry, with a timeout of 7000 milliseconds.
        client.setMaxRetriesAndTimeout(1, 7000);
        RequestParams params = new RequestParams();
        params.put("seq", clickCountSeq);
        params.put("os", "1");
        client.get(Common.URL_UPDATE_POPUP_CLICK_COUNT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only printed; WorkManager still receives success and does
                // not reschedule.
                error.printStackTrace();
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}
        });

        return Result.success();
    }
}
