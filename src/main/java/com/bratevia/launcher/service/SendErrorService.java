/*
 * Reports an error to the server in the background. start puts the message, code and extra text
 * into unconstrained WorkManager input data. doWork reads them back, turns any null into "", logs
 * them and sends them through SendRequest with method "GET", then logs whatever reply comes back.
 * It returns success in every case, so a failed report is not retried.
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

import com.bratevia.launcher.manager.SendRequest;

import java.net.URLEncoder;
import java.util.HashMap;

public class SendErrorService extends Worker {

    public static final String INTENT_EXTRA_ERROR_MSG = "IntentExtraErrorMsg";
    public static final String INTENT_EXTRA_ERROR_CODE = "IntentExtraErrorCode";
    public static final String INTENT_EXTRA_ETC = "IntentExtraEtc";

    public static void start(Context context, String errorMsg, String errorCode, String etc) {
        Constraints constraints = new Constraints.Builder().build();

        Data data = new Data.Builder()
                .putString(INTENT_EXTRA_ERROR_MSG, errorMsg)
                .putString(INTENT_EXTRA_ERROR_CODE, errorCode)
                .putString(INTENT_EXTRA_ETC, etc)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(SendErrorService.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public SendErrorService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        String errorMsg = data.getString(INTENT_EXTRA_ERROR_MSG);
        String errorCode = data.getString(INTENT_EXTRA_ERROR_CODE);
        String etc = data.getString(INTENT_EXTRA_ETC);

        if (errorMsg == null) errorMsg = "";
        if (errorCode == null) errorCode = "";
        if (etc == null) etc = "";

        Log.d("SendErrorService", "error msg : " + errorMsg);
        Log.d("SendErrorService", "error code : " + errorCode);
        Log.d("SendErrorService", "error etc : " + etc);

        SendRequest restApi = new SendRequest();
        try {
            HashMap<String, String> param = new HashMap<>();
            // Each value is percent-encoded in EUC-KR here and encoded again in UTF-8 by
            // SendRequest, so "a b" becomes "a+b" and then "a%2Bb" on the wire.
            param.put("strError_Msg", URLEncoder.encode(errorMsg, "euc-kr"));
            param.put("strError_Code", URLEncoder.encode(errorCode, "euc-kr"));
            param.put("strEtc", URLEncoder.encode(etc, "euc-kr"));
            // SendRequest catches its own exceptions and returns null, which is only logged here;
            // this catch covers the EUC-KR encoding step.
            String response = restApi.sendPostRequest("http://sampleapp.example/api/error_log/error.asp", "GET", param);
            Log.d("SendErrorService", "send error result : " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }
}
