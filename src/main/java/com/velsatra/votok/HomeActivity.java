/*
 * Hosts the app's single screen: it builds every view in code on stageBox, runs the terms and
 * phone checks, records and plays voice messages, and walks the unanswered talks stored in the
 * talkHistory table. Startup runs onCreate, realSetContent, initStart (phone-state permission) and
 * initApp, which calls createUI and openWindow, while consent and the Mobile Ads SDK are set up
 * alongside. Views are found again by handle name through ViewUtil, so names such as recSet,
 * messageSet and guideText2 tie the view builders to changeRecSetMode and the recording methods.
 * Shared public fields carry the state: screenMode picks what the back button closes, rec_status
 * gates recording and playback, and personCursor, personCount and depthCursor choose the message
 * on screen. Settings persist as base64 JSON through Config, with in-memory copies in Const.jBox,
 * Const.hBox and Const.lockState.
 */
package com.velsatra.votok;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.raltavex.util.AEditText;
import com.raltavex.util.AImageView;
import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.AdvancedScrollView;
import com.raltavex.util.BScrollView;
import com.raltavex.util.CommonUtil;
import com.raltavex.util.DBUtil;
import com.raltavex.util.FButton;
import com.raltavex.util.FileUtil;
import com.raltavex.util.JSONUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other classes reach this activity through the static mContext and its public fields, so renaming
 * a field or a view handle name used here can break callers that look them up.
 */
public class HomeActivity extends Activity {
	/**
	 * Every overlay (recSet, dialogs, terms lines, phone-auth views, the test scroll) is added
	 * straight into stageBox, so lookups by handle name for those views search here rather than in
	 * windowNew or windowBox.
	 */
	public ViewGroup stageBox=null;           // 스테이지 뷰
	/**
	 * The visibility of windowNew also drives getCurrentSendMode, so showing or hiding it switches
	 * recording and stopping between new-message mode and reply mode.
	 */
	public AView windowNew=null;              //녹음 창
	/**
	 * preparePlaySet rebuilds the single messageSet child of windowBox on each call; guideText4
	 * and newBtn are its permanent children.
	 */
	public AView windowBox=null;
	/**
	 * Both ad areas start GONE in createUI; finishAllThingBeforeStartup makes them visible only
	 * for a device that is already registered.
	 */
	public AView areaAdWall=null;
	public AView areaAd=null;

	/**
	 * backPressedAction reads screenMode to choose what to close. Values set in this class include
	 * recset_new, recset_keep, all_phistory, dialog.removetalk and dialog.sub.removetalk, and ""
	 * means no special screen is open.
	 */
	String screenMode="";
	/**
	 * The Mobile Ads initialization callback sets this to true, and the banner builder adds an
	 * AdView only after that.
	 */
	public boolean admobInit=false;
	/**
	 * personCursor is passed as targetpos to getTheOldestTalk, so it indexes the unanswered rows
	 * in seq order; controlPersonCursor keeps it between 0 and personCount-1.
	 */
	public int personCursor=0;                //리스팅 중인 화자 커서
	public int depthCursor=0;                 //리스팅 중인 화자의 메시지 깊이
	/**
	 * initPlaySet sets personCount to -1 as a marker, and preparePlaySet replaces that marker with
	 * the current number of unanswered rows.
	 */
	public int personCount=0;                 //역대 대화한 화자의 수
	/**
	 * appStatus_ is 1 while the activity is loading or resumed and 0 after onPause; only
	 * setAppStatus writes it.
	 */
	public int appStatus_=1;
	/**
	 * rec_status is 0 when idle, 1 from MediaRecorder.start until the 500 delay ends, and 2 while
	 * recording; releasePR(2) puts it back to 0. Most buttons act only at 0.
	 */
	public int rec_status=0;
	/**
	 * rec_record_timeChecker adds one to rec_second per 100 delay, and recording stops once it
	 * passes 200.
	 */
	public int rec_second=0;
	/**
	 * replyRec sets touchLock while it builds a reply recorder; prepareRecSet clears it, and so
	 * does a JSON error in replyRec.
	 */
	public boolean touchLock=false;
	/**
	 * permission_touch_lock stops a second RECORD_AUDIO request while one is still pending; each
	 * permission handler clears it, and onPause resets it.
	 */
	public boolean permission_touch_lock=false;
	/**
	 * initApp assigns mContext, and static helpers such as makeCheckLine build their views with
	 * it, so it stays null until initApp has run.
	 */
	public static HomeActivity mContext;

	/**
	 * initProcTime stores the start time that calcSaveProcTime measures from.
	 */
	public void initProcTime() {
		procTime=System.currentTimeMillis();
	}
	/**
	 * Logs the milliseconds since initProcTime and then zeroes procTime, so a second call without
	 * a new start logs nothing. Example: a start at 1000 and a call at 1450 log "ptm:450".
	 */
	public void calcSaveProcTime() {
		if(procTime>0) {
			long tim=System.currentTimeMillis()-procTime;
			procTime=0;
			ErrorLog.leln("ptm:"+tim);
		}
	}

	/**
	 * An empty directory serves as an on-disk flag: if it exists it is deleted, and if not it is
	 * created, so each call flips the host that getServerHost returns, and the choice survives
	 * restarts.
	 */
	public static void setServerSwitch() {
		String flag=Const.FILEPATH_ROOT+"/use_second_host_vi/";
		File f=new File(flag);
		if(f.isDirectory()) {
			f.delete();
		}
		else {
			f.mkdirs();
		}
	}
	/**
	 * Returns BISANG_HOST while the flag directory from setServerSwitch exists and SERVER_HOST
	 * otherwise.
	 */
	public static String getServerHost() {
		String flag=Const.FILEPATH_ROOT+"/use_second_host_vi/";
		File f=new File(flag);
		if(f.isDirectory()) {
			return Const.BISANG_HOST;
		}
		else {
			return Const.SERVER_HOST;
		}
	}
	/**
	 * Forwards every key event seen before the input method to dispatchKeyEvent, so a back press
	 * made while the keyboard is up still reaches the activity's key handling; the back-key branch
	 * is empty.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_DOWN) {
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Const.hBox is created on first use and lives only in memory for the process; a null key or
	 * value is ignored, and exceptions are swallowed.
	 */
	public static void setHBox(String key,String val) {
		try {
			if(Const.hBox == null) {
				Const.hBox = new Hashtable<String, Object>();
			}
			if(key!=null&&val!=null) {
				Const.hBox.put(key, val);

			}
		}
		catch(Exception ex) {
				;
		}
	}
	/**
	 * A missing key, a map not yet created, or a stored value that is not a String (its
	 * ClassCastException is caught) all give "" rather than null.
	 */
	public static String getHBox(String key) {
		String ret="";
		try {
			if(key!=null && Const.hBox != null) {
				ret=(String)Const.hBox.get(key);
			}
		}
		catch(Exception ex) {
				;
		}
		if(ret==null) {
			ret="";
		}
		return ret;
	}
	/**
	 *
	 * 첫회 등록으로 설정
	 *
	 */
	public static void setFirstTime() {
		// onCreate calls this on every activity creation, so the "inited" flag goes back to ""
		// each time the activity is created.
		setHBox("inited","");
	}
	/**
	 *
	 * 2회등록
	 *
	 */
	public static void setSecondTime() {
		// Only this method writes "1", so isSecondTimeOfRegist becomes true once it runs after the
		// last setFirstTime.
		setHBox("inited","1");
	}
	/**
	 * 첫회등록 여부
	 *
	 * @return (boolean)
	 *
	 */
	public static boolean isFirstTimeOfRegist() {
		try {
			// Also true when "inited" was never set, because getHBox turns a missing key into "".
			return "".equals(getHBox("inited"));
		}
		catch(Exception ex) {
			;
		}
		return false;
	}
	/**
	 * 이회등록 여부
	 *
	 * @return (boolean)
	 */
	public static boolean isSecondTimeOfRegist() {
		try {
			// True only for the exact value "1"; a missing key reads as "" and gives false.
			return "1".equals(getHBox("inited"));
		}
		catch(Exception ex) {
			;
		}
		return false;
	}
	/******************************************************************************************
	 *
	 * 환경 설정자료 갱신
	 *
	 *-----------------------------------------------------------------------------------------
	 *
	 * String key: 항목명
	 * String val: 값
	 *
	 *
	 ******************************************************************************************/
	public static void updateInitData(String key, String val) {
		// The stored initData is loaded first, so an update made before any read does not replace
		// values that exist only in Config.
		loadInitBoxData();
		try {
			// Nothing stored yet: the key starts a new initData object.
			if(!JSONUtil.isKeyExists(Const.jBox, "initData")) Const.jBox.put("initData", new JSONObject());
			// A null key or value skips the put, but the whole initData object is still written
			// back below.
			if(key!=null && val!= null) {
				Const.jBox.getJSONObject("initData").put(key,val);
			}
			// The whole initData object is saved as base64 JSON under initBox, so each update
			// rewrites every key; loadInitBoxData decodes this same format.
			Config.put("initBox", StringUtil.getBase64encode(Const.jBox.getJSONObject("initData").toString()));
		}
		catch(JSONException ex_) {                      ;
		}

	}
	/**
	 * A key absent from initData, or an initData that is missing entirely, raises a JSONException
	 * that is caught, so the result is "".
	 */
	public static String getInitData(String key) {
		String ret="";
		loadInitBoxData();
		if(Const.jBox!=null) {
			try {
				ret=Const.jBox.getJSONObject("initData").getString(key);
			}
			catch(JSONException ex) {
				;
			}
		}
		// Only the first character of autoSendRate is kept (for example "25" becomes "2"), so
		// autoSend always sees a one-digit rate.
		if(key.equals("autoSendRate")) {
			if(ret.length()>1) {
				ret=ret.substring(0,1);
			}
		}
		return ret;
	}
	/**
	 * Decodes initBox only while jBox has no initData, so after the first load the in-memory copy
	 * is used and initBox is not read again; an empty initBox leaves initData absent until
	 * updateInitData creates it.
	 */
	public static void loadInitBoxData() {
		try {
			if(Const.jBox==null) {
				Const.jBox= new JSONObject();
			}
			if(!JSONUtil.isKeyExists(Const.jBox, "initData")) {
				String d=Config.get("initBox");
				if(!d.equals("")) {
					d=StringUtil.getBase64decode(d);
					Const.jBox.put("initData", new JSONObject(d));
				}
			}
		}
		catch(JSONException ex_) {                      ;
		}
	}
	/**
	 * Blanks lastSent, so a later autosend finds empty content and sends nothing.
	 */
	public static void removeLastSend() {
		Config.put("lastSent","");
	}
	/**
	 * Mode "autosend" resends the stored lastSent text, and mode "keep" stores ct_ as the new
	 * lastSent. Both act only while optionMeari is empty, so the switch in refreshMeariBtn turns
	 * the feature off.
	 */
	public static void controlLastSend(String mode, Object ct_) {
		try {
			// The config table must have at least one row whose first row holds both lastSent and
			// initBox columns; otherwise, or on a JSON error, nothing happens in either mode.
			JSONArray logs = DBUtil.query("select * from "+Const.CONFIGTABLENAME+";");
			if(logs.length()<=0) {
				return;
			}
			if(!JSONUtil.isKeyExists(logs.getJSONObject(0), "lastSent")) {
				return;
			}
			if(!JSONUtil.isKeyExists(logs.getJSONObject(0), "initBox")) {
				return;
			}

		}
		catch(JSONException ex) {
			return;
		}
		if(mode.equals("autosend")) {
			String meari=Config.get("optionMeari").trim();
			// lastSent is URL-decoded before sending; empty content or a non-empty optionMeari
			// skips Core.sendMessage.
			String mcontent=StringUtil.getURLDecode(Config.get("lastSent"));
			if(!mcontent.equals("") && meari.equals("")) {
				Core.sendMessage(null,null,mcontent,"autosendMode");

			}
		}
		if(mode.equals("keep")) {
			try {
				if("".equals(Config.get("optionMeari").trim())) {
					// ct_ is cast to String, so a non-string value throws, the catch ignores it,
					// and nothing is stored.
					Config.put("lastSent", (String)ct_);
				}
			}
			catch(Exception ex) {
				;
			}
		}
	}
	/**
	 * 백 버튼이 눌렸을 경우의 처리
	 *
	 *
	 * @return (boolean)
	 */
	public boolean backPressedAction() {
		// Each check runs only while ret is still false, so the first matching state wins and the
		// order of the blocks is their priority. A true result means something was closed; false
		// lets onBackPressed show the exit popup.
		boolean ret=false;

		// The settings window is checked first, so a back press closes it before any screenMode
		// state is looked at.
		AView configSettingFeature=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "settingWindow");            //설정 화면

		if(configSettingFeature!=null) {                                                                                                                //조건 검색
			if(configSettingFeature.getVisibility()==View.VISIBLE) {            //설정화면이 나와 있다면
				ret=true;                                                                                                //설정 화면을 없애고
				configSettingFeature.setVisibility(View.GONE);
			}
		}
		// The first-greeting dialog is dismissed by its black-screen handle and screenMode is
		// cleared.
		if(screenMode.equals("dialog.firstgreeting")&&ret==false) {                //인사 멘트 처음 듣는 중
			Dialog.dismissDialogBox(stageBox, "blackForGreeting");
			screenMode="";
			ret=true;
		}
		// Active recording (rec_status 2) is stopped before any recorder window is closed, so one
		// back press stops recording and a second one closes the window.
		if(rec_status==2&&ret==false) {                //레코딩 중
			Log.d("", "adsfaf:1");
			rec_stopRec();                                                //중단
			ret=true;
		}
		// For a new recording the overlay is removed without calling releaseRec.
		if(screenMode.equals("recset_new")&&ret==false) {        //새로 녹음을 시작한 다음
			Log.d("", "adsfaf:2");
			screenMode="";
			removeRecSet();                                                //새로녹음 창을 닫고
			ret=true;
		}
		// Leaving the remove dialog opened from the talk list returns to all_phistory, so the next
		// back press closes the list itself.
		if(screenMode.equals("dialog.sub.removetalk")&&ret==false) {                //대화를 삭제하려고 대화 목록창에 있는 중
			Log.d("", "adsfaf:6");
			Dialog.dismissDialogBox(stageBox, "blackForRemove");
			screenMode="all_phistory";
			ret=true;
		}
		// Closing the talk history also drops currentSessionLineView so no stale line stays bound.
		if(screenMode.equals("all_phistory")&&ret==false) {                //대화를 리스팅 중인 다음
			currentSessionLineView=null;
			HistoryTalk.openWindow(false,mContext,"");
			ret=true;
		}
		if(screenMode.equals("all_history")&&ret==false) {                //히스토리를 리스팅 중이라면
			HistorySession.openWindow(false,mContext);
			ret=true;
		}
		// The reply recorder releases player and recorder before its overlay is removed; if the
		// talk history view is still open, screenMode goes back to all_phistory so the next back
		// press closes it.
		if(screenMode.equals("recset_keep")&&ret==false) {                //녹음 다듬기 중이라면
			Log.d("", "adsfaf:3");
			screenMode="";
			releaseRec();
			removeRecSet();                                                //팝업틀 없애고
			if(HistoryTalk.getTalkHistoryView(mContext)!=null) {
				screenMode="all_phistory";
			}
			ret=true;
		}
		// The second send-confirm dialog is dismissed back to no mode.
		if(screenMode.equals("dialog.send2")&&ret==false) {                //녹음 다듬기 확인 중이라면
			Log.d("", "adsfaf:4");
			Dialog.dismissDialogBox(stageBox, "blackForSend");
			screenMode="";
			ret=true;
		}
		// The first send-confirm dialog returns to recset_keep rather than "", so the next back
		// press closes the reply recorder.
		if(screenMode.equals("dialog.send1")&&ret==false) {

			Log.d("", "adsfaf:5");
			Dialog.dismissDialogBox(stageBox, "blackForSend");
			screenMode="recset_keep";
			ret=true;
		}
		// This remove-confirm dialog comes from the playback screen and goes back to no mode,
		// unlike the list version above.
		if(screenMode.equals("dialog.removetalk")&&ret==false) {                //대화 삭제 확인창이 떠 있는 중
			Log.d("", "adsfaf:6");
			Dialog.dismissDialogBox(stageBox, "blackForRemove");
			screenMode="";
			ret=true;
		}

		return ret;
	}
	/**
	 * 백버튼 처리
	 *
	 *
	 */
	@Override
	public void onBackPressed() {

		// Before startup finishes, every back press offers to quit.
		if(Const.appInitComplete) {
			if(backPressedAction()==false) {                //해당안되는 기능인 다음
				showDefaultClosePopup();//기본 종료 팝업으로 대체
			}
		}
		else {                                //이건 시작안됬었을경우
			showDefaultClosePopup();        //기본 종료 팝업으로 대체
		}
	}
	/**
	 * 기본 종료 팝업을 띄운다
	 *
	 *
	 */
	private void showDefaultClosePopup() {
		// The positive button finishes the activity; a null negative listener only dismisses the
		// dialog.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle("").setMessage(Caption.getCaption("61"));

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(Caption.getCaption("62"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(Caption.getCaption("63"), null);
		alertDialog.show();
	}
	/**
	 *
	 * 주소를 잘라서 붙여주는 기능
	 *
	 * @param path				(String)
	 * @param parameter_name	(String)
	 * @param value				(String) *:=대치
	 *
	 *
	 * @return (java.lang.String)
	 */
	public String controlUrl(String path,String parameter_name,String value) {
		// Rebuilds path with one query parameter replaced by value. Example: ("a/b?x=1&y=2", "y",
		// "9") gives "a/b?x=1&y=9&", with a trailing "&".
		String[] sps;
		String paramName,paramValue;
		String tmps="";
		String params="";
		int pos=-1;

		// A path without "?" or with nothing after it (for example "a?" splits into one piece)
		// returns "?".
		pos=path.indexOf("?");
		if(pos>-1) {
			sps=path.split("\\?");

			if(sps.length>=2) {
				paramName=sps[0];
				tmps=sps[1];
			}
			else {                                                                        //처리 불가
				return "?";
			}
		}
		else {                        //변환 불가
			return "?";
		}
		String basePath=paramName;


		// Pieces without "=" are dropped; for a piece such as "k=a=b" only the text between the
		// first and second "=" is kept, so it becomes "k=a".
		sps=tmps.split("&");

		for(int i=0;i<sps.length;i++) {
			pos=sps[i].indexOf("=");
			if(pos>-1) {
				paramName=sps[i].split("=")[0];
				paramValue=sps[i].split("=",-1)[1];
				if(paramName.equals(parameter_name)) {
					paramValue=value;
				}
				params+=paramName+"="+paramValue+"&";
			}
		}

		return basePath+"?"+params;        //합쳐서...
	}
	/**
	 * Returns the child whose bottom edge (top plus height) is largest; it returns null when there
	 * are no children or every bottom is at or above 0, and every child must be an AView or the
	 * cast throws.
	 */
	public AView getMostDeepView(ViewGroup target) {
		int top=0;
		AView xview = null;
		int b=0;

		for(int i=0;i<target.getChildCount();i++) {
			AView aView = (AView)target.getChildAt(i);
			b=aView.getTop_()+aView.getHeight_();
			if(top<b) {
				xview=aView;
				top=b;
			}
		}
		return xview;

	}
	public static Context getContext() {
		return mContext;
	}
	/**
	 * intents예제
	 *
	 * @param h
	 */
	public void getIntents(String h) {
		Intent intent=getIntent();
		Bundle extras=intent.getExtras();
		if(extras!=null) {
			String x=extras.getString("value1");
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// After startup, any recording or playback left from before the pause is released, the
		// status goes back to 1 and the pending notification with NOTIFICATION_ID is cancelled.
		if(Const.appInitComplete) {
			releaseRec();
			setAppStatus(1);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Const.NOTIFICATION_ID);
		}
		else {
			// 시작 실패
			if(Const.START_ERROR_MSG!=null&&!Const.START_ERROR_MSG.equals("")&&App.getContext()!=null) {
				// If startup failed, the stored error message is shown as a long toast, but only
				// when App has a context to show it with.
				CommonUtil.toastLong(Const.START_ERROR_MSG,App.getContext());
			}
		}
	}
	/**
	 * An empty autoSendRate turns the feature off. Otherwise the last message is resent only when
	 * SimpleCrypto.makeRandom(1, rate) returns 1, so a larger rate makes resending rarer.
	 */
	public static void autoSend() { // 일정 확률로 알아서 자동전송
		Log.d("", "메아리");
		String sendRate=HomeActivity.getInitData("autoSendRate");

		if(!sendRate.equals("")) {
			int n=SimpleCrypto.makeRandom(1, Integer.parseInt(sendRate));
			if(n==1) {
				HomeActivity.controlLastSend("autosend",null);
			}
	    }
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only after startup: onPause marks the app as paused, may resend the last message, and
		// releases recording and playback.
		if(Const.appInitComplete) {
			setAppStatus(0);
			Log.d("", "playevent:onPause()");
			HomeActivity.autoSend();
			releaseRec();

			// Cleared so that a permission request left open across the pause does not block the
			// record buttons afterwards.
			permission_touch_lock=false;

		}

	}
	/**
	 * rec_stop acts only when a player exists, and rec_stopRec only when rec_status is 2 with a
	 * recorder, so calling this while idle changes nothing but the gc hint.
	 */
	public void releaseRec() {
		rec_stop();
		rec_stopRec();
		System.gc();
	}
	//==================================================================================================================
	//---------------------------- START APP ---------------------------------
	//==================================================================================================================
	/**
	 * 폰 권한 받기 및 초기화 진행
	 *
	 */
	public void initApp() {

		// Display metrics are set first because screenCodeWidth, screenCodeHeight and screenWidth
		// size every view built below.
		Displays.initDisplayInformation(HomeActivity.this);        //화면 초기화

		// Nothing is built unless startup is complete and storage is writable; the layout is set
		// only if realSetContent has not already set it.
		if(Const.appInitComplete&&FileUtil.checkWritable(HomeActivity.this)) {
			if(stageBox==null) {
				setContentView(R.layout.home_activity);
				stageBox=(ViewGroup) findViewById(R.id.stageHomeActivity);
				stageBox.setBackgroundColor(Color.BLACK);
			}
            // ADWALLHEIGHT_ is worked out from getHeightOfWall with ViewUtil.xSize before
            // createUI, which uses it to place the ad wall and size both windows.
            Const.ADWALLHEIGHT_=ViewUtil.xSize(HomeActivity.getHeightOfWall(),Const.screenWidth);
			// mContext must be set before createUI, because the views and the static helpers it
			// calls are built with mContext.
			mContext=HomeActivity.this;
			setAppStatus(1);						 //로딩 시작

			initIfNoSerialDevice();

			Account.setDeviceId_(mContext);                               //아이디용 작성

			createUI();                              //UI 시작

			// openWindow("") hides both windows, so the terms or phone-auth views drawn next sit
			// on a clear stage.
			openWindow("");                         //냅다 열기 해버린다

			boolean termsAgreed=isAgreedWithTerms();

			// isTaltoi needs both its directory flag and its preference; when it is true, a dialog
			// that cannot be cancelled closes the app and neither terms nor registration runs.
			if(isTaltoi()) {
				new AlertDialog.Builder(this).setTitle("탈퇴되었습니다").setCancelable(false).setMessage("이용해주셔서 감사합니다").setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				}).show();
			}
			else {
				// Without the agreed directory the terms screen is drawn; with it the device
				// registers right away.
				if(!termsAgreed) {                                    //약관동의가 안됬다면
					showTerms();
				}
				else {
					Core.register(HomeActivity.this);            //네트크로 가입을 위해 데이터를 전송한다.
				}
			}
		}
	}
	/**
	 * Layout: the header sits at the top, a 100-tall confirm bar at the bottom, and the scroll
	 * fills the space between with a gap of 5. Example: height 1280 and header 60 give a scroll
	 * 1115 tall.
	 */
	public void showPage(String str,String headerTitle) {

		ATextView topTitle=new ATextView(0,0,Const.screenCodeWidth,mContext,"paper_page_headtitle",null);        //팝업창 - 헤더
		topTitle.setTextSize(30);
		topTitle.setTextColor(Color.WHITE);
		topTitle.setBackgroundColor(Color.argb(255, 128, 0, 0));
		topTitle.setString(headerTitle);
		stageBox.addView(topTitle);

		FButton bb=new FButton(0,Const.screenCodeHeight-100,Const.screenCodeWidth-5,100,mContext,Caption.getCaption("161").trim(),"paper_page_content",null);        //팝업창 - 확인 버튼
		bb.setBackgroundColor(Color.argb(255,70,70,70));
		stageBox.addView(bb);

		BScrollView scroll =new BScrollView(0,topTitle.getHeight_(),Const.screenCodeWidth,Const.screenCodeHeight-(100+topTitle.getHeight_()+5),mContext,"paper_page_scroll",null);
		try {
			scroll.setBackgroundColor(Color.BLACK);
		}
		catch(Exception ex) {}
		stageBox.addView(scroll);

		ATextView vui=new ATextView(10,10,Const.screenCodeWidth-20,mContext,"",null);        //팝업창 몸체
		vui.setTextSize(20);
		vui.setTextColor(Color.WHITE);
		vui.setBackgroundColor(Color.TRANSPARENT);
		vui.setString(str);
		scroll.addSubView(vui,vui.getWidth_(),vui.getHeight_());

		// The confirm button removes the header, scroll and itself through the captured locals, so
		// nothing else needs to look them up by name.
		bb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bb.suicide();								//지우고
				scroll.suicide();
				topTitle.suicide();
			}
		});
	}
	/**
	 * Builds the confirm bar and summary text, then the four check lines, and shifts the lines so
	 * they end just above the summary.
	 */
	public void showTerms() {
		int terms_margin=Const.screenCodeWidth/40;

		FButton bb=new FButton(0,Const.screenCodeHeight-100,Const.screenCodeWidth,100,mContext,Caption.getCaption("156").trim(),"terms_dong2handa",null);
		bb.setBackgroundColor(Color.argb(255,70,70,70));
		stageBox.addView(bb);

		bb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Only the modu checkbox is tested, relying on makeCheckLine to keep it checked
				// exactly when every other line is checked.
				if(!HomeActivity.isChecked( (AView) HomeActivity.getModuChecklines(HomeActivity.this.stageBox).pocket)) {                //전체항목 동의 체크를 안했다면
					AlertDialog.Builder alertDialog=new AlertDialog.Builder(view.getContext());
					alertDialog.setTitle(Caption.getCaption("157")).setCancelable(false).setMessage(Caption.getCaption("158")).setPositiveButton(Caption.getCaption("161"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					});
					alertDialog.show();
				}
				else {
					// The authbtnclick lock is set here and never cleared in this method, so later
					// taps do nothing while it stays set.
					if(!HomeActivity.lock("authbtnclick")) {                                                 //중복 클릭 방지
						HomeActivity.setLock("authbtnclick", true);
						PhoneAuth.authcnt(HomeActivity.this.stageBox.getContext());
					}
				}
			}
		});

		ATextView summaryText=new ATextView(0,0,Const.screenCodeWidth-(terms_margin*2),mContext,"terms_simpleyoyak",null);                        //간단 요약 텍스트 필드 그리기 , 일단 끝에쓰기
		summaryText.setTextSize(12);
		summaryText.setTextColor(Color.LTGRAY);
		summaryText.setBackgroundColor(Color.TRANSPARENT);
		summaryText.setString(Caption.getCaption("162").trim());
		stageBox.addView(summaryText);

		// The summary sits above the 100-tall button with a gap of terms_margin.
		summaryText.setTop_(Const.screenCodeHeight-((summaryText.getHeight_()+100)+terms_margin));
		summaryText.setLeft_(terms_margin);

		// Lines are first placed top to bottom from 0, each starting at the sum of the heights
		// above it, so terms_mm ends as the bottom of the last line.
		AView allAgreeLine=makeCheckLine(stageBox, Caption.getCaption("150").trim(), "modu", false, false,0);							//전체 동의				: 0
		int terms_mm=allAgreeLine.getHeight_();
		AView ageLine=makeCheckLine(stageBox, Caption.getCaption("151").trim(), "age", true, false,terms_mm);								//연령 확인
		terms_mm+=ageLine.getHeight_();
		AView eulaLine=makeCheckLine(stageBox, Caption.getCaption("152").trim(), "eula", true, true,terms_mm);								//이용약관
		terms_mm+=eulaLine.getHeight_();
		AView privacyLine=makeCheckLine(stageBox, Caption.getCaption("153").trim(), "privacy", true, true,terms_mm);
		terms_mm+=privacyLine.getHeight_();


		int aa=terms_mm-summaryText.getTop_()+terms_margin;

		allAgreeLine.setTop_(allAgreeLine.getTop_()-aa);
		ageLine.setTop_(ageLine.getTop_()-aa);
		eulaLine.setTop_(eulaLine.getTop_()-aa);
		privacyLine.setTop_(privacyLine.getTop_()-aa);
	}
	/**
	 * Compares every KISAPRIVACY_ line except the modu line; getModuChecklines must find a modu
	 * line for the equals test.
	 */
	public static boolean areAllChecked(ViewGroup v) {

		AView allAgreeLine=getModuChecklines(v);
		AView b;
		int total=0;
		int checked=0;
		List<AView> all;

		all=getChecklines(v);
		for(int i=0;i<all.size();i++) {
			b=all.get(i);
			if(!allAgreeLine.equals(b)) {                //모두 동의 동의항목이 아니면
				total++;
				if(isChecked((AView) b.pocket)) {
					checked++;
				}
			}
		}
		// With only the modu line present, total and checked are both 0, so the result is true.
		return total==checked;
	}
	/**
	 * alpha is cast to int, so only a full 1.0 counts as checked and makeCheckLine's 0.3 reads as
	 * 0.
	 */
	public static boolean isChecked(AView a) {
		return ((int)a.getAlpha()==1);
	}
	/**
	 * Collects direct AView children whose handleName starts with the KISAPRIVACY_ prefix, in
	 * child order.
	 */
	public static List<AView> getChecklines(ViewGroup v) {

		AView a;
		List<AView>ret=new ArrayList<AView>();

		for(int i=0;i<v.getChildCount();i++) {
			if(AView.class.isInstance(v.getChildAt(i))) {
				a=(AView) v.getChildAt(i);
				if(a.handleName.indexOf("KISAPRIVACY_")==0) {
					ret.add(a);
				}
			}
		}
		return ret;
	}
	/**
	 * Picks the first check line whose second "_" segment is modu. A handleName without "_" throws
	 * and the catch skips it; null is returned if none matches.
	 */
	public static AView getModuChecklines(ViewGroup v) {
		List<AView> all=getChecklines(v);
		AView a;

		for(int i=0;i<all.size();i++) {
			a=all.get(i);
			try {
				Log.d("",a.handleName);
				if(a.handleName.split("_")[1].equals("modu")) {
					return a;
				}
			}
			catch(Exception ex) {
				;
			}
		}
		return null;
	}
	/**
	 * Builds one terms line: resInsert adds an extra caption after the text, and naddNunderline
	 * adds a right-hand hotspot that opens the full text; without it the autoYes caption is
	 * hidden.
	 */
	public static AView makeCheckLine(ViewGroup stageBox, String originText,String nickname,boolean resInsert,boolean naddNunderline,int top) {

		int terms_margin=Const.screenCodeWidth/40;

		// The starting top of margin*9 is temporary; setTop_(top) at the end places the line.
		final AView a=new AView(terms_margin,terms_margin*9,Const.screenCodeWidth-(terms_margin*2),terms_margin*10,mContext,"KISAPRIVACY_"+nickname,null);                                //체크 항목 하나의 라인 바운드
		a.setBackgroundColor(Color.TRANSPARENT);
		stageBox.addView(a);

		ATextView line=new ATextView(0,0,0,mContext,"",null);                        //체크 항목 하나의 라인의 텍스트
		line.setTextSize(15);
		line.setTextColor(Color.WHITE);
		line.setBackgroundColor(Color.TRANSPARENT);
		a.addView(line);
		line.fitWidth(originText);
		// The line box is 1.2 times the text height, and the text is centred in it vertically.
		a.setSize(a.getWidth_(),(int)(line.getHeight_()*1.2));
		line.setTop_((a.getHeight_()-line.getHeight_())/2);
		line.setLeft_((int)(line.getHeight_()*1.2));
		int boxSize=(int)(line.getHeight_()*0.8);
		//아래에 체크박스 그리기
		final AView final_checkbox=new AView(0,0,boxSize,boxSize,mContext,"",null);                //체크 항목 체크상자
		final_checkbox.setBackgroundColor(Color.RED);
		a.addView(final_checkbox);
		final_checkbox.setTop_((a.getHeight_()-final_checkbox.getHeight_())/2);
		final_checkbox.setLeft_(line.getHeight_()-boxSize);
		// An alpha of 0.3 means unchecked and 1.0 checked, as read by isChecked; pocket links the
		// line to its checkbox for the other helpers.
		final_checkbox.setAlpha(0.3f);
		a.pocket=final_checkbox;
		//아래에 자동동의 문구
		ATextView autoYes=new ATextView(0,0,0,mContext,"",null);                        //체크 항목 하나의 라인의 텍스트
		autoYes.setTextSize(15);
		autoYes.setTextColor(Color.DKGRAY);
		autoYes.setBackgroundColor(Color.TRANSPARENT);
		a.addView(autoYes);
		autoYes.fitWidth(Caption.getCaption("154").trim()+" ");
		autoYes.setTop_((a.getHeight_()-autoYes.getHeight_())/2);
		autoYes.setLeft_(a.getWidth_()-autoYes.getWidth_());
		if(resInsert==true) {
			ATextView insertbox=new ATextView(0,0,0,mContext,"",null);                        //항목 뒤에 붙는 추가 안내 텍스트
			insertbox.setTextSize(15);
			insertbox.setTextColor(Color.MAGENTA);
			insertbox.setBackgroundColor(Color.TRANSPARENT);
			a.addView(insertbox);
			insertbox.fitWidth(Caption.getCaption("155").trim());
			// When the extra caption is added, the line height is recomputed from that caption
			// rather than from the main text.
			a.setSize(a.getWidth_(),(int)(insertbox.getHeight_()*1.2));
			insertbox.setTop_((a.getHeight_()-insertbox.getHeight_())/2);
			insertbox.setLeft_(line.getLeft_()+line.getWidth_());
		}
		// The left hotspot covers the line up to the autoYes caption; alpha 0 hides it but it
		// still takes clicks.
		AView lButton=new AView(0,0,a.getWidth_()-autoYes.getWidth_(),a.getHeight_(),mContext,"",null);        //왼쪽 핫스팟
		lButton.setBackgroundColor(Color.BLUE);
		a.addView(lButton);
		lButton.setAlpha(0f);
		lButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AView allAgreeCheckbox=((AView) HomeActivity.getModuChecklines(stageBox).pocket);
				// This checkbox is toggled first, so the sync below sees its new state.
				final_checkbox.setAlpha((HomeActivity.isChecked(final_checkbox))?0.3f:1.0f);
				// Tapping the modu line copies its new state to every other line; tapping any
				// other line makes modu checked exactly when all the others are.
				if(allAgreeCheckbox.equals(final_checkbox)) { //전체항목 선택됨

					//전체 항목들을 모두 체크해버리자~

					boolean checked=HomeActivity.isChecked(allAgreeCheckbox);
					AView b;
					List<AView> all = HomeActivity.getChecklines(stageBox);
					for(int i=0;i<all.size();i++) {
						b=all.get(i);
						b=(AView) b.pocket;
						if(!b.equals(allAgreeCheckbox)) {
							b.setAlpha((checked==false)?0.3f:1.0f);
						}
					}
				}
				else {                //전체항목 선택 안됨
					allAgreeCheckbox.setAlpha(HomeActivity.areAllChecked(stageBox)? 1.0f:0.3f);
				}
			}
		});
		//오른쪽에 상세규정 버튼
		if(naddNunderline==true) {                //상세규정 버튼 붙일지 말지 옵션
			// The right hotspot covers the autoYes caption.
			AView rButton=new AView(a.getWidth_()-autoYes.getWidth_(),0,autoYes.getWidth_(),a.getHeight_(),mContext,"",null);                //오른쪽 핫스팟
			rButton.setBackgroundColor(Color.BLUE);
			a.addView(rButton);
			rButton.setAlpha(0f);
			rButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only the privacy and eula lines open a page; each shows its own caption pair
					// through showPage on mContext.
					if(nickname.equals("privacy")) {
						String part1=Caption.getCaption("28").trim();
						mContext.showPage(part1,Caption.getCaption("163"));
					}
					if(nickname.equals("eula")) {
						String part1=Caption.getCaption("160").trim();
						mContext.showPage(part1,Caption.getCaption("164"));
					}
				}
			});
		}
		else {
			autoYes.setAlpha(0);                        //자동동의 가리기
		}
		a.setTop_(top);
		return a;
	}
	/**
	 *  1.
	 *  전송 기능을 쿨다운 처리할 때 쓰는 기능 전송버튼, 문구확인 버튼을 중복 처리 방지한다.
	 *  기능->이름->상태 [이런식으로 기능을 중복 처리 방지한다.]
	 *
	 *
	 * @param handle 	(String) - 이름 붙이기
	 * @return (boolean) - 잠김(처리 중) 여부
	 */
	public static boolean lock(String handle) {
		// Only the stored value "1" counts as locked; a handle never set, or set back to "", reads
		// as unlocked.
		boolean locked=false;
		try {
			Hashtable<String, String> lockState = lockState();
			if(lockState!=null) {
				String state=lockState.get(handle);
				if(state!=null) {
					locked=("1".equals(state));
				}
			}
		}
		catch(Exception ex) {
			;
		}
		return locked;
	}
	/**
	 *  2.
	 *  전송 기능을 쿨다운 처리할 때 쓰는 기능 전송버튼, 문구확인 버튼을 중복 처리 방지한다.
	 *  기능->이름->상태 [이런식으로 기능을 중복 처리 방지한다.]
	 *
	 * @param handle (String) - 이름
	 * @param locked (boolean) - true=사용 중 어떤일을 처리 중   locked(false) = 사용가능 상태
	 */
	public static void setLock(String handle,boolean locked) {
		try {
			Hashtable<String, String> lockState = lockState();
			if(lockState!=null) {
				// Unlocking stores "" instead of removing the key, which lock treats the same as
				// absent.
				lockState.put(handle, ((locked)?"1":""));
			}
		}
		catch(Exception ex) {
			;
		}
	}
	/**
	 * Creates the shared Const.lockState table on first use so lock and setLock share one map.
	 */
	public static Hashtable<String, String> lockState() {
		try {
			if(Const.lockState==null) {
				Const.lockState=new Hashtable<String, String>();
			}
		}
		catch(Exception ex) {
			;
		}
		return Const.lockState;
	}
	/**
	 * Agreement is kept as a directory on disk; isAgreedWithTerms checks only that it exists.
	 */
	public void agreeTerms() {
		File fd=new File(Const.FILEPATH_ROOT+"/agreed/");
		fd.mkdir();
	}
	public boolean isAgreedWithTerms() {
		File fd=new File(Const.FILEPATH_ROOT+"/agreed/");
		return fd.isDirectory();
	}
	/**
	 * True only when both the taltoidone directory and the taltoidone preference equal to done are
	 * present; a failure reading either one counts as false.
	 */
	public boolean isTaltoi() {
		boolean file=false;
		boolean prefe=false;

		try {

			File fd=new File(Const.FILEPATH_ROOT+"/taltoidone/");
			file=fd.isDirectory();

		}
		catch(Exception ex1_) {
			;
		}

		try {
			prefe=("done".equals(Config.getPref(HomeActivity.this, "taltoidone")));
		}
		catch(Exception ex) {
			;
		}
		if(file&&prefe) {
			return true;
		}
		else {
			return false;
		}

	}
	/**
	 * Writes both flags that isTaltoi needs, each in its own try, so a failure on one still lets
	 * the other be written.
	 */
	public void makeTaltoi() {

		try {
			File fd=new File(Const.FILEPATH_ROOT+"/taltoidone/");
			fd.mkdir();
		}
		catch(Exception ex) {
			;
		}
		try {
			Config.setPref(HomeActivity.this, "taltoidone","done");
		}
		catch(Exception ex_) {
			;
		}

	}
	/**
	 * A single try wraps all removals, so the first view that is not found ends the removal early.
	 */
	public void removeTerms() {
		try {
			((FButton)ViewUtil.getChildViewWithHandleName(stageBox, "terms_dong2handa")).suicide();
			((ATextView)ViewUtil.getChildViewWithHandleName(stageBox, "terms_simpleyoyak")).suicide();
			List<AView> all=getChecklines(stageBox);
			for(int i=0;i<all.size();i++) {
				all.get(i).suicide();
			}
		}
		catch(Exception ex) {
			;
		}
	}
	/**
	 * Marks agreement on disk, then either registers a first-time device or reveals the ads for
	 * one already registered.
	 */
	public void finishAllThingBeforeStartup() {
		try {
			File fd=new File(Const.FILEPATH_ROOT+"/agreed/");
			fd.mkdir();
		}
		catch(Exception ex) {
			;
		}


		// The check comes after the mkdir above, so it is false only when that directory could not
		// be created.
		if(isAgreedWithTerms()) {												//이용약관 동의 한것
			// Because onCreate resets the inited flag, this is true unless setSecondTime has run
			// since the activity was created.
			if(isFirstTimeOfRegist()) {											//첫회 등록이에야..
				Core.register(HomeActivity.mContext);						//네트크로 가입을 위해 데이터를 전송한다.
			}
			else {                                                                                        //이미 등록이 되었다면
				try {
					areaAd.setVisibility(View.VISIBLE);                                        //광고창 켜기 가린거 해제
					areaAdWall.setVisibility(View.VISIBLE);
					//여기서 문구를 하나 띄우자
					CommonUtil.toast(Caption.getCaption("137"),HomeActivity.mContext);
				}
				catch(Exception ex) {
					;
				}
			}
		}
		else {
			CommonUtil.toast(Caption.getCaption("16"),mContext);               //약관을 동의하지 않았다
		}
	}
	/**
	 * Each phone-auth view is removed in its own try, so one missing view does not stop the others
	 * from being removed.
	 */
	public void removePhoneAuth() {
		try {
			((FButton)ViewUtil.getChildViewWithHandleName(stageBox,"pa_get_btn")).suicide();
		}
		catch(Exception ex) {
			;
		}
		try {
			((ATextView)ViewUtil.getChildViewWithHandleName(stageBox,"pa_terms")).suicide();
		}
		catch(Exception ex) {
			;
		}
		try {
			((AEditText)ViewUtil.getChildViewWithHandleName(stageBox,"pa_nunber_text")).suicide();
		}
		catch(Exception ex) {
			;
		}
		try {
			((AView)ViewUtil.getChildViewWithHandleName(stageBox,"pa_screen")).suicide();
		}
		catch(Exception ex) {
			;
		}

	}
	/**
	 * Enables the number field and resets the button text and colour, or disables it during a
	 * request; PhoneAuthForm picks the wording for asking for a code or validating one.
	 */
	public void setPhoneAuthStatus(boolean flag,int PhoneAuthForm) { //true= 사용가능 false=사용불가
		try {
			if(flag) {                //사용가능 상태
				((AEditText)ViewUtil.getChildViewWithHandleName(stageBox, "pa_nunber_text")).setEnabled(true);
				((FButton)ViewUtil.getChildViewWithHandleName(stageBox, "pa_get_btn")).setText((PhoneAuthForm==Const.AUTHFORM_NUMBER_RECIEVE)?"인증번호받기":"인증하기");
				((FButton)ViewUtil.getChildViewWithHandleName(stageBox, "pa_get_btn")).setBackgroundColor( Color.argb(255,15,131,133));
			}
			else{                                                                                                                                        //사용불가 상태
				((AEditText)ViewUtil.getChildViewWithHandleName(stageBox, "pa_nunber_text")).setEnabled(false);
				((FButton)ViewUtil.getChildViewWithHandleName(stageBox, "pa_get_btn")).setText((PhoneAuthForm==Const.AUTHFORM_NUMBER_RECIEVE)?"요청중..":"인증중..");
				((FButton)ViewUtil.getChildViewWithHandleName(stageBox, "pa_get_btn")).setBackgroundColor( Color.argb(255,70,70,70));
			}
		}
		catch(Exception ex) {
			;
		}

	}

	/**
	 * 핸드폰 인증 화면이 뜸
	 *
	 * @param int AUTHFORM	: 1=인증번호 받기폼 , 2=인증번호 전송/대조하기
	 * @param int phoneauthtask(NUMBER_RECIEVE 시에는 입력 필요없음)	: 수신 전송 1,     응답 전송 2,    대화 통신을 위해 전송 3
	 *
	 *
	 *
	 */
	public void showPhoneAuth(int AUTHFORM,final int phoneauthtask) {
		// A black view covering the whole screen hides everything behind the auth form.
		AView screen=new AView(0,0,Const.screenCodeWidth,Const.screenCodeHeight,mContext,"pa_screen",null);        //전체 스크린 한겹 뜸
		screen.setBackgroundColor(Color.BLACK);
		stageBox.addView(screen);

		int terms_w=Const.screenCodeWidth;
		int tmps_x=Const.screenCodeWidth/10;
		int tmps_y=Const.screenCodeHeight/10;

		// The instruction sits one tenth of the screen height down; the number field below it is
		// 80% wide and one tenth tall, after a gap of half a text line.
		ATextView screenTerms=new ATextView(0,tmps_y,terms_w,mContext,"pa_terms",null);                  //핸드폰번호 인증을 위해 폰번호를 입력하라는 문구
		screenTerms.setTextColor(Color.WHITE);
		screenTerms.setAlignCenter();
		screenTerms.setBackgroundColor(Color.TRANSPARENT);
		screenTerms.setString((AUTHFORM==Const.AUTHFORM_NUMBER_RECIEVE)?"본인 휴대전화번호를 입력해주세요":"수신하신 인증번호를 입력해주세요");                //문구
		stageBox.addView(screenTerms);


		AEditText tmps_edit=new AEditText(tmps_x,screenTerms.getTop_()+screenTerms.getHeight_()+(screenTerms.getHeight_()/2),Const.screenCodeWidth-(tmps_x*2),tmps_y,stageBox.getContext(),"pa_nunber_text",null);	//폰번호를 입력하기위한 필드

		tmps_edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		tmps_edit.setBackgroundColor(Color.WHITE);
		tmps_edit.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		stageBox.addView(tmps_edit);

		int baseline=tmps_edit.getTop_()+tmps_edit.getHeight_()+(tmps_edit.getHeight_()/4);

		FButton tmps_btn=new FButton(tmps_x,baseline,Const.screenCodeWidth-(tmps_x*2),tmps_y,mContext,".","pa_get_btn",null);            //누르면 인증을 시작, 따로 text는 동적으로 변경

		stageBox.addView(tmps_btn);

		// The form starts enabled; each click disables it until other code resets it.
		setPhoneAuthStatus(true,AUTHFORM); //UI 상태를 사용 가능으로


		// The askingnumber and validationasking locks are set on click and never cleared here, so
		// repeated taps send only one request.
		if(AUTHFORM==Const.AUTHFORM_NUMBER_RECIEVE) {                //인증번호 수신 이벤트
			tmps_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String phone=((AEditText)ViewUtil.getChildViewWithHandleName(stageBox, "pa_nunber_text")).getText().toString();                //입력된 폰번호를 가져와야 한다.
					if(!lock("askingnumber")) {                                                 //중복 클릭 방지
						setLock("askingnumber",true);
						setPhoneAuthStatus(false,Const.AUTHFORM_NUMBER_RECIEVE);	                //비활성화
						PhoneAuth.askNumber(stageBox.getContext(),phone);                                                                        //인증번호 가져오라고 명령
					}
				}
			});
		}

		if(AUTHFORM==Const.AUTHFORM_AUTH_WITH_NUMBER) {                //인증처리
			tmps_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String phone=((AEditText)ViewUtil.getChildViewWithHandleName(stageBox, "pa_nunber_text")).getText().toString();                //입력된 인증번호를 가져와야 한다.
					if(!lock("validationasking")) {                                                 //중복 클릭 방지
						setLock("validationasking",true);
						setPhoneAuthStatus(false,Const.AUTHFORM_AUTH_WITH_NUMBER);        //UI 비활성화
						PhoneAuth.validate(stageBox.getContext(),phone,phoneauthtask+"");                                                                        //인증번호 확인 요청
					}
				}
			});
		}

		try {
			if(AUTHFORM==Const.AUTHFORM_NUMBER_RECIEVE) {
				// The SMS notice is shown once while Const.hBox keeps smsnotifydialog, which is in
				// memory only.
				String flag="smsnotifydialog";
				String info=getHBox(flag);
				if("".equals(info)) {
					setHBox(flag, "1");
					new AlertDialog.Builder(this).setTitle(Caption.getCaption("134")).setCancelable(false).setMessage(Caption.getCaption("135")).setPositiveButton(Caption.getCaption("136"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					}).show();
				}
			}
		}
		catch(Exception ex) {
			;
		}
	}
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	//---------------------------- OPEN APP MODE ---------------------------------
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	public void openWindow(String winname) {		//기본 0

		// Window changes are ignored while recording is starting or running; "" hides both
		// windows, "new" shows the recorder, and "box" shows playback.
		if(rec_status==0) {

			removePlaySet();
			releaseRec();

			windowNew.setVisibility(View.GONE);                //녹음 창 숨기기
			windowBox.setVisibility(View.GONE);                //재생 창 숨기기

			// The close and gaikoku buttons are synced from initData before the recorder is shown.
			if(winname.equals("new")) {

				refreshCloseBtn(getInitData("stoprStatus")); //닫기 모드, 외국 모드 버튼 상태를 동기화한다.
				refreshGaikokuBtn(getInitData("gaikoku"));
				changeRecSetMode("rec");
				windowNew.setVisibility(View.VISIBLE);
				setCountBox();
			}
			if(winname.equals("box")) {                //기존목록 띄우기
				windowBox.setVisibility(View.VISIBLE);
				initPlaySet();
			}
		}
	}

	/**
	 * 사람을 넘겨가능 커서 제어
	 *
	 * @param a (int) - 1:+, 2:-, 3:=, 4:범위 보정
	 * @param b (int) - 정수값
	 *
	 */
	public void controlPersonCursor(int a,int b) {
		// Mode 1 adds and wraps to 0 past the end, for example count 3, cursor 2, +1 gives 0; mode
		// 2 subtracts and clamps with mode 4, so cursor 0, -1 gives 2.
		if(a==1) {                //증가
			personCursor+=b;
			if(personCount<=personCursor) {
				controlPersonCursor(3,0);                        //끝을 넘으면 처음으로
			}
		}
		if(a==2) {                //감소
			personCursor-=b;
			controlPersonCursor(4,0);
		}
		if(a==3) {                //대입
			personCursor=b;
		}
		// A cursor out of range goes to the last index; with personCount 0 this gives -1.
		if(a==4) {                //범위 보정
			if(personCursor>=personCount||personCursor<0) {
				personCursor=personCount-1;
			}
		}
	}
	/**
	 *
	 * 전체 인원 갯수 업데이트
	 *
	 * @param a (int) - 1:대입,		2: 목록갱신
	 * @param b (int) - 대입값
	 *
	 */
	public void updatePersonCount(int a,int b) {
		// Mode 1 sets the count directly; initPlaySet passes -1 as the recount marker. Mode 2
		// reads the current number of unanswered rows.
		if(a==1) {                //대입
			personCount=b;
		}
		if(a==2) {                //목록 갱신
			personCount=getYetData().length();
		}
	}
	/**
	 *
	 * 다시 송신하고 나온 화면에서 0번째 화자 정보를 먼저 준비한다.
	 *
	 */
	public void initPlaySet() {
		// The count is marked -1 and the cursor reset, so preparePlaySet recounts from the
		// database.
		updatePersonCount(1,-1);                                //다시 추출(커서 리셋)
		controlPersonCursor(3,0);                //메세지 커서는 가장 첫번쨰에
		preparePlaySet("first",false,personCursor); //보여준다.
	}
	/**
	 * Used after the list changes: the count is refreshed from the database and the cursor clamped
	 * before the first message of that talk is shown.
	 */
	public void prepareNextPlaySet() {
		updatePersonCount(2,0);
		controlPersonCursor(4,0);
		preparePlaySet("first",false,personCursor);                                //메세지 커서는 가장 첫번쨰에
	}
	/**
	 *
	 * 재생 화면(messageSet)을 지운다.
	 *
	 */
	public void removePlaySet() {
		// Removes only the messageSet child; guideText4 and newBtn stay in windowBox.
		AView erase=(AView) ViewUtil.getChildViewWithHandleName(windowBox, "messageSet");
		if(erase!=null) {
			erase.suicide();
		}
		System.gc();
	}
	/**
	 * 사용자, sessionTitle 입력으로 사용자의 대표가 되는 색상을 추출한다.
	 *
	 * @param mSessionTitle mPhoneNumber
	 * @return
	 */
	public int userColor(String mSessionTitle) {
		// Replaces hex letters a-f with digits 0-5 so each two-digit pair is 00-99, which makes
		// dark channels. Example: a hash starting "3fa9c0" becomes "353902", giving red 35, green
		// 39, blue 2.
		String ret=StringUtil.getMD5Hash(mSessionTitle);
		ret=ret.replaceAll("a","0").replaceAll("b", "1").replaceAll("c", "2").replaceAll("d", "3").replaceAll("e", "4").replaceAll("f", "5");
		int red=Integer.parseInt(ret.substring(0,2));
		int green=Integer.parseInt(ret.substring(2,4));
		int blue=Integer.parseInt(ret.substring(4,6));
		return Color.argb(255, red, green, blue);
	}
	/**
	 * Shows the count and a 1-based position, so cursor 0 shows as 1.
	 */
	public void setPlaySetStatusText() {
		AView messageSet=(AView) ViewUtil.getChildViewWithHandleName(windowBox, "messageSet");
		if(messageSet!=null) {
			ATextView guideText=(ATextView) ViewUtil.getChildViewWithHandleName(messageSet, "guideText");
			guideText.setString(Caption.getCaption("17")+personCount+Caption.getCaption("18")+(personCursor+1)+Caption.getCaption("19"));
		}
	}

	/**
	 * 입력된 대화제목을 가진 모든 목소리와 대화 리스트는 날린다.
	 *
	 * @param mSessionTitle
	 */
	public static void removeTalkData_(String mSessionTitle) {
		// Deletes a session's voice files, its talkHistory rows and, when the table exists, its
		// sessList entry; nothing is done when the session has no rows.
		JSONArray tmparr;
		String tmps;
		File file;
		try {
			tmparr=DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(mSessionTitle)+" order by seq asc;");
			if(tmparr.length()>0) {                                //만일 데이터가 있는 경우
				int startpoint=0;
				// Rows are read oldest first, so when this device wrote the opening message, index
				// 0 is skipped and its files are kept.
				if(tmparr.getJSONObject(0).getString("sender").equals(Account.getDeviceId())) {
					startpoint=1;
					Log.d("", "check959: removed3GP: 가장 첫번째 글의 작성자가 나라면 1로 설정해서 내 음원은 지우지 않도록 한다.");
				}
				else {
					Log.d("", "check959: removed3GP: 내가 아니라면 지우는거다 ㅎㅎ");
				}
				for(int i=startpoint;i<tmparr.length();i++) {

					tmps=tmparr.getJSONObject(i).getString("message");
					// Only messages without "/" are taken as local file names; both the root file
					// and the path from voiceFilePathTransfer are deleted if present.
					if(tmps.indexOf("/")==-1) { //파일 이름이 왔다.

						file=new File(Const.FILEPATH_ROOT+"/"+tmps);                                        //["음원"] 날리고
						if(file.isFile()) {
							FileUtil.removeItem(file.getAbsolutePath(),mContext);
							Log.d("", "check959: removed3GP: "+file.getAbsolutePath()+" ("+file.isFile()+")");
						}

						file=new File(Core.voiceFilePathTransfer(tmps,false,true));
						if(file.isFile()) {
							FileUtil.removeItem(file.getAbsolutePath(),mContext);                                //["대화내용 관련 음원"] 날리기
							Log.d("", "check959: removed3GP: "+file.getAbsolutePath()+" ("+file.isFile()+")");
						}
					}
				}
				// Rows are deleted after the files, since the file names come from those rows.
				DBUtil.query("delete from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(mSessionTitle)+";");
				if(DBUtil.getIfTableExists("sessList")) {				//"["상위노드 삭제"]
					DBUtil.query("delete from sessList where sesstitle="+DatabaseUtils.sqlEscapeString(mSessionTitle)+";");
				}
			}
		}
		catch(JSONException f) {
			;
		}
	}
	/**
	 *
	 * 답해지지 않은 대화 데이터들을 모두 가져온다.
	 *
	 *
	 * @return (org.json.JSONArray)
	 */
	public JSONArray getYetData() {
		// Rows are ordered oldest first, so index 0 is the unanswered message waiting longest.
		return DBUtil.query("select * from talkHistory where repled='"+Const.REPLED_YET+"' order by seq asc;");

	}
	/**
	 * 입력된 위치의 미응답 대화 세션을 가져온다.
	 * 발신/수신 순서가 어긋난 세션은 보정하고, 본인과의 대화 등 비정상 세션은 삭제한다.
	 *
	 * @param targetpos (int)
	 *
	 * @return (org.json.JSONArray)
	 */
	public JSONArray getTheOldestTalk(int targetpos) {
		// Each pass either accepts a session, rewrites it, or deletes it; a deletion removes the
		// unanswered row at targetpos, so the loop shrinks the set until it finds a session or
		// runs out.
		boolean exit=false;
		String tmpss;
		JSONArray sessionTalks=null;
		JSONObject newestTalk;
		while(!exit) {
			try {
				JSONArray currentNotRepled=getYetData();
				// With no unanswered rows left, the result is sessionTalks, which is null on the
				// first pass or after a deletion.
				if(currentNotRepled.length()==0) { //모두 처리완료되었다
					exit=true;
					continue;
				}

				// targetpos indexes getYetData, which is ordered by seq ascending, so 0 is the
				// oldest unanswered row. An index past the end throws JSONException, and the catch
				// returns whatever sessionTalks holds, which may be null.
				String currentSessionTitle=currentNotRepled.getJSONObject(targetpos).getString("sesstitle");

				// The session's rows are loaded newest first, and the newest one decides who the
				// partner is.
				sessionTalks = DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+" order by seq desc;");
				newestTalk = sessionTalks.getJSONObject(0);

				String phoneNum=Account.getDeviceId();
				String partnerId;

				if(phoneNum.equals(newestTalk.getString("sender"))) { //내가 보낸 톡이라면
					partnerId=newestTalk.getString("receiver");                                                //톡하는 넘
				}
				else {                                                                                                                                        //상대가 보냈을때
					partnerId=newestTalk.getString("sender");
				}
				// The computed title is used only to test validity (64 characters and two
				// different ids), not compared with the stored title.
				String calcsesstitle=makeSessionTitle(phoneNum,partnerId);

				boolean partnerSends=true;
				// A talk with oneself or an invalid title skips the check, so exit stays false and
				// the repair branch below deletes it.
				if(!phoneNum.equals(partnerId)&&calcsesstitle.length()==64) { //정상 세션이면 발신/수신 순서를 검사한다.

					boolean offerError=false;                                //순서 오류 유무
					JSONObject talk;
					String repled,firstmsg,sender,receiver;
					// A valid session of 3 rows (newest first) is: YET from the partner, DONE from
					// this device, DONE from the partner with firstmsg "1"; only the oldest row
					// has firstmsg "1".
					for(int i=0;i<sessionTalks.length();i++ ) {
						talk=sessionTalks.getJSONObject(i);
						repled=talk.getString("repled");
						firstmsg=talk.getString("firstmsg");
						sender=talk.getString("sender");
						receiver=talk.getString("receiver");

						// Any row out of place marks the session for repair; a later row does
						// not clear it.
						if(i==0) {
							if(!repled.equals(Const.REPLED_YET)) {
								offerError=true;
							}
						}
						else {
							if(!repled.equals(Const.REPLED_DONE)) {
								offerError=true;
							}
						}
						if(i==(sessionTalks.length()-1)) {
							if(!firstmsg.equals("1")) {
								offerError=true;
							}
						}
						else {
							if(firstmsg.equals("1")) {
								offerError=true;
							}
						}
						// Direction alternates from the newest row, which must come from the
						// partner, so with an odd row count the oldest also comes from the
						// partner.
						if(partnerSends) {                //상대가 보냈고, 내가 받아야 한다.
							if(!(sender.equals(partnerId)&&receiver.equals(phoneNum))) {
								offerError=true;
							}
							partnerSends=false;
						}
						else {                //내가 보내고, 상대가 받아야한다.
							if(!(sender.equals(phoneNum)&&receiver.equals(partnerId))) {
								offerError=true;
							}
							partnerSends=true;
						}

					}
					if(offerError==false) {
						exit=true;
					}
				}
				Log.d("", "[FAJ]--("+exit+")------------------");
				if(!exit) { //익스트가 아니면, 수정한다.


					// With doLastForceBojung set, a session with errors is deleted rather than
					// repaired.
					if(!getInitData("doLastForceBojung").equals("")) { //강제보정시켰으면...
						DBUtil.query("delete from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+";");
						sessionTalks=null;
						continue;
					}

					Log.d("", "[FAJ]--------------------");
					// Rows are reloaded newest first so the rewrite walks the same order the check
					// used.
					sessionTalks = DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+" order by seq desc;");
					newestTalk = sessionTalks.getJSONObject(0);
					phoneNum=Account.getDeviceId();
					if(phoneNum.equals(newestTalk.getString("sender"))) {
						partnerId=newestTalk.getString("receiver");
					}
					else {
						partnerId=newestTalk.getString("sender");
					}
					calcsesstitle=makeSessionTitle(phoneNum,partnerId);

					if(phoneNum.equals(partnerId)||calcsesstitle.length()!=64) { //본인과의 톡 등 비정상 세션은 모두 날리기
						DBUtil.query("delete from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+";");
						sessionTalks=null;
						continue;
					}

					// Every row is rewritten to the valid shape: the newest YET, the rest DONE,
					// the oldest firstmsg "1", and sender and receiver alternating from the
					// partner.
					partnerSends=true;
					for(int i=0;i<sessionTalks.length();i++ ) {
						String seq=sessionTalks.getJSONObject(i).getString("seq");
						tmpss=" repled = '";
						tmpss+=(i==0?Const.REPLED_YET:Const.REPLED_DONE)+"', ";
						tmpss+=" firstmsg = '"+((i==(sessionTalks.length()-1))?"1":"0")+"', ";
						if(partnerSends) {                //상대가 보냈고, 내가 받아야 한다.
							tmpss+=" sender = "+DatabaseUtils.sqlEscapeString(partnerId)+", ";
							tmpss+=" receiver = "+DatabaseUtils.sqlEscapeString(phoneNum)+" ";
							partnerSends=false;
						}
						else {                //내가 보내고, 상대가 받아야한다.
							tmpss+=" sender = "+DatabaseUtils.sqlEscapeString(phoneNum)+", ";
							tmpss+=" receiver = "+DatabaseUtils.sqlEscapeString(partnerId)+" ";
							partnerSends=true;
						}

						Log.d("", "[FAJ] "+tmpss+" / seq:["+seq+"]");
						// A row with an empty seq cannot be targeted by the update and is skipped.
						if(!seq.equals("")) 	{
							DBUtil.query("update talkHistory set "+tmpss+" where seq="+seq+";");
						}
					}
					// The repaired rows are reloaded so the caller receives the values just
					// written.
					sessionTalks = DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+" order by seq desc;");
					exit=true;
				}
			}
			catch(JSONException ex) {
				return sessionTalks;
			}
		}
		return sessionTalks;
	}
	/**
	 * "first" resets to the newest message, while "next" and "prev" move depthCursor; doload is
	 * carried to playTimer and starts playback after the entry animation.
	 */
	public void preparePlaySet(String direction,final boolean doload,int datacursor) { //direction: first/next/prev, doload: 자동재생 여부, datacursor: 화자 인덱스
		AView erase=(AView) ViewUtil.getChildViewWithHandleName(windowBox, "messageSet");
		if(erase!=null) {
			erase.suicide();
		}
		System.gc();

		ATextView guideText4=(ATextView) ViewUtil.getChildViewWithHandleName(windowBox, "guideText4");	//대화가 없을 때의 안내문
		JSONArray sessionTalks;
		try {
			sessionTalks = getTheOldestTalk(datacursor); //양방향 대화 비율강제조정

			// With no session, the no-conversation text is shown; the old messageSet was already
			// removed, so the window is left empty.
			if(sessionTalks==null) {
				guideText4.setVisibility(View.VISIBLE);
				return;
			}
			JSONArray yetData=getYetData();

			String sessionTitle=sessionTalks.getJSONObject(0).getString("sesstitle");
			guideText4.setVisibility(View.GONE);
			// With settingUseELog set, a session whose oldest row came from this device but has no
			// firstmsg "1" is logged as error 0009.
			if(!getInitData("settingUseELog").equals("")) {
				//------------------------------------------------------------------------------------------------------------------------------------------
				//여기서 오류 상태를 체크하자 완벽하지 않은 데이터는 로그로 남긴다.
				//------------------------------------------------------------------------------------------------------------------------------------------
				JSONObject firstTalk=sessionTalks.getJSONObject(sessionTalks.length()-1);
				if(!firstTalk.getString("firstmsg").equals("1")&&(firstTalk.getString("sender").equals(Account.getDeviceId()))) { //상태가 내가 보낸 대화인데 종결된상태라면 문제
					ErrorLog.lel("0009:error");
				}
				//------------------------------------------------------------------------------------------------------------------------------------------
			}

			if(direction.equals("first")) {
				depthCursor=0;                        //메세지 커서 리셋
			}
			boolean load=true;
			if(direction.equals("next")) {

				// depthCursor 0 is the newest message because sessionTalks is ordered by seq
				// descending. "next" therefore walks toward older messages and stops at the oldest
				// with a toast; load=false keeps the current playback.
				depthCursor++;
				if(sessionTalks.length()<=depthCursor) {
					depthCursor=sessionTalks.length()-1;
					load=false;
					CommonUtil.toast(Caption.getCaption("46"),mContext);
				}
			}
			// "prev" moves toward newer messages and stops at the newest with a toast.
			if(direction.equals("prev")) {

				depthCursor--;
				if(depthCursor<0) {
					depthCursor=0;
					load=false;
					CommonUtil.toast(Caption.getCaption("47"),mContext);
				}
			}
			//답변 되지 않은 위치 선정
			JSONObject currentTalk=sessionTalks.getJSONObject(depthCursor);

			int depthend=sessionTalks.length()-1;        //0~말적
			// lastOne is the oldest message and firstOne the newest, because depth 0 is the
			// newest.
			boolean lastOne=(depthCursor==(depthend));
			boolean firstOne=(depthCursor==0);

			String padnum_end=(lastOne)?"1":"0";
			String padnum_fst=(firstOne)?"1":"0";

			// The player and recorder are released only when the message actually changes.
			if(load) {
				releaseRec();		 //기존거 삭제
			}
			if(Account.isNoAdVersion()) {
				for(int i=0;i<sessionTalks.length();i++) {
					Log.d("", "preparePlaySet: "+sessionTalks.getJSONObject(i).toString());
				}
			}
			// messageSet's pocket is the current talk, and its buttons read it back through
			// getParent().pocket.
			AView messageSet=new AView(0,0,Const.screenCodeWidth,windowBox.getHeight_(),mContext,"messageSet",currentTalk);
			windowBox.addView(messageSet);

			AView userColor=new AView(0,0,Const.screenCodeWidth,360,mContext,"userColor",currentTalk);
			userColor.setBackgroundColor(userColor(sessionTitle));
			messageSet.addView(userColor);

			AImageView userIndex=new AImageView(0,0,Const.screenCodeWidth,360,mContext,"img_usercolor","","userIColor",null,null);
			userIndex.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(userIndex);

			// The first build after initPlaySet replaces the -1 marker with the current unanswered
			// count.
			if(personCount==-1) {			//최초 1회는 무조건 다시 얻게됨.
				updatePersonCount(1,yetData.length());
			}
			ATextView kindOfMessage=new ATextView(0,0,Const.screenCodeWidth,mContext,"kindOfMessage",null);
			kindOfMessage.setTextColor(Color.WHITE);
			kindOfMessage.setString("..");
			kindOfMessage.setAlignCenter();
			kindOfMessage.setVisibility(View.GONE);
			messageSet.addView(kindOfMessage);


			AImageView leftMv=new AImageView(10,10,100,100,mContext,"img_person_prev","","navBtnPrev",null,null);        //왼쪽으로 넘기기
			leftMv.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(leftMv);
			addMotion(leftMv);
			// The left arrow steps back through talks with wrap-around, and the right arrow steps
			// forward with wrap; both open the newest message with autoplay. Both ignore taps
			// while recording.
			leftMv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rec_status==0) {
						controlPersonCursor(2,1);		//감소 화살표
						preparePlaySet("first",true,personCursor);		//첫번째 메세지부터 창 오픈
					}
				}
			});
			AImageView rightMv=new AImageView(Const.screenCodeWidth-(100+10),10,100,100,mContext,"img_person_next","","navBtnNext",null,null);        //오른쪽으로 넘기기
			rightMv.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(rightMv);
			addMotion(rightMv);
			rightMv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rec_status==0) {
						controlPersonCursor(1,1);		//증가 화살표
						preparePlaySet("first",true,personCursor);		//첫번째 메세지부터 창 오픈
					}
				}
			});
			ATextView guideText=new ATextView(leftMv.getLeft_()+leftMv.getWidth_(),10,Const.screenCodeWidth-((leftMv.getLeft_()+leftMv.getWidth_())*2),mContext,"guideText",null);
			guideText.setTextColor(Color.WHITE);
			guideText.setString("..");
			guideText.setAlignCenter();
			messageSet.addView(guideText);
			setPlaySetStatusText();
			// The pause and play images overlap; changeRecSetMode("end") below leaves only the
			// play image showing.
			AImageView pauseImage=new AImageView((Const.screenCodeWidth-360)/2,guideText.getTop_()+10+guideText.getHeight_(),360,360,mContext,"img_playx","","playx",null,null);        //사람 그림- 중지
			pauseImage.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(pauseImage);
			addMotion(pauseImage);
			pauseImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					rec_stop();
				}
			});
			AImageView personImage=new AImageView((Const.screenCodeWidth-360)/2,guideText.getTop_()+10+guideText.getHeight_(),360,360,mContext,"img_play","","playy",null,null);        //사람 그림- 재생
			personImage.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(personImage);
			addMotion(personImage);
			personImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					JSONObject message;
					try {
						// The talk comes from messageSet's pocket, so the click always plays the
						// message being shown.
						message=(JSONObject)((AView)((AImageView)view).getParent()).pocket;
						String sound = message.getString("message");
						String fstm = message.getString("firstmsg");
						Log.d("", "check959: checkObjectStructure1: "+ message.toString());
						// firstmsg is passed on only when it is "1"; otherwise an empty string
						// goes to Core.playVoice.
						Core.playVoice(mContext, voiceUrl(sound),(fstm.equals("1"))?fstm:"");
					}
					catch(JSONException e) {;}
				}
			});


			// The bottom row holds three 240-wide buttons at x 0, 240 and 480: older, reply and
			// newer.
			AImageView otherRecBtn=new AImageView(240,personImage.getTop_()+personImage.getHeight_(),240,240,mContext,"img_smallrec","","",null,null);        //답장 녹음
			otherRecBtn.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(otherRecBtn);
			addMotion(otherRecBtn);
			otherRecBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					replyRec(view);
				}
			});

			AImageView prevBtn=new AImageView(0,personImage.getTop_()+personImage.getHeight_(),240,240,mContext,"img_prev","","",null,null);
			prevBtn.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(prevBtn);
			addMotion(prevBtn);
			// The left-bottom button steps to older messages with "next", and the right-bottom one
			// steps to newer ones with "prev".
			prevBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rec_status==0) {
						preparePlaySet("next",true,personCursor);
					}
				}
			});
			AImageView nextBtn=new AImageView(240*2,personImage.getTop_()+personImage.getHeight_(),240,240,mContext,"img_next","","",null,null);
			nextBtn.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(nextBtn);
			addMotion(nextBtn);
			nextBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rec_status==0) {
						preparePlaySet("prev",true,personCursor);
					}
				}
			});

			// The delete button sits at the bottom-right corner of messageSet, and the report
			// button 140 to its left.
			AImageView delBtn=new AImageView(messageSet.getWidth_()-140,messageSet.getHeight_()-140,140,140,mContext,"img_remove","","",null,null);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(delBtn);
			addMotion(delBtn);
			delBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					releaseRec();
					AView star=(AView) ((AImageView)v).getParent();
					final JSONObject one = (JSONObject) star.pocket;

					// makeDialogBox takes listener 0 as cancel and listener 1 as confirm.
					Hashtable<Integer, View.OnClickListener> windowClicks=new Hashtable<Integer, View.OnClickListener> ();
					windowClicks.put(0,new OnClickListener(){

						@Override
						public void onClick(View v) {
							// screenMode is dialog.removetalk, so backPressedAction dismisses the
							// blackForRemove dialog.
							backPressedAction();								//창을 닫는다.
						}
					});
					windowClicks.put(1,new OnClickListener(){

						@Override
						public void onClick(View v) {
							// The confirm button reads the talk from its dialog parent's pocket,
							// which makeDialogBox received as one.
							AView v1=( AView)((FButton)v).getParent();
							final JSONObject jobj=(JSONObject) v1.pocket;
							Handler goodbyeHandler=new Handler() {
								@Override
								public void handleMessage(Message msg) {
									JSONObject one = (JSONObject)msg.obj;
									Core.sayGoodbye(mContext,one);
								}
							};
							backPressedAction();
							ViewUtil.createBlackScreen(stageBox, 150, "cb_s",Caption.getCaption("54"));
							// delayCode hands jobj as msg.obj to goodbyeHandler, which calls
							// Core.sayGoodbye with it.
							CommonUtil.delayCode(goodbyeHandler,50,jobj);
						}
					});
					screenMode="dialog.removetalk";
					Dialog.makeDialogBox(Caption.getCaption("02")+","+Caption.getCaption("05"),windowClicks,Caption.getCaption("06"),
							stageBox,one,"blackForRemove");
				}
			});
			AImageView infoBtn=new AImageView(messageSet.getWidth_()-280,messageSet.getHeight_()-140,140,140,mContext,"img_report","","",null,null);
			infoBtn.setBackgroundColor(Color.TRANSPARENT);
			messageSet.addView(infoBtn);
			addMotion(infoBtn);
			infoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					releaseRec();
					AView star=(AView) ((AImageView)v).getParent();
					final JSONObject one = (JSONObject) star.pocket;
					Hashtable<Integer, View.OnClickListener> windowClicks=new Hashtable<Integer, View.OnClickListener> ();
					windowClicks.put(0,new OnClickListener(){
						@Override
						public void onClick(View v) {
							backPressedAction();
						}
					});
					windowClicks.put(1,new OnClickListener(){
						@Override
						public void onClick(View v) {
							AView v1=( AView)((FButton)v).getParent();
							final JSONObject jobj=(JSONObject) v1.pocket;
							try {
								// The report sends the whole session, oldest first, as a JSON
								// string to Core.reporting behind a black screen.
								JSONArray jarr = DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(jobj.getString("sesstitle"))+" order by seq asc;");
								ViewUtil.createBlackScreen(stageBox, 150, "cbs",Caption.getCaption("01"));
								Core.reporting(mContext, jarr.toString());
							}
							catch(JSONException ex) {
								;
							}

							backPressedAction();
							//창을 닫는다.
						}
					});

					screenMode="dialog.removetalk";
					Dialog.makeDialogBox(Caption.getCaption("02")+","+Caption.getCaption("03"),windowClicks,Caption.getCaption("04"),
							stageBox,one,"blackForRemove");
				}
			});

			// The middle group is pushed down by half the gap between the button row and the
			// delete button. Example: delBtn top 962 and nextBtn bottom 820 give a shift of 71.
			int centerMargin=(delBtn.getTop_()-(nextBtn.getTop_()+nextBtn.getHeight_()))/2;
			personImage.setTop_(personImage.getTop_()+centerMargin);
			pauseImage.setTop_(pauseImage.getTop_()+centerMargin);
			otherRecBtn.setTop_(otherRecBtn.getTop_()+centerMargin);
			prevBtn.setTop_(prevBtn.getTop_()+centerMargin);
			nextBtn.setTop_(nextBtn.getTop_()+centerMargin);
			kindOfMessage.setTop_(otherRecBtn.getTop_()+otherRecBtn.getHeight_());		//레이블 배치

			// The older button is hidden at the oldest message and the newer button at the newest.
			if(padnum_end.equals("1")) {
				prevBtn.setVisibility(View.GONE);
			}
			if(padnum_fst.equals("1")) {
				nextBtn.setVisibility(View.GONE);
				// Shows an error code when the newest message came from this device, since it
				// should be waiting on the partner.
				ErrorLog.lel("0000:"+((Account.getDeviceId().equals(currentTalk.getString("sender")))?"error":""));

			}
			// Switches to "end" state, which shows play and hides pause in messageSet when no
			// recSet is open.
			changeRecSetMode("end");

			Log.d("", "prepare_load:"+load);
			Log.d("", "prepare_autoPlay:"+doload);
			// When load is false (already at the end), the screen is rebuilt with no animation and
			// no autoplay.
			if(load) {
				Hashtable<String,Object> loadHash=new Hashtable<String,Object>();
				loadHash.put("load", load);
				loadHash.put("autoPlay", doload);
				loadHash.put("obj_",currentTalk);
				//------------------------------------------------------------------------------
				//핸들러
				//------------------------------------------------------------------------------
				Handler playTimer=new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Hashtable<String,Object> loadHash=(Hashtable<String, Object>) msg.obj;
						boolean load = (Boolean) loadHash.get("load");
						boolean autoPlay = (Boolean) loadHash.get("autoPlay");
						JSONObject obj_=(JSONObject) loadHash.get("obj_");

						if(load&&autoPlay) {
							try {
								String sound = obj_.getString("message");	//최신문자
								String fstm = obj_.getString("firstmsg");
								Log.d("", "check959: checkObjectStructure2: "+ obj_.toString());
								Core.playVoice(mContext, voiceUrl(sound),(fstm.equals("1"))?fstm:"");

							}
							catch(JSONException e) {

							}
						}
					}
				};
				//------------------------------------------------------------------------------
				//first: 위쪽에서 아래로 내려오는 애니메이션
				//------------------------------------------------------------------------------
				if(direction.equals("first")) {
					// Each control is lifted by its own bottom so it starts just above the top
					// edge, then animated down by the same amount. Example: top 500 and height 360
					// start at -360 and move down 860.
					int up=personImage.getTop_()+personImage.getHeight_();
					personImage.setTop_(personImage.getTop_()-up);
					ViewUtil.ani(personImage,0,up,300,null,null);		//재생

					up=pauseImage.getTop_()+pauseImage.getHeight_();
					pauseImage.setTop_(pauseImage.getTop_()-up);
					ViewUtil.ani(pauseImage,0,up,300,null,null);		//중지


					up=nextBtn.getTop_()+nextBtn.getHeight_();
					nextBtn.setTop_(nextBtn.getTop_()-up);
					ViewUtil.ani(nextBtn,0,up,400,null,null);		//<-

					up=prevBtn.getTop_()+prevBtn.getHeight_();
					prevBtn.setTop_(prevBtn.getTop_()-up);
					ViewUtil.ani(prevBtn,0,up,400,playTimer,loadHash);		//->


					up=otherRecBtn.getTop_()+otherRecBtn.getHeight_();
					otherRecBtn.setTop_(otherRecBtn.getTop_()-up);
					ViewUtil.ani(otherRecBtn,0,up,200,null,null);		//녹음
				}
				//------------------------------------------------------------------------------
				//next/prev: 가로 방향 애니메이션
				//------------------------------------------------------------------------------
				if(direction.equals("next")) {
					// For "next", the images start just off the left edge and slide right into
					// place.
					int left=personImage.getLeft_()+personImage.getWidth_();
					personImage.setLeft_(personImage.getLeft_()-left);
					ViewUtil.ani(personImage,left,0,300,null,null);

					left=pauseImage.getLeft_()+pauseImage.getWidth_();
					pauseImage.setLeft_(pauseImage.getLeft_()-left);
					ViewUtil.ani(pauseImage,left,0,300,playTimer,loadHash);
				}
				if(direction.equals("prev")) {
					// For "prev", the images start past the right edge. Example: width 720, left
					// 180, width 360: right = 180 + 360 = 540, so they start at 720 and slide back
					// 540.
					int right=Const.screenCodeWidth-(personImage.getLeft_()+personImage.getWidth_());
					right+=personImage.getWidth_();
					personImage.setLeft_(personImage.getLeft_()+right);
					ViewUtil.ani(personImage,0-right,0,300,null,null);

					right=Const.screenCodeWidth-(pauseImage.getLeft_()+pauseImage.getWidth_());
					right+=pauseImage.getWidth_();
					pauseImage.setLeft_(pauseImage.getLeft_()+right);
					ViewUtil.ani(pauseImage,0-right,0,300,playTimer,loadHash);
				}
			}

		}
		catch(JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Any value other than "1" becomes "", and the result is stored as optionClose before one of
	 * the on or off images is shown.
	 */
	public void refreshCloseBtn(String stat) { //1=닫기 모드  x=기본 모드
		String status="";
		if(stat.equals("1")) {
			status="1";
		}

		AView meariBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "closeBox");
		AImageView meariOn=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "closeOn");
		AImageView meariOff=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "closeOff");
		meariOn.setVisibility(View.GONE);
		meariOff.setVisibility(View.GONE);

		Config.put("optionClose", status);
		if(status.equals("1")) {
			meariOn.setVisibility(View.VISIBLE);
		}
		else{
			meariOff.setVisibility(View.VISIBLE);
		}
	}
	public void refreshGaikokuBtn(String stat) { //1=외국 모드  x=기본 모드
		String status="";
		if(stat.equals("1")) {
			status="1";
		}

		AView meariBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "gaikokuBox");
		AImageView meariOn=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "gaikokuOn");
		AImageView meariOff=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "gaikokuOff");
		meariOn.setVisibility(View.GONE);
		meariOff.setVisibility(View.GONE);

		Config.put("optionGaikoku", status);
		if(status.equals("1")) {
			meariOn.setVisibility(View.VISIBLE);
		}
		else{
			meariOff.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 음성 주소를 가져진다.!!
	 *
	 * @param filename
	 * @return
	 */
	public String voiceUrl(String filename) {
		// Plain concatenation of host, storage path and file name; nothing is encoded.
		return Const.SERVERHOST2+Const.API_VOICESTORAGEPATH+filename;
	}
	/**
	 * A true argument flips optionNoti and shows a toast; false only redraws. A stored "1" shows
	 * the Off image and "" the On image.
	 */
	public void refreshNotiBtn(boolean ch) { //true=설정 토글  false=현재 상태 표시
		AView meariBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "notiBox");
		AImageView notiOn=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "notiOn");
		AImageView notiOff=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "notiOff");

		notiOn.setVisibility(View.GONE);
		notiOff.setVisibility(View.GONE);

		String stat=Config.get("optionNoti");

		if(ch==true) {
			stat=(!stat.equals("1"))?"1":"";
			if(stat.equals("1")) {
				notiOff.setVisibility(View.VISIBLE);
			}
			else{
				notiOn.setVisibility(View.VISIBLE);
			}
			Config.put("optionNoti", stat);
			CommonUtil.toast((Caption.getCaption((stat.equals("1"))?"50":"49")),mContext);
		}
		else {
			if(!stat.equals("1")) {
				notiOn.setVisibility(View.VISIBLE);
			}
			else{
				notiOff.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * The same toggle as refreshNotiBtn, stored under optionMeari; a stored "1" also turns off
	 * controlLastSend's resend and keep, which run only while it is empty.
	 */
	public void refreshMeariBtn(boolean ch) { //true=설정 토글  false=현재 상태 표시
		AView meariBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "meariBox");
		AImageView meariOn=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "meariOn");
		AImageView meariOff=(AImageView) ViewUtil.getChildViewWithHandleName(meariBox, "meariOff");

		meariOn.setVisibility(View.GONE);
		meariOff.setVisibility(View.GONE);

		String stat=Config.get("optionMeari");

		if(ch==true) {
			stat=(!stat.equals("1"))?"1":"";
			if(stat.equals("1")) {
				meariOff.setVisibility(View.VISIBLE);
			}
			else{
				meariOn.setVisibility(View.VISIBLE);
			}
			Config.put("optionMeari", stat);
			CommonUtil.toast((Caption.getCaption((stat.equals("1"))?"52":"53")),mContext);
		}
		else {
			if(!stat.equals("1")) {
				meariOn.setVisibility(View.VISIBLE);
			}
			else{
				meariOff.setVisibility(View.VISIBLE);
			}
		}

	}
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	//---------------------------- 광고 배너 ---------------------------------
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	/**
	 * AdMob 배너를 광고 영역에 붙인다.
	 *
	 */
	public void createCaulyAd() {
		try {
            // The banner is added only after the Mobile Ads SDK reports that it has started and
            // when the account is not the no-ad version; any exception leaves the area empty.
            if (admobInit&&!Account.isNoAdVersion()) {
                if (areaAd != null) {
                    areaAd.setGravity(Gravity.TOP);
                    areaAd.setBackgroundColor(Color.BLACK);
                    AdView mAdView = new AdView(this);
                    // SMART_BANNER fits the ad to the screen width inside areaAd.
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    areaAd.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
		}
		catch(Exception ex) {
			;
		}
	}
	public void createCaulyCloseAd() {
	}
	//OPEN APP
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	//---------------------------- 그래픽 모듈 ----------------------------
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	/**
	 * 네비바의 높이를 구한다.
	 *
	 * @return (int)
	 */
	private int getNavigationBarHeight() {
		// Reads the system navigation_bar_height dimension; 0 when it is missing or cannot be
		// read.
		try {
			int resourceId = getResources().getIdentifier(
					"navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return getResources().getDimensionPixelSize(resourceId);
			}
		}
		catch(Exception ex) {
			;
		}
		return 0;
	}
	public void createUI() {
		// Example: screen height 1280, ad height 100 and navigation bar 48 give an area 148 tall
		// at y 1132, or at 0 when lineAdOnTop is set.
		int totalAdSize=Const.advertisementViewAreaHeight+getNavigationBarHeight();                //열 합친 광고영역의 사이즈
		int totalAdPointY=(lineAdOnTop())?0:Const.screenCodeHeight-totalAdSize;                        //광고 영역 꼭지점 y값

		// areaAd is added first, so later views draw above it.
		areaAd=new AView(0,totalAdPointY,Const.screenCodeWidth,totalAdSize,mContext,"",null);                        //광고 표면 이게 먼저 그려져야 ui가 떠다닐 부분의 조작에 방해가 안된다.
		areaAd.setBackgroundColor(Color.BLACK);
		areaAd.setVisibility(View.GONE);
		stageBox.addView(areaAd);

		// The ad wall sits next to the ad area, under it when the ad is on top and above it
		// otherwise; with the numbers above and a wall of 30, that is y 148 or y 1102.
		int adpad_y=(lineAdOnTop())?areaAd.getTop_()+areaAd.getHeight_():areaAd.getTop_()-Const.ADWALLHEIGHT_;

		areaAdWall=new AView(0,adpad_y,Const.screenCodeWidth,Const.ADWALLHEIGHT_,mContext,"",null);                                               //광고 벽지
		areaAdWall.setBackgroundColor(Color.argb(255,5,5,5));
		areaAdWall.setVisibility(View.GONE);
		stageBox.addView(areaAdWall);

		int pretop_=(lineAdOnTop())?areaAdWall.getTop_()+areaAdWall.getHeight_():0;

		// Both windows share one rectangle: the screen minus the ad area and wall, starting under
		// the wall when the ad is on top and at 0 otherwise.
		windowNew=new AView(0,pretop_,Const.screenCodeWidth,Const.screenCodeHeight-(Const.ADWALLHEIGHT_+totalAdSize),mContext,"",null);                //녹음 창
		windowNew.setBackgroundColor(Color.TRANSPARENT);
		stageBox.addView(windowNew);

		windowBox=new AView(0,pretop_,Const.screenCodeWidth,Const.screenCodeHeight-(Const.ADWALLHEIGHT_+totalAdSize),mContext,"",null);          //재생 창
		windowBox.setBackgroundColor(Color.TRANSPARENT);
		stageBox.addView(windowBox);

		ATextView guideText4=new ATextView(0,0,Const.screenCodeWidth,mContext,"guideText4",null);        //재생 창 - 대화가 없을 때의 안내 텍스트
		guideText4.setTextColor(Color.WHITE);
		guideText4.setString(Caption.getCaption("20"));
		guideText4.setAlignCenter();
		windowBox.addView(guideText4);
		ViewUtil.setViewCenter(guideText4,"both");

		// The new-recording button in windowBox switches to windowNew.
		AImageView newBtn=new AImageView(0,windowBox.getHeight_()-140,140,140,mContext,"img_new","","",null,null);            //재생 창 - 새 녹음 버튼
		newBtn.setBackgroundColor(Color.TRANSPARENT);
		windowBox.addView(newBtn);
		addMotion(newBtn);
		newBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openWindow("new");
			}
		});


		// changeRecSetMode sets listBtn to GONE in every mode, but its top still sets bt_breath
		// for the button layout below.
		AImageView listBtn=new AImageView(0,windowNew.getHeight_()-140,140,140,mContext,"img_list","","listBtn",null,null);                        //목록 버튼
		listBtn.setVisibility(View.GONE);
		listBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(listBtn);
		addMotion(listBtn);
		listBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openWindow("box");
			}
		});

		AImageView historyBtn=new AImageView(10,windowBox.getHeight_()-140,140,140,mContext,"img_ahistory","","historyLstBtn",null,null);                        //대화 기록 버튼
		historyBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(historyBtn);
		addMotion(historyBtn);
		historyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When optionListStyle is set, the history button goes straight to playback
				// instead of the session list.
				if(!Config.get("optionListStyle").equals("")) { //1:	대화기록 패스
					openWindow("box");
				}
				else { //기본:	대화기록 기본
					ControlTalkData.initSessList(mContext);
				}
			}
		});
		AView closeBox=new AView(windowNew.getWidth_()-140,windowNew.getHeight_()-140,140,140,mContext,"closeBox",null);                        //닫기 모드 버튼
		windowNew.addView(closeBox);
		AImageView closeOn=new AImageView(0,0,140,140,mContext,"img_close_on","","closeOn",null,null);
		closeOn.setBackgroundColor(Color.TRANSPARENT);
		closeBox.addView(closeOn);
		AImageView closeOff=new AImageView(0,0,140,140,mContext,"img_close_off","","closeOff",null,null);
		closeOff.setBackgroundColor(Color.TRANSPARENT);
		closeBox.addView(closeOff);
		closeBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtil.createBlackScreen(stageBox, 150, "cbs",Caption.getCaption("95"));
				// Sends the toggled optionClose value ("1" when it is empty, "" otherwise) to
				// Core.stopr behind a black screen.
				Core.stopr(mContext,(Config.get("optionClose").equals(""))?"1":"");
			}
		});
		// The configSettingFeature handle is how changeRecSetMode shows and hides this button.
		AView refBox=new AView(windowNew.getWidth_()-280,windowNew.getHeight_()-140,140,140,mContext,"configSettingFeature",null);                        //설정 버튼
		windowNew.addView(refBox);
		AImageView refBtn=new AImageView(0,0,140,140,mContext,"img_setting","","",null,null);
		refBtn.setBackgroundColor(Color.TRANSPARENT);
		refBox.addView(refBtn);
		refBox.setOnClickListener(new OnClickListener() {
			//refBox=서비스 설정 선택 버튼 자체
			@Override
			public void onClick(View v) {
				// The settings window is built once; later taps only make it visible again.
				Object configSettingFeature=ViewUtil.getChildViewWithHandleName(windowNew, "settingWindow");            /*[상단 그리기]*/
				if(configSettingFeature!=null) { /*               (이전에 만든적이 있을 경우)//여기는 설정 창*/
					((AView)configSettingFeature).setVisibility(View.VISIBLE);
					return;
				}
				final AView configSettingFeature_2=new AView(0,0,Const.screenCodeWidth,Const.screenCodeHeight-(totalAdSize+Const.ADWALLHEIGHT_),mContext,"settingWindow",null);                        //설정 옵션 창 자체 그리기
				configSettingFeature_2.setBackgroundColor(Color.BLACK);
				windowNew.addView(configSettingFeature_2);

				AView blackCap=new AView(0,0,Const.screenCodeWidth,10,mContext,"topLine",null);                        //세팅 창의 상단 부분
				blackCap.setBackgroundColor(Color.argb(255,255,73,67));
				configSettingFeature_2.addView(blackCap);

				ATextView settingTitle=new ATextView(10,10,Const.screenCodeWidth,mContext,"",null);                        //'설정' 텍스트
				settingTitle.setTextColor(Color.WHITE);
				settingTitle.fitWidth(Caption.getCaption("104"));
				blackCap.addView(settingTitle);
				// In the no-ad version, tapping the settings title opens a dialog where confirm
				// recreates the tables and closes the app.
				if(Account.isNoAdVersion()) {                //프로 버전만 본다.
					settingTitle.setOnClickListener(new OnClickListener() { //데이터 전부 날린다.
						@Override
						public void onClick(View v) {

							HomeActivity hmTarget=(HomeActivity)v.getContext();

							Hashtable<Integer,OnClickListener> hmcb=new Hashtable<Integer,OnClickListener>();
							// Cancel also closes the app, so the wipe dialog always ends the
							// activity.
							hmcb.put(0,new OnClickListener() {
								@Override
								public void onClick(View v) {
									((HomeActivity)v.getContext()).finish();                //첫번쨰는 커넬버튼
								}
							});
							hmcb.put(1,new OnClickListener() {
								@Override
								public void onClick(View v) {                        //두번쨰는 진행버튼(혹은 콜백함수)
									HomeActivity hmTarget=(HomeActivity)v.getContext();
									Database.createTables(true);
									hmTarget.finish();
								}
							});

							// screenMode dialog.sub.removetalk lets a back press dismiss this
							// dialog.
							hmTarget.screenMode="dialog.sub.removetalk";                //모드 날리는거로 명기
							Dialog.makeDialogBox(Caption.getCaption("02")+",모든데이터다날림", hmcb,
									"조심해!!!!!! 데이터 다 날라가니까!! 날리고싶지 않으면 [취소] 눌러",
									hmTarget.stageBox,null,"blackForRemove");
						}
					});
				}

				AImageView backBtn=new AImageView(10,10,settingTitle.getHeight_(),settingTitle.getHeight_(),mContext,"img_back","","backbtn",null,null);                        //'설정' -> back Button
				blackCap.addView(backBtn);
				backBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object configSettingFeature_22=ViewUtil.getChildViewWithHandleName(windowNew, "settingWindow");
						if(configSettingFeature_22!=null) {
							((AView)configSettingFeature_22).setVisibility(View.GONE);
						}
					}
				});

				settingTitle.setLeft_(backBtn.getWidth_()+backBtn.getLeft_()+10);
				// The cap height becomes the title height plus 10 above and 10 below.
				blackCap.setSize(blackCap.getWidth_(),settingTitle.getHeight_()+(10+10));

				//------------------------------------------------------------------------------

				//------------------------------------------------------------------------------
				final int lineMargin=10;
				final int vVU=100;

				final AdvancedScrollView asv=new AdvancedScrollView(0,blackCap.getHeight_(),configSettingFeature_2.getWidth_(),configSettingFeature_2.getHeight_()-blackCap.getHeight_(),mContext,"settingScroll",null,100,vVU,false);
				configSettingFeature_2.addView(asv);
				asv.setReachedBottomAndTop(new Handler() {
					@Override
					public void handleMessage(Message msg) {
					}
				});
				// Each setting line is built by Config.createConfigLine with its Config key,
				// captions and the images for its two states.
				asv.addLineBottom(Config.createConfigLine("optionMeari", Caption.getCaption("105"), Caption.getCaption("106"), "img_setting_value_0", "img_setting_value_1",lineMargin,mContext,false));

				asv.addLineBottom(Config.createConfigLine("optionNoti", Caption.getCaption("107"), Caption.getCaption("108"), "img_setting_value_0", "img_setting_value_1",lineMargin,mContext,false));
				asv.addLineBottom(Config.createConfigLine("optionListStyle", Caption.getCaption("109"), Caption.getCaption("110"), "img_setting_style_1", "img_setting_style_0",lineMargin,mContext,false));
				try {
					asv.addLineBottom(Config.createConfigLine("savetalkdata", Caption.getCaption("130"), Caption.getCaption("131"), "img_setting_dn_1", "img_setting_dn_1",lineMargin,mContext,false));
				}
				catch(Exception ex) {
					;
				}


				try {
					asv.addLineBottom(Config.createConfigLine("taltoiproc", "회원탈퇴", "회원탈퇴를 합니다", "", "",lineMargin,mContext,false));
				}
				catch(Exception ex) {
					;
				}
				if(Account.isNoAdVersion()) {
					;
				}
				// The blue test line opens createTestScroll and is shown only in the no-ad
				// version.
				if(Account.isNoAdVersion()) {					//프로버전만 테스트 노출된다.
					AView testLine=new AView(0,0,Const.screenCodeWidth,vVU,mContext,"",null);		//테스트 스크롤 열기 버튼
					testLine.setBackgroundColor(Color.BLUE);
					testLine.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							createTestScroll();
						}
					});
					asv.addLineBottom(testLine);
				}
			}
		});
		AView notiBox=new AView(windowNew.getWidth_()-280,windowNew.getHeight_()-140,140,140,mContext,"notiBox",null);                        //알림 설정 버튼
		windowNew.addView(notiBox);
		AImageView notiOn=new AImageView(0,0,140,140,mContext,"img_noti_on","","notiOn",null,null);
		notiOn.setBackgroundColor(Color.TRANSPARENT);
		notiBox.addView(notiOn);
		AImageView notiOff=new AImageView(0,0,140,140,mContext,"img_noti_off","","notiOff",null,null);
		notiOff.setBackgroundColor(Color.TRANSPARENT);
		notiBox.addView(notiOff);
		// The icon is synced once from optionNoti before the toggle listener is attached.
		refreshNotiBtn(false);
		notiBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshNotiBtn(true);
			}
		});
		// notiBox shares its position with the settings box, and changeRecSetMode keeps both
		// notiBox and meariBox GONE in every new-recording mode.
		AView meariBox=new AView(windowNew.getWidth_()-420,windowNew.getHeight_()-140,140,140,mContext,"meariBox",null);                        //메아리 설정 버튼
		windowNew.addView(meariBox);
		AImageView meariOn=new AImageView(0,0,140,140,mContext,"img_meari_on","","meariOn",null,null);
		meariOn.setBackgroundColor(Color.TRANSPARENT);
		meariBox.addView(meariOn);
		AImageView meariOff=new AImageView(0,0,140,140,mContext,"img_meari_off","","meariOff",null,null);
		meariOff.setBackgroundColor(Color.TRANSPARENT);
		meariBox.addView(meariOff);
		refreshMeariBtn(false);
		meariBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshMeariBtn(true);
			}
		});
		AView gaikokuBox=new AView(windowNew.getWidth_()-560,windowNew.getHeight_()-140,140,140,mContext,"gaikokuBox",null);                        //외국 모드 버튼
		windowNew.addView(gaikokuBox);
		AImageView gaikokuOn=new AImageView(0,0,140,140,mContext,"img_gaikoku_on","","gaikokuOn",null,null);
		gaikokuOn.setBackgroundColor(Color.TRANSPARENT);
		gaikokuBox.addView(gaikokuOn);
		AImageView gaikokuOff=new AImageView(0,0,140,140,mContext,"img_gaikoku_off","","gaikokuOff",null,null);
		gaikokuOff.setBackgroundColor(Color.TRANSPARENT);
		gaikokuBox.addView(gaikokuOff);
		gaikokuBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtil.createBlackScreen(stageBox, 150, "cbs",Caption.getCaption("95"));
				// Sends the toggled optionGaikoku value to Core.stopg behind a black screen.
				Core.stopg(mContext,(Config.get("optionGaikoku").equals(""))?"1":"");
			}
		});
		// With no useGlobalMode in initData, the gaikoku button stays hidden; changeRecSetMode
		// applies the same rule.
		if(getInitData("useGlobalMode").equals("")) {
			gaikokuBox.setVisibility(View.GONE);
		}
		//------------------------------------------------------------------------------
		//------------------------------------------------------------------------------

		int bt_breath=(listBtn.getTop_()-10)/10;

		// Example: windowNew height 1102 gives listBtn top 962 and bt_breath 95; 760 > 720 wide
		// gives bt_width 360, start 0 and middle 360; the record button is 570 wide at x 75 and y
		// 370.
		int bt_width=(bt_breath*8>Const.screenCodeWidth)?Const.screenCodeWidth/2:bt_breath*4;
		int bt_start_x=(Const.screenCodeWidth-(bt_width*2))/2;
		int bt_mid_x=bt_start_x+bt_width;
		int bt_mid_width=(bt_breath*6>Const.screenCodeWidth)?Const.screenCodeWidth:bt_breath*6;
		int bt_mid_x_pos=(Const.screenCodeWidth-bt_mid_width)/2;
		int bt_mid_y_pos=10+bt_width;
		//------------------------------------------------------------------------------
		//플레이 버튼
		//------------------------------------------------------------------------------
		AImageView playBtn=new AImageView(bt_start_x,10,bt_width,bt_width,mContext,"img_play","","playBtn",null,null);
		playBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(playBtn);
		addMotion(playBtn);
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//------------------------------------------------------------------------------
				//음원재생
				//------------------------------------------------------------------------------
				rec_playRec(Const.FILEPATH_TEMPREC);
			}
		});
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//플레이 중지 버튼
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		AImageView playXBtn=new AImageView(bt_start_x,10,bt_width,bt_width,mContext,"img_playx","","playxBtn",null,null);
		playXBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(playXBtn);
		addMotion(playXBtn);
		playXBtn.setOnClickListener(new OnClickListener() { 				//플레이중지모드
			@Override
			public void onClick(View v) {
				rec_stop();
			}
		});

		//------------------------------------------------------------------------------
		//보내기 버튼
		//------------------------------------------------------------------------------
		AImageView sendBtn=new AImageView(bt_mid_x,10,bt_width,bt_width,mContext,"img_send","","sendBtn",null,null);
		sendBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(sendBtn);
		addMotion(sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { //여기는 메인 메뉴

				Core.uploadVoiceFile(mContext,null,"newMode");
			}
		});
		//------------------------------------------------------------------------------
		//녹음 버튼
		//------------------------------------------------------------------------------
		AImageView recBtn=new AImageView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"img_rec","","recBtn",null,null);
		recBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(recBtn);
		addMotion(recBtn);
		recBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { //여기는 메인 메뉴
				if(rec_status==0) { //여기는 녹음 대기 모드				녹음 새로 시작
                    recAsking();
				}
			}
		});
		//------------------------------------------------------------------------------
		//녹음 중지 버튼
		//------------------------------------------------------------------------------
		AView stopRecLBtn=new AView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"stopRecLBtn",null);
		stopRecLBtn.setBackgroundColor(Color.argb(255,255,73,67));
		windowNew.addView(stopRecLBtn);
		AImageView stopRecBtn=new AImageView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"img_stop","","stopRecBtn",null,null);
		stopRecBtn.setBackgroundColor(Color.TRANSPARENT);
		windowNew.addView(stopRecBtn);
		addMotion(stopRecBtn);
		stopRecBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rec_stopRec();
			}
		});

		//------------------------------------------------------------------------------
		//미응답 대화 갯수 표시 영역
		//------------------------------------------------------------------------------
		AView countBox=new AView(0,0,Const.screenCodeWidth,Const.screenCodeHeight,mContext,"countBox",null);
		windowNew.addView(countBox);
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//안내 문구
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		ATextView guideText=new ATextView(10,10,Const.screenCodeWidth-20,mContext,"guideText",null);
		guideText.setTextColor(Color.WHITE);
		guideText.setString(Caption.getCaption("07"));
		guideText.setAlignCenter();
		windowNew.addView(guideText);
		// guideText2's pocket starts false for showHiding's blink toggle.
		ATextView guideText2=new ATextView(10,10,Const.screenCodeWidth-20,mContext,"guideText2",false);
		guideText2.setTextColor(Color.WHITE);
		guideText2.setString(Caption.getCaption("08"));
		guideText2.setAlignCenter();
		windowNew.addView(guideText2);
		// The first state shown is "rec", with no recSet or messageSet built yet.
		changeRecSetMode("rec");
	}
	/**
	 *
	 * 새로 녹음을 시작하는 상태에서의 설명 문구를 변경해준다.
	 *
	 */
	public void showGuideTextForNew() {
		// In new mode the recording caption depends on optionGaikoku.
		if(windowNew!=null) {
			Object aobj=ViewUtil.getChildViewWithHandleName(windowNew, "guideText2");
			if(aobj!=null&&ATextView.class.isInstance(aobj)) {
				String g2_cap=(Config.get("optionGaikoku").equals(""))?Caption.getCaption("08"):Caption.getCaption("66");
				ATextView g2=(ATextView)aobj;
				g2.setString(g2_cap);
				g2.setAlignCenter();
			}
		}
	}
	/**
	 *
	 * 새로 녹음 버튼의 약간 뜨는 모션
	 *
	 */
	public void floatingRecBtn() {
		// Each step moves recBtn up 100 and animates it back down over 300, and its end handler
		// calls this again, so the bob repeats while recBtn exists.
		AImageView recBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "recBtn");
		if(recBtn!=null) {
			Handler exitHandle=new Handler() {
				@Override
				public void handleMessage(Message msg) {
					floatingRecBtn();		//멈추고 다시 반대로 움직이고
				}
			};

			recBtn.setTop_(recBtn.getTop_()-100);
			ViewUtil.ani(recBtn, 0, 100, 300, exitHandle, null);
		}
	}
	/**
	 * Pressing shifts the button down and right by BUTTONDEPTH and release shifts it back.
	 * Returning false lets the click listener still fire.
	 */
	public void addMotion(AImageView target) {
        target.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AImageView back = (AImageView) v;
                int dp = Const.BUTTONDEPTH;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setTop_(back.getTop_() + dp);
                    back.setLeft_(back.getLeft_() + dp);

                    // The stop buttons and the history button move a paired view with them so the
                    // two stay lined up.
                    if (back.handleName.equals("stopRecBtn")) {
                        AView stopRecLBtn = (AView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecLBtn");
                        stopRecLBtn.setTop_(stopRecLBtn.getTop_() + dp);
                        stopRecLBtn.setLeft_(stopRecLBtn.getLeft_() + dp);
                    }
                    if (back.handleName.equals("stop")) {
                        AView stopRecLBtn = (AView) ViewUtil.getChildViewWithHandleName(
                                (AView) ViewUtil.getChildViewWithHandleName(stageBox, "recSet"),
                                "sto_p");
                        stopRecLBtn.setTop_(stopRecLBtn.getTop_() + dp);
                        stopRecLBtn.setLeft_(stopRecLBtn.getLeft_() + dp);
                    }

                    if (back.handleName.equals("historyLstBtn")) {
                        AView countBoxExit = (AView) ViewUtil.getChildViewWithHandleName(windowNew, "countBox");
                        countBoxExit.setTop_(countBoxExit.getTop_() + dp);
                        countBoxExit.setLeft_(countBoxExit.getLeft_() + dp);
                    }

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    back.setTop_(back.getTop_() - dp);
                    back.setLeft_(back.getLeft_() - dp);
                    if (back.handleName.equals("stopRecBtn")) {
                        AView stopRecLBtn = (AView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecLBtn");
                        stopRecLBtn.setTop_(stopRecLBtn.getTop_() - dp);
                        stopRecLBtn.setLeft_(stopRecLBtn.getLeft_() - dp);
                    }
                    if (back.handleName.equals("stop")) {
                        AView stopRecLBtn = (AView) ViewUtil.getChildViewWithHandleName(
                                (AView) ViewUtil.getChildViewWithHandleName(stageBox, "recSet"),
                                "sto_p");
                        stopRecLBtn.setTop_(stopRecLBtn.getTop_() - dp);
                        stopRecLBtn.setLeft_(stopRecLBtn.getLeft_() - dp);
                    }
                    if (back.handleName.equals("historyLstBtn")) {
                        AView countBoxExit = (AView) ViewUtil.getChildViewWithHandleName(windowNew, "countBox");
                        countBoxExit.setTop_(countBoxExit.getTop_() - dp);
                        countBoxExit.setLeft_(countBoxExit.getLeft_() - dp);
                    }
                }
                return false;
            }
        });
	}
	/**
	 * Test helper: builds a numbered line for the test scroll, with a random text size, that
	 * removes itself when clicked.
	 */
	public AView createTestLine(String name) {
		AdvancedScrollView scrollView = (AdvancedScrollView) ViewUtil.getChildViewWithHandleName(stageBox, "testScroll");
		AView a = new AView(0, 0, scrollView.getWidth_(), 100, mContext, "", null);
		if(scrollView.pocket == null) {
			scrollView.pocket="0";
		}
		// The counter is stored as a string in scrollView.pocket; example "4" becomes 5, giving
		// handleName "line5".
		int numbers=Integer.parseInt((String) scrollView.pocket)+1;
		scrollView.pocket=numbers+"";
		ATextView aa=new ATextView(0, 0, scrollView.getWidth_(), mContext, "", null);
		aa.setTextColor(Color.WHITE);
		aa.setBackgroundColor(Color.TRANSPARENT);
        aa.setTextSize(SimpleCrypto.makeRandom(5, 50));
		aa.setString(name+numbers);
		a.addView(aa);
		a.setSize(a.getWidth_(), aa.getHeight_());
		AView b= new AView(0,0,scrollView.getWidth_(), 2, mContext, "", null);
		b.setBackgroundColor(Color.BLACK);
		a.addView(b);

		a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AView a=(AView)v;
				AdvancedScrollView scrollView = (AdvancedScrollView) ViewUtil.getChildViewWithHandleName(stageBox, "testScroll");
				scrollView.removeLineWidthName(a.handleName);
			}
		});
		a.handleName = "line"+numbers;
		return a;
	}
	/**
	 * Test screen: six red cells along the top drive the test scroll, for one line or 100 lines at
	 * the top or bottom, a status toast, or clearing everything.
	 */
	public void createTestScroll() {

		int cellWidth = Const.screenCodeWidth/6;
		for(int i=0;i<6;i++) {
			AView b= new AView(cellWidth*i, 0,cellWidth-2, 100, mContext, i+"", null);
			b.setBackgroundColor(Color.RED);
			stageBox.addView(b);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    AdvancedScrollView scrollView = (AdvancedScrollView) ViewUtil.getChildViewWithHandleName(stageBox, "testScroll");
                    AView v=(AView)view;
                    String name=v.handleName;
                    long startTime=System.currentTimeMillis();
                    if(name.equals("0")) {
                        scrollView.addLineTop(createTestLine("top"));
                    }
                    if(name.equals("1")) {
                        scrollView.addLineBottom(createTestLine("bottom"));
                    }
                    if(name.equals("2")) {
                        for(int i=0;i<100;i++) {
                            scrollView.addLineTop(createTestLine("topAuto"));
                        }
                    }
                    if(name.equals("3")) {
                        for(int i=0;i<100;i++) {
                            scrollView.addLineBottom(createTestLine("bottomAuto"));
                        }
                    }
                    if(name.equals("4")) {
                        String m="";
                        m+="scrollView.realMotherHeight: "+scrollView.realMotherHeight+"\n";
                        CommonUtil.toast(m+"에러: "+scrollView.checkError()+"\n", scrollView.getContext());
                    }
                    if(name.equals("5")) {
                        // Clearing removes one line per pass, by the first key the enumeration
                        // returns, until realMother has no children.
                        while(scrollView.realMother.getChildCount()>0) {
                            Enumeration<String> hashkeys = scrollView.lineBox.keys();
                            for(int i=0;hashkeys.hasMoreElements()&&i==0;i++ ) {
                                String key=hashkeys.nextElement();
                                scrollView.removeLineWidthName(key);
                            }
                        }
                    }
                    long interval=System.currentTimeMillis()-startTime;
                    Log.d("", "시간: "+ interval);
                }
			});
		}
		// The test scroll fills the screen below the 100-tall row of cells.
		AdvancedScrollView c= new AdvancedScrollView(0,100,Const.screenCodeWidth, Const.screenCodeHeight-100, mContext, "testScroll", null,5,3,true);
		c.setBackgroundColor(Color.WHITE);
		stageBox.addView(c);
		c.setReachedBottomAndTop(new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		});

	}
	/**
	 * While recording, this toggles a guide caption between full and faint white: guideText2 in
	 * new mode and the recSet's guideText3 in reply mode.
	 */
	public void showHiding() {
		if(rec_status==2) {
			boolean mode = getCurrentSendMode();
			if(!mode) { //보내기가 아닌모드
				Object recSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");

				if(recSet!=null) {
					final AView rs=(AView) recSet;
					ATextView guideText3=(ATextView) ViewUtil.getChildViewWithHandleName(rs, "guideText3");
					if(((Boolean)guideText3.pocket)==true) {
						guideText3.pocket=false;
						guideText3.setTextColor(Color.WHITE);
					}
					else {
						guideText3.pocket=true;
						guideText3.setTextColor(Color.argb(100, 255, 255, 255));
					}
				}
			}
			if(mode) { //새로보내기 - 녹음 처음에 녹음하세요 사라지기
				ATextView guideText2=(ATextView) ViewUtil.getChildViewWithHandleName(windowNew, "guideText2");
				if(((Boolean)guideText2.pocket)==true) {
					guideText2.pocket=false;
					guideText2.setTextColor(Color.WHITE);
				}
				else {
					guideText2.pocket=true;
					guideText2.setTextColor(Color.argb(100, 255, 255, 255));
				}
			}
		}
		// It reschedules itself with a delay of 5 every time, even when not recording, so once
		// started the loop keeps running.
		CommonUtil.delayCode(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showHiding();
			}
		},5,null);
	}
	/**
	 * 대화에 응답하지 않은 갯수를 가져온다.
	 *
	 * @return (int)
	 */
	public int getCountOfMessages() {
		// Counts the rows still waiting for a reply; setCountBox shows this number.
		JSONArray arr=DBUtil.query("select * from talkHistory where repled='"+Const.REPLED_YET+"';");
		return arr.length();
	}
	/**
	 * Rebuilds the count badge: old children are cleared, the size is measured, then a circle cap
	 * is placed at each end of the number label.
	 */
	public void setCountBox() {
		int deepestAndOldest=getCountOfMessages();
		AImageView playGuideRefer=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "historyLstBtn");
		AView countBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "countBox");
		countBox.setBackgroundColor(Color.TRANSPARENT);
		while(countBox.getChildCount()>0) {
			ViewUtil.removeView_(countBox.getChildAt(0));
		}
		System.gc();

		ATextView screenSizeBasic=new ATextView(0,0,Const.screenCodeWidth,mContext,"label",null);//사이즈 잴려고 하는거
		screenSizeBasic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_XBIG);
		// The digit string sets the badge's height at the large font before the real label exists.
		screenSizeBasic.fitWidth("0123456789");
		countBox.addView(screenSizeBasic);
		countBox.setSize(screenSizeBasic.getWidth_(), screenSizeBasic.getHeight_());
		countBox.setTop_(playGuideRefer.getTop_()-(countBox.getHeight_()/2));
		countBox.setLeft_(playGuideRefer.getLeft_()+10);

		AImageView countIconL=new AImageView(0,0,countBox.getHeight_(),countBox.getHeight_(),mContext,"img_circle","","img_circle1",null,null);
		countIconL.setBackgroundColor(Color.TRANSPARENT);
		countBox.addView(countIconL);

		AImageView countIconR=new AImageView(0,0,countBox.getHeight_(),countBox.getHeight_(),mContext,"img_circle","","img_circle2",null,null);
		countIconR.setBackgroundColor(Color.TRANSPARENT);
		countBox.addView(countIconR);


		screenSizeBasic.suicide();
		ATextView deepOldestLb=new ATextView(countIconL.getWidth_()/2,0,Const.screenCodeWidth,mContext,"label",null);		//갯수 레이블
		deepOldestLb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_XBIG);
		// The label starts at half an icon width, so the left circle overlaps its start.
		deepOldestLb.fitWidth(deepestAndOldest+"");
		deepOldestLb.setBackgroundColor(Color.argb(255,255,73,67));
		deepOldestLb.setTextColor(Color.WHITE);
		countBox.addView(deepOldestLb);
		// Width is label plus one icon: half an icon of cap on each side.
		countBox.setSize(deepOldestLb.getWidth_()+countIconL.getWidth_(), deepOldestLb.getHeight_());
		countBox.setTop_(playGuideRefer.getTop_()-(countBox.getHeight_()/2));
		countIconR.setLeft_(deepOldestLb.getLeft_()+deepOldestLb.getWidth_()-(countIconR.getWidth_()/2));
		// The badge is centred on the history button's right edge, with half of it above the
		// button's top.
		countBox.setLeft_((playGuideRefer.getWidth_()+playGuideRefer.getLeft_())-countBox.getWidth_()/2);
	}
	/**
	 * 두 아이디를 정렬해 붙인 세션 제목을 만든다. 올바르지 않으면 빈 문자열.
	 *
	 * @param myId
	 * @param otherId
	 * @return (String)
	 */
	public static String makeSessionTitle(String myId,String otherId) {
		// Sorting makes both sides produce the same title. Example: ids "b…" and "a…" (32
		// characters each) give "a…b…", 64 characters; the same id twice, an empty id, or a total
		// other than 64 gives "".
		if(!myId.equals("")&&!otherId.equals("")) {
			String[] ids=(myId+"\n"+otherId).split("\n");
			Arrays.sort(ids);
			String title=ids[0]+ids[1];
			if(!myId.equals(otherId)&&title.length()==64) {
				return title;
			}
		}
		return "";
	}
	/**
	 * Removes the reply or new recorder overlay from stageBox when one exists.
	 */
	public void removeRecSet() {
		Object recSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");
		if(recSet!=null) {
			((AView)recSet).suicide();
		}
	}
	/**
	 * 녹음/재생 상태에 맞춰 버튼들의 표시 여부를 바꾼다.
	 *
	 * @param mode (String) - rec, rec-ing, end, play-ing
	 */
	public void changeRecSetMode(String mode) {
		// Targets the recSet overlay first, then messageSet, then windowNew; any mode name not
		// listed hides every control in recSet or windowNew.
		Object recSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");
		Object messageSet=ViewUtil.getChildViewWithHandleName(windowBox, "messageSet");
		if(recSet!=null) {                //답장 녹음 창
			AView rs=(AView) recSet;
			AImageView recBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "rec");
			AView stopBar=(AView) ViewUtil.getChildViewWithHandleName(rs, "sto_p");
			AImageView stopBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "stop");
			AImageView playBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "playy");
			AImageView playXBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "playx");
			AImageView sendBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "send");
			ATextView guideText3=(ATextView) ViewUtil.getChildViewWithHandleName(rs, "guideText3");
			recBtn.setVisibility(View.GONE);
			stopBar.setVisibility(View.GONE);
			stopBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			playXBtn.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
			guideText3.setVisibility(View.GONE);
			// In recSet, "rec" shows only the record button, and "rec-ing" shows the stop bar,
			// stop button and guide text.
			if(mode.equals("rec")) {
				recBtn.setVisibility(View.VISIBLE);
			}
			if(mode.equals("rec-ing")) {
				stopBar.setVisibility(View.VISIBLE);
				stopBtn.setVisibility(View.VISIBLE);
				guideText3.setVisibility(View.VISIBLE);
			}
			if(mode.equals("end")) {
				recBtn.setVisibility(View.VISIBLE);
				playBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			if(mode.equals("play-ing")) {
				recBtn.setVisibility(View.VISIBLE);
				playXBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			}
		}
		else if(messageSet!=null) {                //재생 창
			AView ms=(AView) messageSet;
			AImageView playBtn=(AImageView) ViewUtil.getChildViewWithHandleName(ms, "playy");
			AImageView playXBtn=(AImageView) ViewUtil.getChildViewWithHandleName(ms, "playx");
			playBtn.setVisibility(View.GONE);
			playXBtn.setVisibility(View.GONE);
			if(mode.equals("end")) {
				playBtn.setVisibility(View.VISIBLE);
			}
			if(mode.equals("play-ing")) {
				playXBtn.setVisibility(View.VISIBLE);
			}
		}
		else {                //새 녹음 창
			AImageView historyBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "historyLstBtn");
			AView notiBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "notiBox");
			AView closeBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "closeBox");
			AView settingBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "configSettingFeature");
			AView meariBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "meariBox");
			AView gaikokuBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "gaikokuBox");
			AImageView stopRecBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecBtn");
			AView stopRecLBtn=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecLBtn");
			AView countBox=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "countBox");
			AImageView recBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "recBtn");
			AImageView sendBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "sendBtn");
			AImageView playBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "playBtn");
			AImageView playXBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "playxBtn");
			AImageView listBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "listBtn");
			ATextView guideText=(ATextView) ViewUtil.getChildViewWithHandleName(windowNew, "guideText");
			ATextView guideText2=(ATextView) ViewUtil.getChildViewWithHandleName(windowNew, "guideText2");
			// Everything in windowNew is hidden first, and each mode then turns on its own set.
			historyBtn.setVisibility(View.GONE);
			meariBox.setVisibility(View.GONE);
			gaikokuBox.setVisibility(View.GONE);
			closeBox.setVisibility(View.GONE);
			settingBox.setVisibility(View.GONE);
			notiBox.setVisibility(View.GONE);
			stopRecBtn.setVisibility(View.GONE);
			recBtn.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			playXBtn.setVisibility(View.GONE);
			listBtn.setVisibility(View.GONE);
			stopRecLBtn.setVisibility(View.GONE);
			countBox.setVisibility(View.GONE);
			guideText.setVisibility(View.GONE);
			guideText2.setVisibility(View.GONE);
			if(mode.equals("rec")) {
				recBtn.setVisibility(View.VISIBLE);
				listBtn.setVisibility(View.GONE);
				countBox.setVisibility(View.VISIBLE);
				gaikokuBox.setVisibility(View.VISIBLE);
				closeBox.setVisibility(View.VISIBLE);
				settingBox.setVisibility(View.VISIBLE);
				historyBtn.setVisibility(View.VISIBLE);
				meariBox.setVisibility(View.GONE);
				notiBox.setVisibility(View.GONE);
				guideText.setVisibility(View.VISIBLE);
			}
			if(mode.equals("rec-ing")) {
				stopRecBtn.setVisibility(View.VISIBLE);
				stopRecLBtn.setVisibility(View.VISIBLE);
				guideText2.setVisibility(View.VISIBLE);
			}
			if(mode.equals("end")) {
				recBtn.setVisibility(View.VISIBLE);
				playBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
				listBtn.setVisibility(View.GONE);
				countBox.setVisibility(View.VISIBLE);
				gaikokuBox.setVisibility(View.VISIBLE);
				closeBox.setVisibility(View.VISIBLE);
				settingBox.setVisibility(View.VISIBLE);
				historyBtn.setVisibility(View.VISIBLE);
				meariBox.setVisibility(View.GONE);
				notiBox.setVisibility(View.GONE);
			}
			if(mode.equals("play-ing")) {
				recBtn.setVisibility(View.VISIBLE);
				playXBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
				listBtn.setVisibility(View.GONE);
				countBox.setVisibility(View.VISIBLE);
				gaikokuBox.setVisibility(View.VISIBLE);
				closeBox.setVisibility(View.VISIBLE);
				settingBox.setVisibility(View.VISIBLE);
				historyBtn.setVisibility(View.VISIBLE);
				meariBox.setVisibility(View.GONE);
				notiBox.setVisibility(View.GONE);
			}
			// gaikokuBox stays hidden in every mode when initData has no useGlobalMode.
			if(getInitData("useGlobalMode").equals("")) {
				gaikokuBox.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Sets the kindOfMessage text only when messageSet and that label exist.
	 */
	public void setMessageKind(String kind) {
		Object messageSet=ViewUtil.getChildViewWithHandleName(windowBox, "messageSet");
		if(messageSet!=null) {
			Object kindOfMessage=ViewUtil.getChildViewWithHandleName((AView)messageSet, "kindOfMessage");
			if(kindOfMessage!=null) {
				((ATextView)kindOfMessage).setString(kind);
			}
		}
	}
	/**
	 * 답장(또는 새) 녹음 창을 띄우고 바로 녹음을 시작한다.
	 *
	 * @param replyTarget (JSONObject) - null이면 새 녹음
	 */
	public void prepareRecSet(JSONObject replyTarget) {
		System.gc();
		// A null target means a new recording; screenMode then decides which back-press branch
		// closes the overlay.
		screenMode=(replyTarget==null)?"recset_new":"recset_keep";
		Object oldRecSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");
		if(oldRecSet!=null) {
			((AView)oldRecSet).suicide();
		}
		// The overlay lines up with the windows: under the ad wall when the ad is on top, at 0
		// otherwise.
		int recSetTop=(lineAdOnTop())?areaAdWall.getTop_()+areaAdWall.getHeight_():0;
		AView recSet=new AView(0,recSetTop,Const.screenCodeWidth,windowBox.getHeight_(),mContext,"recSet",replyTarget);
		recSet.setBackgroundColor(Color.argb(230,0,0,0));
		recSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//뒤 화면으로 터치가 넘어가지 않도록 막는다.
			}
		});
		stageBox.addView(recSet);

		// Like createUI's layout but based on the overlay's height minus BUTTONDEPTH and 10, so a
		// pressed button stays inside it.
		int bt_breath=(recSet.getHeight_()-(Const.BUTTONDEPTH+10))/10;
		int bt_width=(bt_breath*8>Const.screenCodeWidth)?Const.screenCodeWidth/2:bt_breath*4;
		int bt_start_x=(Const.screenCodeWidth-(bt_width*2))/2;
		int bt_mid_x=bt_start_x+bt_width;
		int bt_mid_width=(bt_breath*6>Const.screenCodeWidth)?Const.screenCodeWidth:bt_breath*6;
		int bt_mid_x_pos=(Const.screenCodeWidth-bt_mid_width)/2;
		int bt_mid_y_pos=10+bt_width;

		AImageView recBtn=new AImageView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"img_rec","","rec",null,null);
		recBtn.setBackgroundColor(Color.TRANSPARENT);
		recSet.addView(recBtn);
		AView stopBar=new AView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"sto_p",null);
		stopBar.setBackgroundColor(Color.argb(255,255,73,67));
		recSet.addView(stopBar);
		AImageView stopBtn=new AImageView(bt_mid_x_pos,bt_mid_y_pos,bt_mid_width,bt_mid_width,mContext,"img_stop","","stop",null,null);
		stopBtn.setBackgroundColor(Color.TRANSPARENT);
		recSet.addView(stopBtn);
		AImageView playBtn=new AImageView(bt_start_x,10,bt_width,bt_width,mContext,"img_play","","playy",null,null);
		playBtn.setBackgroundColor(Color.TRANSPARENT);
		recSet.addView(playBtn);
		AImageView playXBtn=new AImageView(bt_start_x,10,bt_width,bt_width,mContext,"img_playx","","playx",null,null);
		playXBtn.setBackgroundColor(Color.TRANSPARENT);
		recSet.addView(playXBtn);
		AImageView sendBtn=new AImageView(bt_mid_x,10,bt_width,bt_width,mContext,"img_send","","send",null,null);
		sendBtn.setBackgroundColor(Color.TRANSPARENT);
		recSet.addView(sendBtn);
		ATextView guideText3=new ATextView(10,10,Const.screenCodeWidth-20,mContext,"guideText3",false);
		guideText3.setTextColor(Color.WHITE);
		guideText3.setString(Caption.getCaption("21"));
		guideText3.setAlignCenter();
		recSet.addView(guideText3);
		// Empty mode hides every recSet control until the recording flow switches to "rec-ing".
		changeRecSetMode("");

		addMotion(recBtn);
		recBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rec_status==0) {
					recAsking();
				}
			}
		});
		addMotion(stopBtn);
		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rec_stopRec();
			}
		});
		addMotion(playBtn);
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rec_playRec(Const.FILEPATH_TEMPREC);
			}
		});
		addMotion(playXBtn);
		playXBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rec_stop();
			}
		});
		addMotion(sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply is uploaded with the overlay's pocket, the talk passed to
				// prepareRecSet, as its target.
				AView parent=(AView) ((AImageView)v).getParent();
				Core.uploadVoiceFile(mContext,parent.pocket,"replyMode");
			}
		});
		// Recording starts as soon as the overlay is built; touchLock is then cleared whether or
		// not it started.
		boolean started=rec_record();
		touchLock=false;
		if(!started) {                //녹음 시작 실패시 창을 닫는다.
			screenMode="";
			removeRecSet();
		}
	}
	public void setAppStatus(int appStatus_) {
		this.appStatus_=appStatus_;
	}
	/**
	 * 재생기(1) 또는 녹음기(2)를 해제한다.
	 *
	 * @param target (int) - 1:플레이어, 2:레코더
	 */
	public void releasePR(int target) {
		// Target 1 stops and releases the player, with release tried alone if stop fails; target 2
		// does the same for the recorder and always sets rec_status back to 0.
		if(target==1) {
			HistoryTalk.changeStatusOfPlayButtonOnList(false,mContext);
			if(rec_player!=null) {
				try {
					rec_player.stop();
					rec_player.release();
				}
				catch(Exception ex) {
					try {
						rec_player.release();
					}
					catch(Exception ex2) {
						;
					}
				}
				rec_player=null;
			}
		}
		if(target==2) {
			if(rec_recorder!=null) {
				try {
					// Devices matching RECSTOP_ACTIONS skip MediaRecorder.stop and only release.
					if(!CommonUtil.checkMatchDevice(Const.RECSTOP_ACTIONS)) {
						rec_recorder.stop();
					}
					rec_recorder.release();
				}
				catch(Exception ex) {
					try {
						rec_recorder.release();
					}
					catch(Exception ex2) {
						;
					}
				}
				rec_recorder=null;
			}
			rec_status=0;
		}
	}
	/**
	 * Runs only when idle; both player and recorder are released first, so starting playback never
	 * overlaps a recording.
	 */
	public void rec_playRec(String path) {
		if(rec_status==0) {
			releasePR(1);
			releasePR(2);
			try {
				rec_player=new MediaPlayer();
				rec_player.setDataSource(path);
				rec_player.prepare();
				rec_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						try {
							// A duration of 0 is treated as a failed file: the player is released
							// and a toast is shown.
							if(rec_player.getDuration()==0) {
								throw new RuntimeException();		//길이가 0인 음원은 재생 실패로 처리
							}
							rec_player.start();
							if(HistoryTalk.getTalkHistoryView(mContext)!=null) {
								Log.d("", "playevent: *** start *** ");
								// The animation handler is created once and reused for later
								// playbacks.
								if(playingAniHandler==null) {
									playingAniHandler=new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if(mContext!=null) {
												AdvancedScrollView talkHistoryView=HistoryTalk.getTalkHistoryView(mContext);
												// Animation steps repeat with a delay of 100 only
												// while the player exists, is playing, and the
												// history view is open with pocketExtend set. Otherwise the
												// chain stops by itself.
												if(rec_player!=null&&playingAniHandler!=null&&talkHistoryView!=null&&talkHistoryView.pocketExtend!=null&&rec_player.isPlaying()) {
													HistoryTalk.refreshStatusLength(mContext);
													playingAniHandler.sendEmptyMessageDelayed(0,100);
												}
											}
										}
									};
								}
								if(playingAniHandler!=null) {
									HistoryTalk.changeStatusOfPlayButtonOnList(true,mContext);
									// Pending steps are cleared before restarting so only one
									// animation chain runs.
									playingAniHandler.removeMessages(0);
									playingAniHandler.sendEmptyMessageDelayed(0,0);
								}
							}
							rec_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// On completion releaseRec runs, and rec_stop inside it
									// switches the buttons back to "end".
									releaseRec();
								}
							});
							changeRecSetMode("play-ing");
						}
						catch(Exception ex) {
							releasePR(1);
							CommonUtil.toast(Caption.getCaption("119"),mContext);
						}
					}
				});
			}
			catch(Exception ex) {
				releasePR(1);
				CommonUtil.toast(Caption.getCaption("119"),mContext);
			}
		}
	}
	/**
	 * Does nothing without a player; otherwise it releases the player and returns the buttons to
	 * "end".
	 */
	public void rec_stop() {
		if(rec_player==null) {
			return;
		}
		releasePR(1);
		changeRecSetMode("end");
	}
	public void rec_stopRec() {
		// Acts only during active recording: it shows the "end" buttons, releases the recorder,
		// then drops play and send in from above for whichever window is recording.
		if(rec_status==2&&rec_recorder!=null) {
			changeRecSetMode("end");
			releasePR(2);
			CommonUtil.toast(Caption.getCaption("09"),mContext);
			AImageView playBtn;
			AImageView sendBtn;
			if(getCurrentSendMode()) {
				sendBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "sendBtn");
				playBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "playBtn");
			}
			else {
				Object recSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");
				if(recSet!=null) {
					AView rs=(AView) recSet;
					playBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "playy");
					sendBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "send");
				}
				else {
					sendBtn=null;
					playBtn=null;
				}
			}
			if(playBtn!=null) {
				int up=playBtn.getTop_()+playBtn.getHeight_();
				playBtn.setTop_(playBtn.getTop_()-up);
				ViewUtil.ani(playBtn,0,up,300,null,null);
			}
			if(sendBtn!=null) {
				int up=sendBtn.getTop_()+sendBtn.getHeight_();
				sendBtn.setTop_(sendBtn.getTop_()-up);
				ViewUtil.ani(sendBtn,0,up,400,null,null);
			}
		}
	}
	/**
	 * 녹음을 시작한다. 기기별 녹음 방식(Const.RECORD_WAY)이 없으면 설정된 음질을 쓴다.
	 *
	 * @return (boolean) - 녹음 시작 여부
	 */
	public boolean rec_record() {
		// Settings come from RECORD_WAY when the device matches one entry, otherwise from
		// getSoundQuality; a default of 2 and 3 means MPEG_4 and AAC.
		String deviceModel=CommonUtil.getDeviceModelAndVersion();
		int outputFormat=2;
		int audioEncoder=3;
		int samplingRate=0;
		int encodingBitRate=0;
		try {
			// RECORD_WAY is a list of entries separated by ";", each
			// "modelRegex,outputFormat,audioEncoder,samplingRate,bitRate"; every matching entry
			// overwrites the values, so the last match wins, and an empty regex never matches.
			String[] ways=Const.RECORD_WAY.split(";");
			boolean matched=false;
			for(int i=0;i<ways.length;i++) {
				String[] way=ways[i].split(",");
				if(way.length==5&&deviceModel.matches(way[0])&&!way[0].equals("")) {
					outputFormat=Integer.parseInt(way[1].trim());
					audioEncoder=Integer.parseInt(way[2].trim());
					samplingRate=Integer.parseInt(way[3].trim());
					encodingBitRate=Integer.parseInt(way[4].trim());
					matched=true;
				}
			}
			if(!matched) {
				JSONObject soundQuality=getSoundQuality();
				samplingRate=soundQuality.getInt("SamplingRate");
				encodingBitRate=soundQuality.getInt("EncodingBitRate");
			}
		}
		catch(Exception ex) {
			;
		}
		// releaseRec clears any playback first; recording starts only if rec_status is then 0.
		releaseRec();
		if(rec_status==0) {
			releasePR(2);
			rec_recorder=new MediaRecorder();
			rec_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			rec_recorder.setAudioSamplingRate(samplingRate);
			rec_recorder.setAudioEncodingBitRate(encodingBitRate);
			// The default pair is mapped to the named MPEG_4 and AAC constants; other pairs are
			// passed to MediaRecorder as raw ints.
			if(outputFormat==2&&audioEncoder==3) {
				rec_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				rec_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			else {
				rec_recorder.setOutputFormat(outputFormat);
				rec_recorder.setAudioEncoder(audioEncoder);
			}
			rec_recorder.setOutputFile(Const.FILEPATH_TEMPREC);
			try {
				rec_recorder.prepare();
				rec_recorder.start();
				changeRecSetMode("");
				rec_status=1;
				if(getCurrentSendMode()) {
					showGuideTextForNew();
				}
				// A black screen covers the 500 delay; the handler then removes it, resets
				// rec_second, sets status 2 and starts the timer.
				ViewUtil.createBlackScreen(stageBox, 150, "cbs", Caption.getCaption(getCurrentSendMode()?"12":"13"));
				CommonUtil.delayCode(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ViewUtil.removeBlackScreen(stageBox, "cbs");
						CommonUtil.toast(Caption.getCaption(getCurrentSendMode()?"10":"11"),mContext);
						rec_second=0;
						rec_status=2;
						changeRecSetMode("rec-ing");
						rec_record_timeChecker();
					}
				},500,null);
				return true;
			}
			catch(Exception ex) {
				// If prepare or start fails, an error dialog is shown and the recorder is
				// released, which resets rec_status to 0 and returns false.
				try {
					new AlertDialog.Builder(mContext).setMessage(Caption.getCaption("129")).setPositiveButton(Caption.getCaption("128"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).show();
				}
				catch(Exception ex2) {
					;
				}
				releasePR(2);
			}
		}
		return false;
	}
	/**
	 * true means new-message mode (windowNew visible); false means a reply in recSet.
	 */
	public boolean getCurrentSendMode() {
		return windowNew.getVisibility()==View.VISIBLE;
	}
	/**
	 * 녹음 중 진행 막대를 갱신하고 최대 길이를 넘으면 녹음을 멈춘다.
	 *
	 */
	public void rec_record_timeChecker() {
		// Runs while rec_status is 2 and stops rescheduling once it changes, so releasing the
		// recorder ends the loop.
		if(rec_status==2) {
			Object recSet=ViewUtil.getChildViewWithHandleName(stageBox, "recSet");
			if(recSet!=null) {
				AView rs=(AView) recSet;
				AImageView stopBtn=(AImageView) ViewUtil.getChildViewWithHandleName(rs, "stop");
				AView stopBar=(AView) ViewUtil.getChildViewWithHandleName(rs, "sto_p");
				// The bar width is the button width times rec_second/200. Example: a button 480
				// wide at rec_second 100 gives a bar 240 wide.
				stopBar.setSize(stopBtn.getWidth_()*rec_second/200, stopBar.getHeight_());
			}
			else {
				AImageView stopRecBtn=(AImageView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecBtn");
				AView stopRecLBtn=(AView) ViewUtil.getChildViewWithHandleName(windowNew, "stopRecLBtn");
				stopRecLBtn.setSize(stopRecBtn.getWidth_()*rec_second/200, stopRecLBtn.getHeight_());
			}
			// Past 200 ticks the recording stops itself, which ends the timer loop on its next
			// check.
			if(rec_second>200) {
				rec_stopRec();
			}
			CommonUtil.delayCode(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					rec_second++;
					rec_record_timeChecker();
				}
			},100,null);
		}
	}
	@Override
	protected void onDestroy() {
		// Closes the database connection handled by DBUtil when the activity is destroyed.
		super.onDestroy();
		DBUtil.close(0);
	}
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	//---------------------------- 초기화 ---------------------------------
	//00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000
	//OPEN APP
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The registration flag is reset on each creation; see isFirstTimeOfRegist.
		setFirstTime();

		if(Const.appInitComplete) { //앱이 시작된 다음
			createCaulyCloseAd();
		}
		// With FORMATAPP set, the app is reset and no content is set here.
		if(Const.FORMATAPP) { //앱을 리셋
			Account.formatApp(mContext);
		}
		else {
			setContent(true);
		}
		//------------------------------------------------------------------------------
		//UMP
		//------------------------------------------------------------------------------
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(
				this
		);
		// Consent info is refreshed, then the form is shown if required; ads start only once
		// canRequestAds allows it.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							loadAndShowError -> {
								// Consent has been gathered.
								if (consentInformation.canRequestAds()) {
									initializeMobileAdsSdk();
								}
							}
					);
				},
				requestConsentError -> {
				});
		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			// Consent from an earlier session lets the SDK start right away while the update is
			// still running.
			initializeMobileAdsSdk();
		}
	}
	private ConsentInformation consentInformation;
	/**
	 * Guards initializeMobileAdsSdk so it runs once, even though both the consent callback and
	 * onCreate call it.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private void initializeMobileAdsSdk() {
		// getAndSet makes a second call return at once.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}

		try {
            // The no-ad version never starts the Mobile Ads SDK, so admobInit stays false.
            if (!Account.isNoAdVersion()) {
                // Initialize the Google Mobile Ads SDK.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        try {
                            admobInit = true;
                        } catch (Exception ex) {
                            ;
                        }
                    }
                });
            }
		}
		catch(Exception ex) {
			;
		}
	}

	/**
	 * true sets the content now; false retries realSetContent after a delay of 100.
	 */
	public void setContent(boolean direct) {
		if(direct) {
			realSetContent();
		}
		else {
			Handler retryHandler=new Handler() {
				@Override
				public void handleMessage(Message msg) {

					realSetContent();

				}
			};
			CommonUtil.delayCode(retryHandler, 100, null);
		}

	}
	/**
	 * Sets the layout once and keeps retrying until stageBox exists, then shows the greeting for a
	 * first run or goes on to initStart.
	 */
	public void realSetContent() {
		if(stageBox==null) {
			setContentView(R.layout.home_activity);
			stageBox=(ViewGroup) findViewById(R.id.stageHomeActivity);
		}
		// setContentView may not provide the stage yet. Retrying through setContent(false) repeats
		// after a delay of 100 until it exists.
		if(stageBox==null)  {
			setContent(false);
		}
		else if(!isAgreedWithTerms()) {
			// First run: the age check comes first, and its date picker calls initStart.
			Greeting.greetingPage(stageBox);
		}
		else {
			initStart();
		}
	}
	public void grantNoti() {
		// POST_NOTIFICATIONS only needs asking on API 33 (TIRAMISU) and later; its result handler
		// does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		} else {

			String scnt= KSTPermChecker.getSCount();
			Hashtable<String,Object> info = new Hashtable<String, Object>();
			info.put("handler", new Handler() {
				@Override
				public void handleMessage(Message msg) {

				}
			});
			info.put("caption1", "165");
			info.put("caption2", "122");
			info.put("permlist", new String[]{Manifest.permission.POST_NOTIFICATIONS});
			KSTPermChecker.getPermBox().put(scnt,info);
			KSTPermChecker.askperm(HomeActivity.this,scnt);

		}
	}
	/**
	 * The phone-state permission decides startup: granted continues into initApp, and anything
	 * else closes the activity.
	 */
	public void initStart() {
		stageBox.setBackgroundColor(Color.BLACK);
		final String scnt=KSTPermChecker.getSCount();
		Hashtable<String,Object> info = new Hashtable<String, Object>();
		info.put("handler",new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==KSTPermChecker.GRANTED) {
					initApp();
				}
				else {
					finish();
				}
			}
		});
		info.put("caption1", "120");
		info.put("caption2", "122");
		info.put("permlist", new String[] {Manifest.permission.READ_PHONE_STATE});
		KSTPermChecker.getPermBox().put(scnt,info);
		KSTPermChecker.askperm(HomeActivity.this,scnt);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		boolean success = true;
		// The request code is the KSTPermChecker key, so results are routed to the info stored
		// under it.
		String scnt=String.valueOf(requestCode);
		String[] permlist=KSTPermChecker.getPermlist(scnt);
		for(int i=0;i<grantResults.length;i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				//It fails
				success = false;
			}
		}
		// If it is granted, send GRANTED; if it is rejected, send REJECTED.
		success = ( (KSTPermChecker.checkPermsAllGranted(HomeActivity.this,permlist)) ?success:false);
		// Success needs every result granted and checkPermsAllGranted true; empty results still
		// depend on that check.
		if(success == true)
		{
			KSTPermChecker.sendHandlerMessage(scnt,KSTPermChecker.GRANTED);
		}
		else
		{
			//It fails
			AlertDialog.Builder alert=new AlertDialog.Builder(HomeActivity.this);
			// On refusal, caption 2 for this request is shown, and REJECTED is sent only after the
			// user taps OK.
			alert.setMessage(KSTPermChecker.getCaption(scnt,"2"));
			alert.setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					KSTPermChecker.sendHandlerMessage(scnt,KSTPermChecker.REJECTED);
				}
			});
			alert.show();
		}
	}
	//==================================================================================================================

	//==================================================================================================================

	//==================================================================================================================
	public static boolean checkOption(String DSSettings) {
		// Matches the SDK level within dots or the word "all". Example: SDK 33 gives ".33.", so
		// ".31.33." matches and ".333." does not.
		if(DSSettings!=null) {
			String sdkString="."+android.os.Build.VERSION.SDK_INT+".";
			if((sdkString.length()>=3&&DSSettings.indexOf(sdkString)>-1)||DSSettings.equals("all")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Defaults to 28; a numeric adWallHeight replaces it but is raised to at least 14, and a value
	 * that is not a number is ignored.
	 */
	public static int getHeightOfWall() {
		int ret=28;
		String t1=HomeActivity.getInitData("adWallHeight");
		if(!t1.equals("")&&StringUtil.isNum(t1)) {
			ret = Integer.parseInt(t1);
			if(ret<14) {
				ret=14;
			}
		}
		return ret;
	}
	/**
	 * Defaults come from SamplingRate and EncodingBitRate in initData; a specificSQ entry matching
	 * Build.MODEL exactly replaces both.
	 */
	public static JSONObject getSoundQuality() {
		JSONObject soundQuality=new JSONObject();
		String t1="";
		int mSamplingRate = Integer.parseInt(getInitData("SamplingRate"));		//기본값
		int mEncodingBitRate = Integer.parseInt(getInitData("EncodingBitRate"));	//기본값

		try {
			t1 = getInitData("specificSQ");

			// The format is "Model:rate,bitrate::Model:rate,bitrate"; a string without "::", even
			// with one entry, is ignored. Example: "ModelA:8000,12200::ModelB:16000,32000".
			if(!t1.equals("")&&t1.indexOf("::")>-1) {
				String[] slots=t1.split("::");

				//파싱을 해보자
				for(int i=0;i<slots.length;i++) {
					if(slots[i].indexOf(":")>-1) {
						String[] month = slots[i].split(":");
						if(month[0].equals(android.os.Build.MODEL)) {
							if(month[1].indexOf(",")>-1) {        //샘플링레이트,비트레이트
								String[] vals=month[1].split(",");
								if(StringUtil.isNum(vals[0])&&StringUtil.isNum(vals[1])) {
									mSamplingRate = Integer.parseInt(vals[0]);
									mEncodingBitRate = Integer.parseInt(vals[1]);

								}
							}
						}
					}
				}
			}
			soundQuality.put("SamplingRate",mSamplingRate);
			soundQuality.put("EncodingBitRate",mEncodingBitRate);
		}
		catch(JSONException ex) {
			;
		}
		return soundQuality;
	}
	/**
	 * The ad goes on top only when lineAdOnTop is exactly "1".
	 */
	public boolean lineAdOnTop() {
		return getInitData("lineAdOnTop").equals("1");
	}
	/**
	 * 녹음 권한을 확인한 뒤 새 녹음을 시작한다.
	 *
	 */
	public void recAsking() {
		// Only when idle and no request is pending; grant clears the lock and calls rec_record,
		// which records in whichever mode windowNew's visibility selects.
		if(rec_status==0&&!permission_touch_lock) {
			permission_touch_lock=true;
			String scnt=KSTPermChecker.getSCount();
			Hashtable<String,Object> info = new Hashtable<String, Object>();
			info.put("handler",new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==KSTPermChecker.GRANTED) {
						permission_touch_lock=false;
						rec_record();
						return;
					}
					permission_touch_lock=false;
				}
			});
			info.put("caption1", "121");
			info.put("caption2", "122");
			info.put("permlist", new String[] {Manifest.permission.RECORD_AUDIO});
			KSTPermChecker.getPermBox().put(scnt,info);
			KSTPermChecker.askperm(HomeActivity.this,scnt);
		}
	}
	/**
	 * 대화 기록 화면에서 녹음 권한을 확인한 뒤 답장 녹음을 시작한다.
	 *
	 * @param view
	 */
	public void replyRecFromHistory(View view) {
		// The tapped view travels as sendThru, and the handler reads its context back through
		// KSTPermChecker.getSendthru.
		if(!permission_touch_lock) {
			permission_touch_lock=true;
			String scnt=KSTPermChecker.getSCount();
			Hashtable<String,Object> info = new Hashtable<String, Object>();
			info.put("handler",new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Object sendthru=KSTPermChecker.getSendthru((String)msg.obj);
					View target;
					if(sendthru==null) {
						target=null;
					}
					else {
						target=(View)sendthru;
					}
					if(msg.what==KSTPermChecker.GRANTED) {
						permission_touch_lock=false;
						try {
							Context context=target.getContext();
							AdvancedScrollView talkHistoryView=HistoryTalk.getTalkHistoryView(context);
							HomeActivity activity=(HomeActivity)context;
							if(activity!=null&&talkHistoryView!=null) {
								HistoryTalk.resetPlayCursor(context);
								// While a reply recorder is already open, a new grant does
								// nothing; otherwise it records a reply to the newest row, but
								// only when it is this device's turn.
								if(!activity.screenMode.equals("recset_keep")) {
									String currentSessionTitle=HistoryTalk.getCurrentSessionTitle(target.getContext());
									if(ControlTalkData.isSessionMyTurn(currentSessionTitle)) {
										JSONArray talks=DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(currentSessionTitle)+" order by seq desc;");
										if(talks.length()>0) {
											activity.prepareRecSet(talks.getJSONObject(0));
											return;
										}
									}
									else if(ControlTalkData.getCountOfSessList(currentSessionTitle)==0) {
										// When it is not this device's turn and the session has no
										// sessList entry, a toast is shown instead.
										CommonUtil.toast(Caption.getCaption("75"),context);
									}
								}
							}
						}
						catch(JSONException ex) {
							;
						}
						return;
					}
					permission_touch_lock=false;
				}
			});
			info.put("sendThru", view);
			info.put("caption1", "121");
			info.put("caption2", "122");
			info.put("permlist", new String[] {Manifest.permission.RECORD_AUDIO});
			KSTPermChecker.getPermBox().put(scnt,info);
			KSTPermChecker.askperm(HomeActivity.this,scnt);
		}
	}
	/**
	 * 재생 화면에서 녹음 권한을 확인한 뒤 답장 녹음을 시작한다.
	 *
	 * @param view
	 */
	public void replyRec(View view) {
		// Like recAsking but for a reply: the session title comes from the tapped button's
		// messageSet pocket.
		if(rec_status==0&&!permission_touch_lock) {
			permission_touch_lock=true;
			String scnt=KSTPermChecker.getSCount();
			Hashtable<String,Object> info = new Hashtable<String, Object>();
			info.put("handler",new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Object sendthru=KSTPermChecker.getSendthru((String)msg.obj);
					View target=(sendthru==null)?null:(View)sendthru;
					if(msg.what==KSTPermChecker.GRANTED) {
						permission_touch_lock=false;
						// touchLock is held and playback stopped before the reply overlay is
						// built.
						touchLock=true;
						rec_stop();
						try {
							// The newest row of the session is the reply target passed to
							// prepareRecSet.
							JSONArray talks=DBUtil.query("select * from talkHistory where sesstitle="+DatabaseUtils.sqlEscapeString(((JSONObject)((AView)((AImageView)target).getParent()).pocket).getString("sesstitle"))+" order by seq desc;");
							if(talks.length()>0) {
								prepareRecSet(talks.getJSONObject(0));
							}
						}
						catch(JSONException ex) {
							touchLock=false;
						}
						return;
					}
					permission_touch_lock=false;
				}
			});
			info.put("sendThru", view);
			info.put("caption1", "121");
			info.put("caption2", "122");
			info.put("permlist", new String[] {Manifest.permission.RECORD_AUDIO});
			KSTPermChecker.getPermBox().put(scnt,info);
			KSTPermChecker.askperm(HomeActivity.this,scnt);
		}
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //SECTION - 바인딩 링크

    public int historySessionLineCounter=0;
    /**
     * backPressedAction clears this when it closes the talk history.
     */
    public AView currentSessionLineView=null;//현재 열고있는 라인 바인딩
    /**
     * rec_playRec creates this once, and its chain stops when the player or the history view goes
     * away.
     */
    public Handler playingAniHandler=null;

    //SECTION - 레코드선언
    public MediaRecorder rec_recorder = null;
    /**
     * Owned by rec_playRec and releasePR(1); null whenever nothing is loaded.
     */
    public MediaPlayer rec_player = null;
    public long procTime=0;

    public int caulyMediationIdx=0;
    public int caulyMediationLoadCounter=0;
    public boolean caulyMediationTimerPrepared=false;
    public boolean caulyMediationWorking=false;

    public static void createNativeAdView_(AdvancedScrollView view,String name) {
    }

    public static void destroyNativeAdView_(AdvancedScrollView view) {
    }

    public void initIfNoSerialDevice() {
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same WebView and returns true so no outside app is opened.
            view.loadUrl(url);
            return true;
        }
    }
}
