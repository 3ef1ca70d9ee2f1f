/*
 * Shows a push-message popup whose content comes entirely from the launching Intent's extras,
 * rendered as HTML in a WebView that is 83% of the screen width. With an image URL, the message is
 * clamped to two lines above the image; without one, the full message is shown. When a target url
 * exists, btnDetail records a click for clickCountSeq and broadcasts the url type and url under
 * ACTION_PUSH_IMG. Both buttons then close the popup.
 */
package com.bratevia.launcher.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.fragment.MainPagerFragment;
import com.bratevia.launcher.service.PopupClickCountService;

public class ImagePopupActivity extends AppCompatActivity {

    public static final String ACTION_PUSH_IMG = "com.bratevia.launcher.push.img";

    private WebView webview;
    private String msg;
    private String popupImgUrl;
    /**
     * Read from the extras; defaults to MainPagerFragment.menu_Board when absent.
     */
    private int urlType;
    private String url;
    /**
     * Read from the extras; 0 when the extra is missing.
     */
    private long clickCountSeq;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnDetail:
                    // Without a url, the button only closes the popup: no click is counted and
                    // nothing is broadcast.
                    if (url != null && !"".equals(url) ) {
                        PopupClickCountService.start(ImagePopupActivity.this, clickCountSeq);

                        Intent intent = new Intent(ACTION_PUSH_IMG);
                        intent.putExtra("IntentExtraUrlType", urlType);
                        intent.putExtra("IntentExtraUrl", url);
                        // A system-wide broadcast, not a local one, carrying the same extra keys
                        // this popup received for type and url.
                        sendBroadcast(intent);
                    }

                    finish();
                    break;
                case R.id.btnClose:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_popup);

        Point size = new Point();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(size);
        // For example, a 1440 px display gives (int) 1195.2 = 1195 px.
        getWindow().getAttributes().width = (int) (size.x * 0.83);

        webview = findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClientClass());

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setTextZoom(100);

        WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());

        findViewById(R.id.btnDetail).setOnClickListener(clickListener);
        findViewById(R.id.btnClose).setOnClickListener(clickListener);

        Intent intent = getIntent();
        popupImgUrl = intent.getStringExtra("IntentExtraPopupImgUrl");
        urlType = intent.getIntExtra("IntentExtraUrlType", MainPagerFragment.menu_Board);
        url = intent.getStringExtra("IntentExtraUrl");
        msg = intent.getStringExtra("IntentExtraMessage");
        clickCountSeq = intent.getLongExtra("IntentExtraClickCountSeq", 0);

        // A missing message becomes empty; otherwise String.format would print the word null into
        // the page.
        if (msg == null)
            msg = "";

        String messageHtml;
        String img = "";
        if (popupImgUrl != null && !"".equals(popupImgUrl)) {
            // -webkit-line-clamp cuts the text to two lines with an ellipsis, leaving the
            // remaining space to the image.
            messageHtml = String.format("<div style=\"padding:14px 18px ; \"><div style=\"font-size:11pt; overflow: hidden; text-overflow: ellipsis; display: -webkit-box; -webkit-line-clamp: 2; -webkit-box-orient: vertical; word-wrap:break-word;\">%s</div></div>", msg);
            img = String.format("<img style=\"width:100%%; display:block; height:auto;\" src=\"%s\">", popupImgUrl);
        }
        else {
            // With no image, the message wraps in full with no line limit.
            messageHtml = String.format("<div style=\"padding:14px 18px ; \"><div style=\"font-size:11pt; word-wrap: break-word;\">%s</div></div>", msg);
        }

        String strHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><meta name=\"format-detection\" content=\"telephone=no\"><meta name=\"msapplication-tap-highlight\" content=\"no\"><title>OnAir</title></head><body style=\"margin:0px;\">" + messageHtml + " " + img + "</body></html>";
        webview.loadDataWithBaseURL(null, strHtml, "text/html", "UTF-8", null);
    }

    /**
     * Both overloads reload the requested URL in this same WebView and return true, so links never
     * leave the popup.
     */
    private class WebViewClientClass extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }

}
