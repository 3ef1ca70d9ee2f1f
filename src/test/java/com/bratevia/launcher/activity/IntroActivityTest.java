/*
 * Drives IntroActivity on AppHost against the stub server and checks what the intro leads to: the
 * service-finished popup, the update dialog, the timed intro ad, and auto-login. Each test starts
 * from the empty data folder that AppTest leaves, so the popup and the no-config path appear
 * unless a test first serves a config with serve(CONFIG, ...). launch starts the activity the way
 * the launcher icon does. awaitPopup then runs the host until the popup is on top. The assertions
 * read shadows, host.outside() and the server's request log.
 */
package com.bratevia.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.common.AESUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IntroActivityTest extends AppTest {
    private static final String CONFIG = "mobile.golfapp.example/api/app/app_init_config.txt";

    /**
     * Builds the same MAIN/LAUNCHER intent a home-screen tap sends and returns the activity that
     * AppHost.start creates for it; the return type is inferred from the assignment.
     */
    private IntroActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), IntroActivity.class);
        return host.start(intent);
    }

    /**
     * Runs the host for up to 20000 ms until the top screen is the popup and fails the test
     * otherwise, so the cast on the next line only runs once the popup is there.
     */
    private ServiceFinishPopupActivity awaitPopup() {
        assertTrue(host.runUntil(() -> host.top() instanceof ServiceFinishPopupActivity, 20000));
        return (ServiceFinishPopupActivity) host.top();
    }

    /**
     * Builds the init config JSON. The image is a blank 40x20 PNG encoded with NO_WRAP, so the
     * Base64 text has no line breaks inside the JSON string. more_menu is an empty array given as
     * a string. show_time is the window text, or "" for no window.
     */
    private static String config(String version, String showTime) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        return "{\"version\":{\"android\":\"" + version + "\"},\"more_menu\":\"[]\",\"intro_ad\":{\"click_url\":"
                + "\"http://golfapp.example/event\",\"image\":\"" + image + "\",\"show_time\":\"" + showTime + "\"}}";
    }

    /**
     * Gives an "HH:mm~HH:mm" range relative to now; at 14:00, window(-5, 5) is "13:55~14:05". Only
     * hour and minute are kept, so at 23:58 the same call gives "23:53~00:03".
     */
    private static String window(int fromMinutes, int toMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MINUTE, fromMinutes);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.MINUTE, toMinutes);
        return format.format(from.getTime()) + "~" + format.format(to.getTime());
    }

    @Test
    public void withoutConfigTheServiceFinishedPopupOpensForResult() {
        IntroActivity intro = launch();
        awaitPopup();
        // Reads the intent the intro started for a result, which shows the popup was opened with
        // startActivityForResult and a known request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(IntroActivity.SERVICE_FINISH_REQUEST, started.requestCode);
        // In a new task the result would come back canceled at once, before the user answers.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no config there is no ad to show, so only the logo is visible.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ivLogo).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.ivAd).getVisibility());
    }

    @Test
    public void popupImageOpensTheSiteAndFinishesTheIntro() {
        IntroActivity intro = launch();
        ServiceFinishPopupActivity popup = awaitPopup();
        // Back must not close the popup; it closes only through its image or its finish text.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());

        popup.findViewById(R.id.image).performClick();
        // The 200 ms lets the popup's result reach the intro before the intro is checked.
        host.run(200);
        assertTrue(intro.isFinishing());
        assertEquals("https://golfapp.example/", host.outside().get(0).getDataString());
    }

    @Test
    public void popupFinishTextFinishesTheIntroWithoutOpeningTheSite() {
        IntroActivity intro = launch();
        ServiceFinishPopupActivity popup = awaitPopup();
        popup.findViewById(R.id.txtFinish).performClick();
        host.run(200);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertFalse(shadowOf(popup).getResultIntent().hasExtra(ServiceFinishPopupActivity.INTENT_EXTRA_RESULT_MOVE_SITE));
        assertTrue(intro.isFinishing());
        assertTrue(host.outside().isEmpty());
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Every character of config() is ASCII, so the EUC-KR bytes match the UTF-8 bytes.
        serve(CONFIG, config("2.91", ""), Charset.forName("EUC-KR"));
        IntroActivity intro = launch();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertEquals("market://details?id=com.bratevia.launcher", host.outside().get(0).getDataString());
        assertTrue(intro.isFinishing());
        // Once the update is chosen, the intro ends without going on to the service-finished
        // popup.
        assertFalse(host.screens().stream().anyMatch(a -> a instanceof ServiceFinishPopupActivity));
    }

    @Test
    public void aVersionWithABuildSuffixIsNoUpdate() throws Exception {
        // The test expects no update dialog for this version and no intent leaving the app; the
        // flow instead reaches the popup as usual.
        serve(CONFIG, config("2.91-beta", ""), Charset.forName("EUC-KR"));
        launch();
        awaitPopup();
        assertTrue(host.outside().isEmpty());
    }

    @Test
    public void introAdInsideItsWindowIsShownAndOpensItsLink() throws Exception {
        serve(CONFIG, config("2.90", window(-5, 5)), Charset.forName("EUC-KR"));
        IntroActivity intro = launch();
        awaitPopup();
        ImageView ad = intro.findViewById(R.id.ivAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A width of 40 shows that the served PNG itself was decoded into the view.
        assertEquals(40, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        int margin = ((ConstraintLayout.LayoutParams) intro.findViewById(R.id.ivLogo).getLayoutParams()).bottomMargin;
        // The logo's bottom margin is expected to be 250 dp in pixels: 250 at density 1.0 and 500
        // at density 2.0.
        assertEquals(Math.round(250 * intro.getResources().getDisplayMetrics().density), margin);

        ad.performClick();
        assertEquals("http://golfapp.example/event", shadowOf(intro).getNextStartedActivity().getDataString());
    }

    @Test
    public void introAdOutsideItsWindowIsNotShown() throws Exception {
        // The window starts ten minutes from now, so now falls outside it.
        serve(CONFIG, config("2.90", window(10, 20)), Charset.forName("EUC-KR"));
        IntroActivity intro = launch();
        awaitPopup();
        assertEquals(View.GONE, intro.findViewById(R.id.ivAd).getVisibility());
    }

    @Test
    public void autoLoginPostsTheEncodedLoginAndMovesToTheMainScreen() throws Exception {
        serve("mobile.golfapp.example/bbs/loginEncApp.asp", "{\"success\":\"true\"}");
        IntroActivity intro = launch();
        // The three arguments are the return URL, the id and the password, matching rUrl, LoginId
        // and LoginPw in the posted body below.
        intro.new ProcessAutoLogin().execute("app", "golfer", "secret");
        assertTrue(host.runUntil(() -> host.screens().stream().anyMatch(a -> a instanceof MainPagerActivity), 20000));

        // Builds the expected values by encrypting with this key string and URL-encoding them as
        // UTF-8; the assertions pass only if the app posts the same ciphertext.
        AESUtil aes = new AESUtil("YOUR_AES_KEY_16B");
        // Each line of the stub server's request log starts with the method and then the host and
        // path.
        String login = stored("requests.log").lines().filter(l -> l.startsWith("POST mobile.golfapp.example/bbs/loginEncApp.asp")).findFirst().get();
        assertTrue(login, login.contains("LoginId=" + URLEncoder.encode(aes.aesEncode("golfer"), "UTF-8")));
        assertTrue(login.contains("LoginPw=" + URLEncoder.encode(aes.aesEncode("secret"), "UTF-8")));
        assertTrue(login.contains("rUrl=app"));
        assertTrue(intro.isFinishing());
    }
}
