/*
 * Sets up the main pager and the side menu, then routes every request that should change them.
 * onCreate puts the pager fragment in the content frame and the menu fragment in the menu frame.
 * It registers a receiver for the two push actions and offers the interstitial ads carried by the
 * starting intent. Push broadcasts, calls from the menu and the back key all call showContent
 * before they act, so the menu closes before the pager changes tab or page. The exit popup and the
 * On Air screen answer through onActivityResult, and every other request code is handed to the
 * pager fragment.
 */
package com.bratevia.launcher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;
import com.bratevia.launcher.common.Utils;
import com.bratevia.launcher.entity.InterstitialAdObject;
import com.bratevia.launcher.fragment.InterstitialAdDialog;
import com.bratevia.launcher.fragment.MainPagerFragment;
import com.bratevia.launcher.fragment.MenuFragment;
import com.bratevia.launcher.library.slidingmenu.SlidingMenu;
import com.bratevia.launcher.library.slidingmenu.app.SlidingActivityBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen: the tab pager as content and the side menu behind it. It shows the
 * interstitial ads the intro hands over, opens On Air and pushed pages when the push popups ask,
 * and asks the exit popup before back leaves the app.
 */
public class MainPagerActivity extends AppCompatActivity implements SlidingActivityBase {
    /**
     * Request code of the exit popup. RESULT_OK from it finishes the whole task.
     */
    public static final int REQUEST_CODE_APP_FINISH = 3000;
    /**
     * Request code of OnairActivity. RESULT_OK from it starts the package named in
     * onActivityResult, or opens its store page.
     */
    public static final int REQUEST_CODE_ONAIR = 3001;

    private SlidingMenu slidingMenu;
    private MainPagerFragment mainPagerFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this screen exists.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The On Air action acts only when its extra is true. A missing extra reads as false
            // and does nothing.
            if (OnairPopupActivity.ACTION_PUSH_ONAIR.equals(intent.getAction())) {
                if (intent.getBooleanExtra(OnairPopupActivity.INTENT_EXTRA_SHOW_ONAIR, false)) {
                    showOnAir();
                }
            } else if (ImagePopupActivity.ACTION_PUSH_IMG.equals(intent.getAction())) {
                // A missing url type falls back to the board tab. Any value outside
                // menu_Home..menu_Event is replaced by the home tab, so showTab only ever gets a
                // position in that range.
                int urlType = intent.getIntExtra("IntentExtraUrlType", MainPagerFragment.menu_Board);
                if (urlType < MainPagerFragment.menu_Home || urlType > MainPagerFragment.menu_Event) {
                    urlType = MainPagerFragment.menu_Home;
                }
                // A missing url arrives here as null and is passed on unchanged.
                showTab(urlType, intent.getStringExtra("IntentExtraUrl"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // slidingMenu has to be looked up before the fragments are attached, because every later
        // call routes through it.
        setContentView(R.layout.act_main_pager);
        slidingMenu = findViewById(R.id.slidingMenu);

        // The intentExtraMore text of the starting intent goes to the pager as is, and may be
        // null.
        mainPagerFragment = MainPagerFragment.newInstance(getIntent().getStringExtra("intentExtraMore"));
        // commitNow attaches both fragments synchronously, so mainPagerFragment is ready before
        // the receiver or the back key can reach it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mainPagerFragment)
                .replace(R.id.menu_frame, new MenuFragment())
                .commitNow();

        IntentFilter filter = new IntentFilter(OnairPopupActivity.ACTION_PUSH_ONAIR);
        filter.addAction(ImagePopupActivity.ACTION_PUSH_IMG);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. Older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }

        // A missing extra gives null, which showInterstitialAd ignores.
        showInterstitialAd(getIntent().getParcelableArrayListExtra("intentExtraInterstitialAd"));
    }

    /**
     * Not shown when there are no ads or when "not today" was checked today.
     */
    private void showInterstitialAd(ArrayList<InterstitialAdObject> interstitialAdObjects) {
        if (interstitialAdObjects == null || interstitialAdObjects.isEmpty()) {
            return;
        }
        // A day written as a yyyyMMdd integer compares in calendar order. A stored close date
        // equal to or later than today therefore hides the dialog, and the default 0 never hides
        // it.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        // The same preference file and key that IntroActivity uses, so the "not today" choice
        // holds across launches.
        SharedPreferences prefs = getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE);
        if (today <= prefs.getInt(IntroActivity.PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, 0)) {
            return;
        }
        new InterstitialAdDialog(this, interstitialAdObjects).show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Only then does it go to the web page history.
        if (slidingMenu.isMenuShowing()) {
            showContent();
        } else if (!mainPagerFragment.webCangoBackCheck(true)) {
            startActivityForResult(new Intent(this, AppFinishPopupActivity.class), REQUEST_CODE_APP_FINISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APP_FINISH) {
            if (resultCode == Activity.RESULT_OK) {
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, which ends the app's screens.
                finishAffinity();
            }
        } else if (requestCode == REQUEST_CODE_ONAIR) {
            if (resultCode == Activity.RESULT_OK) {
                // Utils.runApp starts that package, or opens its store page when it is not
                // installed.
                Utils.runApp(this, "net.moonos.android.jgolfmobile");
            }
        } else {
            // Request codes other than these two belong to the pager fragment's own screens.
            mainPagerFragment.activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the menu first, so the chosen tab is visible at once.
     */
    public void showTab(int position, String url) {
        showContent();
        mainPagerFragment.showTab(position, url);
    }

    public void showOnAir() {
        showContent();
        startActivityForResult(new Intent(this, OnairActivity.class), REQUEST_CODE_ONAIR);
    }

    /**
     * Logged in while an id and password are stored.
     */
    public boolean isLogin() {
        SharedPreferences prefs = getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE);
        // Logged in only when both values are non-empty. A missing key reads as "", so a fresh
        // install is logged out.
        return !"".equals(prefs.getString(MenuFragment.PREF_KEY_ID, "")) && !"".equals(prefs.getString(MenuFragment.PREF_KEY_PW, ""));
    }

    public void webLogin() {
        showContent();
        mainPagerFragment.webLogin();
    }

    public void webUserInfo() {
        showContent();
        mainPagerFragment.webUserInfo();
    }

    /**
     * Forgets the stored login and the session cookies, then shows the home tab again.
     */
    public void logout() {
        // apply writes in the background, but later reads in this process already see the keys
        // removed.
        getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit()
                .remove(MenuFragment.PREF_KEY_ID)
                .remove(MenuFragment.PREF_KEY_PW)
                .apply();
        // With a null callback the removal gives no notice when it is done.
        CookieManager.getInstance().removeAllCookies(null);
        showContent();
        // The home tab is selected first and then reloaded, so it shows the page without the old
        // session.
        mainPagerFragment.showTab(MainPagerFragment.menu_Home);
        mainPagerFragment.reloadTab(MainPagerFragment.menu_Home);
    }

    /**
     * Only turns swiping off and on. showMenu, showContent and toggle still work while it is off.
     */
    public void setSlidingMenuEnabled(boolean enabled) {
        slidingMenu.setSlidingEnabled(enabled);
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        // Inflated without a parent, so the root's layout_ attributes are not applied. The menu
        // frame then lays the view out with its defaults.
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setBehindContentView(View v) {
        // SlidingMenu.setMenu replaces whatever the menu frame held before.
        slidingMenu.setMenu(v);
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams) {
        v.setLayoutParams(layoutParams);
        slidingMenu.setMenu(v);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        slidingMenu.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        // There is only one menu, so the secondary menu opens that same menu.
        slidingMenu.showMenu();
    }

    @Override
    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * The app has no action bar to slide along with the content.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
