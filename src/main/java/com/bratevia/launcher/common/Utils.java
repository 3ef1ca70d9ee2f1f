/*
 * Static helpers for the screens: start another app or its store page, hide and show the system
 * bars, and measure the display and status bar.
 */
package com.bratevia.launcher.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

public class Utils {

    /**
     * Starts the installed app, or opens its store page when it is not installed.
     */
    public static void runApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity. Both cases open the
        // store page.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // A market uri opens the device's store app on that package's page.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands the url to the installed app, or opens its store page when it is not installed.
     */
    public static void runApp(Context context, String packageName, String url) throws Exception {
        try {
            // Used only to check that the package is installed. A missing package throws and takes
            // the store path.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            runApp(context, packageName);
            return;
        }
        // Parses an intent: style uri into an Intent. A malformed url throws URISyntaxException to
        // the caller, which is why the method throws Exception.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideSystemUI(Activity activity) {
        // Immersive sticky mode hides the status and navigation bars and lays the content out
        // under them. A swipe from the edge shows them for a moment without leaving the mode.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUI(Activity activity) {
        // Clears every flag set in hideSystemUI, so the bars return and the layout goes back to
        // normal.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The whole display, status bar included.
     */
    public static Point getScreenSizeWithStatusBar(Activity activity) {
        Point point = new Point();
        // getRealSize counts the full display, including the areas the system bars cover.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension. When the lookup finds nothing it
        // returns 0, and the height is then 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
