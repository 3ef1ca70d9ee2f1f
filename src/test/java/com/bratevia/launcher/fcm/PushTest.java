/*
 * Follows a push from delivery to notification and covers device registration and error reporting.
 * deliver hands a data message to MyFirebaseMessagingService, and awaitNotification waits for
 * exactly one posted notification. The ENABLE_PUSH preference written by setPush decides whether a
 * message is shown at all. listen gathers InsertRegIdService's local success and fail broadcasts
 * into serverResults, which the registration tests wait on.
 */
package com.bratevia.launcher.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.service.SendErrorService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> serverResults = new ArrayList<>();

    /**
     * Registered before each test, so a result broadcast sent early is not missed.
     */
    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(InsertRegIdService.SERVER_RESULT_SUCCESS);
        filter.addAction(InsertRegIdService.SERVER_RESULT_FAIL);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serverResults.add(intent);
            }
        }, filter);
    }

    static void setPush(boolean enabled) {
        // commit writes synchronously, so the value is in place before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ENABLE_PUSH", enabled).commit();
    }

    /**
     * A data message handed to the app's messaging service as Firebase hands it over.
     */
    private void deliver(String... keysAndValues) {
        // The receive action and a "from" sender mimic a Firebase delivery, and the varargs are
        // taken as key-value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000000");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(intent);
    }

    private Notification awaitNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the first notification appears, 300 more steps would reveal a duplicate, and
        // exactly one must be posted.
        assertTrue(host.runUntil(() -> shadowOf(manager).size() > 0, 20000));
        host.run(300);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void messageWithPushOnPostsANotificationWithItsPictureThatOpensTheApp() throws Exception {
        // A 30x10 PNG is served at the picture URL, so the notification carries it as
        // EXTRA_PICTURE.
        Bitmap bitmap = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("golfapp.example/push/picture.png", png.toByteArray());
        setPush(true);

        deliver("message", "오늘의 생방송", "type", "2", "urlType", "5", "url", "http://mobile.golfapp.example/news/1",
                "notiImgUrl", "http://golfapp.example/push/picture.png", "clickCountSeq", "77");
        Notification notification = awaitNotification();
        // Posted on channel ch1, titled with app_name, with the message as its text.
        assertEquals("ch1", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘의 생방송", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // The tap intent has the type and sequence as numbers, with "77" stored as the long 77.
        // Starting it reaches IntroActivity with the URL.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("IntentExtraType", -1));
        assertEquals(77L, tap.getLongExtra("IntentExtraClickCountSeq", -1));
        host.start(tap);
        assertTrue(host.runUntil(() -> host.top() instanceof IntroActivity, 5000));
        assertEquals("http://mobile.golfapp.example/news/1", host.top().getIntent().getStringExtra("IntentExtraUrl"));
    }

    @Test
    public void badNumbersFallBackAndAMissingPictureIsTriedThreeTimes() throws Exception {
        setPush(true);
        // A type of "x" falls back to 0, an empty urlType to 7, and a missing clickCountSeq to 0.
        // The unreachable picture is requested three times and the notification is posted without
        // it.
        deliver("message", "알림", "type", "x", "urlType", "", "notiImgUrl", "http://golfapp.example/push/none.png");
        Notification notification = awaitNotification();
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
        // number of logged requests for that address.
        assertEquals(3, stored("requests.log").split("GET golfapp.example/push/none.png", -1).length - 1);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(0, tap.getIntExtra("IntentExtraType", -1));
        assertEquals(7, tap.getIntExtra("IntentExtraUrlType", -1));
        assertEquals(0L, tap.getLongExtra("IntentExtraClickCountSeq", -1));
    }

    @Test
    public void messageWithPushOffPostsNothing() {
        // With push off, 2000 host steps pass and nothing is posted.
        setPush(false);
        deliver("message", "알림", "type", "1");
        host.run(2000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    private void grantPermissionsAndDeviceId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // This ANDROID_ID becomes the key of the stored registration entry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void newTokenRegistersTheDeviceWithThePushServer() throws Exception {
        grantPermissionsAndDeviceId();
        setPush(true);
        // A new token registers the device: success is broadcast with ENABLE_PUSH true, and the
        // stored entry adds push_type 1.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token");
        assertTrue(host.runUntil(() -> !serverResults.isEmpty(), 20000));

        assertEquals(InsertRegIdService.SERVER_RESULT_SUCCESS, serverResults.get(0).getAction());
        assertTrue(serverResults.get(0).getBooleanExtra("ENABLE_PUSH", false));
        String registration = stored("registrations.properties");
        assertTrue(registration, registration.contains("a1b2c3d4e5f6=reg_id\\= os\\=1 os_version\\=15 enable_push\\=1 push_type\\=1"));
    }

    @Test
    public void withoutPermissionsTheUuidIsNullTheToastNamesThemAndRegistrationFails() {
        // Without permissions, GetDevicesUUID gives null and the toast names the missing
        // permissions. Fail is broadcast and ENABLE_PUSH is never written.
        RegistrationIntentService.start(app, false);
        assertTrue(host.runUntil(() -> !serverResults.isEmpty(), 20000));

        assertNull(RegistrationIntentService.GetDevicesUUID(app, false));
        assertEquals(app.getString(R.string.permissions_not_granted, "전화, 알림"), ShadowToast.getTextOfLatestToast());
        assertEquals(InsertRegIdService.SERVER_RESULT_FAIL, serverResults.get(0).getAction());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().get("ENABLE_PUSH") == null);
    }

    @Test
    public void errorReportReachesTheErrorLog() throws Exception {
        // The report is stored as its message, code and body, tab-separated and ended by a
        // newline.
        SendErrorService.start(app, "로그인 응답 오류", "E01", "{잘못된 응답}");
        assertTrue(host.runUntil(() -> !stored("error_log.tsv").isEmpty(), 20000));
        assertEquals("로그인 응답 오류\tE01\t{잘못된 응답}\n", stored("error_log.tsv"));
    }
}
