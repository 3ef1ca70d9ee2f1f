/*
 * Reports an interstitial ad click by calling a URL the caller supplies. start stores the URL in
 * the input data of an unconstrained one-time WorkManager request. doWork reads it back on a
 * worker thread and, if it is present and non-empty, issues one blocking GET and logs the outcome.
 * The worker always returns success, so WorkManager retries neither a skipped call nor a failed
 * one.
 */
package com.bratevia.launcher.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class InterstitialAdClickCountService extends Worker {

    public static final String INTENT_EXTRA_URL = "IntentExtraUrl";

    public static void start(Context context, String url) {
        Constraints constraints = new Constraints.Builder().build();

        Data data = new Data.Builder()
                .putString(INTENT_EXTRA_URL, url)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(InterstitialAdClickCountService.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public InterstitialAdClickCountService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = getInputData().getString(INTENT_EXTRA_URL);

        // A null or empty URL sends nothing; a key missing from Data reads as null.
        if (url != null && !"".equals(url)) {
            // The synchronous client keeps the request and its callbacks on this thread, so the
            // work is done when doWork returns; one retry is allowed.
            AsyncHttpClient client = new SyncHttpClient();
            client.setMaxRetriesAndTimeout(1, 7000);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d("AdClickCount", "success interstitial ad click count");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                }

                @Override
                public void onRetry(int retryNo) {}

                @Override
                public void onStart() {}
            });
        }

        return Result.success();
    }
}
