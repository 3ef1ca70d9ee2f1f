/*
 * A WebView subclass with no behaviour of its own. Its three constructors let it be created from
 * code or inflated from layout XML, with or without a default style attribute.
 */
package com.bratevia.launcher.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of each of the main screen's tabs.
 */
public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
