/*
 * Obtains the messaging token and a device identifier in a background WorkManager job and hands
 * both to InsertRegIdService for the server upload. start enqueues the job with three flags.
 * doWork may broadcast REGISTRATION_GENERATING, then asks MyFirebaseMessagingService.getToken for
 * the token; in that callback it builds the device id, saves the token under PrefToken, starts the
 * upload worker and may broadcast REGISTRATION_COMPLETE with the token. GetDevicesUUID returns
 * null when the phone-state permission or, from Android 13, the notification permission is
 * missing.
 */
package com.bratevia.launcher.fcm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bratevia.launcher.R;

import java.util.ArrayList;
import java.util.UUID;

public class RegistrationIntentService extends Worker {

    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PREF_TOKEN = "PrefToken";

    private static final String TAG = "RegistrationService";

    public static final String INTENT_EXTRA_IS_INTRO_ACTIVITY = "intentExtraIsIntroActivity";
    public static final String INTENT_EXTRA_IS_SHOW_ERROR_ALERT = "intentExtraIsShowErrorAlert";

    /**
     * Shorthand for a non-intro run that shows the permission toast.
     */
    public static void start(Context context, boolean isPushEnabled) {
        start(context, false, isPushEnabled, true);
    }
    public static
    void start(Context context, boolean isIntroActivity, boolean isPushEnabled, boolean isShowErrorAlert) {
        Constraints constraints = new Constraints.Builder().build();
        Data inputData = new Data.Builder()
                .putBoolean(INTENT_EXTRA_IS_INTRO_ACTIVITY, isIntroActivity)
                .putBoolean(InsertRegIdService.INTENT_EXTRA_ENABLE_PUSH, isPushEnabled)
                .putBoolean(INTENT_EXTRA_IS_SHOW_ERROR_ALERT, isShowErrorAlert).build();

        OneTimeWorkRequest upload = new OneTimeWorkRequest.Builder(RegistrationIntentService.class)
                .setConstraints(constraints).setInputData(inputData).build();
        WorkManager.getInstance(context).enqueue(upload);
    }

    public RegistrationIntentService(Context context, WorkerParameters worker) {
        super(context, worker);
    }

    @Override
    public Result doWork() {
        Data inputParam= getInputData();
        boolean isIntroActivity = inputParam.getBoolean(INTENT_EXTRA_IS_INTRO_ACTIVITY, false);
        // A missing key defaults to showing the toast, matching the short start overload.
        boolean isShowErrorAlert = inputParam.getBoolean(INTENT_EXTRA_IS_SHOW_ERROR_ALERT, true);

        if (isIntroActivity) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(REGISTRATION_GENERATING));
        }

        // getToken is asynchronous, so doWork returns success before this callback runs; nothing
        // here, including a failure, affects the work result.
        MyFirebaseMessagingService.getToken(token -> {

            try {
                // TAG is a string constant shared by all instances, so overlapping callbacks from
                // several jobs run this block one at a time.
                synchronized (TAG) {
                    // uuid is null when permissions are missing and token is null when the fetch
                    // failed; both are still passed on to the upload worker as they are.
                    String uuid = GetDevicesUUID(getApplicationContext(), isShowErrorAlert);
                    Log.i(TAG, "FCM Registration Token: " + token);
                    Log.i(TAG, "uuid: " + uuid);

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putString(PREF_TOKEN, token).apply();

                    boolean enablePush = getInputData().getBoolean(InsertRegIdService.INTENT_EXTRA_ENABLE_PUSH, false);
                    InsertRegIdService.start(getApplicationContext(), uuid, token, enablePush);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //전송 결과를 앱의 보기로 전송
            if (isIntroActivity) {
                // Sent after the try, so the intro screen hears back even if the block above
                // threw.
                Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
                registrationComplete.putExtra("token", token);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
            }
        });


        return Result.success();
    }

    public static String GetDevicesUUID(Context mContext) {
        return GetDevicesUUID(mContext, true);
    }

    /**
     * UUID를 생성해서 반환한다. 필요한 권한이 없으면 null을 반환한다.
     */
    public static String GetDevicesUUID(Context mContext, boolean showErrorAlert) {

        // Stays empty if the pre-Android 10 path below throws.
        String uuid = "";
        ArrayList<String> permissions = new ArrayList<>();

        // checked permission for "TELEPHONE"
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(mContext.getString(R.string.permission_call));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(mContext.getString(R.string.permission_notification));
            }
        }

        // Every missing permission is named in one message, e.g. both names joined by a comma on
        // Android 13 when neither is granted.
        if (permissions.size() > 0) {
            if (showErrorAlert) {
                // Posted to the main looper because this may be reached off the main thread, and a
                // Toast needs a looper.
                new Handler(Looper.getMainLooper()).post(() ->
                        showToast(mContext, mContext.getString(R.string.permissions_not_granted, String.join(", ", permissions))));
            }
            return null;
        }

        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = "", simNumber = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //Android 10 이상에서 가져올 수 있는 uuid는 context.getContentResolver()와 android_id 로만 가져올 수 있다.
            uuid = androidID;
        } else {
            try {
                // Below Android 10 the id is built from the IMEI (getImei from Android 8,
                // getDeviceId before) and the SIM serial, each left empty when null.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (telManager.getImei() != null)
                        imei = telManager.getImei();
                } else {
                    if (telManager.getDeviceId() != null)
                        imei = telManager.getDeviceId();
                }

                if (telManager.getSimSerialNumber() != null)
                    simNumber = telManager.getSimSerialNumber();

                // The high 64 bits come from the sign-extended android id hash; the low 64 bits
                // hold the IMEI hash in their upper half and the SIM hash in their lower half. The
                // mask stops a negative SIM hash from filling the upper half: IMEI hash 1 and SIM
                // hash -1 give 0x1FFFFFFFF, while without the mask the result would be all ones.
                UUID deviceUuid = new UUID(
                        (androidID == null ? "" : androidID).hashCode(),
                        ((long) imei.hashCode() << 32) | (simNumber.hashCode() & 0xffffffffL));

                uuid = deviceUuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }

    /**
     * Needs a thread with a looper; GetDevicesUUID posts it to the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
