/*
 * Drives the side menu of MainPagerActivity, which is started without extras and opened before
 * each test. Every test clicks menu views by id and checks what follows: pager pages and WebView
 * URLs, submenu folding, outside intents, the activity on top, login URLs, the UUID copy and the
 * routing of ad clicks.
 */
package com.bratevia.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.activity.OnairActivity;
import com.bratevia.launcher.activity.OnairActivityTest;
import com.bratevia.launcher.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainPagerActivity main;

    @Before
    public void openMenu() {
        main = host.start(new Intent(app, MainPagerActivity.class));
        host.run(200);
        main.showMenu();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        host.run(200);
    }

    @Test
    public void itemsOpenTheirTabAndPageAndCloseTheMenu() {
        click(R.id.tvSubMenuMainSceneKpga);
        // The KPGA scene item is expected to switch the pager to index 3 and load tour_type=2 into
        // the scene WebView without sending anything outside.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("http://mobile.golfapp.example/tv_replay/majorScene_tourMain.asp?tour_type=2",
                shadowOf((WebView) main.findViewById(R.id.webMajorScene)).getLastLoadedUrl());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertTrue(host.outside().isEmpty());
    }

    @Test
    public void submenusFold() {
        View tv = main.findViewById(R.id.layoutTvContainer);
        click(R.id.layoutMenuTV);
        assertEquals(View.VISIBLE, tv.getVisibility());
        // The first click unfolds the TV submenu and selects its arrow; the second folds it to
        // GONE rather than INVISIBLE.
        assertTrue(main.findViewById(R.id.imgMenuTvArrow).isSelected());
        click(R.id.layoutMenuTV);
        assertEquals(View.GONE, tv.getVisibility());
    }

    @Test
    public void outsideAppsLinksSettingsAndOnAir() throws Exception {
        // Served before any click, so it is in place when the On Air item opens OnairActivity at
        // the end of the test.
        serve(OnairActivityTest.CHANNEL, OnairActivityTest.channel(""));
        // The three clicks run in this order so that outside intents 0, 1 and 2 belong to booking,
        // shopping and YouTube.
        click(R.id.tvMenuBooking);
        click(R.id.tvMenuShopping);
        click(R.id.btnYoutube);
        assertEquals("market://details?id=net.moonos.android.jgolfmobile", host.outside().get(0).getDataString());
        assertEquals("http://mshop.golfapp.example", host.outside().get(1).getDataString());
        assertEquals("https://www.youtube.com/channel/UC0000000000000000000000", host.outside().get(2).getDataString());

        click(R.id.btnSetting);
        assertTrue(host.top() instanceof SettingActivity);
        click(R.id.layoutMenuOnAir);
        assertTrue(host.top() instanceof OnairActivity);
    }

    @Test
    public void loginUserInfoAndLogout() {
        click(R.id.ivPower);
        WebView home = main.findViewById(R.id.webHome);
        // With no id in the preferences, the power icon sends the home WebView to the login page.
        assertEquals("javascript:location.href='http://mobile.golfapp.example/user/login.asp'", shadowOf(home).getLastLoadedUrl());

        // commit writes at once, so the next click already sees a stored id and pw and opens the
        // user page instead of the login page.
        app.getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(MenuFragment.PREF_KEY_ID, "golfer").putString(MenuFragment.PREF_KEY_PW, "secret").commit();
        click(R.id.tvLoginUserName);
        assertEquals("javascript:location.href='http://mobile.golfapp.example/user/'", shadowOf(home).getLastLoadedUrl());

        click(R.id.layoutMenuLogout);
        // After logout the power icon again leads to the login page, as it did with no stored id.
        assertFalse(main.isLogin());
        click(R.id.ivPower);
        assertEquals("javascript:location.href='http://mobile.golfapp.example/user/login.asp'", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void longPressOnTheUserNameCopiesTheDeviceUuidOrSaysItIsEmpty() {
        // Before the permissions are granted and ANDROID_ID is set, a long press is expected to
        // find no UUID and show the empty-UUID error toast.
        main.findViewById(R.id.tvLoginUserName).performLongClick();
        host.run(100);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_fail_copy_because_empty_uuid)));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        main.findViewById(R.id.tvLoginUserName).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is read before host.run, so the test expects the copy to be done within
        // the long click itself; the success toast is checked only after the run.
        assertEquals("device-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.run(100);
        assertEquals(app.getString(R.string.success_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adViewLoadsTheAdTagAndRoutesItsClicks() {
        WebView ad = main.findViewById(R.id.adWebview);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("googletag.display('div-gpt-ad-1497320808872-0')"));
        String click = "https://adclick.example/aclk?adurl=http%3A%2F%2Fmobile.golfapp.example%2Fevent%2F5";
        // Returning true means the WebView does not load the click itself; the intent carries the
        // whole click URL, not the decoded adurl inside it, and has the BROWSABLE category.
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, click));
        host.run(100);
        assertEquals(click, host.outside().get(0).getDataString());
        assertTrue(host.outside().get(0).hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
