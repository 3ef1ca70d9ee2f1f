/*
 * Checks the screens reached from a push notification. It covers routing by push type over the
 * active screen, the On Air and image popups, the push setting and the push-consent popup. push
 * fills an intent with a notification's extras, and tap starts the active screen, then the
 * notification router over it, and returns what the host shows on top. Clicks are checked through
 * counts in the stored popup_clicks.properties file, keyed by the click-count sequence 9 that
 * every push carries.
 */
package com.bratevia.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.service.NotiActionReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushScreensTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every push gets urlType 5 and click-count sequence 9, which is why counted clicks appear as
     * "9=" entries.
     */
    private static Intent push(Intent intent, int type, String url) {
        return intent.putExtra("IntentExtraMessage", "골프 소식").putExtra("IntentExtraType", type)
                .putExtra("IntentExtraUrlType", 5).putExtra("IntentExtraUrl", url).putExtra("IntentExtraClickCountSeq", 9L);
    }

    /**
     * The notification's tap while the given screen is the active one.
     */
    private Activity tap(Class<? extends Activity> active, int type, String url) {
        // The active screen is started first so that the router runs over it.
        host.start(new Intent(app, active));
        // IntentExtraExistNoti marks the intent as a real notification tap. The router given no
        // such flag opens nothing, as the On Air test shows.
        Activity notification = host.start(push(new Intent(app, ProcessNotificationActivity.class)
                .putExtra("IntentExtraExistNoti", true), type, url));
        host.run(300);
        // By now the router has finished or been destroyed, so it never remains as the screen on
        // top.
        assertTrue(notification.isFinishing() || notification.isDestroyed());
        return host.top();
    }

    @Test
    public void tapRoutesByTypeOverTheActiveScreen() {
        // Type 1 opens the On Air popup, 2 the image popup, 3 a web screen loading the URL, and 4
        // an outside browser.
        assertTrue(tap(SettingActivity.class, 1, null) instanceof OnairPopupActivity);
        assertTrue(tap(SettingActivity.class, 2, null) instanceof ImagePopupActivity);

        Activity web = tap(SettingActivity.class, 3, "http://golfapp.example/news");
        assertTrue(web instanceof WebViewActivity);
        assertEquals("http://golfapp.example/news", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Counts add up within one test, so the web-page tap gives 9=1 and the later type-4 tap
        // raises it to 9=2.
        assertTrue(host.runUntil(() -> stored("popup_clicks.properties").contains("9=1"), 10000));

        // The intent: URI is parsed into an http intent that carries CATEGORY_BROWSABLE.
        tap(SettingActivity.class, 4, "intent://golfapp.example/event#Intent;scheme=http;end");
        Intent outside = host.outside().get(0);
        assertEquals("http://golfapp.example/event", outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(host.runUntil(() -> stored("popup_clicks.properties").contains("9=2"), 10000));
    }

    @Test
    public void onAirPushIsNotShownOverOnAirAndNothingOpensWithoutANotification() throws Exception {
        serve(OnairActivityTest.CHANNEL, OnairActivityTest.channel(""));
        // Over On Air, a type-1 push leaves On Air on top instead of showing the On Air popup.
        assertTrue(tap(OnairActivity.class, 1, null) instanceof OnairActivity);

        // Without IntentExtraExistNoti even a type-2 push opens nothing, and On Air stays on top.
        host.start(new Intent(app, ProcessNotificationActivity.class).putExtra("IntentExtraType", 2));
        host.run(300);
        assertTrue(host.top() instanceof OnairActivity);
    }

    @Test
    public void withoutAnActiveScreenTheTapStartsTheIntro() {
        // With no screen active, the router starts IntroActivity first and hands the push's type
        // on in its intent.
        host.start(push(new Intent(app, ProcessNotificationActivity.class).putExtra("IntentExtraExistNoti", true), 2, null));
        host.run(300);
        Activity intro = host.screens().get(0);
        assertTrue(intro instanceof IntroActivity);
        assertEquals(2, intro.getIntent().getIntExtra("IntentExtraType", 0));
    }

    @Test
    public void notificationActionClosesTheExitPopupAndRoutes() {
        // The NotiActionReceiver broadcast destroys the open exit popup and routes the type-2 push
        // to the image popup.
        Activity exitPopup = host.start(new Intent(app, AppFinishPopupActivity.class));
        app.sendBroadcast(push(new Intent(app, NotiActionReceiver.class), 2, null));
        assertTrue(host.runUntil(() -> host.top() instanceof ImagePopupActivity, 10000));
        assertTrue(exitPopup.isDestroyed());
    }

    @Test
    public void onAirPopupShowsTheMessageAndDetailCountsAndAsksForOnAir() {
        // The second IntentExtraMessage replaces the one push set, so the popup must show this
        // message with its # and % kept as written.
        OnairPopupActivity popup = host.start(push(new Intent(app, OnairPopupActivity.class), 1, null)
                .putExtra("IntentExtraPopupImgUrl", "http://golfapp.example/push/onair.png").putExtra("IntentExtraMessage", "#1 홀 100% 생중계"));
        // Message and image reach the popup through loadDataWithBaseURL HTML, and the image URL
        // appears as an src attribute.
        String html = shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("#1 홀 100% 생중계"));
        assertTrue(html.contains("src=\"http://golfapp.example/push/onair.png\""));

        // Detail broadcasts ACTION_PUSH_ONAIR with INTENT_EXTRA_SHOW_ONAIR true, finishes the
        // popup and counts one click.
        popup.findViewById(R.id.btnDetail).performClick();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(OnairPopupActivity.ACTION_PUSH_ONAIR, broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra(OnairPopupActivity.INTENT_EXTRA_SHOW_ONAIR, false));
        assertTrue(popup.isFinishing());
        assertTrue(host.runUntil(() -> stored("popup_clicks.properties").contains("9=1"), 10000));
    }

    @Test
    public void imagePopupDetailSendsItsUrlAndCloseOrNoUrlJustCloses() {
        // Detail on the image popup broadcasts ACTION_PUSH_IMG carrying the push's URL and
        // urlType.
        ImagePopupActivity popup = host.start(push(new Intent(app, ImagePopupActivity.class), 2, "http://mobile.golfapp.example/news/3"));
        assertTrue(shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("골프 소식"));
        popup.findViewById(R.id.btnDetail).performClick();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ImagePopupActivity.ACTION_PUSH_IMG, broadcast.getAction());
        assertEquals("http://mobile.golfapp.example/news/3", broadcast.getStringExtra("IntentExtraUrl"));
        assertEquals(5, broadcast.getIntExtra("IntentExtraUrlType", 0));
        assertTrue(host.runUntil(() -> stored("popup_clicks.properties").contains("9=1"), 10000));

        // Detail without a URL, and close with a URL, both only finish their popup, so the
        // broadcast count stays at the first one.
        ImagePopupActivity noUrl = host.start(push(new Intent(app, ImagePopupActivity.class), 2, null));
        noUrl.findViewById(R.id.btnDetail).performClick();
        ImagePopupActivity closed = host.start(push(new Intent(app, ImagePopupActivity.class), 2, "http://golfapp.example/"));
        closed.findViewById(R.id.btnClose).performClick();
        assertTrue(noUrl.isFinishing() && closed.isFinishing());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void pushSettingRegistersAndShowsTheServersAnswer() {
        // Both permissions and an ANDROID_ID are set so that registration can name the device as
        // device-7.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        SettingActivity setting = host.start(new Intent(app, SettingActivity.class));
        CheckBox push = setting.findViewById(R.id.cbPush);
        TextView result = setting.findViewById(R.id.tvPushResult);
        assertFalse(push.isChecked());

        // Checking registers the device: the text becomes setting_push_on and the box ends checked
        // and enabled. The backslashes in the expected entry are properties-file escapes of '='
        // inside the stored value.
        push.performClick();
        assertTrue(host.runUntil(() -> result.getText().length() > 0, 20000));
        assertEquals(app.getString(R.string.setting_push_on), result.getText().toString());
        assertTrue(push.isChecked() && push.isEnabled());
        assertTrue(stored("registrations.properties").contains("device-7=reg_id\\= os\\=1 os_version\\=15 enable_push\\=1"));

        // The text is cleared so the wait sees the new answer. Unchecking with the phone
        // permission denied fails, so setting_push_fail is shown and the box stays checked.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        result.setText("");
        push.performClick();
        assertTrue(host.runUntil(() -> result.getText().length() > 0, 20000));
        assertEquals(app.getString(R.string.setting_push_fail), result.getText().toString());
        assertTrue(push.isChecked());
    }

    @Test
    public void agreePushPopupAnswersEachButtonAndIgnoresBack() {
        // Back is ignored and Agree returns INTENT_EXTRA_RESULT_AGREE_PUSH true.
        AgreePushPopupActivity agree = host.start(new Intent(app, AgreePushPopupActivity.class));
        agree.onBackPressed();
        assertFalse(agree.isFinishing());
        agree.findViewById(R.id.btnAgree).performClick();
        assertTrue(shadowOf(agree).getResultIntent().getBooleanExtra(AgreePushPopupActivity.INTENT_EXTRA_RESULT_AGREE_PUSH, false));

        AgreePushPopupActivity notAgree = host.start(new Intent(app, AgreePushPopupActivity.class));
        notAgree.findViewById(R.id.btnNotAgree).performClick();
        // The default here is true, so the check passes only if Not Agree writes false explicitly.
        assertFalse(shadowOf(notAgree).getResultIntent().getBooleanExtra(AgreePushPopupActivity.INTENT_EXTRA_RESULT_AGREE_PUSH, true));
        assertEquals(Activity.RESULT_OK, shadowOf(notAgree).getResultCode());
    }
}
