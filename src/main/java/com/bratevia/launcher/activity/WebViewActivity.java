/*
 * Loads the IntentExtraUrl of the starting intent into one web view with JavaScript on. Without
 * that extra the view stays empty.
 */
package com.bratevia.launcher.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.launcher.R;

/**
 * Shows the page of a push message (IntentExtraUrl).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing each
        // link to another app.
        webview.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("IntentExtraUrl");
        if (url != null) {
            webview.loadUrl(url);
        }
    }
}
