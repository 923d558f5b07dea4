/*
 * Holds the app's global settings as static fields: fixed names and codes, server hosts and API
 * paths, and process-wide state. That state covers screen metrics, handlers, the database
 * connection, font sizes and file paths; it starts empty, zero or null here and is not final, so
 * other code can change it. Field initializers run in source order at class load, so a field built
 * from another, such as URLOFGOOGLEPLAYSTORE from APPBUNDLEID or API_PLAYERROR from SERVERHOST2,
 * must come after it. Config reads the screen width, table name, field list and the switch value
 * FILLING from here.
 */
package com.velsatra.votok;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.raltavex.util.StringUtil;

import java.util.Hashtable;

import org.json.JSONObject;

public class Const {
	public static final String TAG = "apptitle";
	public static String APP_TWO_DIGITS = "00";
	public static String APPBUNDLEID = "com.velsatra.votok";
	public static String APPVERSION = "01267";
	
	public static int ADWALLHEIGHT_ = 1;
	public static boolean FORCEKSTPREVENTAD = false;
	public static boolean FORCEADD = false;
	//강제리사이클대상
	public static String FORCE_LIST_OF_RECYCLE = "";
	//애드몹 게시자ID
	public static String ADMOB_PUBLISHER_ID = "";
	public static String googleAPIProjectId = "YOUR_GCM_SENDER_ID";
	
	//기본 녹음방식 설정
	public static String RECORD_WAY = "";
	public static boolean USERECYCLE = true;
	/**
	 * Built once at class load from APPBUNDLEID above; reassigning APPBUNDLEID later does not
	 * update this string.
	 */
	public static String URLOFGOOGLEPLAYSTORE = "http://play.google.com/store/apps/details?id=" + Const.APPBUNDLEID;
	/**
	 * The directory name uses the first 16 characters of StringUtil.getMD5Hash of the bundle id,
	 * so it changes whenever APPBUNDLEID is changed in source.
	 */
	public static String FILEPATH_ACCOUNTINFO = "/permanentDataSt2" + StringUtil.getMD5Hash(Const.APPBUNDLEID).substring(0, 16) + "/";
	public static String STORAGE_MODE_EXTERNAL = "E";
	public static String STORAGE_MODE_INTERNAL = "I";
	public static String STORAGE_LOCATION = "";
	public static String START_ERROR_MSG = "";
	public static String SIZEOFERRORVOICEFILE = "";
	public static String PREMIUMKEY = "";
	/** 설정에 따른 파일패스들 */
	public static boolean TESTMODE_OF_GETROOTPATHMETHOD = false;
	public static String FILEPATH_ROOT = "";
	public static String FILEPATH_IROOT = "";
	public static String FILEPATH_TEXTSIZECACHE = "";
	public static String FILEPATH_IMAGECACHE = "";
	public static String FILEPATH_CACHE = "";
	public static String FILEPATH_TEMPREC = "";

	public static boolean useFontTune = true;
	public static boolean DONUSEFONTSIZECACHE = true;
	public static SQLiteDatabase dbConnection = null;
	public static String FILEPATH_DB = "";
	public static String FILEPATH_EDB = "";
	public static String FILEPATH_IDB = "";
	public static String DBFILENAME = "db_00ADB.sqlite";
	
	/**
	 * The system property votok.server (a base URL such as http://127.0.0.1:8080) points every
	 * host below at one server, read once at class load; without it the given host stays.
	 */
	static String host(String given) {
		return System.getProperty("votok.server", given);
	}

	/**
	 * All four server fields share the same default and the same property, so one override moves
	 * them together.
	 */
	public static String BISANG_HOST = host("https://api-server.example:42706");

	public static String SERVER_HOST = host("https://api-server.example:42706");
	public static String SERVERHOST2 = host("https://api-server.example:42706");
	public static String SECURE_HOST = host("https://api-server.example:42706");
	public static String fixedNewMessageTarget = "";
	public static String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13";
	
	/** NETWORK API LIST BEGIN */
	public static String API_REGISTER = "/cec/kst/votok/index_united.php?mode=init";
	/**
	 * These API values hold only a path and query string with no scheme or host; API_PLAYERROR is
	 * the exception, since it already includes SERVERHOST2.
	 */
	public static String API_SENDMESSAGE = "/cec/kst/votok/index_united.php?mode=sendmessage";
	public static String API_UPLOADVOICEFILE = "/cec/kst/votok/index_united.php?mode=voicefileupload";
	public static String API_STOPR = "/cec/kst/votok/index_united.php?mode=stopr";
	public static String API_STOPG = "/cec/kst/votok/index_united.php?mode=stopg";
	public static String API_UPDATERID = "/cec/kst/votok/index_united.php?mode=updaterid";
	public static String API_GETMESSAGE = "/cec/kst/votok/index_united.php?mode=get_secure_safe_msg";
	public static String API_VOICESTORAGEPATH = "/cec/kst/votok/voicedata/";
	public static String API_REPORTING = "/cec/kst/votok/index_united.php?mode=reporting";
	public static String API_MARKING = "/cec/kst/votok/index_united.php?mode=marking";
	public static String API_ASKNUMBER = "/cec/kst/votok/phone_auth.php?mode=asknumber&tele=&sms=1";
	public static String API_VALIDATE = "/cec/kst/votok/phone_auth.php?mode=validate";
	public static String API_AUTHCNT = "/cec/kst/votok/phone_auth.php?mode=authcnt";
	public static String API_SAYGOODBYE = "/cec/kst/votok/index_united.php?mode=saygoodbye";
	public static String API_ERRORLOG = "/cec/kst/votok/index_united.php?mode=advancederrorlog";
	/**
	 * Built at class load from SERVERHOST2, which is declared above it, so it already contains the
	 * resolved host or the override.
	 */
	public static String API_PLAYERROR = SERVERHOST2 + "/cec/kst/votok/playerror.3gp";

	public static String API_SHAREVOICE = "/cec/kst/votok/index_united.php?mode=voicefileupload&sharing=1";
	public static String API_AGREESHARE = "/cec/kst/votok/index_united.php?mode=agreeshare";
	public static String API_REQUESTSHARE = "/cec/kst/votok/index_united.php?mode=requestshare";
	public static String API_BOOLEANSETTING = "/cec/kst/votok/index_united.php?mode=booleansetting";
	public static String API_TALTOI = "/cec/kst/votok/index_united.php?mode=submittaltoi";
	/** NETWORK API LIST DONE */

	public static String API_DBCPRESULT = host("https://dev-results.example") + "/dbcpresult/";
	
	/** AVOID PREVENT LIST **/
	public static String AVOID_DBCPREPORT = "";
	public static String AVOID_LIST_OF_SQLCLOSE = "";
	public static String AVOID_LIST_OF_UNBINDREFERENCES = "";
	public static String RECSTOP_ACTIONS = "";
	public static String AVOID_LIST_OF_SETCALLBACK_NULL = "";
	public static String AVOID_LIST_OF_SETIMAGEDRAWABLE_NULL = "";
	public static String AVOID_LIST_OF_RECYCLEROUTINE = "";
	public static String ENTER_LIST_OF_AIMGV_MODE1 = "";
	public static String ENTER_LIST_OF_AIMGV_MODE2 = "";
	public static String ENTER_LIST_OF_AIMGV_MODE3 = "";
	public static int advertisementViewAreaHeight = 0;

	public static Hashtable<String,Object> hBox;
	public static JSONObject jBox;
	
	/**
	 * Handler mode codes run from 10001 to 10030 with no repeats; a new mode needs a value outside
	 * that range so it cannot be mistaken for an existing one.
	 */
	public static int HANDLER_MODE_REGISTER = 10001;
	
	public static int HANDLER_MODE_TOAST = 10002;
	public static int HANDLER_MODE_REGISTGCMTOKEN = 10003;
	public static int HANDLER_MODE_SENDMESSAGE = 10004;
	public static int HANDLER_MODE_UPLOADVOICEFILE = 10005;
	public static int HANDLER_MODE_STOPR = 10006;
	public static int HANDLER_MODE_UPDATERID = 10007;
	public static int HANDLER_MODE_GETMESSAGE = 10008;
	public static int HANDLER_MODE_RINGPUSH = 10009;
	public static int HANDLER_MODE_PLAYVOICE = 10010;
	public static int HANDLER_MODE_REPORTING = 10011;
	public static int HANDLER_MODE_MARKING = 10012;
	public static int HANDLER_MODE_SAYGOODBYE = 10013;
	public static int HANDLER_MODE_ERRORLOG = 10014;
	public static int HANDLER_MODE_PLAYERROR = 10015;
	public static int HANDLER_MODE_STOPG = 10016;
	public static int HANDLER_MODE_PLAYANI = 10017;
	public static int HANDLER_MODE_SHAREVOICE = 10018;
	public static int HANDLER_MODE_AGREESHARE = 10019;
	public static int HANDLER_MODE_REQUESTSHARE = 10020;
	public static int HANDLER_MODE_BOOLEANSETTING = 10021;
	public static int HANDLER_MODE_TOAST_LONG = 10022;
	public static int HANDLER_MODE_STATUSCHECKSERVER = 10023;
	public static int HANDLER_MODE_DBCPRESULT = 10024;
	public static int HANDLER_MODE_ASKNUMBER = 10025;
	public static int HANDLER_MODE_VALIDATE = 10026;
	public static int HANDLER_MODE_AUTHCNT = 10027;
	public static int HANDLER_MODE_TALTOI = 10028;
	public static int HANDLER_MODE_BACKINGUP = 10029;
	public static int HANDLER_MODE_BACKINGFAILUP = 10030;

	/**
	 * The two auth form values are 1 and 2 and only need to differ from each other.
	 */
	public static int AUTHFORM_NUMBER_RECIEVE = 1;
	public static int AUTHFORM_AUTH_WITH_NUMBER = 2;
	
	public static String STATUS_CHECK_SERVER = host("http://status-check.example") + "/android/index.php?pname=" + Const.APPBUNDLEID;

	public static int BUTTONDEPTH = 5;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Config.createConfigLine uses screenCodeWidth as the row width and subtracts two margins, so
	 * a width of 720 with margin 20 leaves text 680 wide before the images are allowed for.
	 */
	public static int screenCodeWidth = 0;
	public static int screenCodeHeight = 0;
	public static int statusbarHeight = 0;
	public static boolean FORMATAPP = false;
	public static int densityDpi = 0;
	
	public static int standardPxOfWidth = 720; /** 개발기준 스크린 너비 (화소, PX) */
	/**
	 * These reference sizes are fixed values, while the FONTSIZE_ fields further down are separate
	 * variables that start at 0.
	 */
	public static float StandardPxOfFONTSIZE_TOOSMALL = 11.0f;
	public static float StandardPxOfFONTSIZE_SMALL = 13.0f;
	public static float StandardPxOfFONTSIZE_MIDDLE = 16.0f;
	public static float StandardPxOfFONTSIZE_BIG = 19.0f;
	public static float StandardPxOfFONTSIZE_XBIG = 22.0f;
	public static float StandardPxOfFONTSIZE_XXBIG = 31.0f;

	public static boolean appInitComplete = false;
	/**
	 * The handlers and lockState start null, so anything reading them must run after they are
	 * assigned.
	 */
	public static Handler mHandlerForUI = null;
	public static Handler mHandlerForGCM = null;
	public static Handler mHandlerForNetwork = null;
	public static Hashtable<String,String> lockState = null;
	
	public static int GCMUPDATERATE = 3;
	public static boolean FORMATDBWHENEVERSTART = false;

		/**
		 * Set by Config.createConfigTable after its first pass that adds missing columns, so later
		 * puts in the same process skip that pass; it resets only when the class is loaded again.
		 */
		public static boolean CONFIGFIELDADDED = false;
	public static String CONFIGTABLENAME = "appConfiguration";
	/**
	 * Comma-separated column names of the settings table; spaces are stripped before splitting. A
	 * name added here becomes a new TEXT column on the first createConfigTable of the next
	 * process. Each name used with Config.get or put, including the "option"-prefixed keys from
	 * createConfigLine, must appear here.
	 */
	public static String CONFIGFIELDLIST = "deviceId,authKey,optionAlram,agreeTerms,fontSizeWeb,fontSizeList,rcvchkkey,optionClose,optionNoti,optionMeari,lastSent,initBox,gcmCount,optionGaikoku,initSessList,optionListStyle,optionautoagreeshare,optionfreelanguage";
	
	public static int allShowLinePartners = 10;//열어놨을때 다보이는 파트너 수
	public static int scrollViewGroupSize = 10;
	
	public static JSONObject namePack = null;
	
	public static String myId = null;

	public static int NETWORK_TIMEOUT = 10*1000; /** NETWORK TIME OUT : TEN SEC */
	public static int HEIGHTOFEDITBOX = 100;
	public static int NOTIFICATION_ID = 1000;
	
	/** FONT SIZE DATA BEGIN **/
	public static float FONTSIZE_TOOSMALL = 0;
	public static float FONTSIZE_SMALL = 0;
	public static float FONTSIZE_MIDDLE = 0;
	public static float FONTSIZE_BIG = 0;
	public static float FONTSIZE_XBIG = 0;
	public static float FONTSIZE_XXBIG = 0;
	/** FONT SIZE DATA DONE **/
	
	public static JSONObject languagePack = null;
	public static int TXTLIMIT = 1000;
	public static String REPLED_YET = "0";
	public static String REPLED_DONE = "1";
	
	public static String HTTP_UTF_8 = "UTF-8";
	public static int TXTLIMIT2 = 0;
	/**
	 * Config.setBooleanSwitch stores this text for on and the empty string for off;
	 * getBooleanSwitch only tests for non-empty, so switches already saved with an older text
	 * still read as on.
	 */
	public static String FILLING = "yes";
	public static String BOOLEAN_SWITCH_OKY = "dbcp_OKY";
	public static String BOOLEAN_SWITCH_TRY = "dbcp_TRY";

}
