/*
 * Runs a nine-page swipeable pager in which every page is a WebView set up the same way and loaded
 * with its own section URL, together with a tab strip, a panel of link tags built from a JSON
 * argument, and back, scroll-to-top and "more" buttons. Page scripts reach native code through a
 * bridge object registered under two names, whose methods post to a main-thread handler to switch
 * fullscreen, open a file chooser or upload the chosen files; answers go back into the page by
 * loading javascript: URLs. File choosing, permission prompts and downloads share state kept in
 * fields: the pending chooser callbacks and params, the web view that asked, the picked paths, and
 * the arguments of a download held until storage permission is granted. Choosers are started on
 * the activity, so their results reach this class only through activityResult, while permission
 * results arrive in onRequestPermissionsResult because requestPermissions is called on the
 * fragment.
 */
package com.bratevia.launcher.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.astuetz.PagerSlidingTabStrip;
import com.igaworks.IgawCommon;
import com.bratevia.launcher.BuildConfig;
import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.IntroActivity;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.common.BrateViaViewPager;
import com.bratevia.launcher.common.Common;
import com.bratevia.launcher.common.RealPathUtil;
import com.bratevia.launcher.common.Utils;
import com.bratevia.launcher.entity.TagObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the pager, its web views and the tag panel, and acts as the click listener
 * for the back, top and more buttons.
 */
public class MainPagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code used when the permission dialog opens the app's system settings page;
     * activityResult returns false for it before looking at any pending chooser state.
     */
    public static final int SETTINGS_MOVE_REQUEST = 9100;

    /**
     * Bundle key under which newInstance stores the JSON string that onCreateView passes to
     * initMore to build the tag panel.
     */
    private static final String ARGS_MORE = "argsMore";

    /**
     * Page indexes; they follow the order of arrID and getPageTitle, and the tag click listener
     * maps tab names onto them.
     */
    public final static int menu_Home = 0;
    public final static int menu_Tv = 1;
    public final static int menu_Broadcast = 2;
    public final static int menu_MajorScene = 3;
    public final static int menu_Lecture = 4;
    public final static int menu_News = 5;
    public final static int menu_TourInfo = 6;
    public final static int menu_Board = 7;
    public final static int menu_Event = 8;

    /**
     * FILE_CHOOSER answers the WebView's own chooser callbacks, while FILE_CHOOSER_BRIDGE reports
     * picked file names to the page script; the two permission codes keep the chooser's media
     * permission apart from the download's storage permission.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1235;
    private static final int REQUEST_CODE_FILE_CHOOSER_BRIDGE = 1237;
    private static final int REQUEST_CODE_PERMISSION = 2000;
    private static final int REQUEST_CODE_PERMISSION_WRITE_STORAGE = 2001;

    /**
     * Prefix put in front of the system user agent, so pages and download requests see this
     * string, a space, then the WebView's default agent.
     */
    public final String USER_AGENT = "jtbcgolf-inapp-android";

    private BrateViaViewPager mPager;

    private MainPagerActivity mActivity;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ImageButton mbtnMore;
    private ImageView mbtnBackward, mbtnMoveTop;
    private FrameLayout mlayoutTagContainer;
    private TagContainerLayout mTagContainer;
    private ArrayList<TagObject> mlistTagObject;
    /**
     * Index of the page selected last; onClick, onPause and the tab listener treat it as the
     * current page, and it starts at 0 to match the pager's first item.
     */
    private int prePosition = 0;

    /**
     * One layout per page with the array index as the page position; its length sets the page
     * count and the size of webViews.
     */
    private int[] arrID = new int[]{
            R.layout.view_home,
            R.layout.view_tv,
            R.layout.view_broadcast,
            R.layout.view_major_scene,
            R.layout.view_lecture,
            R.layout.view_news,
            R.layout.view_tour_info,
            R.layout.view_board,
            R.layout.view_event};
    /**
     * Filled by instantiateItem as the pager creates each page; an entry stays null until its page
     * is first created, and destroyItem leaves it in place, so a recreated page overwrites it.
     */
    private ExtendedWebView[] webViews = new ExtendedWebView[arrID.length];

    /**
     * Arguments of a download held while storage permission is asked for;
     * onRequestPermissionsResult replays them, and startDownload fills them before calling the
     * listener directly.
     */
    private String preDownloadUrl = null;
    private String preDownloadUserAgent = null;
    private String preDownloadContentDisposition = null;
    private String preDownloadMimetype = null;
    private long preDownloadContentLength = 0L;
    /**
     * Listener built by the most recent settingWebView call; each page setup replaces it, and
     * startDownload and the permission replay both call whichever one is current.
     */
    private DownloadListener downloadListener = null;

    /**
     * Stores the tag JSON in the arguments so it is read again when the view is created, including
     * after the fragment is recreated from saved state.
     */
    public static MainPagerFragment newInstance(String more) {
        MainPagerFragment fragment = new MainPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MORE, more);
        fragment.setArguments(args);

        return fragment;
    }

    public MainPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the chooser permission the first denied entry decides; for example results of
        // granted, denied, granted for the three media permissions pick the second one.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            String deniedPermission = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission = permissions[i];
                    break;
                }
            }

            if (deniedPermission != null) {
                // A pending WebView chooser callback is answered with null so the page sees a
                // cancelled pick rather than a request that never completes.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                showStoragePermissionErrorDialog();
            } else {
                // Only Lollipop and later can reach this branch, because tempFileChooserParams is
                // set only in onShowFileChooser, which exists from that level up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] allAcceptTypes = tempFileChooserParams.getAcceptTypes();
                    tempFileChooserParams.isCaptureEnabled();
                    boolean isMultiple = (tempFileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

                    if (allAcceptTypes != null) {
                        // All permissions were granted, so the chooser is opened with the accept
                        // types and single or multiple mode saved when onShowFileChooser asked for
                        // them.
                        startActivityForAllAcceptType(isMultiple, allAcceptTypes, REQUEST_CODE_FILE_CHOOSER);
                    } else {
                        startActivityForAllAcceptType(isMultiple, null, REQUEST_CODE_FILE_CHOOSER);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE) {
            // An empty result array, which the system gives when the request is interrupted, is
            // handled like a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (downloadListener != null) {
                    // Replays the download with the same five values the listener captured before
                    // asking, so the user does not have to tap the link again.
                    downloadListener.onDownloadStart(preDownloadUrl, preDownloadUserAgent, preDownloadContentDisposition, preDownloadMimetype, preDownloadContentLength);
                }
            } else {
                showStoragePermissionErrorDialog();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens a chooser for any content type while passing the page's accept types in
     * EXTRA_MIME_TYPES so a picker can narrow its list; null leaves the list unrestricted. The
     * intent is started on the activity, so the result comes back through the activity into
     * activityResult, where requestCode selects the branch.
     */
    private void startActivityForAllAcceptType(boolean isMultiple, String[] mimeTypes, final int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        getActivity().startActivityForResult(Intent.createChooser(intent, "작업 선택"),requestCode);
    }

    /**
     * Builds the same any-type GET_CONTENT chooser, limited to openable items through
     * CATEGORY_OPENABLE and without a MIME type filter; the helpers below it build the identical
     * intent.
     */
    private void startActivityForImageType(boolean isMultiple, final int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startActivityForTakePhoto(boolean isMultiple, final int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startActivityForVideoType(boolean isMultiple, final int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startActivityForTakeVideo(boolean isMultiple, final int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startActivityForImageVideoType(boolean isMultiple, final int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startActivityForTakePhotoVideo(boolean isMultiple, final int requestCode, boolean isCaptureEnabled) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    /**
     * Web view that last asked for a file, taken from the pager's current item at request time; it
     * receives the receiveFileNames and receiveUploadResult calls.
     */
    private ExtendedWebView fileuploadWebView = null;

    /**
     * Chooser flow started from the page script; the bridge request code makes activityResult send
     * the picked names back to the script instead of answering a WebView callback.
     */
    public void callOpenFileChooser(String acceptType, boolean isMultiple, boolean isCaptureEnabled) {
        fileuploadWebView = webViews[mPager.getCurrentItem()];
        if (acceptType != null) {
            startActivityForAllAcceptType(isMultiple, new String[]{acceptType}, REQUEST_CODE_FILE_CHOOSER_BRIDGE);
        } else {
            startActivityForAllAcceptType(isMultiple, null, REQUEST_CODE_FILE_CHOOSER_BRIDGE);
        }
    }

    /**
     * Picked files of the bridge flow as file: URI strings, set by activityResult and read by
     * callUploadFile; a cancelled chooser resets it to null.
     */
    private String[] filePath;

    /**
     * Turns each stored path into a File, posts them together as the multipart field "files" to
     * the upload server, and hands the raw response text to the page's receiveUploadResult; each
     * failure path hands it '{}'. With no earlier pick the array is created with one null entry,
     * the loop throws, and the catch below reports '{}'.
     */
    public void callUploadFile() {
        try {
            if (filePath == null) {
                filePath = new String[1];
            }

            File[] file = new File[filePath.length];
            for (int i = 0; i < file.length; i++) {
                // Spaces become %20 so URI.create accepts the string; for example
                // "file:/storage/My File.jpg" becomes "file:/storage/My%20File.jpg", and File
                // decodes it back to the name with a space.
                String filePathStr = filePath[i].replaceAll(" ", "%20");
                file[i] = new File(URI.create(filePathStr));
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("files", file);

            AsyncHttpClient client = new AsyncHttpClient();             //비동기처리를 더 쉽게할수있게 도와줌
            // Up to two retries, each with a 7000 ms timeout.
            client.setMaxRetriesAndTimeout(2, 7000);
            client.post(Common.URL_FILE_UPLOAD_SERVER, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                    if (fileuploadWebView != null) {
                        // The page call is posted to the web view so loadUrl runs on that view's
                        // thread whichever thread the response handler is invoked on.
                        fileuploadWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Escaped so the response stays inside the JavaScript string literal,
                                // and its percent signs survive the decoding of the javascript: URL
                                String result = new String(responseBody, 0, responseBody.length)
                                        .replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
                                fileuploadWebView.loadUrl("javascript:receiveUploadResult('" + result + "');");
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // The page gets the same '{}' for a failed request as for an exception, so its
                    // script only has to handle one failure shape.
                    throwable.printStackTrace();
                    if (fileuploadWebView != null) {
                        fileuploadWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                fileuploadWebView.loadUrl("javascript:receiveUploadResult('{}');");
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (fileuploadWebView != null) {
                // Loaded directly without post, on the thread that called callUploadFile; the
                // bridge calls it from bridgeHandler.
                fileuploadWebView.loadUrl("javascript:receiveUploadResult('{}');");
            }
        }
    }

    /**
     * Page currently in fullscreen, so setNormalScreen knows which document to ask; null when no
     * page is fullscreen.
     */
    private ExtendedWebView fullscreenWebView = null;

    /**
     * Entering fullscreen records the current page, hides the system bars, the top bar, the
     * submenu and the tag panel, locks paging and the sliding menu, and forces landscape; leaving
     * reverses these and returns to portrait rather than to the previous orientation. The back and
     * top buttons are hidden in both branches.
     */
    public void setFullScreen(boolean bFull) {
        if (bFull) {
            fullscreenWebView = webViews[mPager.getCurrentItem()];
            Utils.hideSystemUI(getActivity());

            if(mPager != null) {
                mPager.setPagingEnabled(false);
            }
            ((MainPagerActivity)getActivity()).setSlidingMenuEnabled(false);

            if(getActivity().findViewById(R.id.top) != null) {
                getActivity().findViewById(R.id.top).setVisibility(View.GONE);
            }
            if(getActivity().findViewById(R.id.layoutSubMenu) != null) {
                getActivity().findViewById(R.id.layoutSubMenu).setVisibility(View.GONE);
            }
            hideMore();
            mbtnBackward.setVisibility(View.GONE);
            mbtnMoveTop.setVisibility(View.GONE);
            // Sensor landscape lets the device turn between both landscape directions while the
            // video is fullscreen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Log.e("동영상 플레이어", "풀스크린 활성");
        } else {
            fullscreenWebView = null;

            Utils.showSystemUI(getActivity());

            if(mPager != null) {
                mPager.setPagingEnabled(true);
            }
            ((MainPagerActivity)getActivity()).setSlidingMenuEnabled(true);

            if(getActivity().findViewById(R.id.top) != null) {
                getActivity().findViewById(R.id.top).setVisibility(View.VISIBLE);
            }
            if(getActivity().findViewById(R.id.layoutSubMenu) != null) {
                getActivity().findViewById(R.id.layoutSubMenu).setVisibility(View.VISIBLE);
            }
            mbtnBackward.setVisibility(View.GONE);
            mbtnMoveTop.setVisibility(View.GONE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.e("동영상 플레이어", "풀스크린 비활성");
        }
    }

    private void settingWebView(Context context, WebView web_view, String URL) {
        // The default agent is read before it is overwritten, so the prefix is added once to the
        // system value.
        final String userAgent = USER_AGENT + " " + web_view.getSettings().getUserAgentString();

        // Pages need JavaScript for the bridge calls and for every javascript: URL this class
        // loads.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);

        web_view.getSettings().setUserAgentString(userAgent);

        // Multiple windows plus script-opened windows make window.open go through onCreateWindow,
        // which adds the popup as a child of this web view.
        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_view.getSettings().setSupportMultipleWindows(true);
        web_view.getSettings().setTextZoom(100);

        web_view.setWebChromeClient(new WebChromeClientClass());
        web_view.setWebViewClient(new WebViewClientClass());
        // Two instances are registered under two names; both forward to the same fragment methods,
        // and stopWebVideo addresses the second name.
        web_view.addJavascriptInterface(new JTBCGolfBridge(), "JTBCGolfBridge");
        web_view.addJavascriptInterface(new JTBCGolfBridge(), "JtbcGolf_Util");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Each page gets a listener that captures this page's full user agent; the field keeps the
        // latest one for startDownload and the permission replay.
        downloadListener = getDownloadListener(getContext(), userAgent);
        web_view.setDownloadListener(downloadListener);
        // Loading comes after all settings and clients so the first request already uses them.
        web_view.loadUrl(URL);

        // This flag is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());
    }

    /**
     * Asks the child's own script to close its window; the WebView then calls onCloseWindow, which
     * removes the child from its parent.
     */
    private void removeChildWebView(WebView parentWebView) {
        parentWebView.loadUrl("javascript:window.open('', '_self', '').close();");
    }

    /**
     * Below Q the download needs write permission; when it is missing the arguments are stored and
     * the request is made, and onRequestPermissionsResult calls the listener again with them.
     * Otherwise a DownloadManager request is queued carrying the page's cookies and the captured
     * user agent, so the server sees the same session and client as the page.
     */
    private DownloadListener getDownloadListener(final Context context, final String userAgent) {
        return (url, userAgent1, contentDisposition, mimetype, contentLength) -> {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    preDownloadUrl = url;
                    preDownloadUserAgent = userAgent1;
                    preDownloadContentDisposition = contentDisposition;
                    preDownloadMimetype = mimetype;
                    preDownloadContentLength = contentLength;
                    requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_PERMISSION_WRITE_STORAGE);
                    return;
                }
            }

            // The name comes from the URL, the Content-Disposition header and the MIME type
            // together; it is used both as the notification title and as the file name in
            // Downloads.
            String fileName = RealPathUtil.guessFileName(url, contentDisposition, mimetype);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Cookies for this URL come from the shared WebView cookie store, so a download behind
            // a login carries the session.
            String cookie = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookie);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("Downloading file...");
            request.setTitle(fileName);
            request.setMimeType(mimetype);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            // Metered networks are allowed, roaming is not, and on N and later the download does
            // not wait for charging or idle.
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresCharging(false);
                request.setRequiresDeviceIdle(false);
            }

            // Media scanning and the Downloads UI flag are set only below Q, the same range in
            // which write permission was checked.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
            }

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            // The toast confirms only that the download was queued, not that it finished.
            showToast(context, "Downloading file");
        };
    }

    /**
     * Derives the MIME type from the text after the last dot; for "report.final.pdf" the split
     * gives three parts and "pdf" maps to the PDF type. A name without a dot, or ending in one,
     * makes the whole name the extension, and an unknown extension gives null. The name is wrapped
     * in a Content-Disposition value so guessFileName can pick it up, and the length is 0 because
     * it is unknown.
     */
    private void startDownload(String url, String filename, String userAgent) {
        String[] tempStrs = filename.split("\\.");
        String extractionExt = tempStrs[tempStrs.length - 1];
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extractionExt);

        preDownloadUrl = url;
        preDownloadUserAgent = userAgent;
        preDownloadContentDisposition = "attachment; filename=" + filename;
        preDownloadMimetype = mimetype;
        preDownloadContentLength = 0;

        downloadListener.onDownloadStart(preDownloadUrl, preDownloadUserAgent, preDownloadContentDisposition, preDownloadMimetype, preDownloadContentLength);
    }

    /**
     * Finds the current page, but when it holds child web views from onCreateWindow the last one
     * added is targeted instead. It returns true when there is history to go back to or a child to
     * close, and performs the step only when doGoBack is true, so callers can ask first. For
     * example a page showing a popup with no history closes the popup and returns true.
     */
    public boolean webCangoBackCheck(boolean doGoBack) {
        int currentPosition = mPager.getCurrentItem();
        WebView nowWebView = null;

        if (currentPosition == 0) {
            nowWebView = webViews[0];
        } else if (currentPosition == 1) {
            nowWebView = webViews[1];
        } else if (currentPosition == 2) {
            nowWebView = webViews[2];
        } else if (currentPosition == 3) {
            nowWebView = webViews[3];
        } else if (currentPosition == 4) {
            nowWebView = webViews[4];
        } else if (currentPosition == 5) {
            nowWebView = webViews[5];
        } else if (currentPosition == 6) {
            nowWebView = webViews[6];
        } else if (currentPosition == 7) {
            nowWebView = webViews[7];
        } else if (currentPosition == 8) {
            nowWebView = webViews[8];
        }

        if (nowWebView != null) {
            WebView backTargetWebView = nowWebView;
            if (backTargetWebView.getChildCount() > 0) {
                // addView appends, so the last child is the most recently opened popup.
                View childView = backTargetWebView.getChildAt(backTargetWebView.getChildCount() - 1);
                if (childView instanceof WebView) {
                    backTargetWebView = (WebView) childView;
                }
            }

            if (backTargetWebView.canGoBack()) {
                if (doGoBack) {
                    backTargetWebView.goBack();
                }

                return true;
            } else if (backTargetWebView != nowWebView) {
                if (doGoBack) {
                    removeChildWebView(backTargetWebView);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true, meaning open outside the app, only when the host matches none of the in-app
     * hosts. The first two domains match exactly or as subdomains, three checks match any host
     * containing a fragment, and two hosts stay in the app only over plain http. A URL with no
     * host, such as a mailto: link, matches nothing and returns true, and the https form of the
     * two http-only hosts also returns true.
     */
    private boolean checkUrlForCallExternalBrowser(String url) {
        Uri uri = Uri.parse(url);
        String cHost = uri.getHost();

        boolean isBrateViaHost = false;
        boolean isGoGlHost = false;
        boolean isJGolfiHost = false;
        boolean isBrateViaVodHost = false;
        boolean isKtHost = false;
        boolean isJtbcGolfHost = false;
        boolean isGoogleAdHost = false;

        if (cHost != null) {
            isBrateViaHost = isHostIn(cHost, "mobile.golfapp.example");
            isGoGlHost = isHostIn(cHost, "goo.gl");
            isJGolfiHost = cHost.contains("golfimg");
            isBrateViaVodHost = cHost.contains("golfvod");
            isKtHost = cHost.contains("ktics");
            isJtbcGolfHost = url.startsWith("http://") && cHost.equals("golfapp.example");
            isGoogleAdHost = url.startsWith("http://") && cHost.equals("googleads.g.doubleclick.net");
        }

        return !isBrateViaHost && !isGoGlHost && !isJGolfiHost && !isBrateViaVodHost && !isKtHost && !isJtbcGolfHost && !isGoogleAdHost;
    }

    /**
     * True for the domain itself and its subdomains, not for a foreign host that only contains it.
     */
    private static boolean isHostIn(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Below Q the JPEG is written as a file into the public Pictures directory and a MediaStore
     * row pointing at that path through the DATA column is inserted; the returned content URI
     * becomes the chooser result. Any exception leaves the return value null, which the caller
     * passes on as a cancelled pick.
     */
    private Uri getPictureUriUnderQ(Bitmap bitmap) {
        FileOutputStream fos = null;
        Uri returnUri = null;
        try {
            if(bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // The name is eight date digits, an underscore and six time digits, so it is
                // unique only to the second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), timeStamp + ".jpg");
                pictureDir.createNewFile();

                fos = new FileOutputStream(pictureDir);
                fos.write(baos.toByteArray());


                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.DATA, pictureDir.getAbsolutePath());
                Uri uri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                returnUri = uri;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                }
            }
        }

        return returnUri;
    }

    /**
     * From Q the MediaStore row is inserted first with a display name and a relative path under
     * Pictures, and the image is then compressed straight into the stream the resolver opens for
     * that row. On an exception the row is deleted so no empty entry stays in the gallery.
     */
    private Uri getPictureUriQAndOver(Bitmap bitmap) {
        OutputStream fos = null;
        Uri uri = null;
        Uri returnUri = null;
        try {
            if(bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                uri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fos = requireContext().getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                returnUri = uri;
            }
        } catch(Exception e) {
            e.printStackTrace();
            requireContext().getContentResolver().delete(uri, null, null);
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                }
            }
        }

        return returnUri;
    }

    /**
     * Returns true when a chooser result was consumed. With RESULT_OK, FILE_CHOOSER answers the
     * pending WebView callback and BRIDGE stores the picks and sends their names to the page; any
     * other result code answers both pending callbacks with null and clears the stored picks.
     * Exceptions are logged and the method returns false.
     */
    public boolean activityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SETTINGS_MOVE_REQUEST) {
            return false;
        }

        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Without a pending callback there is nothing to answer, so the result is
                        // left to other handlers.
                        if (filePathCallbackLollipop == null) {
                            return false;
                        }

                        // A result carrying a Bitmap under "data", as camera capture apps return,
                        // has no file URI; it is saved to the gallery first so the callback can
                        // receive a URI.
                        if(intent != null && intent.getExtras() != null && intent.getExtras().get("data") != null) {
                            Bitmap bitmap = (Bitmap)intent.getExtras().get("data");
                            Uri[] intentUri = null;
                            if(bitmap != null) {
                                Uri pictureUri = null;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    pictureUri = getPictureUriQAndOver(bitmap);
                                } else {
                                    pictureUri = getPictureUriUnderQ(bitmap);
                                }
                                if(pictureUri != null) {
                                    Intent tempIntent = new Intent();
                                    tempIntent.setData(pictureUri);
                                    // parseResult with RESULT_OK and one data URI yields a
                                    // one-element array; if saving failed, intentUri stays null
                                    // and the page sees a cancelled pick.
                                    intentUri = WebChromeClient.FileChooserParams.parseResult(resultCode, tempIntent);
                                }
                            }

                            filePathCallbackLollipop.onReceiveValue(intentUri);
                            // Each callback is answered once and then dropped, so a later result
                            // cannot reach a finished request.
                            filePathCallbackLollipop = null;
                        } else {
                            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                            filePathCallbackLollipop = null;
                        }

                        return true;
                    } else {
                        if (filePathCallbackNormal == null) {
                            return false;
                        }

                        // The old callback takes a single Uri, so only the first item of a
                        // multiple selection is used.
                        Uri fileUri = null;
                        ClipData clipData = intent.getClipData();
                        if (clipData != null && clipData.getItemCount() > 0) {
                            ClipData.Item item = clipData.getItemAt(0);
                            fileUri = item.getUri();
                        } else {
                            fileUri = intent.getData();
                        }

                        // getResultUri gives null when no file path can be found, which the page
                        // treats as no file chosen.
                        filePathCallbackNormal.onReceiveValue(getResultUri(fileUri));
                        filePathCallbackNormal = null;

                        return true;
                    }
                } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_BRIDGE) {
                    // A missing intent or requester leaves filePath as it was and reports the
                    // result as not handled.
                    if (intent == null) {
                        return false;
                    }

                    if (fileuploadWebView == null) {
                        return false;
                    }

                    Uri[] resultUris = null;

                    ClipData clipData = intent.getClipData();
                    // A multiple selection arrives as ClipData, a single one as the intent's data
                    // URI.
                    if (clipData != null) {
                        resultUris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            resultUris[i] = item.getUri();
                        }
                    } else if (intent.getData() != null) {
                        resultUris = new Uri[1];
                        resultUris[0] = intent.getData();
                    }

                    if (resultUris != null) {
                        if (resultUris.length > 0) {
                            // filePath is replaced, not extended, so an upload sends only the
                            // latest selection.
                            filePath = new String[resultUris.length];

                            String returnPaths = "";
                            for (int i = 0; i < resultUris.length; i++) {
                                filePath[i] = getResultUri(resultUris[i]).toString();

                                // Only the last path segment goes to the page; picks resolving to
                                // ".../a/b.jpg" and ".../c/d.png" give the string "b.jpg,d.png".
                                String[] partsOfPath = filePath[i].split("/");
                                if (i > 0) {
                                    returnPaths += ",";
                                }
                                returnPaths += partsOfPath[partsOfPath.length - 1];
                            }

                            // Escaped so the file names stay inside the JavaScript string literal
                            returnPaths = returnPaths.replace("\\", "\\\\").replace("'", "\\'");
                            fileuploadWebView.loadUrl("javascript:receiveFileNames('" + returnPaths + "');");
                            return true;
                        }
                    }
                }
            } else {
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }

                if (filePathCallbackNormal != null) {
                    filePathCallbackNormal.onReceiveValue(null);
                    filePathCallbackNormal = null;
                }

                // Clearing the picks keeps a later upload from sending files of an earlier
                // selection.
                filePath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resolves a picked URI to a file path through RealPathUtil and wraps it as a file: URI; for
     * example the path "/storage/emulated/0/Download/a.pdf" becomes
     * "file:/storage/emulated/0/Download/a.pdf". A null URI or an unresolved path gives null.
     */
    private Uri getResultUri(Uri uri) {
        Uri resultUri = null;

        if (uri != null) {
            String realPath = RealPathUtil.getRealPath(getActivity(), uri);

            if (realPath != null) {
                return Uri.parse("file:" + realPath);
            }
        }

        return resultUri;
    }

    /**
     * Pending WebView chooser callbacks: the single-URI one for the openFileChooser overloads and
     * the array one for onShowFileChooser; each is set when a chooser opens and nulled once
     * answered.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Kept across the permission prompt so onRequestPermissionsResult can reopen the chooser with
     * the same accept types and mode.
     */
    private WebChromeClient.FileChooserParams tempFileChooserParams;

    /**
     * JavaScript interface methods run on a WebView background thread, so the bridge posts its
     * work here; the handler uses the looper of the thread that constructs the fragment.
     */
    private final Handler bridgeHandler = new Handler();

    /**
     * Adapter that creates each page from arrID by position, records its web view in webViews and
     * starts its first load. It saves and restores no state, so a restored pager builds its pages
     * afresh and each web view loads its start URL again.
     */
    private class BkPagerAdapter extends PagerAdapter {

        public BkPagerAdapter() {

        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int viewLayoutId = arrID[position];
            // Inflated without a parent because the view is added to the pager by hand on the next
            // line.
            View view = inflater.inflate(viewLayoutId, null);
            ((ViewPager) container).addView(view, 0);

            if (viewLayoutId == R.layout.view_home) {
                String initUrl = Common.URL_MENU_HOME;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    SharedPreferences pref = getActivity().getSharedPreferences(IntroActivity.JTBC_GOLF_PREF_NAME, Context.MODE_PRIVATE);
                    // The init page is loaded only while the preference holds true; the flag is
                    // written back false first, so a later recreation of this page loads the
                    // normal home URL.
                    if (pref.getBoolean("ProfFirstLoad", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("ProfFirstLoad", false);
                        editor.apply();

                        initUrl = "http://mobile.golfapp.example/api/app/app_init.asp";
                    }
                }

                webViews[0] = view.findViewById(R.id.webHome);

                settingWebView(container.getContext(), webViews[0], initUrl);
            } else if (viewLayoutId == R.layout.view_tv) {
                // The TV and broadcast layouts are both looked up under the same view id.
                webViews[1] = view.findViewById(R.id.webBroadcast);
                settingWebView(container.getContext(), webViews[1], Common.URL_MENU_TV);
            } else if (viewLayoutId == R.layout.view_broadcast) {
                webViews[2] = view.findViewById(R.id.webBroadcast);
                settingWebView(container.getContext(), webViews[2], Common.URL_MENU_BROADCAST);
            } else if (viewLayoutId == R.layout.view_major_scene) {
                webViews[3] = view.findViewById(R.id.webMajorScene);
                settingWebView(container.getContext(), webViews[3], Common.URL_MENU_MAJOR_SCENE);
            } else if (viewLayoutId == R.layout.view_lecture) {
                webViews[4] = view.findViewById(R.id.webLecture);
                settingWebView(container.getContext(), webViews[4], Common.URL_MENU_LECTURE);
            } else if (viewLayoutId == R.layout.view_news) {
                webViews[5] = view.findViewById(R.id.webNews);
                settingWebView(container.getContext(), webViews[5], Common.URL_MENU_NEWS);
            } else if (viewLayoutId == R.layout.view_tour_info) {
                webViews[6] = view.findViewById(R.id.webTourInfo);
                settingWebView(container.getContext(), webViews[6], Common.URL_MENU_TOUR_INFO);
            } else if (viewLayoutId == R.layout.view_board) {
                webViews[7] = view.findViewById(R.id.webBoard);
                settingWebView(container.getContext(), webViews[7], Common.URL_MENU_BOARD);
            } else if (viewLayoutId == R.layout.view_event) {
                webViews[8] = view.findViewById(R.id.webEvent);
                settingWebView(container.getContext(), webViews[8], Common.URL_EVENT);
            }

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison identifies the page.
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
        }


        @Override
        public int getCount() {
            return arrID.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page indexes; a position past the last page gives an empty title.
            return position == 0 ? getString(R.string.title_home) :
                    position == 1 ? getString(R.string.title_tv) :
                            position == 2 ? getString(R.string.title_broadcast) :
                                    position == 3 ? getString(R.string.title_major_scene) :
                                            position == 4 ? getString(R.string.title_lecture) :
                                                    position == 5 ? getString(R.string.title_news) :
                                                            position == 6 ? getString(R.string.title_tour_info) :
                                                                    position == 7 ? getString(R.string.title_board) :
                                                                            position == 8 ? getString(R.string.title_event) :
                                                                                    "";
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: buttons are wired first, the adapter is set before the tab
        // strip receives the pager, and the tags are built last because initMore uses
        // mTagContainer.
        View view = inflater.inflate(R.layout.frag_main_pager, container, false);

        Log.d(getClass().getSimpleName(), "onCreateView()");

        mbtnBackward = view.findViewById(R.id.btnBackward);
        mbtnBackward.setOnClickListener(this);

        mbtnMoveTop = view.findViewById(R.id.btnMoveTop);
        mbtnMoveTop.setOnClickListener(this);

        mbtnMore = view.findViewById(R.id.btnMore);
        mbtnMore.setOnClickListener(this);

        // Below Lollipop MR1 the sync manager must exist before onResume and onPause call
        // getInstance on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieSyncManager.createInstance(getActivity());
        }

        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(new BkPagerAdapter());

        initPagerSlidingTabStrip(view);

        mlayoutTagContainer = view.findViewById(R.id.layoutTagContainer);
        mTagContainer = view.findViewById(R.id.tagContainer);
        mTagContainer.setOnTagClickListener(tagClickListener);

        if (getArguments() != null) {
            initMore(getArguments().getString(ARGS_MORE));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Starts the IgawCommon session each time the page resumes; any exception is logged so
            // resuming goes on.
            IgawCommon.startSession(getActivity());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Flushing writes the WebView cookies to storage, so a login survives the process
                // being killed while paused.
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().startSync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops video in the page last selected so sound does not continue while the fragment is
        // paused.
        if (webViews != null && prePosition < webViews.length && webViews[prePosition] != null) {
            stopWebVideo(webViews[prePosition]);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Web views are destroyed only when the activity is finishing; otherwise they are left as
        // they are.
        if(webViews != null && getActivity() != null && getActivity().isFinishing()) {
            for(WebView item : webViews) {
                if(item != null) {
                    item.destroy();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Tapping the tab of the page already shown loads that page's start URL, not a reload of its
     * current URL; the home tab loads the plain home URL, never the one-time init page. Tapping
     * another tab does nothing here, because switching is handled by pageChangeListener.
     */
    private PagerSlidingTabStrip.OnTabClickListener tabClickListener = new PagerSlidingTabStrip.OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            if (position == 0) {
                if (prePosition == 0) {
                    webViews[0].loadUrl(Common.URL_MENU_HOME);
                }
            } else if (position == 1) {
                if (prePosition == 1) {
                    webViews[1].loadUrl(Common.URL_MENU_TV);
                }
            } else if (position == 2) {
                if (prePosition == 2) {
                    webViews[2].loadUrl(Common.URL_MENU_BROADCAST);
                }
            } else if (position == 3) {
                if (prePosition == 3) {
                    webViews[3].loadUrl(Common.URL_MENU_MAJOR_SCENE);
                }
            } else if (position == 4) {
                if (prePosition == 4) {
                    webViews[4].loadUrl(Common.URL_MENU_LECTURE);
                }
            } else if (position == 5) {
                if (prePosition == 5) {
                    webViews[5].loadUrl(Common.URL_MENU_NEWS);
                }
            } else if (position == 6) {
                if (prePosition == 6) {
                    webViews[6].loadUrl(Common.URL_MENU_TOUR_INFO);
                }
            } else if (position == 7) {
                if (prePosition == 7) {
                    webViews[7].loadUrl(Common.URL_MENU_BOARD);
                }
            } else if (position == 8) {
                if (prePosition == 8) {
                    webViews[8].loadUrl(Common.URL_EVENT);
                }
            }
        }
    };

    /**
     * Handed to the tab strip, which passes on the pager's page events; only selection is handled.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (webViews != null && prePosition < webViews.length && webViews[prePosition] != null) {
                // Stop the web video of the previous page when another page is selected
                if (prePosition != position) {
                    stopWebVideo(webViews[prePosition]);
                }
            }

            // When the page is changed, it is scrolled to the top.
            if (webViews != null && webViews[position] != null) {
                webViews[position].scrollTo(0, 0);
            }

            // prePosition is updated last so the checks above still see the page being left.
            prePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Calls the player control function in the page's current document; a javascript: URL runs the
     * script without navigating away.
     */
    private void stopWebVideo(WebView wv) {
        if (wv != null) {
            wv.loadUrl("javascript:window.JtbcGolf_Util.player_control('stop')");
        }
    }

    /**
     * Asks the fullscreen page's script to leave fullscreen; nothing happens when no page is
     * fullscreen.
     */
    public void setNormalScreen() {
        if (fullscreenWebView != null) {
            fullscreenWebView.loadUrl("javascript:window.JtbcGolf_Util.setNormalScreen()");
        }
    }

    /**
     * Connects the tab strip to the pager and both listeners, then styles it: transparent divider,
     * a fixed indicator color, the same text color for selected and unselected tabs, and a font
     * loaded from assets.
     */
    private void initPagerSlidingTabStrip(View view) {
        pagerSlidingTabStrip = view.findViewById(R.id.tabStrip);
        pagerSlidingTabStrip.setShouldExpand(false);
        pagerSlidingTabStrip.setOnTabClickListener(tabClickListener);
        pagerSlidingTabStrip.setOnPageChangeListener(pageChangeListener);
        pagerSlidingTabStrip.setViewPager(mPager);

        getResources().getDisplayMetrics();

        // getDimensionPixelSize returns pixels, so the text size passed to the strip is a pixel
        // value despite the variable name.
        int mTabStripTextSizeSP = getResources().getDimensionPixelSize(R.dimen.tab_text_size);
        int mTabStripIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);

        int mTabStripTextColor = ContextCompat.getColor(getActivity(), R.color.TabText);
        int mTabStripBackgroundColor = ContextCompat.getColor(getActivity(), R.color.TabBg);
        Typeface mTabStripTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JTBC-Regular.ttf");

        pagerSlidingTabStrip.setDividerColor(0x00000000);
        pagerSlidingTabStrip.setTextSize(mTabStripTextSizeSP);
        pagerSlidingTabStrip.setTypeface(mTabStripTypeface, Typeface.NORMAL);

        pagerSlidingTabStrip.setIndicatorHeight(mTabStripIndicatorHeight);
        pagerSlidingTabStrip.setIndicatorColor(0xff01ff8d);
        pagerSlidingTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.tab_underline_height));

        pagerSlidingTabStrip.setTextColor(mTabStripTextColor);
        pagerSlidingTabStrip.setUnselectedTextColor(mTabStripTextColor);
        pagerSlidingTabStrip.setBackgroundColor(mTabStripBackgroundColor);
    }

    /**
     * Reloads the page's current URL; positions out of range and pages not yet created are
     * ignored.
     */
    public void reloadTab(int position) {
        if (position >= 0 && position < arrID.length) {
            WebView targetWebView = webViews[position];

            if (targetWebView != null) {
                targetWebView.reload();
            }
        }
    }

    public void showTab(int position) {
        mPager.setCurrentItem(position, true);
    }

    /**
     * Switches to the page, then opens the URL outside the app or loads it in that page, according
     * to checkUrlForCallExternalBrowser. Any exception, such as an unparsable URI or no app to
     * handle it, falls back to loading the URL in the page.
     */
    public void showTab(int position, String url) {
        try {
            mPager.setCurrentItem(position, true);

            if (checkUrlForCallExternalBrowser(url)) {
                Intent intent = parseBrowsableIntent(url);
                startActivity(intent);
            } else {
                webViews[position].loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            webViews[position].loadUrl(url);
        }
    }

    /**
     * Parses intent: URIs as well as ordinary ones, adds the browsable category and clears the
     * component and selector, so the intent resolves only to activities that accept browsable
     * links rather than to a component named in the URL.
     */
    private Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    public void webLogin() {
        try {
            int currentIndex = mPager.getCurrentItem();

            // The page navigates itself through location.href in its current document instead of
            // the web view loading the URL directly.
            webViews[currentIndex].loadUrl("javascript:location.href='http://mobile.golfapp.example/user/login.asp'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void webUserInfo() {
        try {
            int currentIndex = mPager.getCurrentItem();

            webViews[currentIndex].loadUrl("javascript:location.href='http://mobile.golfapp.example/user/'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the URL is handled natively and false when the web view should load it
     * itself.
     */
    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            try {
                if (url.startsWith("intent:kakaolink://")) {
                    final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
                    // substring(7) drops the 7-character "intent:" prefix, leaving the app's own
                    // scheme URL for Utils.runApp.
                    String kakaoUrl = url.substring(7);

                    Utils.runApp(getContext(), KAKAO_TALK_PACKAGE, kakaoUrl);
                } else if (url.startsWith("intent://create/post")) {
                    final String BAND_APP_PACKAGE = "com.nhn.android.band";
                    Utils.runApp(getContext(), BAND_APP_PACKAGE, url);
                } else {
                    // The URL is decoded as EUC-KR only to read its path and filename parameter;
                    // the undecoded url is what gets opened or downloaded.
                    Uri uri = Uri.parse(URLDecoder.decode(url, "EUC-KR"));
                    String cPath = uri.getPath();
                    String filename = uri.getQueryParameter("filename");

                    if (checkUrlForCallExternalBrowser(url)) {
                        Intent intent = parseBrowsableIntent(url);
                        startActivity(intent);
                    } else if (cPath != null && cPath.contains("/down.asp") && filename != null && !"".equals(filename)) {
                        final String userAgent = USER_AGENT + " " + webview.getSettings().getUserAgentString();

                        startDownload(url, filename, userAgent);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                webview.loadUrl(url);
            }

            return true;
        }

    }

    /**
     * Methods the page script can call; each posts its work to bridgeHandler because interface
     * calls arrive off the main thread, and the arguments are captured as finals for the posted
     * task.
     */
    private class JTBCGolfBridge {

        @JavascriptInterface
        public void setFullScreen(final String arg) {
            bridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only "true" in any letter case turns fullscreen on; "TRUE" does too, while
                    // any other string or null turns it off. fullscreen below is the same call
                    // under another name.
                    MainPagerFragment.this.setFullScreen("true".equalsIgnoreCase(arg));
                }
            });
        }

        @JavascriptInterface
        public void fullscreen(final String arg) {
            bridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainPagerFragment.this.setFullScreen("true".equalsIgnoreCase(arg));
                }
            });
        }

        @JavascriptInterface
        public void showOnAir() {
            bridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((MainPagerActivity) getActivity()).showOnAir();
                }
            });
        }

        @JavascriptInterface
        public void openFileChooser(final String acceptType, final boolean isMultiple, final boolean isCaptureEnabled) {
            bridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The capture flag is passed along to callOpenFileChooser.
                    callOpenFileChooser(acceptType, isMultiple, isCaptureEnabled);
                }
            });
        }

        @JavascriptInterface
        public void uploadFile() {
            bridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    callUploadFile();
                }
            });
        }
    }

    /**
     * Handles popups as child web views of the opener, shows script alerts and confirms as app
     * dialogs, and runs the file chooser flows.
     */
    private class WebChromeClientClass extends WebChromeClient {

        /**
         * Builds a popup web view set up like the pages, with both bridge names but without a
         * download listener or mixed content setting, adds it as a child of the opener and hands
         * it to WebView through the transport message. Popups for ordinary links are hidden, and
         * their client sends each non-ipin URL to an outside app and closes the popup; the ipin
         * page stays visible in the app.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            final WebView newWebView = new WebView(view.getContext());
            newWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setLoadWithOverviewMode(true);
            newWebView.getSettings().setUseWideViewPort(true);
            newWebView.getSettings().setTextZoom(100);

            final String userAgent = USER_AGENT + " " + newWebView.getSettings().getUserAgentString();

            newWebView.getSettings().setUserAgentString(userAgent);

            newWebView.addJavascriptInterface(new JTBCGolfBridge(), "JTBCGolfBridge");
            newWebView.addJavascriptInterface(new JTBCGolfBridge(), "JtbcGolf_Util");

            WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());

            view.addView(newWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);

            // sendToTarget must come after setWebView so WebView finds the new view when it loads
            // the requested page into it.
            resultMsg.sendToTarget();

            // The hit test gives the URL of the link the user tapped in the opener; a known link
            // that is not the ipin page hides the popup, while the ipin page or an unknown link,
            // for example from a script without a tap, shows it and scrolls the opener to the top.
            WebView.HitTestResult hitResult = view.getHitTestResult();
            if (hitResult.getExtra() != null && hitResult.getExtra().indexOf("join_h_ipin_request.asp") == -1) {
                newWebView.setVisibility(View.GONE);
            } else {
                view.scrollTo(0, 0);
            }

            // A fresh chrome client lets the popup open its own nested popups the same way.
            newWebView.setWebChromeClient(new WebChromeClientClass());

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Anything but the ipin page is opened outside the app.
                    if (url.indexOf("join_h_ipin_request.asp") == -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        removeChildWebView(view);

                        return true;
                    } else {
                        return false;
                    }
                }
            });

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Removing the closed window from its parent web view undoes the addView in
            // onCreateWindow and brings the parent page back into view.
            super.onCloseWindow(window);

            ViewParent parentView = window.getParent();
            if (parentView != null) {
                if (parentView instanceof WebView) {
                    WebView parentWebView = (WebView) parentView;
                    parentWebView.removeView(window);
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Without an activity the default WebView handling is used.
            if (getActivity() == null) {
                return false;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyle)
                            .setTitle("")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });

            // Returning true makes the script wait until result.confirm() is called; the dialog
            // cannot be cancelled, so the OK button always resolves it.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            if (getActivity() == null) {
                return false;
            }


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyle)
                            .setTitle("")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel resolves the script's confirm() to false and OK to
                                    // true.
                                    result.cancel();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });

            return true;
        }

        /**
         * These overloads are not part of the public WebChromeClient API; older WebViews call them
         * by name. Each chains down to the three-argument form, which stores the single-URI
         * callback and opens a single-select chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileuploadWebView = webViews[mPager.getCurrentItem()];
            filePathCallbackNormal = uploadMsg;
            if (acceptType != null) {
                startActivityForAllAcceptType(false, new String[]{acceptType}, REQUEST_CODE_FILE_CHOOSER);
            } else {
                startActivityForAllAcceptType(false, null, REQUEST_CODE_FILE_CHOOSER);
            }
        }

        /**
         * Stores the callback and params first so the permission result can resume the flow, then
         * checks the media permissions for the running level: the three media read permissions
         * from Tiramisu, write plus read up to P, read only in between. For example on API 30 the
         * list is just read storage, and when it is granted the chooser opens at once. Returning
         * true tells WebView that the callback will be answered.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filePathCallbackLollipop = filePathCallback;
            tempFileChooserParams = fileChooserParams;

            fileuploadWebView = webViews[mPager.getCurrentItem()];

            ArrayList<String> listPermission = new ArrayList<>();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listPermission.add(Manifest.permission.READ_MEDIA_IMAGES);
                listPermission.add(Manifest.permission.READ_MEDIA_VIDEO);
                listPermission.add(Manifest.permission.READ_MEDIA_AUDIO);
            } else {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            boolean isAllPermitted = true;
            for(int i = 0;i < listPermission.size();i++) {
                if(ContextCompat.checkSelfPermission(requireContext(), listPermission.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    isAllPermitted = false;
                    break;
                }
            }

            if (!isAllPermitted) {
                requestPermissions(listPermission.toArray(new String[0]), REQUEST_CODE_PERMISSION);
            } else {
                String[] allAcceptTypes = fileChooserParams.getAcceptTypes();
                fileChooserParams.isCaptureEnabled();
                boolean isMultiple = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);

                if (allAcceptTypes != null) {
                    startActivityForAllAcceptType(isMultiple, allAcceptTypes, REQUEST_CODE_FILE_CHOOSER);
                } else {
                    startActivityForAllAcceptType(isMultiple, null, REQUEST_CODE_FILE_CHOOSER);
                }
            }

            return true;
        }
    }

    /**
     * more
     */
    private void initMore(String strArgsMore) {
        // Builds the tag list from a JSON array of objects, filling missing fields with defaults:
        // empty Seq, Name and Link, the WebView target and the TV tab. Tags are replaced only
        // after the whole array parsed, so a malformed string leaves the current tags as they are;
        // null or empty input does nothing.
        if (strArgsMore != null && !"".equals(strArgsMore)) {
            try {
                ArrayList<TagObject> list = new ArrayList<>();

                JSONArray arrayJson = new JSONArray(strArgsMore);
                int jsonSize = arrayJson.length();
                for (int i = 0; i < jsonSize; i++) {
                    JSONObject jsonObject = arrayJson.getJSONObject(i);

                    TagObject data = new TagObject(
                            jsonObject.optString("Seq", ""),
                            jsonObject.optString("Name", ""),
                            jsonObject.optString("Link", ""),
                            jsonObject.optString("Target", TagObject.BROWSER_TYPE_WEBVIEW),
                            jsonObject.optString("Tab", TagObject.TAB_TV));

                    list.add(data);
                }

                removeAllTag();
                addTag(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tag position indexes mlistTagObject, which addTag keeps in step with the tag views.
     */
    private TagView.OnTagClickListener tagClickListener = new TagView.OnTagClickListener() {
        @Override
        public void onTagClick(int position, String text) {
            try {
                TagObject item = mlistTagObject.get(position);

                String link = item.getLink();
                String target = item.getTarget();
                String tab = item.getTab();

                // A tag without a link does nothing and leaves the panel open.
                if (link == null || "".equals(link)) {

                } else {
                    if (TagObject.BROWSER_TYPE_WEBVIEW.equals(target)) {
                        // An unknown tab name falls back to the TV page.
                        int move = menu_Tv;

                        if (TagObject.TAB_HOME.equals(tab)) {
                            move = menu_Home;
                        } else if (TagObject.TAB_TV.equals(tab)) {
                            move = menu_Tv;
                        } else if (TagObject.TAB_BROADCAST.equals(tab)) {
                            move = menu_Broadcast;
                        } else if (TagObject.TAB_MAJOR_SCENE.equals(tab)) {
                            move = menu_MajorScene;
                        } else if (TagObject.TAB_LECTURE.equals(tab)) {
                            move = menu_Lecture;
                        } else if (TagObject.TAB_NEWS.equals(tab)) {
                            move = menu_News;
                        } else if (TagObject.TAB_TOUR_INFO.equals(tab)) {
                            move = menu_TourInfo;
                        } else if (TagObject.TAB_BBS.equals(tab)) {
                            move = menu_Board;
                        } else if (TagObject.TAB_EVENT.equals(tab)) {
                            move = menu_Event;
                        }

                        showTab(move, link);
                    } else if (TagObject.BROWSER_TYPE_BROWSER.equals(target)) {
                        // An unparsable link throws URISyntaxException, which is caught below, so
                        // the panel stays open.
                        Intent intent = parseBrowsableIntent(link);

                        startActivity(intent);
                    }

                    // The panel is closed after either target, and also for a target that matches
                    // neither type.
                    hideMore();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }

        @Override
        public void onTagCrossClick(int position) {
        }
    };

    /**
     * Appends to the data list and to the tag views in the same order, so a tag's position stays
     * its index in mlistTagObject; a null list is ignored.
     */
    public void addTag(List<TagObject> listData) {
        if (listData == null) {
            return;
        }

        if (mlistTagObject == null) {
            mlistTagObject = new ArrayList<>();
        }

        mlistTagObject.addAll(listData);

        for (TagObject item : listData) {
            mTagContainer.addTag(item.getName());
        }
    }

    /**
     * Clears the data list and the tag views together so positions stay aligned.
     */
    public void removeAllTag() {
        if (mlistTagObject != null) {
            mlistTagObject.clear();
        }

        mTagContainer.removeAllTags();
    }

    public void showTag() {
        mlayoutTagContainer.setVisibility(View.VISIBLE);
    }

    public void dismissTag() {
        mlayoutTagContainer.setVisibility(View.GONE);
    }

    public void showMore() {
        mbtnMore.setSelected(true);
        showTag();
    }

    public void hideMore() {
        mbtnMore.setSelected(false);
        dismissTag();
    }

    /**
     * The button's selected state doubles as the panel's open flag, so showMore and hideMore keep
     * both in step.
     */
    public void toggleMore() {
        mbtnMore.setSelected(!mbtnMore.isSelected());

        if (mbtnMore.isSelected()) {
            showTag();
        } else {
            dismissTag();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMore) {
            toggleMore();
        } else if (id == R.id.btnBackward) {
            // The back button goes back in the current page's history, or reloads it when there is
            // none; unlike webCangoBackCheck it does not look at popup children.
            if(webViews[prePosition].canGoBack()) {
                webViews[prePosition].goBack();
            } else {
                webViews[prePosition].reload();
            }
        } else if (id == R.id.btnMoveTop) {
            webViews[prePosition].scrollTo(0, 0);
        }
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user storage access was denied; OK only dismisses, and the other button opens this
     * app's system details page. That activity is started from the fragment with
     * SETTINGS_MOVE_REQUEST, which activityResult ignores, and the dialog cannot be dismissed
     * without choosing a button.
     */
    private void showStoragePermissionErrorDialog() {
        if (getActivity() != null) {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BuildConfig.APPLICATION_ID));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setMessage(getString(R.string.err_denied_permission_write));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.move_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    startActivityForResult(intent, SETTINGS_MOVE_REQUEST);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }
}
