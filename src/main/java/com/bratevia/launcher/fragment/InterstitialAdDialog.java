/*
 * Full-screen dialog that pages through interstitial ads, sizes the pager to the tallest ad, shows
 * a current/total counter and lets the user suppress ads for today. `onCreate` does all setup in
 * order: compute the ratio, reshape the layout, attach the adapter and page listener, wire the
 * checkbox that writes to shared preferences, then set the first counter value. The list given to
 * the constructor is kept and read again by `setAdCount`, and it may be null or empty.
 */
package com.bratevia.launcher.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.common.InterstitialAdPagerAdapter;
import com.bratevia.launcher.common.BrateViaViewPager;
import com.bratevia.launcher.entity.InterstitialAdObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InterstitialAdDialog extends AlertDialog {
    private CheckBox cbStopWatchingToday;
    private BrateViaViewPager pagerAd;
    private TextView tvAdCount;

    private ArrayList<InterstitialAdObject> interstitialAdObjects;

    public InterstitialAdDialog(Context context, ArrayList<InterstitialAdObject> interstitialAdObjects) {
        super(context, R.style.FullScreenDialogTheme);

        this.interstitialAdObjects = interstitialAdObjects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_interstitial_ad);

        setCancelable(true);
        // The back key closes the dialog, but taps outside it do not.
        setCanceledOnTouchOutside(false);

        // Pager height over width; stays 1 (a square) when the list is null or empty.
        float maxRatio = 1f;

        if (interstitialAdObjects != null && interstitialAdObjects.size() > 0) {
            // Reset to 0 so the maximum below starts under any real ratio.
            maxRatio = 0;

            for(InterstitialAdObject interstitialAdObject : interstitialAdObjects) {
                // Example: ads of 300x250 give 0.83 and 300x600 give 2.0, so `maxRatio` becomes
                // 2.0 and the pager is made tall enough for the tallest ad.
                float ratio = (float)interstitialAdObject.getHeight() / (float)interstitialAdObject.getWidth();

                if (ratio > maxRatio) {
                    maxRatio = ratio;
                }
            }
        }

        ConstraintLayout constInterstitialAdRoot = findViewById(R.id.constInterstitialAdRoot);
        pagerAd = findViewById(R.id.pagerAd);

        ConstraintSet set = new ConstraintSet();
        // The ratio is applied to a copy of the layout's constraints and then written back, e.g.
        // 2.0 becomes "1:2.000000", width 1 to height 2.
        set.clone(constInterstitialAdRoot);
        // The ratio string is parsed as a number, so it must not use locale-specific decimal separators
        set.setDimensionRatio(pagerAd.getId(), String.format(Locale.US, "1:%f", maxRatio));
        set.applyTo(constInterstitialAdRoot);

        pagerAd.setAdapter(new InterstitialAdPagerAdapter(getContext(), interstitialAdObjects));
        pagerAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // `position` is zero-based, so the third page shows 3.
                setAdCount(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        cbStopWatchingToday = findViewById(R.id.cbStopWatchingToday);
        cbStopWatchingToday.setOnCheckedChangeListener((compoundButton, checked) -> {
            // Checking stores today as a yyyyMMdd integer under the close-date key; unchecking
            // stores 0, clearing it. `apply` writes asynchronously.
            SharedPreferences prefs = getContext().getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            int interstitialAdCloseDate = 0;

            if (checked) {
                interstitialAdCloseDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
            }

            prefsEditor.putInt(IntroActivity.PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, interstitialAdCloseDate);
            prefsEditor.apply();
        });

        tvAdCount = findViewById(R.id.tvAdCount);

        // Starts at 1 when there is at least one ad, because the listener only updates the counter
        // on page changes; a null or empty list shows "0/0".
        int curPos = interstitialAdObjects != null && interstitialAdObjects.size() > 0 ? 1 : 0;

        setAdCount(curPos);

        findViewById(R.id.btnAdClose).setOnClickListener(view -> dismiss());
    }

    private void setAdCount(int curPos) {
        // The total is read from the list each time, e.g. "2/5"; a null list counts as 0.
        tvAdCount.setText(String.format(Locale.getDefault(), "%d/%d", curPos, interstitialAdObjects != null ? interstitialAdObjects.size() : 0));
    }
}
