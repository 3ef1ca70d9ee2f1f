/*
 * Shows a pushed on-air notice as a narrowed dialog-like window whose body is a WebView rendering
 * HTML built from intent extras. The message becomes a text block, and when an image URL is
 * present the text is clamped to two lines with the image below it. Detail records the click,
 * broadcasts a request to show on-air and closes; Close only closes.
 */
package com.bratevia.launcher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.service.PopupClickCountService;

public class OnairPopupActivity extends AppCompatActivity {
	private String popupImgUrl;
	private String msg;
	private WebView webview;
	private long clickCountSeq;

	public static final String INTENT_EXTRA_SHOW_ONAIR = "IntentExtraShowOnair";
	public static final String ACTION_PUSH_ONAIR = "com.bratevia.launcher.push.onair";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_onair_popup);

		Point point = new Point();
		((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getSize(point);

		// The window is 83% of the display width, e.g. 1080 px gives (int) 896.4 = 896.
		double width = point.x * 0.83;
		getWindow().getAttributes().width = (int) width;

		webview = findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClientClass());


		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setTextZoom(100);
		WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());

		findViewById(R.id.btnDetail).setOnClickListener(clickListener);
		findViewById(R.id.btnClose).setOnClickListener(clickListener);

		Intent intent = getIntent();
		popupImgUrl = intent.getStringExtra("IntentExtraPopupImgUrl");
		msg = intent.getStringExtra("IntentExtraMessage");
		// A missing sequence defaults to 0 and is passed unchanged to PopupClickCountService.
		clickCountSeq = intent.getLongExtra("IntentExtraClickCountSeq", 0);

		if (msg == null)
			msg = "";

		String notiHeader = "";
		String notiImageTag = "";

		// A null or empty image URL gives a text-only layout with no line clamp and no img tag.
		if (popupImgUrl == null || "".equals(popupImgUrl))
		{
			notiHeader = String.format("<div style=\"padding:14px 18px ; \">" +
					   "<div style=\"font-size:11pt; word-wrap: break-word;\">%s</div>" +
					   "</div>"
					, msg);
		}
		else
		{
			notiHeader = String.format("<div style=\"padding:14px 18px ; \">" +
							   "<div style=\"font-size:11pt; overflow: hidden; text-overflow: ellipsis; display: -webkit-box; -webkit-line-clamp: 2; -webkit-box-orient: vertical; word-wrap:break-word;\">%s</div>" +
							   "</div>"
					, this.msg);

			// %% is the format escape for a literal percent, so the image renders at full width.
			notiImageTag = String.format("<img style=\"width:100%%; display:block; height:auto;\" src=\"%s\">", popupImgUrl);
		}

		String html = String.format("<!DOCTYPE html><html>" +
										"<head>" +
										"<meta charset=\"utf-8\">" +
										"<meta name=\"viewport\" content=\"initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">" +
										"<meta name=\"format-detection\" content=\"telephone=no\">" +
										"<meta name=\"msapplication-tap-highlight\" content=\"no\">" +
										"<title>OnAir</title>" +
										"</head>" +
										"<body style=\"margin:0px;\">"
										+ "%s %s" +
										"</body>" +
										"</html>", notiHeader, notiImageTag);
		// A null base URL loads the generated page as inline data rather than fetching it from a
		// site.
		webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btnDetail:
				// The click is counted before the broadcast, which carries
				// INTENT_EXTRA_SHOW_ONAIR=true under ACTION_PUSH_ONAIR for any registered
				// receiver.
				PopupClickCountService.start(OnairPopupActivity.this, clickCountSeq);
				Intent intent = new Intent(ACTION_PUSH_ONAIR);
				intent.putExtra(INTENT_EXTRA_SHOW_ONAIR, true);
				sendBroadcast(intent);
				finish();
				break;
			case R.id.btnClose:
				finish();
				break;
			}
		}
	};

	private class WebViewClientClass extends WebViewClient
	{
		/**
		 * Both overloads load the target in this same WebView and return true, so links never
		 * leave the popup; the String form serves older API levels.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			view.loadUrl(request.getUrl().toString());
			return true;
		}
	}
}
