/*
 * Pages interstitial ads in a ViewPager, with one ImageView per ad showing a Glide-loaded image
 * over a background tinted to the ad's colour. Clicking a page opens the ad's link. Impression
 * tracking starts for every ad as soon as the adapter is built, not when a page is shown, while
 * click tracking starts only after the link's activity launches. Each page's view serves as its
 * own key object, so isViewFromObject and destroyItem work on the view directly.
 */
package com.bratevia.launcher.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bratevia.launcher.R;
import com.bratevia.launcher.entity.InterstitialAdObject;
import com.bratevia.launcher.service.InterstitialAdClickCountService;
import com.bratevia.launcher.service.InterstitialAdShowCountService;

import java.util.ArrayList;

public class InterstitialAdPagerAdapter extends PagerAdapter {

	Context context = null;
	ArrayList<InterstitialAdObject> list = null;

	public InterstitialAdPagerAdapter(Context ctx, ArrayList<InterstitialAdObject> arrList)
	{
		context = ctx;
		list = arrList;

		// A null or empty list starts no tracking, and getCount then returns zero.
		if(arrList != null && arrList.size() > 0) {
			for (InterstitialAdObject obj : arrList) {
				InterstitialAdShowCountService.start(context, obj.getImpressionTracking());
			}
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		return view==o;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {

		InterstitialAdObject obj = list.get(position);

		Drawable d = ContextCompat.getDrawable(context, R.drawable.drawable_interstitial_ad_bg);
		if(d != null) {
			// SRC_IN keeps the drawable's shape and alpha but replaces its colour with the ad
			// colour; API 29 and up use BlendModeColorFilter, older versions the PorterDuff
			// overload.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				d.setColorFilter(new BlendModeColorFilter(obj.getBgColor(), BlendMode.SRC_IN));
			else
				d.setColorFilter(obj.getBgColor(), PorterDuff.Mode.SRC_IN);
		}

		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackground(d);
		imageView.setOnClickListener((v)-> {
			try
			{
				String clickurl = obj.getClickThrough();
				// An empty link does nothing, but a null link passes this check and goes on to
				// Uri.parse. Any exception while parsing or launching is caught and printed, and
				// click tracking is then skipped.
				if(!"".equals(clickurl)) {
					Uri uri = Uri.parse(clickurl);
					Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(mIntent);

					InterstitialAdClickCountService.start(context, obj.getClickTracking());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		});

		// CenterInside is applied first, so the corners are rounded on the fitted bitmap.
		// GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left, so only the
		// top two corners are rounded.
		Glide.with(context)
				.load(obj.getImageFile())
				.transform(new CenterInside(),
						new GranularRoundedCorners(
								context.getResources().getDimensionPixelSize(R.dimen.interstitialAdImageRadius),
								context.getResources().getDimensionPixelSize(R.dimen.interstitialAdImageRadius),
								0, 0))
				.into(imageView);

		((ViewPager)container).addView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));

		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved; pages are always rebuilt from the list.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
