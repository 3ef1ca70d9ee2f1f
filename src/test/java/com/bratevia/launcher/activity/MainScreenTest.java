/*
 * Drives MainPagerActivity and the screens it opens through AppHost and the stub server. startMain
 * gives each test a main screen with the extras the intro passes. Small helpers reach the web
 * views, the pager and the page's JavaScript bridge object. Tests then tap views, call the WebView
 * and WebChrome clients directly, or send push broadcasts. They check the URLs loaded into the web
 * views, intents that left the app (host.outside()), dialogs, and files the stub server wrote
 * under STATE.
 */
package com.bratevia.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.fragment.MainPagerFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

public class MainScreenTest extends AppTest {
    /**
     * Taken from Robolectric for each test instance; used for preferences, system services, the
     * cache folder and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two more-menu entries. The first targets "inner" with Tab "news" and is expected to open the
     * news tab at its Link. The second targets "outer" and is expected to go to the browser.
     */
    static final String MORE = "[{\"Seq\":\"1\",\"Name\":\"골프뉴스\",\"Link\":\"http://mobile.golfapp.example/news/7\",\"Target\":\"inner\",\"Tab\":\"news\"},"
            + "{\"Seq\":\"2\",\"Name\":\"쇼핑\",\"Link\":\"http://mshop.golfapp.example/\",\"Target\":\"outer\"}]";

    /**
     * The main screen as IntroActivity.moveActivity starts it.
     */
    static MainPagerActivity startMain(com.bratevia.launcher.AppHost host, String more) {
        // The interstitial extra is put with a null String, so the key is present with a null
        // value. The 200 ms run afterwards lets work posted during creation finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class).putExtra("intentExtraMore", more)
                .putExtra("oldIntentExtraInterstitialAd", (String) null);
        MainPagerActivity main = host.start(intent);
        host.run(200);
        return main;
    }

    private static WebView web(Activity main, int id) {
        return main.findViewById(id);
    }

    private static ViewPager pager(Activity main) {
        return main.findViewById(R.id.pager);
    }

    /**
     * Gets the object the page registered with addJavascriptInterface under this name, as recorded
     * by the WebView shadow.
     */
    private static Object bridge(WebView web) throws Exception {
        return shadowOf(web).getJavascriptInterface("JTBCGolfBridge");
    }

    /**
     * Invokes every declared method with this name and argument count, private ones included. It
     * does nothing if none matches, so a misspelled name passes silently. Boxed arguments such as
     * false are unboxed by Method.invoke for primitive parameters.
     */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }

    @Test
    public void tabsShowTheirStartPagesAndTheCurrentTabReloadsOnTap() {
        // The flag is written before the screen starts so the home tab reads it at creation; with
        // it set, home is expected to load app_init.asp.
        app.getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("ProfFirstLoad", true).commit();
        MainPagerActivity main = startMain(host, MORE);
        assertEquals("http://mobile.golfapp.example/api/app/app_init.asp", shadowOf(web(main, R.id.webHome)).getLastLoadedUrl());
        assertEquals(9, pager(main).getAdapter().getCount());
        assertEquals("명장면", pager(main).getAdapter().getPageTitle(3));

        // The strip's first child holds one view per tab; index 5 is the news tab, the same index
        // the pager is then expected to show.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabStrip)).getChildAt(0);
        assertEquals("뉴스", ((TextView) tabs.getChildAt(5)).getText().toString());
        tabs.getChildAt(5).performClick();
        host.run(200);
        assertEquals(5, pager(main).getCurrentItem());
        assertEquals("http://mobile.golfapp.example/news/", shadowOf(web(main, R.id.webNews)).getLastLoadedUrl());
        // Moves the news page deeper, so the second tap on the current tab can be seen loading the
        // start page again.
        shadowOf(web(main, R.id.webNews)).pushEntryToHistory("http://mobile.golfapp.example/news/12");
        web(main, R.id.webNews).loadUrl("http://mobile.golfapp.example/news/12");
        tabs.getChildAt(5).performClick();
        assertEquals("http://mobile.golfapp.example/news/", shadowOf(web(main, R.id.webNews)).getLastLoadedUrl());

        main.findViewById(R.id.btnBackward).performClick();
        // btnBackward is expected to reload the current tab's page once.
        assertEquals(1, shadowOf(web(main, R.id.webNews)).getReloadInvocations());
        web(main, R.id.webNews).scrollTo(0, 300);
        main.findViewById(R.id.btnMoveTop).performClick();
        assertEquals(0, web(main, R.id.webNews).getScrollY());
    }

    @Test
    public void moreTagsOpenTheirTabOrTheBrowser() {
        MainPagerActivity main = startMain(host, MORE);
        View more = main.findViewById(R.id.btnMore);
        View tags = main.findViewById(R.id.layoutTagContainer);
        more.performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
        ViewGroup container = main.findViewById(R.id.tagContainer);
        assertEquals("골프뉴스", ((TextView) container.getChildAt(0)).getText().toString());

        container.getChildAt(0).performClick();
        host.run(200);
        assertEquals(5, pager(main).getCurrentItem());
        assertEquals("http://mobile.golfapp.example/news/7", shadowOf(web(main, R.id.webNews)).getLastLoadedUrl());
        assertEquals(View.GONE, tags.getVisibility());

        // The more button is tapped again because the tag tap above hid the container.
        more.performClick();
        container.getChildAt(1).performClick();
        host.run(100);
        assertEquals("http://mshop.golfapp.example/", host.outside().get(0).getDataString());
    }

    @Test
    public void linksAreRoutedByHost() {
        MainPagerActivity main = startMain(host, null);
        WebView home = web(main, R.id.webHome);
        android.webkit.WebViewClient client = shadowOf(home).getWebViewClient();

        // false means the WebView keeps the load. The app's own host stays in the page, while
        // YouTube, an intent: link and a download link are taken over.
        assertFalse(client.shouldOverrideUrlLoading(home, "http://mobile.golfapp.example/news/1"));
        assertTrue(client.shouldOverrideUrlLoading(home, "https://www.youtube.com/watch?v=1"));
        assertTrue(client.shouldOverrideUrlLoading(home, "intent:kakaolink://send?appkey=1"));
        assertTrue(client.shouldOverrideUrlLoading(home, "http://mobile.golfapp.example/bbs/down.asp?filename=guide.pdf"));
        host.run(100);
        // Two intents leave the app: the browser intent for YouTube and a store page for the talk
        // app. The download goes to DownloadManager instead.
        assertEquals(2, host.outside().size());
        Intent browser = host.outside().stream().filter(i -> i.hasCategory(Intent.CATEGORY_BROWSABLE)).findFirst().get();
        assertEquals("https://www.youtube.com/watch?v=1", browser.getDataString());
        assertTrue(host.outside().stream().anyMatch(i -> "market://details?id=com.kakao.talk".equals(i.getDataString())));

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // Request ids come from the shadow, so ids 0 to 9 are scanned until one holds a request.
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals("guide.pdf", shadowOf(request).getTitle());

        // Hosts that begin with the app's domain but end in .net are expected to count as foreign
        // and go out as the newest outside intent.
        for (String foreign : new String[]{"http://golfapp.example.net/news/1", "http://mobile.golfapp.example.net/news/1"}) {
            assertTrue(client.shouldOverrideUrlLoading(home, foreign));
            host.run(100);
            assertEquals(foreign, host.outside().get(host.outside().size() - 1).getDataString());
        }
    }

    @Test
    public void newWindowsAlertsAndConfirmsGoThroughTheChromeClient() throws Exception {
        MainPagerActivity main = startMain(host, null);
        WebView home = web(main, R.id.webHome);
        android.webkit.WebChromeClient chrome = shadowOf(home).getWebChromeClient();

        // Hands onCreateWindow a message carrying a WebViewTransport, as WebView does; the child
        // window it creates is expected to become the home view's only child.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = home.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(home, false, true, message));
        assertEquals(1, home.getChildCount());
        WebView child = (WebView) home.getChildAt(0);

        // JsResult is built through its non-public constructor and the ResultReceiver interface it
        // takes. The proxy copies getResult into confirmed[0] when the dialog answers, so a
        // positive tap should leave true.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        boolean[] confirmed = new boolean[1];
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> {
                    confirmed[0] = (Boolean) android.webkit.JsResult.class.getMethod("getResult").invoke(args[0]);
                    return null;
                });
        android.webkit.JsResult result = (android.webkit.JsResult) android.webkit.JsResult.class
                .getDeclaredConstructor(receiverType).newInstance(receiver);
        assertTrue(chrome.onJsConfirm(child, "http://mobile.golfapp.example/", "삭제할까요?", result));
        host.run(100);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("삭제할까요?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(confirmed[0]);

        // With this set, Robolectric throws when no activity resolves an intent. The unknown
        // scheme cannot be opened, and the child window is expected to close itself with the close
        // script instead.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, "golfapp-unknown://event/7"));
        assertEquals("javascript:window.open('', '_self', '').close();", shadowOf(child).getLastLoadedUrl());

        chrome.onCloseWindow(child);
        assertEquals(0, home.getChildCount());
    }

    @Test
    public void bridgeFullScreenHidesTheTopBarAndLocksPagingAndTheMenu() throws Exception {
        MainPagerActivity main = startMain(host, null);
        // The flag is passed as the string "true", as page JavaScript would pass it.
        call(bridge(web(main, R.id.webHome)), "fullscreen", "true");
        host.run(100);
        assertEquals(View.GONE, main.findViewById(R.id.top).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        fling(main.getSlidingMenu());
        assertFalse(main.getSlidingMenu().isMenuShowing());

        call(bridge(web(main, R.id.webHome)), "fullscreen", "false");
        host.run(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top).getVisibility());
        fling(main.getSlidingMenu());
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    /**
     * A quick left-to-right swipe from near the left edge: down at x 10, move to 150 after 10 ms,
     * up at 300 after 20 ms, with y drifting only 5 px. All three events share the same down time.
     */
    static void fling(View view) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 150, 302, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 300, 305, 0));
    }

    @Test
    public void bridgeOpensOnAirAndPicksAndUploadsFiles() throws Exception {
        // OnairActivity reads its channel from the stub server, so the channel fixture is served
        // before the bridge opens it.
        serve(OnairActivityTest.CHANNEL, OnairActivityTest.channel(""));
        MainPagerActivity main = startMain(host, null);
        WebView home = web(main, R.id.webHome);
        call(bridge(home), "showOnAir");
        host.run(200);
        assertTrue(host.screens().stream().anyMatch(a -> a instanceof OnairActivity));

        call(bridge(home), "openFileChooser", "image/*", false, false);
        host.run(100);
        assertEquals(Intent.ACTION_CHOOSER, host.outside().get(0).getAction());
        File picture = new File(app.getCacheDir(), "swing.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Returns the picked file as the result for the chooser intent, which is expected to pass
        // the file's name to the page by JavaScript.
        shadowOf(main).receiveResult(host.outside().get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("javascript:receiveFileNames('swing.png');", shadowOf(home).getLastLoadedUrl());

        call(bridge(home), "uploadFile");
        // The upload goes to the stub server, which keeps the file under STATE/uploads; the page
        // is told the result through receiveUploadResult.
        assertTrue(host.runUntil(() -> shadowOf(home).getLastLoadedUrl().startsWith("javascript:receiveUploadResult('{\"success\""), 20000));
        assertTrue(new File(STATE, "uploads/swing.png").isFile());
    }

    @Test
    public void aFileInputIsAnsweredWhenTheMediaPermissionIsDenied() {
        MainPagerActivity main = startMain(host, null);
        WebView home = web(main, R.id.webHome);
        // Starts as a non-null empty array, so assertNull later proves the callback ran and was
        // given null.
        Uri[][] answer = {new Uri[0]};
        android.webkit.WebChromeClient.FileChooserParams params = new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(shadowOf(home).getWebChromeClient().onShowFileChooser(home, uris -> answer[0] = uris, params));

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denies every permission that was asked for. The chooser must then answer the page with
        // null and never open a picker.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        host.run(100);
        assertNull(answer[0]);
        assertFalse(host.outside().stream().anyMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction())));
    }

    @Test
    public void backGoesBackInThePageThenClosesAChildWindowThenAsksToExit() {
        MainPagerActivity main = startMain(host, null);
        WebView home = web(main, R.id.webHome);
        // Back first goes back in the page while the home view can go back.
        shadowOf(home).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(home).getGoBackInvocations());

        shadowOf(home).setCanGoBack(false);
        WebView child = new WebView(main);
        home.addView(child);
        main.onBackPressed();
        assertEquals("javascript:window.open('', '_self', '').close();", shadowOf(child).getLastLoadedUrl());
        // The child is removed here, so the third back press finds no child window.
        home.removeView(child);

        main.onBackPressed();
        host.run(200);
        assertTrue(host.top() instanceof AppFinishPopupActivity);
    }

    /**
     * Back on the main screen, until the exit popup has loaded its image.
     */
    private AppFinishPopupActivity exitPopup(MainPagerActivity main) {
        // Presses back, then waits up to 10 s until the exit popup's banner view has loaded its
        // HTML.
        main.onBackPressed();
        host.run(200);
        AppFinishPopupActivity popup = (AppFinishPopupActivity) host.top();
        WebView banner = popup.findViewById(R.id.webview);
        assertTrue(host.runUntil(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null, 10000));
        return popup;
    }

    @Test
    public void exitPopupShowsTheBannerCountsItsTapAndFinishEndsTheApp() throws Exception {
        // The banner fixture gives display id 41, an image URL and a link. The popup's HTML is
        // expected to show the image, and a tap should count the display and open the link.
        serve("push.pushserver.example/banner.json", "{\"id\":3,\"BANNER_DISPLAY_ID\":41,\"IMAGE_URL\":\"http://golfapp.example/banner.png\",\"LINK_URL\":\"http://golfapp.example/event/41\"}");
        MainPagerActivity main = startMain(host, null);
        AppFinishPopupActivity popup = exitPopup(main);
        WebView banner = popup.findViewById(R.id.webview);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("src=\"http://golfapp.example/banner.png\""));

        long now = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point 50 ms apart. The stub server records it in
        // banner_clicks.properties as a count per display id, here 41=1.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(host.runUntil(() -> stored("banner_clicks.properties").contains("41=1"), 10000));
        assertEquals("http://golfapp.example/event/41", host.outside().get(0).getDataString());

        popup.findViewById(R.id.btnFinish).performClick();
        host.run(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPopupCancelStaysAndWithoutABannerShowsTheDefaultImage() {
        MainPagerActivity main = startMain(host, null);
        AppFinishPopupActivity popup = exitPopup(main);
        WebView banner = popup.findViewById(R.id.webview);
        // With no banner served, the popup falls back to an image embedded as a data URI.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("src=\"data:image/jpg;base64,"));

        popup.findViewById(R.id.btnCancel).performClick();
        host.run(200);
        assertFalse(main.isFinishing());
        assertTrue(host.top() instanceof MainPagerActivity);
    }

    @Test
    public void pushPopupsAskTheMainScreenForOnAirAndPages() throws Exception {
        serve(OnairActivityTest.CHANNEL, OnairActivityTest.channel(""));
        MainPagerActivity main = startMain(host, null);
        // The push uses menu_News both as the URL type and as the expected pager index. The main
        // screen must switch to that tab and load the pushed URL there.
        app.sendBroadcast(new Intent(ImagePopupActivity.ACTION_PUSH_IMG).putExtra("IntentExtraUrlType", MainPagerFragment.menu_News)
                .putExtra("IntentExtraUrl", "http://mobile.golfapp.example/news/99"));
        host.run(300);
        assertEquals(MainPagerFragment.menu_News, pager(main).getCurrentItem());
        assertEquals("http://mobile.golfapp.example/news/99", shadowOf(web(main, R.id.webNews)).getLastLoadedUrl());

        // With the show flag set, the broadcast is expected to bring OnairActivity to the top,
        // using the channel served at the start.
        app.sendBroadcast(new Intent(OnairPopupActivity.ACTION_PUSH_ONAIR).putExtra(OnairPopupActivity.INTENT_EXTRA_SHOW_ONAIR, true));
        host.run(300);
        assertTrue(host.top() instanceof OnairActivity);
    }
}
