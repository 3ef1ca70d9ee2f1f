/*
 * Holds the app's fixed configuration as static constants: a key string, a charset name, and the
 * addresses of web pages, data files and server endpoints. Most are compile-time constants that
 * the Java compiler copies into every class that reads them, so changing one means rebuilding
 * those classes. The four push-server endpoints are different: they are chosen from
 * BaseApplication's debug flag when this class is first initialised.
 */
package com.bratevia.launcher.common;

import com.bratevia.launcher.application.BaseApplication;

public class Common {

	/**
	 * Code that uses this as an AES-128 key needs exactly 16 bytes once the string is encoded, so
	 * any replacement must keep that byte length in the charset it is encoded with.
	 */
	public static final String AES128_KEY = "YOUR_16_BYTE_KEY";
	/**
	 * Being a compile-time constant, any branch on this flag is fixed when the reading code is
	 * compiled.
	 */
	public static final boolean AD_SOUND_MUTE = false;

	/**
	 * Must be a charset name the Java runtime supports; a lookup by an unsupported name throws.
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";


	public static final String URL_SITE = "golfapp.example";
	/**
	 * The page addresses mix http and https, so code that compares or rewrites them must not
	 * assume a single scheme.
	 */
	public static final String URL_MENU_HOME = "http://mobile.golfapp.example/";
	public static final String URL_MENU_TV = "http://mobile.golfapp.example/tv_replay/tv_main_mobile.asp";
	public static final String URL_MENU_SCORE = "http://mobile.golfapp.example/tv_replay/onair.asp?scoreTabYn=Y";
	public static final String URL_WEB_ONAIR = "http://mobile.golfapp.example/tv_replay/onair.asp";
	public static final String URL_MENU_LECTURE = "http://mobile.golfapp.example/g_lecture_mobile/lesson.asp";
	public static final String URL_MENU_NEWS = "http://mobile.golfapp.example/news/";
	public static final String URL_MENU_SHOPPING = "http://mshop.golfapp.example";
	public static final String URL_MENU_BOOKING = "http://golfapp.example/bk/mapp/";
	public static final String URL_MENU_TRAVEL = "http://mtour.golfapp.example";
	public static final String URL_MENU_BOARD = "http://mobile.golfapp.example/board/board_list.asp";
	public static final String URL_MOBILE_WEB_LOGIN = "https://mobile.golfapp.example/user/login.asp";
	public static final String URL_MENU_LOGIN = "https://mobile.golfapp.example/bbs/loginEncApp.asp";
	public static final String URL_MENU_SIGNIN = "https://mobile.golfapp.example/user/Join_Step01.asp";
	public static final String URL_MENU_OVERSEAS_GOLF = "https://partner.golftour.example/golfapp";
	public static final String URL_MENU_TV_PROGRAM = "https://mobile.golfapp.example/tv_replay/tv_program_main.asp";
	public static final String URL_MENU_TV_TOUR = "http://mobile.golfapp.example/tv_replay/tv_program_main.asp?category=tour";
	public static final String URL_MENU_TV_DOCU = "http://mobile.golfapp.example/tv_replay/tv_program_main.asp?category=docu";
	public static final String URL_MENU_TV_INFO = "http://mobile.golfapp.example/tv_replay/tv_program_main.asp?category=info";
	public static final String URL_MENU_TV_EVENT = "http://mobile.golfapp.example/tv_replay/tv_program_main.asp?category=event";
	public static final String URL_MENU_TV_LESSON = "http://mobile.golfapp.example/tv_replay/tv_program_main.asp?category=lesson";
	public static final String URL_MENU_FIND_ID  		= 	"https://mobile.golfapp.example/user/id_search.asp";
	public static final String URL_MENU_FIND_PASSWORD  	= 	"https://mobile.golfapp.example/user/pw_search.asp";
	public static final String URL_LIVE  	= 	"http://mobile.golfapp.example//golfapp_live_android.asp";
	public static final String URL_USER_INFO  	= 	"http://mobile.golfapp.example/user/";

	/**
	 * Links to the app's pages on external social and video services.
	 */
	public static final String URL_FACE_BOOK  	= 	"http://www.facebook.com/golfapp";
	public static final String URL_TWITTER  	= 	"https://twitter.com/golfapp";
	public static final String URL_INSTAGRAM  	= 	"https://www.instagram.com/golfapp";
	public static final String URL_YOUTUBE  	= 	"https://www.youtube.com/channel/YOUR_CHANNEL_ID";
	public static final String URL_BAND				=	"https://band.us/band/YOUR_BAND_ID";


	public static final String URL_EVENT = "http://mobile.golfapp.example/event";

	/**
	 * Holds the same address as URL_MENU_BROADCAST_SCHEDULE below; they are separate constants, so
	 * editing one leaves the other unchanged.
	 */
	public static final String URL_MENU_TOUR_INFO		=	"http://mobile.golfapp.example/info/tour_info.asp";

	/**
	 * This and URL_MAIN_SCENE hold identical addresses, as do URL_MENU_BROADCAST and
	 * URL_BROADCAST_LPGA; each pair must be edited together if the two are meant to stay equal.
	 */
	public static final String URL_MENU_MAJOR_SCENE						= "http://mobile.golfapp.example/tv_replay/majorScene_main.asp";
	public static final String URL_MAIN_SCENE = "http://mobile.golfapp.example/tv_replay/majorScene_main.asp";
	public static final String URL_MENU_BROADCAST_SCHEDULE			    = "http://mobile.golfapp.example/info/tour_info.asp";
	public static final String URL_MENU_BROADCAST 			        	= "http://mobile.golfapp.example/tv_replay/tour/?tour_type=lpga";
	public static final String URL_BROADCAST_LPGA						= "http://mobile.golfapp.example/tv_replay/tour/?tour_type=lpga";
	public static final String URL_BROADCAST_PGA						= "http://mobile.golfapp.example/tv_replay/tour/?tour_type=pga";
	/**
	 * Ends in an empty view_type parameter, so any text appended to the string becomes that
	 * parameter's value.
	 */
	public static final String URL_MENU_GOLF_TV			    = "http://mobile.golfapp.example/tv_replay/tv_program.asp?tv_prg_cd=88&page_no=1&view_type=";

	public static final String URL_FILE_UPLOAD = "http://"+URL_SITE+"/lsm_test/lesson_star/input.asp";
	public static final String URL_FILE_UPLOAD_SERVER = "http://localhost/aaaa.jsp";
	/**
	 * These scene addresses differ only in tour_type, except KPGA and EUROPEAN_TOUR, which go to
	 * majorScene_tourMain.asp instead of majorScene_main.asp.
	 */
	public static final String URL_MAIN_SCENE_MAJOR = "http://mobile.golfapp.example/tv_replay/majorScene_main.asp?tour_type=7";
	public static final String URL_MAIN_SCENE_LPGA = "http://mobile.golfapp.example/tv_replay/majorScene_main.asp?tour_type=0";
	public static final String URL_MAIN_SCENE_OTHER = "http://mobile.golfapp.example/tv_replay/majorScene_main.asp?tour_type=1";
	public static final String URL_MAIN_SCENE_KPGA = "http://mobile.golfapp.example/tv_replay/majorScene_tourMain.asp?tour_type=2";
	public static final String URL_MAIN_SCENE_PGA = "http://mobile.golfapp.example/tv_replay/majorScene_main.asp?tour_type=4";
	public static final String URL_MAIN_SCENE_EUROPEAN_TOUR = "http://mobile.golfapp.example/tv_replay/majorScene_tourMain.asp?tour_type=3";

	public static final String URL_SCHEDULE  		= 	"http://mobile.golfapp.example/bbs/mobile_tv_schedule.asp";
	public static final String URL_INIT_CONFIG = "https://mobile.golfapp.example/api/app/app_init_config.txt";
	public static final String URL_INIT_MAIN = "https://mobile.golfapp.example/api/app/app_init.asp";
	public static final String URL_MORE = "http://mobile.golfapp.example/api/app/menu_more.asp";
	public static final String URL_VERSION = "https://mobile.golfapp.example/bbs/version.txt";
	public static final String URL_SEND_ERROR = "http://" + URL_SITE + "/api/error_log/error.asp";
	/**
	 * Ends in an empty q2 parameter; text appended to it becomes the query value.
	 */
	public static final String URL_SCHEDULE_XML = "http://mobile.golfapp.example/provider/golftimer.xml.asp?q2=";

	/**
	 * Each of these four picks a local-network development server when
	 * BaseApplication.isDebugMode() is true and the push server otherwise. The check runs once,
	 * when Common is initialised. If that happens before BaseApplication.onCreate sets the flag,
	 * the release address stays for the life of the process, even in a debuggable build.
	 */
	public static final String URL_INSERT_REG_ID		= 	BaseApplication.isDebugMode() ? "http://172.30.1.13:8080/bratevia_server/jsp/push/insert_regid.jsp" : "http://push.pushserver.example/bratevia_server/jsp/push/insert_regid.jsp";
	public static final String URL_UPDATE_POPUP_CLICK_COUNT		= 	BaseApplication.isDebugMode() ? "http://172.30.1.13:8080/bratevia_server/jsp/statistics/update_popup_click_count.jsp" : "http://push.pushserver.example/bratevia_server/jsp/statistics/update_popup_click_count.jsp";
	public static final String URL_GET_SHOWING_BANNER		= 	BaseApplication.isDebugMode() ? "http://172.30.1.13:8080/bratevia_server/jsp/banner/get_showing_banner.jsp" : "http://push.pushserver.example/bratevia_server/jsp/banner/get_showing_banner.jsp";
	public static final String URL_INSERT_BANNER_CLICK		= 	BaseApplication.isDebugMode() ? "http://172.30.1.13:8080/bratevia_server/jsp/banner/insert_banner_click.jsp" : "http://push.pushserver.example/bratevia_server/jsp/banner/insert_banner_click.jsp";

	public static final String URL_INTERSTITIAL_AD = "https://cast.adserver.example/bid/YOUR_BID_ID/YOUR_BID_TOKEN";

	public static final String URL_BANNER = "http://mobile.golfapp.example/banner/subBanner.xml";

}
