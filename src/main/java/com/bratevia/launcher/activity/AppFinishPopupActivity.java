/*
 * Shows a popup with a banner fetched from the server and two buttons: btnFinish returns
 * RESULT_OK, and btnCancel finishes without setting a result. onCreate sets up the WebView,
 * registers a local close receiver and prepares the cached default image, then requests the
 * banner. Every outcome of that request ends in setWebViewImage, which hides the progress bar and
 * loads either the banner or the default image. A single tap on the WebView records a click for
 * bannerDisplayId and opens linkUrl. onDestroy unregisters the close receiver.
 */
package com.bratevia.launcher.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bratevia.launcher.R;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.common.Common;
import com.bratevia.launcher.fcm.RegistrationIntentService;
import com.bratevia.launcher.service.InsertBannerClickService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class AppFinishPopupActivity extends AppCompatActivity {
    /** Local broadcast action that closes this popup */
    public static final String BR_APP_FINISH_POPUP_CLOSE = "brAppFinishPopupClose";

    private WebView webview;
    /**
     * Set from a successful banner response; stays 0 until one arrives.
     */
    private long bannerDisplayId;
    /**
     * Stays null when no banner was loaded, which turns tap handling into a no-op.
     */
    private String linkUrl;
    private ProgressBar progressBar;
    private GestureDetectorCompat mDetector;
    private BroadcastReceiver mAppFinishPopupCloseBroadcastReceiver;

    /**
     * Static, so every instance shares it; it holds a data URI once encoding succeeds, or the
     * asset file URL if encoding failed.
     */
    private static String defaultImage;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnFinish:
                    // Only this button sets RESULT_OK; btnCancel leaves the activity's default
                    // cancelled result.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.btnCancel:
                    finish();
                    break;
            }
        }
    };

    private View.OnTouchListener touchForClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Passes every touch to mDetector, which onCreate assigns before any touch can be
            // delivered.
            return mDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Taps do nothing until a banner with a non-empty link has been loaded.
            if (linkUrl != null && !"".equals(linkUrl) ) {
                // The click is recorded before the link opens, using the id from the last banner
                // response.
                InsertBannerClickService.start(AppFinishPopupActivity.this, bannerDisplayId);

                Uri uri = Uri.parse(linkUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_finish_popup);

        Point size = new Point();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(size);

        webview = findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClientClass());

        // JavaScript is needed for the inline onerror fallback that setWebViewImage writes into
        // the img tag.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setTextZoom(100);
        webview.setOnTouchListener(touchForClickListener);

        // This WebView setting is process-wide, not per view, and follows the app's debug flag.
        WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());

        mDetector = new GestureDetectorCompat(this, simpleOnGestureListener);

        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnFinish).setOnClickListener(clickListener);
        findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        // The receiver must exist before registGCMReceiver runs, because registration passes the
        // field directly.
        createBroadcastReceiver();
        registGCMReceiver();

        // defaultImage has to be ready before the request, because any response path can end up
        // rendering it.
        createBase64DefaultImage();
        connectBanner();
    }

    @Override
    public void onDestroy() {
        unregistGCMReceiver();

        super.onDestroy();

    }

    private void connectBanner() {
        AsyncHttpClient client = new AsyncHttpClient();
        // With zero retries, one failed attempt goes straight to onFailure and shows the default
        // image.
        client.setMaxRetriesAndTimeout(0, 3000);

        RequestParams params = new RequestParams();
        String dev_id = RegistrationIntentService.GetDevicesUUID(this, false);
        // A null device id is sent as an empty string.
        params.put("device_id", dev_id != null ? dev_id : "");
        params.put("os", "1");

        client.get(Common.URL_GET_SHOWING_BANNER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                try {
                    String srtResult = new String(res, 0, res.length);
                    JSONObject reader = new JSONObject(srtResult);
                    Boolean isSuccess = reader.getBoolean("isSuccess");

                    if (isSuccess) {
                        // The data field holds JSON as a string, so it is parsed a second time.
                        JSONObject data = new JSONObject(reader.getString("data"));
                        data.getLong("id");
                        bannerDisplayId = data.getLong("BANNER_DISPLAY_ID");
                        String imageUrl = data.getString("IMAGE_URL");
                        linkUrl = data.getString("LINK_URL");

                        setWebViewImage(imageUrl);
                    }
                    else {
                        setWebViewImage(null);
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing key ends up here and falls back to the default
                    // image.
                    e.printStackTrace();
                    setWebViewImage(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                setWebViewImage(null);
            }
        });
    }

    private void createBase64DefaultImage() {
        InputStream is = null;
        try {
            // Encoding runs only when the cache is empty or holds the file-URL fallback, so a data
            // URI that was built once is reused by later popups.
            if (defaultImage == null || !defaultImage.startsWith("data")) {
                is = getAssets().open("images/default_app_finish.png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The PNG asset is re-encoded as JPEG at quality 100 and wrapped in a data URI
                // labelled image/jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                defaultImage = "data:image/jpg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If reading or encoding fails, the image is referenced directly by its asset URL
            // instead.
            defaultImage = "file:///android_asset/images/default_app_finish.png";
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void setWebViewImage(String imageUrl) {
        boolean isDefault = false;

        // A null or empty URL falls back to defaultImage and marks the load as default.
        if (imageUrl == null || "".equals(imageUrl)) {
            imageUrl = defaultImage;
            isDefault = true;
        }

        // String.format turns %% into a literal %. The onerror handler clears itself before
        // switching to defaultImage, so a broken default cannot fire it again.
        String img = String.format("<img style=\"width:100%%; display:block; height:auto;\" src=\"%s\" onerror=\"this.onerror = null; this.src='%s'\">", imageUrl, defaultImage);
        String strHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><meta name=\"format-detection\" content=\"telephone=no\"><meta name=\"msapplication-tap-highlight\" content=\"no\"><title>OnAir</title></head><body style=\"margin:0px;\">" + img + "</body></html>";

        // Hidden on every path, since each outcome of the banner request calls this method.
        progressBar.setVisibility(View.GONE);

        // The default image loads with a non-null base URL and the charset in the MIME type; a
        // banner loads with a null base URL and UTF-8 passed as the encoding.
        if (isDefault)
            webview.loadDataWithBaseURL("fake://not/needed", strHtml, "text/html; charset=UTF-8", null, null);
        else
            webview.loadDataWithBaseURL(null, strHtml, "text/html", "UTF-8", null);
    }

    private void createBroadcastReceiver() {
        if (mAppFinishPopupCloseBroadcastReceiver == null) {
            mAppFinishPopupCloseBroadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // The filter given at registration already limits deliveries to this action.
                    if (intent.getAction().equals(BR_APP_FINISH_POPUP_CLOSE)) {
                        finish();
                    }
                }
            };
        }
    }

    private void registGCMReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mAppFinishPopupCloseBroadcastReceiver, new IntentFilter(BR_APP_FINISH_POPUP_CLOSE));
    }

    private void unregistGCMReceiver() {
        // Pairs with the registration made in onCreate; without it the receiver would keep
        // referencing this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppFinishPopupCloseBroadcastReceiver);
    }

    /**
     * Both overloads reload the requested URL in this same WebView and return true, so navigation
     * stays inside the popup. The String overload serves older platforms, and the
     * WebResourceRequest overload serves Android N and later.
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
