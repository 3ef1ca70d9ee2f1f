/*
 * Checks the interstitial ad dialog that MainPagerActivity shows when it is started with two ads
 * in the "intentExtraInterstitialAd" extra. One test covers the page counter, the impression and
 * click requests in requests.log, the outside intent from a page click, and closing the dialog.
 * The other covers the stored "not today" date and checks that a restart on the same day opens no
 * new dialog.
 */
package com.bratevia.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratevia.launcher.AppTest;
import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.entity.InterstitialAdObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InterstitialAdDialogTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every URL of ad n ends in n, so a log line or an intent can be traced to one ad; the size is
     * fixed at 300 by 400.
     */
    private static InterstitialAdObject ad(int n) {
        InterstitialAdObject ad = new InterstitialAdObject();
        ad.setImageFile("http://cast.adserver.example/img/" + n + ".png");
        ad.setClickThrough("http://golfapp.example/ad/" + n);
        ad.setClickTracking("http://cast.adserver.example/click/" + n);
        ad.setImpressionTracking("http://cast.adserver.example/impression/" + n);
        ad.setWidth(300);
        ad.setHeight(400);
        return ad;
    }

    private void startMain() {
        ArrayList<InterstitialAdObject> ads = new ArrayList<>();
        ads.add(ad(1));
        ads.add(ad(2));
        host.start(new Intent(app, MainPagerActivity.class).putParcelableArrayListExtra("intentExtraInterstitialAd", ads));
        host.run(200);
    }

    @Test
    public void adsArePagedCountedAndOpened() {
        startMain();
        InterstitialAdDialog dialog = (InterstitialAdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView counter = dialog.findViewById(R.id.tvAdCount);
        assertEquals("1/2", counter.getText().toString());
        // Impression 2 is awaited while page 1 still shows, so the test expects each ad's
        // impression without paging to it.
        assertTrue(host.runUntil(() -> stored("requests.log").contains("GET cast.adserver.example/impression/2"), 10000));
        assertTrue(stored("requests.log").contains("GET cast.adserver.example/impression/1"));

        ViewPager pager = dialog.findViewById(R.id.pagerAd);
        pager.setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
        // Which ad child 0 holds is up to the ViewPager, so the intent and the click request are
        // checked only by prefix, not by number.
        pager.getChildAt(0).performClick();
        host.run(100);
        assertTrue(host.outside().get(0).getDataString().startsWith("http://golfapp.example/ad/"));
        assertTrue(host.runUntil(() -> stored("requests.log").contains("GET cast.adserver.example/click/"), 10000));

        dialog.findViewById(R.id.btnAdClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notTodayStoresTheDateAndTheAdsStayHiddenThatDay() {
        startMain();
        InterstitialAdDialog dialog = (InterstitialAdDialog) ShadowDialog.getLatestDialog();
        CheckBox notToday = dialog.findViewById(R.id.cbStopWatchingToday);
        // The yyyyMMdd pattern parsed as an int gives one eight-digit number per calendar day, the
        // form the dialog is expected to store.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        notToday.performClick();
        assertEquals(today, app.getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(IntroActivity.PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, -1));
        notToday.performClick();
        // Unchecking writes 0 rather than removing the key; a removed key would have given the -1
        // default instead.
        assertEquals(0, app.getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(IntroActivity.PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, -1));
        notToday.performClick();
        dialog.dismiss();

        startMain();
        // Comparing with the dismissed dialog proves that the restart created none after the box
        // was checked again.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
