/*
 * Runs the launch screen: it fetches a remote config, shows an optional time-windowed intro ad
 * image, checks whether the store has a newer version and then opens ServiceFinishPopupActivity,
 * finishing the intro when that popup returns. A second chain handles startup permissions and push
 * registration: a one-time permission popup leads to runtime permission requests, then a Play
 * services check starts RegistrationIntentService, whose completion broadcast starts an
 * interstitial ad download. That ad image is resized to the screen and saved Base64-encoded in
 * preferences. moveActivity then forwards the cloned launch intent, with the config's more-menu
 * JSON and the ad data, to MainPagerActivity no sooner than four seconds after onCreate. State
 * passes between steps through instance fields filled by network callbacks and through two
 * preference stores, the named app file and the default preferences.
 */
package com.bratevia.launcher.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igaworks.IgawCommon;
import com.bratevia.launcher.BuildConfig;
import com.bratevia.launcher.R;
import com.bratevia.launcher.common.AESUtil;
import com.bratevia.launcher.common.BitmapUtil;
import com.bratevia.launcher.common.Common;
import com.bratevia.launcher.common.Utils;
import com.bratevia.launcher.entity.InterstitialAdObject;
import com.bratevia.launcher.fcm.RegistrationIntentService;
import com.bratevia.launcher.fragment.MenuFragment;
import com.bratevia.launcher.manager.SendRequest;
import com.bratevia.launcher.service.SendErrorService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks write the instance fields below, and moveActivity reads them later when it
 * builds the main-screen intent, so a field is only meaningful once its request has completed.
 */
public class IntroActivity extends AppCompatActivity {
    // SharedPreferences에서 사용되는 키 값
    public static final String PREF_KEY_SHOW_PERMISSION_POPUP = "showPermissionPopupNew";
    /**
     * Kept in the default preferences and set when the runtime permission result arrives, so the
     * system permission prompt is only issued on the first pass; later passes go straight to push
     * registration.
     */
    public static final String PREF_KEY_PERMISSION_READ_PHONE_STATE_AND_PUSH = "READ_PHONE_STATE_AND_PUSH";
    /**
     * Kept in the named app preferences file and read with a default of true, so deleteCache wipes
     * data and cache on its first run and keeps retrying until both removals succeed.
     */
    public static final String PREF_KEY_CLEAR_MODE = "key.connection.mode";

    /**
     * Holds an eight-digit year-month-day int; when today's value is less than or equal to it,
     * both interstitial loaders skip the ad request and go straight to moveActivity.
     */
    public static final String PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE = "interstitialAdCloseDate";
    /**
     * Key for the Base64 text of the resized interstitial image, written by
     * saveOldInterstitialAdImage and set to null when there is no image URL or the download fails.
     */
    public static final String PREF_KEY_OLD_INTERSTITIAL_AD_SAVED_IMAGE = "oldInterstitialAdSavedImage";

    /**
     * Name of the private preferences file for login, ad, cache and first-load state; the
     * permission flags live in the default preferences instead, so a value must be read from the
     * same store it was written to.
     */
    public static final String JTBC_GOLF_PREF_NAME = "com.bratevia.launcher.preferences";

    // startActivityForResult에서 사용되는 request code
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the permission explanation screen; its result marks the popup as shown and
     * continues with requestPermission.
     */
    public static final int REQUEST_CODE_PERMISSION_POPUP = 1000;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on this
     * value.
     */
    public static final int PERMISSTION_READ_PHONE_NUMBER_REQUEST = 9001;
    /**
     * Request code for ServiceFinishPopupActivity; any result arriving for it finishes the intro.
     */
    public static final int SERVICE_FINISH_REQUEST = 9999;
    /**
     * Request code for the app details settings screen, after which requestPermission runs again.
     */
    public static final int SETTINGS_MOVE_REQUEST = 9100;

    /**
     * Minimum time in milliseconds the intro stays visible, measured from onCreate; moveActivity
     * sleeps off whatever remains of it.
     */
    private static final int MAX_DELAY_TIME = 4000;

    /**
     * The more_menu string from the config, forwarded unparsed to the main screen; null if the
     * config never arrived.
     */
    private String jsonMore = null;
    /**
     * Android version string taken from the config's version object; it stays null until
     * loadConfig succeeds, and null makes isNewVersion report no update.
     */
    private String version = null;

    /**
     * One receiver instance serves both registration actions, so the single unregister call in
     * onDestroy removes it from both filters.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // 메인 화면으로 들어가면서 전달할 데이터들의 Intent
    private Intent newIntent;

    // 전면 광고에서 클릭시 이동할 주소
    private String introAdClickUrl = null;
    // 전면 광고 JSON 데이터
    private String jsonOldInterstitialAd = null;

    // 인트로 화면 시작 시각
    private long startMilliSecond;
    // 로고 이미지, 전면 광고 이미지
    private ImageView ivLogo = null;
    /**
     * Hidden until loadConfig decodes an ad image that falls inside its show window.
     */
    private ImageView ivAd = null;

    // 전면 광고 데이터들의 배열
    private ArrayList<InterstitialAdObject> interstitialAdObjects = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets, so the intro layout
        // can draw behind the system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.act_intro);

        ivLogo = this.findViewById(R.id.ivLogo);
        ivAd = this.findViewById(R.id.ivAd);
        // The listener reads introAdClickUrl at tap time, so taps before loadConfig fills it do
        // nothing.
        ivAd.setOnClickListener(introAdClickListener);

        // 인트로 화면 표시 시간 체크
        startMilliSecond = System.currentTimeMillis();

        IgawCommon.startApplication(this);

        // Creation must come before registration, because registGCMReceiver registers whatever the
        // field holds at that moment.
        createBroadcastReceiver();
        registGCMReceiver();

        // CookieSyncManager.getInstance throws unless createInstance has run first, so this is
        // done before anything later can ask for it.
        CookieSyncManager.createInstance(this);

        // 인트로 이후 메인 화면에서 사용할 인텐트 초기화하면서 메인 액티비티 설정
        newIntent = (Intent) getIntent().clone();
        // Cloning keeps the data and extras the intro was launched with, so the main screen
        // receives them; only the target class is changed.
        newIntent.setClass(this, MainPagerActivity.class);
        // 현재의 인트로 화면을 타지 않고 바로 메인으로 이동하도록 카테고리 변경
        newIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
        // Clearing the flags drops any task flags the launching intent carried, so startActivity
        // in moveActivity starts the main screen with default behavior.
        newIntent.setFlags(0);
        // A plain launcher start carries ACTION_MAIN; nulling it leaves the main screen with only
        // the data and extras to act on.
        if (Intent.ACTION_MAIN.equals(newIntent.getAction())) {
            newIntent.setAction(null);
        }

        // 화면설정파일 파일 로드... 더보기 메뉴, 전면 광고 이미지를 받아옵니다.
        loadConfig();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the target class is replaced here; unlike onCreate, the action, categories and
        // flags of the new intent are kept as delivered, and the earlier intent's extras are
        // discarded.
        newIntent = (Intent) intent.clone();
        newIntent.setClass(this, MainPagerActivity.class);
    }

    private void getNetworkCheck() {
        // Work runs on a new thread, and anything touching views, including the alert below, is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                // 버전 업 체크
                if (isNewVersion()) {
                    return;
                }

                // 인터넷 연결을 체크합니다.
                boolean hasWifi = false;
                boolean hasWcdma = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // API 23 and later inspect the active network's transports; ethernet is
                    // grouped with cellular so wired devices are not reported as offline.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(network);
                            if (actNw != null) {
                                hasWifi = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                                if (!hasWifi) {
                                    hasWcdma = actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                }
                            }
                        }
                    } else {
                        // Older releases query each network type separately; getNetworkInfo
                        // returns null for a type the device lacks, which throws and lands in the
                        // catch below.
                        hasWcdma = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                        if (!hasWcdma) {
                            hasWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                                    || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected();
                        }
                    }
                }

                // Either flag counts as online; only the transport is tested, not whether the
                // network actually reaches the server.
                if (hasWifi || hasWcdma) {
                    // 권한 팝업 표시
                    showPermissionPopup();
                } else {
                    runOnUiThread(() -> {
                        // 인터넷 연결이 안된다면 종료 시킵니다.
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        alert_confirm.setMessage(R.string.alert_network_error);
                        alert_confirm.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                        alert_confirm.show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the permission popup is skipped and push registration is
                // attempted directly.
                getInstanceIdToken();
            }
        }).start();
    }

    /**
     * Sends the stored credentials to ProcessAutoLogin only when auto-login is on and both id and
     * password are non-empty; every other case goes straight to moveActivity.
     */
    private void startAutoLogin() {
        SharedPreferences setPrefs = getSharedPreferences(JTBC_GOLF_PREF_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = setPrefs.edit();

        boolean bAlreadyLogin = setPrefs.getBoolean(MenuFragment.PREF_KEY_AUTO_LOGIN, false);
        if (bAlreadyLogin) {
            String strUserId = setPrefs.getString(MenuFragment.PREF_KEY_ID, "");
            String strUserPw = setPrefs.getString(MenuFragment.PREF_KEY_PW, "");
            if ("".equals(strUserId) == false && "".equals(strUserPw) == false) {
                ProcessAutoLogin process = new ProcessAutoLogin();
                // Parameters are positional: ProcessAutoLogin reads them as rUrl, login id and
                // password.
                process.execute("app", strUserId, strUserPw);
            } else {
                editPrefs.putBoolean(MenuFragment.PREF_KEY_AUTO_LOGIN, true);
                editPrefs.apply();
                moveActivity();
            }
        } else {
            editPrefs.putBoolean(MenuFragment.PREF_KEY_AUTO_LOGIN, true);
            editPrefs.apply();
            moveActivity();
        }
    }

    private void loadMore() {
        // Runs when push registration completes; only the saved-image variant of the interstitial
        // ad is loaded here.
        loadOldInterstitialAd();
    }

    // 화면설정파일을 로드합니다.
    private void loadConfig() {
        AsyncHttpClient client = new AsyncHttpClient();
        // One retry is allowed; if the request still fails, onFailure runs and the service-finish
        // popup opens anyway.
        client.setMaxRetriesAndTimeout(1, 7000);
        client.get(Common.URL_INIT_CONFIG, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                byte[] imageByte = null;
                boolean show = true;
                try {
                    // Body bytes are decoded as EUC-KR before JSON parsing, so the config text
                    // must use that encoding.
                    JSONObject json = new JSONObject(new String(response, "EUC-KR"));
                    // A missing version key leaves version null; a version value that is not an
                    // object throws here and skips the rest of the parsing, leaving no ad image.
                    version = json.has("version") ? json.optJSONObject("version").optString("android") : null;
                    jsonMore = json.optString("more_menu");
                    JSONObject jsonIntroAd = json.optJSONObject("intro_ad");
                    if (jsonIntroAd != null) {
                        introAdClickUrl = jsonIntroAd.optString("click_url");

                        // The image value is split on commas: a single piece is decoded as it is,
                        // while with two or more pieces only the second is used, e.g. "a,b"
                        // decodes "b". An empty value yields one empty piece and no image.
                        String jsonImages = jsonIntroAd.optString("image", "");
                        String [] images = jsonImages.split(",");
                        if (images.length == 1) {
                            if (!images[0].isEmpty()) {
                                imageByte = Base64.decode(images[0], Base64.DEFAULT);
                            }
                        } else if (images.length > 1) {
                            if (!images[1].isEmpty()) {
                                imageByte = Base64.decode(images[1], Base64.DEFAULT);
                            }
                        }

                        String showTime = jsonIntroAd.optString("show_time", "");
                        // show_time is expected as "HH:mm~HH:mm"; any other shape leaves the
                        // bounds at -1, and the ad is then shown at all hours. A non-numeric part
                        // throws to the catch with show still true.
                        String [] times = showTime.split("~");
                        int startHour = -1;
                        int startMin = -1;
                        int endHour = -1;
                        int endMin = -1;
                        if (times.length == 2) {
                            String [] startTimes = times[0].split(":");
                            if (startTimes.length == 2) {
                                startHour = Integer.parseInt(startTimes[0]);
                                startMin = Integer.parseInt(startTimes[1]);
                                // Out-of-range values reset only this bound, which still disables
                                // the window because all four values must be non-negative for it
                                // to apply.
                                if (startHour < 0 || startHour > 23 || startMin < 0 || startMin > 59) {
                                    startHour = -1;
                                    startMin = -1;
                                }
                            }

                            String [] endTimes = times[1].split(":");
                            if (endTimes.length == 2) {
                                endHour = Integer.parseInt(endTimes[0]);
                                endMin = Integer.parseInt(endTimes[1]);
                                if (endHour < 0 || endHour > 23 || endMin < 0 || endMin > 59) {
                                    endHour = -1;
                                    endMin = -1;
                                }
                            }
                        }

                        if (startHour >= 0 && startMin >= 0 && endHour >= 0 && endMin >= 0) {
                            Calendar nowCalendar = Calendar.getInstance();
                            Calendar startCalendar = Calendar.getInstance();
                            Calendar endCalendar = Calendar.getInstance();
                            nowCalendar.set(Calendar.SECOND, 0);
                            // Start and end copy now's instant before their fields are set, so all
                            // three share the same date and the same millisecond value, and
                            // comparisons within a boundary minute come out equal.
                            startCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
                            startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                            startCalendar.set(Calendar.MINUTE, startMin);
                            startCalendar.set(Calendar.SECOND, 0);
                            endCalendar.setTimeInMillis(nowCalendar.getTimeInMillis());
                            endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                            endCalendar.set(Calendar.MINUTE, endMin);
                            endCalendar.set(Calendar.SECOND, 0);

                            // HHmm values order the times of day, e.g. 22:00~06:00 gives 2200 >
                            // 600, an overnight window in which 23:30 and 05:00 show the ad and
                            // 12:00 does not.
                            if ((startHour * 100 + startMin) > (endHour * 100 + endMin)) {
                                // 자정을 넘기는 구간: 시작 시각 이후이거나 종료 시각 이전이면 표시
                                show = nowCalendar.compareTo(startCalendar) >= 0 || nowCalendar.compareTo(endCalendar) <= 0;
                            } else {
                                // Same-day window inclusive at both ends: with 09:00~18:00, 18:00
                                // still shows the ad and 18:01 is after the end.
                                show = !(nowCalendar.before(startCalendar) || nowCalendar.after(endCalendar));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The logo appears only once the config result is known, on success here and on
                // failure below.
                ivLogo.setVisibility(View.VISIBLE);
                // A parse error after the image was decoded leaves show true, so that image is
                // still displayed.
                if (show && imageByte != null && imageByte.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                    ivAd.setImageBitmap(bitmap);
                    ivAd.setVisibility(View.VISIBLE);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivLogo.getLayoutParams();
                    // While the ad is visible, the logo is pushed 250dp away from its bottom
                    // constraint, converted to pixels for the current density.
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
                    ivLogo.requestLayout();
                }
                // 버전 업 체크
                runOnUiThread(() -> {
                    // The update check runs first; only when no update is needed does the
                    // service-finish popup open, with its result handled in onActivityResult.
                    if (isNewVersion()) {
                        return;
                    }

                    // 서비스 중단 팝업 표시
                    Intent intent = new Intent(getBaseContext(), ServiceFinishPopupActivity.class);
                    startActivityForResult(intent, SERVICE_FINISH_REQUEST);
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                error.printStackTrace();
                // Without a config there is no remote version to compare, so the update check is
                // skipped and the popup opens directly.
                ivLogo.setVisibility(View.VISIBLE);
                // 서비스 중단 팝업 표시
                runOnUiThread(() -> {
                    Intent intent = new Intent(getBaseContext(), ServiceFinishPopupActivity.class);
                    startActivityForResult(intent, SERVICE_FINISH_REQUEST);
                });
            }
        });
    }

    // 전면 광고 데이터를 로드합니다.
    private void loadInterstitialAd() {
        // 전면 광고를 닫은 날짜가 오늘 날짜와 같거나 크다면 전면 광고를 사용하지 않습니다.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // Today's date as an eight-digit int compares in calendar order, so the default 0 never
        // blocks the ad, and a close date of today or later skips the request.
        int nToday = Integer.parseInt(today);
        SharedPreferences defaultPref = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE);
        int interstitialAdCloseDate = defaultPref.getInt(PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, 0);
        if (nToday <= interstitialAdCloseDate) {
            moveActivity();
            return;
        }
        // 전면 광고 데이터가 있을 값들은 아래와 같습니다.
        // 1. 보여지는 (image_file) 이미지 URL
        // 2. 클릭시 이동 URL (click_through)
        // 3. 보여지는 이미지 (image_file) 좌우, 상단의 배경색 (bgcolor)
        // 4. 클릭 트래킹 URL (click_tracking)
        // 5. 보여지는 (impression_tracking) URL
        // 6. 보여지는 (image_file) 이미지 가로 사이즈 (width)
        // 7. 보여지는 (image_file) 이미지 세로 사이즈 (height)
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1, 7000);
        // The response may be a JSON array of ad objects or a single object; each one becomes an
        // InterstitialAdObject for the main screen.
        client.get("https://cast.adserver.example/bid/YOUR_AD_SLOT_ID/YOUR_AD_BID_TOKEN", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String jsonData = new String(response);
                    Log.d("IntroActivity", "interstital ad result : " + jsonData);
                    // An empty body leaves interstitialAdObjects null, and the main screen then
                    // receives null under that extra.
                    if (jsonData != null && !"".equals(jsonData)) {
                        interstitialAdObjects = new ArrayList<>();
                        try {
                            JSONArray jsonArr = new JSONArray(jsonData);
                            if (jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    // Entries that are not objects come back null from
                                    // optJSONObject, and getInterstitialAdObject returns null for
                                    // them, so they are skipped.
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    InterstitialAdObject interstitialAdObject = getInterstitialAdObject(jsonObj);
                                    if (interstitialAdObject != null) {
                                        interstitialAdObjects.add(interstitialAdObject);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Array parsing failed, so the body is retried as one object; objects
                            // added before a failure inside the loop stay in the list.
                            e.printStackTrace();

                            try {
                                JSONObject jsonObj = new JSONObject(jsonData);
                                // An object with an error key stands for no ad and leaves the list
                                // empty.
                                if (!jsonObj.has("error")) {
                                    InterstitialAdObject interstitialAdObject = getInterstitialAdObject(jsonObj);
                                    if (interstitialAdObject != null) {
                                        interstitialAdObjects.add(interstitialAdObject);
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }

                    // Every path, failures included, ends in moveActivity, so this chain never
                    // stalls the intro.
                    moveActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                    moveActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                e.printStackTrace();
                moveActivity();
            }
        });
    }

    /**
     * Returns null only for a null object; missing text fields become empty strings and missing
     * sizes become 0.
     */
    private InterstitialAdObject getInterstitialAdObject(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        int bgColor = Color.parseColor("#FFFFFF");
        try {
            // A missing or malformed bgcolor makes parseColor throw, which leaves the white
            // default.
            bgColor = Color.parseColor(jsonObj.optString("bgcolor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        InterstitialAdObject interstitialAdObject = new InterstitialAdObject();
        interstitialAdObject.setImageFile(jsonObj.optString("image_file"));
        interstitialAdObject.setClickThrough(jsonObj.optString("click_through"));
        interstitialAdObject.setClickTracking(jsonObj.optString("click_tracking"));
        interstitialAdObject.setImpressionTracking(jsonObj.optString("impression_tracking"));
        // A trailing px is stripped before parsing, e.g. "320px" becomes 320; any other
        // non-numeric value throws to the caller.
        interstitialAdObject.setWidth(Integer.parseInt(jsonObj.optString("width", "0").replace("px", "")));
        interstitialAdObject.setHeight(Integer.parseInt(jsonObj.optString("height", "0").replace("px", "")));
        interstitialAdObject.setBgColor(bgColor);
        interstitialAdObject.setAlternativeText(jsonObj.optString("alternative_text"));

        return interstitialAdObject;
    }

    // 전면 광고 데이터를 로드합니다.
    private void loadOldInterstitialAd() {
        // 전면 광고를 닫은 날짜가 오늘 날짜와 같거나 크다면 전면 광고를 사용하지 않습니다.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        int nToday = Integer.parseInt(today);
        SharedPreferences defaultPref = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE);
        int interstitialAdCloseDate = defaultPref.getInt(PREF_KEY_INTERSTITIAL_AD_CLOSE_DATE, 0);
        // Same close-date gate as in loadInterstitialAd, checked against the same preference key.
        if (nToday <= interstitialAdCloseDate) {
            moveActivity();
            return;
        }
        // 전면 광고 데이터가 있을 값들은 아래와 같습니다.
        // 1. 보여지는 (image_file) 이미지 URL
        // 2. 클릭시 이동 URL (click_through)
        // 3. 보여지는 이미지 (image_file) 좌우, 상단의 배경색 (bgcolor)
        // 4. 클릭 트래킹 URL (click_tracking)
        // 5. 보여지는 (impression_tracking) URL
        // 6. 보여지는 (image_file) 이미지 가로 사이즈 (width)
        // 7. 보여지는 (image_file) 이미지 세로 사이즈 (height)
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1, 7000);
        // This path expects a single JSON object; an array body throws in the JSONObject
        // constructor and goes to moveActivity with no image saved.
        client.get("https://cast.adserver.example/bid/YOUR_AD_SLOT_ID/YOUR_AD_BID_TOKEN", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The raw JSON is kept in the field before parsing, so moveActivity forwards
                    // it even if saving the image fails.
                    jsonOldInterstitialAd = new String(response);
                    Log.d("IntroActivity", "interstital ad result : " + jsonOldInterstitialAd);
                    if (jsonOldInterstitialAd != null && !"".equals(jsonOldInterstitialAd)) {
                        JSONObject jsonImage = new JSONObject(jsonOldInterstitialAd);
                        String imageFile = jsonImage.optString("image_file");
                        int width = Integer.parseInt(jsonImage.optString("width", "0").replace("px", ""));
                        int height = Integer.parseInt(jsonImage.optString("height", "0").replace("px", ""));
                        // moveActivity is not called here; saveOldInterstitialAdImage calls it
                        // once the image request has finished.
                        saveOldInterstitialAdImage(imageFile, width, height);
                    } else {
                        moveActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    moveActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                e.printStackTrace();
                moveActivity();
            }
        });
    }

    private void saveOldInterstitialAdImage(String imageFile, int width, int height) {
        if (imageFile == null || "".equals(imageFile)) {
            SharedPreferences.Editor defaultPrefEditor = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit();
            // With no image URL, any previously saved image is cleared before moving on.
            defaultPrefEditor.putString(PREF_KEY_OLD_INTERSTITIAL_AD_SAVED_IMAGE, null);
            defaultPrefEditor.apply();

            moveActivity();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1, 7000);
        // Each outcome of this download writes the saved-image preference first and then calls
        // moveActivity, so the main screen starts after the preference holds its new value.
        client.get(imageFile, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Resizing falls back to the unresized bytes on its own errors, so the catch
                    // below is reached only if a later call throws.
                    String resizeEncodedImage = resizeOldInterstitialAdEncodedImage(response, width, height);
                    SharedPreferences.Editor defaultPrefEditor = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit();
                    defaultPrefEditor.putString(PREF_KEY_OLD_INTERSTITIAL_AD_SAVED_IMAGE, resizeEncodedImage);
                    defaultPrefEditor.apply();
                    Log.d("IntroActivity", "saved interstital ad image");
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences.Editor defaultPrefEditor = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit();
                    defaultPrefEditor.putString(PREF_KEY_OLD_INTERSTITIAL_AD_SAVED_IMAGE, null);
                    defaultPrefEditor.apply();
                }

                moveActivity();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                e.printStackTrace();
                SharedPreferences.Editor defaultPrefEditor = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit();
                defaultPrefEditor.putString(PREF_KEY_OLD_INTERSTITIAL_AD_SAVED_IMAGE, null);
                defaultPrefEditor.apply();

                moveActivity();
            }
        });
    }

    /**
     * Scales the ad so its height fills the screen minus the status bar and the ad toolbar,
     * keeping the aspect ratio, and returns the result Base64-encoded.
     */
    private String resizeOldInterstitialAdEncodedImage(byte[] response, int width, int height) {
        String resizeEncodedImage = null;
        try {
            Point point = Utils.getScreenSizeWithStatusBar(IntroActivity.this);
            int statusHeight = Utils.getStatusBarHeight(IntroActivity.this);
            int navigationButtonHeight = getResources().getDimensionPixelSize(R.dimen.interstitialAdToolbarHeight);
            // Example: a 2000px-tall screen with a 50px status bar and a 150px toolbar leaves
            // 1800px; a 600x900 ad gets a percent of 2.0 and becomes 1200x1800.
            float percent = (float) (point.y - navigationButtonHeight - statusHeight) / (float) height;
            int resizeWidth = (int) (width * percent);
            int resizeHeight = (int) (height * percent);
            Bitmap bitmap = BitmapUtil.decodeByteArray(response, resizeWidth, resizeHeight);

            // 버튼 영역을 제외하고 가로 사이즈가 더 크다면 센터 크랍을 해서 이미지 가로 사이즈를 줄입니다.
            if (resizeWidth > point.x) {
                Bitmap centerBitmap = BitmapUtil.centerCrop(bitmap, point.x, resizeHeight);
                byte[] resizeByteArr = BitmapUtil.bitmapToByteArray(centerBitmap);
                resizeEncodedImage = Base64.encodeToString(resizeByteArr, Base64.DEFAULT);
                centerBitmap.recycle();
            } else {
                byte[] resizeByteArr = BitmapUtil.bitmapToByteArray(bitmap);
                resizeEncodedImage = Base64.encodeToString(resizeByteArr, Base64.DEFAULT);
            }
            // The decoded bitmap is recycled after encoding in both branches; the cropped copy is
            // recycled separately in the crop branch.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure stores the downloaded bytes Base64-encoded without resizing, so the
            // caller still gets an image.
            resizeEncodedImage = Base64.encodeToString(response, Base64.DEFAULT);
        }

        return resizeEncodedImage;
    }

    /**
     * Opens the config's click URL in whatever app handles ACTION_VIEW; a null or empty URL does
     * nothing, and a missing handler is caught and logged.
     */
    private final View.OnClickListener introAdClickListener = (view) -> {
        if (introAdClickUrl != null && !"".equals(introAdClickUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(introAdClickUrl));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void moveActivity() {
        new Thread(() -> {
            try {
                // Sleeps on a worker thread for whatever is left of MAX_DELAY_TIME, e.g. 1500 ms
                // elapsed gives a 2500 ms sleep, and 5000 ms elapsed is capped to a 0 ms sleep.
                long nowMilliSecond = System.currentTimeMillis() - startMilliSecond;
                // 4초안에 다 출력되도록 시간 체크
                Thread.sleep(MAX_DELAY_TIME - (nowMilliSecond > MAX_DELAY_TIME ? MAX_DELAY_TIME : nowMilliSecond));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // 최초 실행 정보 저장
                SharedPreferences.Editor defaultPrefEditor = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE).edit();
                defaultPrefEditor.putBoolean("ProfFirstLoad", true);
                defaultPrefEditor.apply();

                if(newIntent == null) {
                    newIntent = new Intent(IntroActivity.this, MainPagerActivity.class);
                }

                newIntent.putExtra("intentExtraMore", jsonMore);
                newIntent.putExtra("oldIntentExtraInterstitialAd", jsonOldInterstitialAd);
                // interstitialAdObjects is null unless loadInterstitialAd received a non-empty
                // response.
                newIntent.putParcelableArrayListExtra("intentExtraInterstitialAd", interstitialAdObjects);
                startActivity(newIntent);
                // finish removes the intro from the back stack, so leaving the main screen does
                // not return here.
                finish();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        IgawCommon.endSession();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver from both actions registered in onCreate.
        unregistGCMReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes the activity, the task is moved back and the whole
        // process is killed, which also ends pending requests and worker threads.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the service-finish popup ends the intro; the site opens only when the
        // popup returned its move-site extra as true.
        if (requestCode == SERVICE_FINISH_REQUEST) {
            if(data != null) {
                if (data.getBooleanExtra(ServiceFinishPopupActivity.INTENT_EXTRA_RESULT_MOVE_SITE, false)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://golfapp.example/")));
                }
            }
            finish();
        } else if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful Play services resolution, the startup chain restarts from the
                // permission popup.
                showPermissionPopup();
            } else {
                // Google Play 개발 서비스 설치 안내 처리
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                alert_confirm.setMessage(R.string.alert_must_be_use_google_service);
                alert_confirm.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                alert_confirm.show();
            }
            // Returns early, so super.onActivityResult is not called for this request code.
            return;
        } else if (requestCode == REQUEST_CODE_PERMISSION_POPUP) {
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = defaultPref.edit();
            // Reaching this result counts as the popup having been shown, recorded in the default
            // preferences that showPermissionPopup reads.
            editor.putBoolean(PREF_KEY_SHOW_PERMISSION_POPUP, true);
            editor.apply();
            requestPermission();
        } else if (requestCode == SETTINGS_MOVE_REQUEST) {
            // The settings screen is reached only after a permission result, so the flag is
            // already set and requestPermission goes straight to push registration.
            requestPermission();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 최신 버전 체크를 위한 설치 버전
    private String getLocalVersion() {
        String version;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure returns null, which isNewVersion treats as no update.
            version = null;
        }
        return version;
    }

    private String getRemoteVersion() {
        return version;
    }

    /**
     * Parts are compared as numbers, so "1.10" is newer than "1.9". With an equal prefix the
     * version with more parts is larger, so "1.2" is older than "1.2.0". Every compared part must
     * be a plain integer, or Integer.valueOf throws NumberFormatException.
     */
    private int compareVersions(String localVer, String remoteVer) {
        String[] localTokens = localVer.split("\\.");
        String[] remoteTokens = remoteVer.split("\\.");
        // Parts are compared up to the shorter version's length, e.g. 1.9.3 against 1.10 stops at
        // 9 < 10 and returns a negative value.
        int length = Math.min(localTokens.length, remoteTokens.length);
        for (int i = 0; i < length; i++) {
            Integer local = Integer.valueOf(localTokens[i]);
            Integer remote = Integer.valueOf(remoteTokens[i]);
            int compare = local.compareTo(remote);
            if (compare != 0) {
                return compare;
            }
        }
        return Integer.compare(localTokens.length, remoteTokens.length);
    }

    /**
     * Returns true only when the installed version is lower than the config's. It then posts a
     * non-cancelable dialog that opens the store and finishes. Either version being null, or not
     * made of plain numbers, means no update, and the remote one is set only after loadConfig
     * succeeds.
     */
    private boolean isNewVersion() {
        String localVer = getLocalVersion();
        if (localVer == null) {
            return false;
        }
        String remoteVer = getRemoteVersion();
        if (remoteVer == null) {
            return false;
        }

        try {
            if (compareVersions(localVer, remoteVer) >= 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // The dialog is posted to the UI thread because this method is also called from
        // getNetworkCheck's worker thread.
        runOnUiThread(() -> {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alert_confirm.setTitle(R.string.alert_go_market_title)
                    .setMessage(R.string.alert_go_market_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    }).setCancelable(false).create().show();
        });
        // True is returned before the user answers, so each caller must stop its own flow when it
        // sees true.
        return true;
    }

    private void deleteCache() {
        try {
            SharedPreferences defaultPref = getSharedPreferences(JTBC_GOLF_PREF_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = defaultPref.edit();
            if (defaultPref.getBoolean(PREF_KEY_CLEAR_MODE, true)) {
                // The removals short-circuit: if the data directory cannot be removed, the cache
                // is not attempted, and the flag stays true so the next call tries both again.
                if (removeDataData() && removeCacheData()) {
                    Log.e("deleteCache() : ", "캐쉬&데이터 삭제 성공");
                    editor.putBoolean(PREF_KEY_CLEAR_MODE, false);
                } else {
                    Log.e("deleteCache() : ", "캐쉬&데이터 실패");
                    editor.putBoolean(PREF_KEY_CLEAR_MODE, true);
                }
                // commit writes synchronously, so the flag is on disk before this method returns.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DATA 삭제
     */
    public boolean removeDataData() {
        boolean status = true;
        try {
            // deleteDir removes the files directory itself as well as its contents; a missing path
            // or a non-directory counts as failure.
            File file = getFilesDir();
            if(file != null && file.isDirectory()) {
                status = deleteDir(file);
            } else {
                status = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Cache 삭제
     */
    public boolean removeCacheData() {
        boolean status = true;
        try {
            // Same rules as removeDataData, applied to the cache directory.
            File file = getCacheDir();
            if(file != null && file.isDirectory()) {
                status = deleteDir(file);
            } else {
                status = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Depth-first delete that stops at the first child that cannot be removed; a plain file skips
     * the loop and is deleted directly, and null returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir != null ? dir.delete() : false;
    }

    // 권한 안내 팝업은 처음 한 번만 표시합니다.
    private void showPermissionPopup() {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The popup flag is read from the default preferences, not from the named app file.
        if (!defaultPref.getBoolean(PREF_KEY_SHOW_PERMISSION_POPUP, false)) {
            runOnUiThread(() -> {
                Dialog dialog = new Dialog(this, R.style.DimDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getDecorView().setBackgroundResource(R.color.translucent);
                // The dialog cannot be dismissed without its button, so the flag is set only when
                // the user taps OK.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.act_permission_popup);
                dialog.findViewById(R.id.btnOk).setOnClickListener(view -> {
                    SharedPreferences.Editor editor = defaultPref.edit();
                    editor.putBoolean(PREF_KEY_SHOW_PERMISSION_POPUP, true);
                    editor.apply();
                    requestPermission();
                    dialog.dismiss();
                });
                dialog.show();
            });
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Once a permission result has been recorded, no more system prompts are made and push
        // registration starts directly.
        if (defaultPref.getBoolean(PREF_KEY_PERMISSION_READ_PHONE_STATE_AND_PUSH, false)) {
            getInstanceIdToken();
        } else {
            ArrayList<String> permissions = new ArrayList<>();
            int readPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Below API 33 notifications need no runtime permission, so push is marked enabled
            // right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int postNotifications = ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (postNotifications != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                SharedPreferences.Editor editor = defaultPref.edit();
                editor.putBoolean("ENABLE_PUSH", true);
                editor.commit();
            }

            // Only permissions not yet granted are requested; if none remain, push registration
            // starts at once.
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSTION_READ_PHONE_NUMBER_REQUEST);
            } else {
                getInstanceIdToken();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSTION_READ_PHONE_NUMBER_REQUEST) {
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = defaultPref.edit();
            // The flag is set before the grants are checked, so even denied permissions are not
            // requested again by requestPermission.
            editor.putBoolean(PREF_KEY_PERMISSION_READ_PHONE_STATE_AND_PUSH, true);
            editor.apply();

            ArrayList<String> notGranted = new ArrayList<>();
            // grantResults runs parallel to permissions; an interrupted request can deliver empty
            // arrays, which leaves notGranted empty and goes on to registration.
            for (int i=0; i <permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        notGranted.add(getString(R.string.permission_call));
                    }
                } else if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    boolean enablePush = true;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        enablePush = false;
                        notGranted.add(getString(R.string.permission_notification));
                    }

                    // ENABLE_PUSH follows the notification grant and is read by getInstanceIdToken
                    // when starting registration.
                    editor.putBoolean("ENABLE_PUSH", enablePush);
                    editor.commit();
                }
            }

            if (notGranted.size() == 0) {
                getInstanceIdToken();
            } else {
                // Denied permissions are listed by name; OK continues registration anyway, while
                // the settings button comes back through SETTINGS_MOVE_REQUEST.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BuildConfig.APPLICATION_ID));
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                alert_confirm.setMessage(getString(R.string.permissions_not_granted, String.join(", ", notGranted)));
                alert_confirm.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> getInstanceIdToken());
                alert_confirm.setNegativeButton(getResources().getString(R.string.move_settings), (dialog, which) -> startActivityForResult(intent, IntroActivity.SETTINGS_MOVE_REQUEST));
                alert_confirm.setCancelable(false);
                alert_confirm.show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getInstanceIdToken() {
        if (checkPlayServices()) {
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Push defaults to enabled when no permission result has stored a value.
            boolean pushState = defaultPref.getBoolean("ENABLE_PUSH", true);
            RegistrationIntentService.start(this, true, pushState, true);
        }
    }

    private boolean checkPlayServices() {
        // Returns false at once when Play services is unavailable; the dialogs are posted to the
        // UI thread, and the caller does not wait for them.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                runOnUiThread(() -> {
                    // The resolution dialog reports back through PLAY_SERVICES_RESOLUTION_REQUEST;
                    // cancelling it shows an alert whose OK finishes the intro.
                    Dialog dialog = apiAvailability.getErrorDialog(IntroActivity.this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, dialogInterface -> {
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        alert_confirm.setMessage(R.string.alert_must_be_use_google_service);
                        alert_confirm.setPositiveButton(getResources().getString(R.string.ok), (dialog2, which) -> finish());
                        alert_confirm.show();
                    });
                    dialog.show();
                });
            } else {
                // Errors the user cannot resolve end the intro once the alert is confirmed.
                runOnUiThread(() -> {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    alert_confirm.setMessage(R.string.alert_google_service_error);
                    alert_confirm.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                    alert_confirm.show();
                });
            }

            return false;
        }

        return true;
    }

    private void createBroadcastReceiver() {
        if(mRegistrationBroadcastReceiver == null) {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // REGISTRATION_COMPLETE from RegistrationIntentService triggers loadMore, the
                    // step after push registration; REGISTRATION_GENERATING is received but does
                    // nothing.
                    String action = intent.getAction();
                    if (action.equals(RegistrationIntentService.REGISTRATION_GENERATING)) {
                        // 등록 실행
                    } else if (action.equals(RegistrationIntentService.REGISTRATION_COMPLETE)) {
                        // 등록 완료 후 프로그램 시작
                        loadMore();
                    }
                }
            };
        }
    }

    private void registGCMReceiver() {
        // The same receiver is registered twice, once for each action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(RegistrationIntentService.REGISTRATION_GENERATING));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));
    }

    private void unregistGCMReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Posts the encrypted credentials on a background thread, then calls moveActivity in
     * onPostExecute whatever the login result.
     */
    public class ProcessAutoLogin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * One request helper per task instance; an AsyncTask instance can be executed only once.
         */
        SendRequest sendRequest = new SendRequest();

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                AESUtil aesUtil = new AESUtil("YOUR_AES_KEY_16B");

                HashMap<String, String> hashMapParams = new HashMap<>();
                // params arrive as rUrl, login id and password; the id and password are encoded
                // with AESUtil before sending.
                hashMapParams.put("rUrl", params[0]);
                hashMapParams.put("LoginId", aesUtil.aesEncode(params[1]));
                hashMapParams.put("LoginPw", aesUtil.aesEncode(params[2]));
                // Any exception leaves result null, which skips parsing in onPostExecute.
                result = sendRequest.sendPostRequest(Common.URL_MENU_LOGIN, "POST", hashMapParams);
                Log.d("IntroActivity", "login result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("success")) {
                        Boolean.parseBoolean(jsonObject.get("success").toString().toLowerCase());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // A response that is not valid JSON is reported through SendErrorService
                        // with the raw text; a failure while reporting is only logged.
                        SendErrorService.start(IntroActivity.this, e.toString(), "", result);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            // Reached on success, failure and null result alike, so the intro always moves on.
            moveActivity();
        }
    }

    // 몰입 모드(내비게이션 바, 상태 바 숨김)를 켜고 끕니다.
    private void toggleImmersiveMode()
    {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // The IMMERSIVE_STICKY bit alone decides which message is logged.
        boolean bImmersiveModeEnabled = ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);
        if(bImmersiveModeEnabled)
        {
            Log.i("Is on?", "Turning immersive mode mode off. ");
        }
        else
        {
            Log.i("Is on?", "Turning immersive mode mode on.");
        }

        // XOR flips all three flags together, e.g. when none are set all three get set, and when
        // all are set all three are cleared.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
}
