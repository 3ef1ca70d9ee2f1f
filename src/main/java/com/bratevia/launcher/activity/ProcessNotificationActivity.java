/*
 * Invisible trampoline that turns a tapped notification's extras into the matching screen and then
 * finishes itself. process copies every known extra into a fresh intent and checks which activity
 * BaseApplication reports as active. If none is active or the intro screen is, it restarts through
 * IntroActivity. Otherwise it dispatches by notification type to the on-air popup, image popup,
 * in-app web view or an external intent URI, counting clicks for the last two. onCreate and
 * onNewIntent share this path.
 */
package com.bratevia.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.fragment.MainPagerFragment;
import com.bratevia.launcher.service.PopupClickCountService;
import com.bratevia.launcher.service.RunAfterSelectedNotiService;

import java.net.URISyntaxException;

public class ProcessNotificationActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		process(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		process(intent);
	}

	private void process(Intent intent) {
		try {
			// Intents without IntentExtraExistNoti=true are ignored, but the finally block still
			// closes the activity.
			if (intent == null || intent.getBooleanExtra("IntentExtraExistNoti", false) == false)
				return;

			Intent newIntent = new Intent();

			String msg = intent.getStringExtra("IntentExtraMessage");
			int type = intent.getIntExtra("IntentExtraType", 0);
			String popupImgUrl = intent.getStringExtra("IntentExtraPopupImgUrl");
			// Missing extras fall back to type 0, MainPagerFragment.menu_Board for the URL type,
			// and 0 for the click sequence.
			int urlType = intent.getIntExtra("IntentExtraUrlType", MainPagerFragment.menu_Board);
			String url = intent.getStringExtra("IntentExtraUrl");
			String notiImgUrl = intent.getStringExtra("IntentExtraNotiImgUrl");
			long clickCountSeq = intent.getLongExtra("IntentExtraClickCountSeq", 0);

			newIntent.putExtra("IntentExtraMessage", msg);
			newIntent.putExtra("IntentExtraType", type);
			newIntent.putExtra("IntentExtraPopupImgUrl", popupImgUrl);
			newIntent.putExtra("IntentExtraUrlType", urlType);
			newIntent.putExtra("IntentExtraUrl", url);
			newIntent.putExtra("IntentExtraNotiImgUrl", notiImgUrl);
			newIntent.putExtra("IntentExtraClickCountSeq", clickCountSeq);

			// NEW_TASK is required because the launches go through the application context, which
			// has no task of its own.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							   | Intent.FLAG_ACTIVITY_SINGLE_TOP
							   | Intent.FLAG_ACTIVITY_NEW_TASK);

			Activity activeActivity = ((BaseApplication)getApplicationContext()).getActiveActivity();

			String activeActivityName = null;
			if (activeActivity != null) {
				activeActivityName = activeActivity.getClass().getSimpleName();
			}

			// With no usable foreground screen, all extras are forwarded to IntroActivity, which
			// receives them whatever the type.
			if (activeActivityName == null || "".equals(activeActivityName) || activeActivityName.contains("IntroActivity")) {
				newIntent.setClass(getApplicationContext(), IntroActivity.class);
				getApplicationContext().startActivity(newIntent);
			}
			else {
				// 1: on-air, 2: image popup, 3: web view, 4: intent URL
				if (type == RunAfterSelectedNotiService.TYPE_ONAIR) {
					// When OnairActivity is already showing, on-air notifications launch nothing.
					if (activeActivityName.contains("OnairActivity") == false) {
						newIntent.setClass(getApplicationContext(), OnairPopupActivity.class);
						// setFlags replaces the CLEAR_TOP and SINGLE_TOP set earlier, leaving only
						// NEW_TASK.
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(newIntent);
					}
				}
				else if (type == RunAfterSelectedNotiService.TYPE_IMAGE_POPUP) {

					newIntent.setClass(getApplicationContext(), ImagePopupActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(newIntent);
				}
				else if (type == RunAfterSelectedNotiService.TYPE_BROWSER) {
					PopupClickCountService.start(getApplicationContext(), clickCountSeq);

					newIntent.setClass(getApplicationContext(), WebViewActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(newIntent);
				}
				else if (type == RunAfterSelectedNotiService.TYPE_EXTERNAL_BROWSER) {
					try {
						PopupClickCountService.start(getApplicationContext(), clickCountSeq);

						// The URL is parsed as an intent: URI. The component and selector are
						// cleared and BROWSABLE is added, so only activities that accept browsable
						// intents can receive it. A parse error is printed and nothing starts.
						Intent i = Intent.parseUri(newIntent.getStringExtra("IntentExtraUrl"), Intent.URI_INTENT_SCHEME);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setComponent(null);
						i.setSelector(null);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(i);
					}
					catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every path, including early return and exceptions, so this activity never
			// stays on screen.
			finish();
		}
	}
}
