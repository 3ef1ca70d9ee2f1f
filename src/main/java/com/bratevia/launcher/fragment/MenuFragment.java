/*
 * Builds the app's side menu and turns each tap into navigation through the hosting
 * MainPagerActivity. onCreateView looks up every menu view and registers this fragment as the
 * single click listener, so onClick's id chain decides what each tap does. onClick opens a pager
 * tab with a URL, opens an external intent, or expands one of three collapsible sub-menus.
 * onActivityCreated loads an ad page into an embedded WebView, and WebViewClientClass handles the
 * page's link taps. resetLayout lets the host collapse the sub-menus and scroll back to the top,
 * but only after the views have been created.
 */
package com.bratevia.launcher.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bratevia.launcher.R;
import com.bratevia.launcher.activity.MainPagerActivity;
import com.bratevia.launcher.activity.SettingActivity;
import com.bratevia.launcher.application.BaseApplication;
import com.bratevia.launcher.common.Common;
import com.bratevia.launcher.common.Utils;
import com.bratevia.launcher.fcm.RegistrationIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MenuFragment extends Fragment implements View.OnClickListener {
    public static final String PREF_KEY_AUTO_LOGIN = "AutoLogin";
    public static final String PREF_KEY_ID = "Id";
    public static final String PREF_KEY_PW = "Pw";

    /**
     * Set in onCreateView by casting getActivity(), so the fragment must be hosted by
     * MainPagerActivity or that cast throws ClassCastException; every navigation, login and toast
     * path goes through it.
     */
    private MainPagerActivity mActivity;
    /**
     * Kept as a field so resetLayout can scroll the menu back to the top after creation.
     */
    private ScrollView mscrMenu;
    private ImageView ivPower;

    private TextView tvLoginUserName;
    private TextView tvLoginUserNameHonorifics;
    private ImageView ivUserNameArrow;
    private RelativeLayout mlayoutMenuLogin;
    private RelativeLayout mlayoutMenuLogout;

    /**
     * Each arrow/container pair below is kept in step only by the show/hide helpers: the arrow is
     * selected exactly when its container is VISIBLE.
     */
    private ImageView mimgMenuTvArrow;
    private LinearLayout mlayoutTvContainer;

    private ImageView mimgMenuBroadcastArrow;
    private LinearLayout mlayoutBroadcastContainer;

    private ImageView mimgMenuMainSceneArrow;
    private LinearLayout mlayoutMainSceneContainer;

    /**
     * Holds the ad page built in onActivityCreated; its link taps are routed through
     * WebViewClientClass.
     */
    private WebView adWebview;

    /**
     * Only registered on tvLoginUserName. A long press copies this device's UUID to the clipboard.
     */
    View.OnLongClickListener longClickListener  = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final int id = view.getId();
            if (id == R.id.tvLoginUserName) {
                String deviceId = RegistrationIntentService.GetDevicesUUID(getContext());
                // A null or empty UUID copies nothing and shows the error toast instead, so the
                // clipboard is left untouched.
                if (deviceId != null && !"".equals(deviceId)) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", deviceId);
                    clipboard.setPrimaryClip(clip);

                    showToast(getString(R.string.success_copy));
                } else {
                    showToast(getString(R.string.err_fail_copy_because_empty_uuid));
                }
            }
            // Returning true for every id consumes the long press, so the ordinary click (login or
            // user info) does not also fire when the finger is lifted.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container; the Fragment framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.act_menu, null);
        // Assigned here, before onActivityCreated or any click, which is why later methods use
        // mActivity without a null check.
        mActivity = (MainPagerActivity)getActivity();

        mscrMenu = view.findViewById(R.id.scrMenu);
        // Adds an over-scroll bounce effect to the ScrollView through the overscroll library
        // helper.
        OverScrollDecoratorHelper.setUpOverScroll(mscrMenu);

        ivPower = view.findViewById(R.id.ivPower);
        tvLoginUserName = view.findViewById(R.id.tvLoginUserName);
        tvLoginUserNameHonorifics = view.findViewById(R.id.tvLoginUserNameHonorifics);
        ivUserNameArrow = view.findViewById(R.id.ivUserNameArrow);
        ImageView btnSetting = view.findViewById(R.id.btnSetting); // 설정
        FrameLayout layoutMenuOnAir = view.findViewById(R.id.layoutMenuOnAir); // ON AIR
        FrameLayout layoutMenuScore = view.findViewById(R.id.layoutMenuScore); // 성적
        FrameLayout layoutMenuBroadcastSchedule = view.findViewById(R.id.layoutMenuBroadcastSchedule);
        FrameLayout layoutMenuSchedule = view.findViewById(R.id.layoutMenuSchedule); // TV 편성표
        TextView tvMenuLecture = view.findViewById(R.id.tvMenuLecture); // 레슨

        RelativeLayout layoutMenuTV = view.findViewById(R.id.layoutMenuTV);
        TextView tvMenuTV = view.findViewById(R.id.tvMenuTV);
        mimgMenuTvArrow = view.findViewById(R.id.imgMenuTvArrow);
        mlayoutTvContainer = view.findViewById(R.id.layoutTvContainer);
        TextView tvSubMenuTvLesson = view.findViewById(R.id.tvSubMenuTvLesson);
        TextView tvSubMenuTvEvent = view.findViewById(R.id.tvSubMenuTvEvent);
        TextView tvSubMenuTvInfo = view.findViewById(R.id.tvSubMenuTvInfo);
        TextView tvSubMenuTvDocu = view.findViewById(R.id.tvSubMenuTvDocu);
        TextView tvSubMenuTvBroadcast = view.findViewById(R.id.tvSubMenuTvBroadcast);

        RelativeLayout layoutMenuBroadcast = view.findViewById(R.id.layoutMenuBroadcast);
        TextView tvMenuBroadcast = view.findViewById(R.id.tvMenuBroadcast);
        mimgMenuBroadcastArrow = view.findViewById(R.id.imgMenuBroadcastArrow);

        mlayoutBroadcastContainer = view.findViewById(R.id.layoutBroadcastContainer);
        TextView tvSubMenuBroadcastLpga = view.findViewById(R.id.tvSubMenuBroadcastLpga);
        TextView tvSubMenuBroadcastPga = view.findViewById(R.id.tvSubMenuBroadcastPga);

        RelativeLayout layoutMenuMainScene = view.findViewById(R.id.layoutMenuMainScene);
        TextView tvMenuMainScene = view.findViewById(R.id.tvMenuMainScene);
        mimgMenuMainSceneArrow = view.findViewById(R.id.imgMenuMainSceneArrow);

        mlayoutMainSceneContainer = view.findViewById(R.id.layoutMainSceneContainer);
        TextView tvSubMenuMainSceneLpga = view.findViewById(R.id.tvSubMenuMainSceneLpga);
        TextView tvSubMenuMainScenePga = view.findViewById(R.id.tvSubMenuMainScenePga);
        TextView tvSubMenuMainSceneKpga = view.findViewById(R.id.tvSubMenuMainSceneKpga);
        TextView tvSubMenuMainSceneEuropeanTour = view.findViewById(R.id.tvSubMenuMainSceneEuropeanTour);
        TextView tvSubMenuMainSceneMajor = view.findViewById(R.id.tvSubMenuMainSceneMajor);
        TextView tvSubMenuMainSceneOther = view.findViewById(R.id.tvSubMenuMainSceneOther);

        TextView tvMenuNews = view.findViewById(R.id.tvMenuNews); // 골프뉴스
        TextView tvMenuBoard = view.findViewById(R.id.tvMenuBoard);
        TextView tvMenuBooking = view.findViewById(R.id.tvMenuBooking); // 예약
        TextView tvMenuShopping = view.findViewById(R.id.tvMenuShopping); // 쇼핑
        TextView tvMenuTravel = view.findViewById(R.id.tvMenuTravel); // 여행

        mlayoutMenuLogin = view.findViewById(R.id.layoutMenuLogin); // 로그인
        mlayoutMenuLogout = view.findViewById(R.id.layoutMenuLogout); // 로그아웃

        RelativeLayout layoutMenuEvent = view.findViewById(R.id.layoutMenuEvent); // 이벤트
        ImageView btnFacebook = view.findViewById(R.id.btnFacebook); // 페이스북
        ImageView btnYoutube = view.findViewById(R.id.btnYoutube); // 유튜브
        ImageView btnInstagram = view.findViewById(R.id.btnInstagram); // 인스타그램
        ImageView btnBand = view.findViewById(R.id.btnBand); // 밴드
        ImageView btnTwitter = view.findViewById(R.id.btnTwitter); // 트위터

        // Google Ad.
        adWebview = view.findViewById(R.id.adWebview);
        // JavaScript must be on because the ad page is driven by the Google Publisher Tag script.
        adWebview.getSettings().setJavaScriptEnabled(true);
        // Pins text zoom at 100 percent so the user's system font size does not rescale the
        // fixed-size ad slot.
        adWebview.getSettings().setTextZoom(100);
        // Without this client, tapping an ad would navigate inside the small ad WebView instead of
        // being handled by shouldOverrideUrlLoading.
        adWebview.setWebViewClient(new WebViewClientClass());
        // A static WebView setting, so it turns remote content debugging on or off for every
        // WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(BaseApplication.isDebugMode());

        // Every view routed to this fragment is dispatched by id in onClick; a view left out of
        // this list never reaches that chain.
        ivPower.setOnClickListener(this);
        tvLoginUserName.setOnClickListener(this);
        // Shares tvLoginUserName with the click listener above: a short tap logs in or shows user
        // info, and a long press copies the device UUID.
        tvLoginUserName.setOnLongClickListener(longClickListener);
        tvLoginUserNameHonorifics.setOnClickListener(this);
        ivUserNameArrow.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        layoutMenuOnAir.setOnClickListener(this);
        layoutMenuScore.setOnClickListener(this);
        layoutMenuBroadcastSchedule.setOnClickListener(this);
        layoutMenuSchedule.setOnClickListener(this);
        tvMenuLecture.setOnClickListener(this);
        layoutMenuTV.setOnClickListener(this);
        tvMenuTV.setOnClickListener(this);
        mlayoutTvContainer.setOnClickListener(this);
        tvSubMenuTvLesson.setOnClickListener(this);
        tvSubMenuTvEvent.setOnClickListener(this);
        tvSubMenuTvInfo.setOnClickListener(this);
        tvSubMenuTvDocu.setOnClickListener(this);
        tvSubMenuTvBroadcast.setOnClickListener(this);
        layoutMenuBroadcast.setOnClickListener(this);
        tvMenuBroadcast.setOnClickListener(this);
        mlayoutBroadcastContainer.setOnClickListener(this);
        tvSubMenuBroadcastLpga.setOnClickListener(this);
        tvSubMenuBroadcastPga.setOnClickListener(this);
        layoutMenuMainScene.setOnClickListener(this);
        tvMenuMainScene.setOnClickListener(this);
        mlayoutMainSceneContainer.setOnClickListener(this);
        tvSubMenuMainSceneLpga.setOnClickListener(this);
        tvSubMenuMainScenePga.setOnClickListener(this);
        tvSubMenuMainSceneKpga.setOnClickListener(this);
        tvSubMenuMainSceneEuropeanTour.setOnClickListener(this);
        tvSubMenuMainSceneMajor.setOnClickListener(this);
        tvSubMenuMainSceneOther.setOnClickListener(this);
        tvMenuNews.setOnClickListener(this);
        tvMenuBoard.setOnClickListener(this);
        tvMenuBooking.setOnClickListener(this);
        tvMenuShopping.setOnClickListener(this);
        tvMenuTravel.setOnClickListener(this);
        mlayoutMenuLogin.setOnClickListener(this);
        mlayoutMenuLogout.setOnClickListener(this);
        layoutMenuEvent.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnYoutube.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnBand.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so adWebview is already configured when the page is loaded
        // below.
        super.onActivityCreated(savedInstanceState);

        // The page loads the Google Publisher Tag script, defines one ad slot accepting 320x47 or
        // 300x47 creatives, collapses the div if nothing fills it, then displays into that div.
        // The div id in defineSlot, in the div element and in display must stay identical, or the
        // ad has nowhere to render.
        String ret = "<html>" +
                "<head>" +
                "<style>" +
                    "img{display:block;}" +
                    " body{margin:0; text-align:center; background-color:#ffffff;}" +
                "</style>" +
                "<script async='async' src='https://www.googletagservices.com/tag/js/gpt.js'></script>"+
                "<script>" +
                    "var googletag = googletag || {};" +
                    "googletag.cmd = googletag.cmd || [];" +
                "</script>"+
                "<script>" +
                    "googletag.cmd.push(function() {" +
                        "googletag.defineSlot('/NETWORK_CODE/AD_UNIT_ID', [[320, 47], [300, 47]], 'div-gpt-ad-1497320808872-0').addService(googletag.pubads());"+
                        "googletag.pubads().enableSingleRequest();"+
                        "googletag.pubads().collapseEmptyDivs();"+
                        "googletag.enableServices();"+
                    "});" +
                "</script>"+
                "</head>" +
                "<body>" +
                        "<div id='div-gpt-ad-1497320808872-0' style='height:100%; width:100%; display:inline-block;'>" +
                    "<script>" +
                        "googletag.cmd.push(function() { googletag.display('div-gpt-ad-1497320808872-0'); });" +
                    "</script>" +
                "</div>" +
                "</body>" +
                "</html>";
        // Loading with an http base URL gives the inline HTML a real origin for the scripts and ad
        // requests, instead of the opaque origin plain loadData would give it.
        adWebview.loadDataWithBaseURL("http://localhost/", ret, "text/html", "utf-8", null);
    }

    /**
     * Intercepts every navigation in the ad WebView. Returning true always means the WebView
     * itself never loads the tapped page.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Uri baseUrl = Uri.parse(Uri.parse(url).getQueryParameter("adurl"));
                String paramTarget = baseUrl.getQueryParameter("target");
                if("_self".equals(paramTarget) ) {
                    // In-app case: the whole clicked URL, not the decoded adurl, is handed to the
                    // Home tab.
                    mActivity.showTab(MainPagerFragment.menu_Home, url);
                } else {
                    // Parsing with URI_INTENT_SCHEME accepts both intent: URIs and plain web
                    // links; a plain http link becomes an ACTION_VIEW intent for a browser.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Web content must only reach browsable activities, never a chosen component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // A parse failure or a missing activity (ActivityNotFoundException) is caught
                    // by the broad catch and only logged.
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also returned after a caught failure, so a bad ad link just does nothing instead of
            // loading inside the ad frame.
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Hides any open soft keyboard before every tap is handled, using the currently focused
        // view's window token; with no focused view there is nothing to hide.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final int id = v.getId();
        // The power icon, user name, honorific and arrow act as one header: login when signed out,
        // the user-info page when signed in.
        if (id == R.id.ivPower
            || id == R.id.tvLoginUserName
            || id == R.id.tvLoginUserNameHonorifics
            || id == R.id.ivUserNameArrow ) {
            if (!mActivity.isLogin())
                webLogin();
            else
                webUserInfo();
        } else if (id == R.id.btnSetting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (id == R.id.layoutMenuOnAir) {
            mActivity.showOnAir();
        } else if (id == R.id.layoutMenuScore) {
            // showTab takes a pager tab constant and the URL that tab should show. The tab is not
            // always named after the item: scores and the TV schedule open in the TV tab, and the
            // broadcast schedule opens in Home.
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_SCORE);
        } else if (id == R.id.layoutMenuBroadcastSchedule) {
            mActivity.showTab(MainPagerFragment.menu_Home, Common.URL_MENU_BROADCAST_SCHEDULE);
        } else if (id == R.id.layoutMenuSchedule) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_SCHEDULE);
        } else if (id == R.id.tvMenuLecture) {
            mActivity.showTab(MainPagerFragment.menu_Lecture, Common.URL_MENU_LECTURE);
        } else if (id == R.id.layoutMenuTV) {
            // In each of the three expandable sections, the row and its open container toggle the
            // sub-menu, while the title text opens the section's main page directly.
            toggleTvSubMenu();
        } else if (id == R.id.tvMenuTV) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV);
        } else if (id == R.id.layoutTvContainer) {
            toggleTvSubMenu();
        } else if (id == R.id.tvSubMenuTvLesson) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV_LESSON);
        } else if (id == R.id.tvSubMenuTvEvent) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV_EVENT);
        } else if (id == R.id.tvSubMenuTvInfo) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV_INFO);
        } else if (id == R.id.tvSubMenuTvDocu) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV_DOCU);
        } else if (id == R.id.tvSubMenuTvBroadcast) {
            mActivity.showTab(MainPagerFragment.menu_Tv, Common.URL_MENU_TV_TOUR);
        } else if (id == R.id.layoutMenuBroadcast) {
            toggleBroadcastSubMenu();
        } else if (id == R.id.tvMenuBroadcast) {
            mActivity.showTab(MainPagerFragment.menu_Broadcast, Common.URL_MENU_BROADCAST);
        } else if (id == R.id.layoutBroadcastContainer) {
            toggleBroadcastSubMenu();
        } else if (id == R.id.tvSubMenuBroadcastLpga) {
            mActivity.showTab(MainPagerFragment.menu_Broadcast, Common.URL_BROADCAST_LPGA);
        } else if (id == R.id.tvSubMenuBroadcastPga) {
            mActivity.showTab(MainPagerFragment.menu_Broadcast, Common.URL_BROADCAST_PGA);
        } else if (id == R.id.layoutMenuMainScene) {
            toggleMainSceneSubMenu();
        } else if (id == R.id.tvMenuMainScene) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE);
        } else if (id == R.id.layoutMainSceneContainer) {
            toggleMainSceneSubMenu();
        } else if (id == R.id.tvSubMenuMainSceneLpga) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_LPGA);
        } else if (id == R.id.tvSubMenuMainScenePga) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_PGA);
        } else if (id == R.id.tvSubMenuMainSceneKpga) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_KPGA);
        } else if (id == R.id.tvSubMenuMainSceneEuropeanTour) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_EUROPEAN_TOUR);
        } else if (id == R.id.tvSubMenuMainSceneMajor) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_MAJOR);
        } else if (id == R.id.tvSubMenuMainSceneOther) {
            mActivity.showTab(MainPagerFragment.menu_MajorScene, Common.URL_MAIN_SCENE_OTHER);
        } else if (id == R.id.tvMenuNews) {
            mActivity.showTab(MainPagerFragment.menu_News, Common.URL_MENU_NEWS);
        } else if (id == R.id.tvMenuBoard) {
            mActivity.showTab(MainPagerFragment.menu_Board, Common.URL_MENU_BOARD);
        } else if (id == R.id.tvMenuBooking) {
            // Launches a separate installed app by package name through Utils.runApp rather than
            // opening a tab.
            Utils.runApp(getActivity(), "net.moonos.android.jgolfmobile");
        } else if (id == R.id.tvMenuShopping) {
            try {
                // Shopping and travel use Common URLs parsed as intent URIs, so those constants
                // may be intent: links or plain web links; a syntax error is only logged and
                // nothing opens.
                Intent intent = Intent.parseUri(Common.URL_MENU_SHOPPING, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tvMenuTravel) {
            try {
                Intent intent = Intent.parseUri(Common.URL_MENU_TRAVEL, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.layoutMenuLogin) {
            // Always starts login, regardless of isLogin(), unlike the header views handled at the
            // top of this chain.
            webLogin();
        } else if (id == R.id.layoutMenuEvent) {
            mActivity.showTab(MainPagerFragment.menu_Event, Common.URL_EVENT);
        } else if (id == R.id.btnFacebook) {
            // Each social button builds a view intent for its fixed channel link in the same way,
            // and only logs a parse failure.
            try {
                Intent intent = Intent.parseUri("http://www.facebook.com/examplechannel", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btnYoutube) {
            try {
                Intent intent = Intent.parseUri("https://www.youtube.com/channel/UC0000000000000000000000", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btnInstagram) {
            try {
                Intent intent = Intent.parseUri("https://www.instagram.com/examplechannel", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btnBand) {
            try {
                Intent intent = Intent.parseUri("https://band.us/band/00000000", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btnTwitter) {
            try {
                Intent intent = Intent.parseUri("https://twitter.com/examplechannel", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.layoutMenuLogout) {
            // Logout is delegated entirely to the activity; this fragment keeps no login state of
            // its own.
            mActivity.logout();
        }
    }

    /**
     * Default placement is vertically centred.
     */
    public void showToast(String message) {
        showToast(message, Gravity.CENTER_VERTICAL);
    }

    public void showToast(String message, int gravity) {
        // Uses the host activity as the context, so it relies on mActivity having been set in
        // onCreateView.
        Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * webLogin and webUserInfo are thin public delegates to the activity, so the activity can also
     * be driven through this fragment.
     */
    public void webLogin() {
        mActivity.webLogin();
    }

    public void webUserInfo() {
        mActivity.webUserInfo();
    }

    /**
     * This override and the ones down to onDetach only call the superclass; they add no cleanup or
     * state handling.
     */
    @Override
    public void onPause() {
        super.onPause();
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
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Makes Java's form encoding match JavaScript's encodeURIComponent. URLEncoder turns a space
     * into + and escapes ! ' ( ) ~, so those are rewritten back: "a b!(c)" encodes to
     * "a+b%21%28c%29" and ends as "a%20b!(c)". A literal + in the input is already %2B by then, so
     * only spaces become %20.
     */
    public String encodeURIComponent(String s) {
        String result;

        try {
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this fallback, which returns the input
            // unencoded, is reached only in theory.
            result = s;
        }

        return result;
    }

    /**
     * GONE removes the container from layout, so the scroll content shrinks. The arrow's selected
     * state marks the section as open, so a state-dependent drawable can flip it.
     */
    private void showTvSubMenu() {
        mlayoutTvContainer.setVisibility(View.VISIBLE);
        mimgMenuTvArrow.setSelected(true);
    }

    private void hideTvSubMenu() {
        mlayoutTvContainer.setVisibility(View.GONE);
        mimgMenuTvArrow.setSelected(false);
    }

    private void toggleTvSubMenu() {
        // Only VISIBLE counts as open; GONE or INVISIBLE both lead to showing the sub-menu.
        if (mlayoutTvContainer.getVisibility() == View.VISIBLE) {
            hideTvSubMenu();
        } else {
            showTvSubMenu();
        }
    }

    private void showBroadcastSubMenu() {
        mlayoutBroadcastContainer.setVisibility(View.VISIBLE);
        mimgMenuBroadcastArrow.setSelected(true);
    }

    private void hideBroadcastSubMenu() {
        mlayoutBroadcastContainer.setVisibility(View.GONE);
        mimgMenuBroadcastArrow.setSelected(false);
    }

    private void toggleBroadcastSubMenu() {
        // Same toggle rule as the TV section, applied to the broadcast container and arrow.
        if (mlayoutBroadcastContainer.getVisibility() == View.VISIBLE) {
            hideBroadcastSubMenu();
        } else {
            showBroadcastSubMenu();
        }
    }

    private void showMainSceneSubMenu() {
        mlayoutMainSceneContainer.setVisibility(View.VISIBLE);
        mimgMenuMainSceneArrow.setSelected(true);
    }

    private void hideMainSceneSubMenu() {
        mlayoutMainSceneContainer.setVisibility(View.GONE);
        mimgMenuMainSceneArrow.setSelected(false);
    }

    private void toggleMainSceneSubMenu() {
        // Same toggle rule, applied to the main-scene container and arrow.
        if (mlayoutMainSceneContainer.getVisibility() == View.VISIBLE) {
            hideMainSceneSubMenu();
        } else {
            showMainSceneSubMenu();
        }
    }

    /**
     * Collapses all three sub-menus and scrolls to the top. It uses fields set in onCreateView, so
     * it must not be called before the view has been created.
     */
    public void resetLayout() {
        hideTvSubMenu();
        hideBroadcastSubMenu();
        hideMainSceneSubMenu();

        mscrMenu.scrollTo(0, 0);
    }
}
