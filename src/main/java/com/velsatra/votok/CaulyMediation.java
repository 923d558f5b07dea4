/*
 * Decides how ads load on the home screen and steps through a base64-encoded JSON list of "app
 * codes" read from the init data key "selfMediation". All mutable state lives on the HomeActivity
 * instance: the working flag, the cursor index, the load counter and the timer-prepared flag.
 * Every accessor first checks isMainContextAlive. The config is decoded and parsed again on every
 * read. startPoint validates the config and either skips ads, falls back to the legacy ad code, or
 * resets the cursor and creates the ad view. loadByRate can then schedule loadOther on a timer to
 * move the cursor and create the ad again.
 */
package com.velsatra.votok;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.raltavex.util.AView;
import com.raltavex.util.CommonUtil;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaulyMediation { // 카울리 메디에이션 광고로딩을 담당함
	
    /**
     * Every piece of shared state is reached through this cast of HomeActivity.getContext(), so a
     * null here means there is no activity to act on.
     */
    public static HomeActivity getMainContext() {
		return (HomeActivity)HomeActivity.getContext();
	}
    
    public static boolean isKst() {
    	return Account.isNoAdVersion();
    }
	
	/**
	 * The init data is decoded again on each call, and a missing or undecodable value becomes an
	 * empty string.
	 */
	public static String getSelfMediationJsonString() {
		return getBase64decode(HomeActivity.getInitData("selfMediation"));
	}

	public static AView getADMother() {
		return getMainContext().areaAd;
	}
	
	public static void procWithLegacyAdCode() { // 기존 광고코드 사용
		getMainContext().createCaulyAd();
	}
	
	public static boolean isMainContextAlive() {
		return getMainContext() != null;
	}

	/**
	 * The checks run in a fixed order. First no activity or noad=1 stops everything. Next, isKst
	 * without activeeventokst=1 stops everything. Then an invalid config falls back to the legacy
	 * ad code. Only after all of these is the cursor reset and the ad created.
	 */
	public static void startPoint() { // 광고로드결정시점은 여기에 있습니다.
		if (!isMainContextAlive() || isNoad()) { // 노광고면 광고로딩 없음
			Log.d("CaulyExample", "selfmedi - 광고로드결정시점 - 광고사용안함");
			return;
		}
		if (isKst() && !isActiveEvenToKST()) {
			Log.d("CaulyExample", "selfmedi - 광고로드결정시점 - KST에겐 띄우지 말자");	
			return;
		}
		if (!dataValidator()) { // 데이터에 문제가 있다면 카울리말고 레거시애드코드 사용
			Log.d("CaulyExample", "selfmedi - 광고로드결정시점 - 레거시");
			procWithLegacyAdCode();
			return;
		}
		Log.d("CaulyExample", "selfmedi - 광고로드결정시점 - 카울리메디에이션사용");
		getMainContext().caulyMediationWorking = true; // 데이터에 문제가 없다면, 카울리 메디에이션 광고 사용
		setCursor("reset", true, 0); // reset에서 wrapflag는 무조건 true
		createCaulyAdView();
	}
	
	/**
	 * A null input throws on trim and undecodable text throws in Base64.decode, and both are
	 * caught here, so callers only ever see a string, possibly empty.
	 */
	public static String getBase64decode(String oriString) {
		try {
			oriString = oriString.trim();
			if (!oriString.equals(""))
				return new String( Base64.decode(oriString, Base64.DEFAULT) );
		}
		catch(Exception e) { }
		return "";
	}

	public static void delayCode(final Handler uiHandler_, int delay, final Object sendThru){
		// Timer rejects a period of 0, which is why dataValidator demands backexectime of at least 1
		// when rate is non-empty.
		CommonUtil.delayCode(uiHandler_, delay, sendThru);
	}

	/**
	 * Both bounds are inclusive, so makeRandom(1, 100) yields 1 to 100 and a rate value of 30
	 * passes a "<= 30" test 30 times in 100.
	 */
	public static int makeRandom(int min, int max){
	    Random rand = new Random();
	    return rand.nextInt((max - min) + 1) + min;
	}

	public static boolean isCMWorking() {
		if (isMainContextAlive())
			return getMainContext().caulyMediationWorking;
		else
			return false;
	}
	
	/**
	 * A missing or non-array "appCodes" gives an empty array rather than null, so callers can call
	 * length() directly.
	 */
	public static JSONArray getAppCodes() {
		JSONArray tmpar = null;
		try {
			if (isMainContextAlive())
				tmpar = getSelfMediationAsJson().getJSONArray("appCodes");
		}
		catch(JSONException e) { }
		return tmpar != null ? tmpar : new JSONArray();
	}

	public static int getCursor() {
		if (isMainContextAlive())
			return getMainContext().caulyMediationIdx;
		else
			return 0;
	}
	/**
	 * With "down" the cursor moves by one, and when it reaches the array length it either wraps to
	 * 0 or steps back to the last index. For example, with 3 codes and cursor 2, "down" gives 3,
	 * which becomes 0 with wrapflag set and 2 without it. After any command, including an unknown
	 * one, an out-of-range cursor is forced back to 0.
	 */
	public static void setCursor(String cmd, boolean wrapflag, int setcursor) {
		if (isMainContextAlive()) {
			JSONArray appCodes = getAppCodes();
			if (cmd.equals("down")) {
				getMainContext().caulyMediationIdx += 1;			
				if (appCodes.length() <= getCursor()) {
					if (wrapflag)
						getMainContext().caulyMediationIdx = 0;
					else
						getMainContext().caulyMediationIdx -= 1;
				}
			}
			if (cmd.equals("reset")) {
				getMainContext().caulyMediationIdx = 0;
			}
			if (cmd.equals("directset")) { 
				getMainContext().caulyMediationIdx = setcursor;
			}
			if (!isCursorValidation()) { // 만약 인덱스에 문제가 생겼다면 0으로
				getMainContext().caulyMediationIdx = 0;
			}
		}
	}	
	public static int getMediationLoadCounter() {
		if (isMainContextAlive())
			return getMainContext().caulyMediationLoadCounter;
		else
			return 0;
	}	
	public static void plusMediationLoadCounter() {
		if (isMainContextAlive())
			getMainContext().caulyMediationLoadCounter += 1;
	}	
	public static int getMaxReloadCount() {
		if (isMainContextAlive())
			return getIntValueFromJson("maxReloadCount");
		else
			return 0;
	}
	public static int getAppCodeAsLast() {
		if (isMainContextAlive())
			return getIntValueFromJson("appCodeAsLast");
		else
			return 0;
	}
	public static boolean activation() {
		return isMainContextAlive() && getIntValueFromJson("activation") == 1;
	}
	public static boolean isNoad() {
		return isMainContextAlive() && getIntValueFromJson("noad") == 1;
	}
	public static boolean isActiveEvenToKST() {
		return isMainContextAlive() && getIntValueFromJson("activeeventokst") == 1;
	}
	/**
	 * The whole config is parsed for each key. A missing or non-integer key yields 0, so
	 * activation, noad and activeeventokst read as off when absent.
	 */
	public static int getIntValueFromJson(String code) {
		if (isMainContextAlive()) {
			JSONObject jtmp = getSelfMediationAsJson();
			int tmpInt=0;
			try { tmpInt = jtmp.getInt(code); }
			catch(JSONException e) { e.printStackTrace(); }	
			return tmpInt;
		}
		else
			return 0;
	}
	public static boolean isCursorValidation() {
		// Holds only for 0 <= cursor < appCodes length, so it is always false when the array is
		// empty.
		return isMainContextAlive() && getAppCodes().length() > getCursor() && getCursor() > -1;
	}
	/**
	 * JSONObject.get throws on a missing key, and that is caught here, so the result is null both
	 * for a missing key and for an invalid cursor.
	 */
	public static Object getAppCodeInfoAtCursor(String code_or_effect) {
		Object obj = null;
		try {
			if ( isMainContextAlive() && isCursorValidation() ) {
				JSONObject tmpobj = getAppCodes().getJSONObject( getCursor() );
				obj = tmpobj.get(code_or_effect);
			}

		}
		catch(JSONException e) { 
		}
		return obj;
	}
	
	/**
	 * Any exception thrown while creating the ad view is swallowed, so callers continue as if
	 * creation succeeded.
	 */
	public static void createCaulyAdView() {

		try {
			getMainContext().createCaulyAd();
		}
		catch(Exception e) { 
		}

	}
	
	public static JSONObject getSelfMediationAsJson() {
		JSONObject tmpobj = null;
		try {
			if (isMainContextAlive()) {
				String tmpstr = getSelfMediationJsonString();
				if (!tmpstr.equals(""))
					tmpobj = new JSONObject(tmpstr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Never returns null, so getInt and getJSONArray on the result fail with JSONException
		// instead of NullPointerException.
		if (tmpobj == null)
			tmpobj = new JSONObject();
		return tmpobj;
	}

	/**
	 * Runs only when the current app code has both "rate" and "backexectime" and reloads remain,
	 * meaning maxReloadCount minus the load counter is positive. Each rate key gets its own roll
	 * and passes when a 1 to 100 roll is at most its value. One passing key is then chosen
	 * uniformly. For example, with {"1":50,"2":100}, key "2" always passes, and a roll of 37 for
	 * "1" lets both pass, so either index may be picked.
	 */
	public static void loadByRate() {
		boolean flag = false;
		if (isMainContextAlive()) {
			try {
				Object oRate = getAppCodeInfoAtCursor("rate");
				Object oBEtime = getAppCodeInfoAtCursor("backexectime");
				
				if (oRate != null
						&& oBEtime != null
						&& getMaxReloadCount() - getMediationLoadCounter() > 0
						) {
					JSONObject jobj = (JSONObject)oRate;
					Iterator<String> iter = jobj.keys();
					// Keys are joined with spaces and split again later, which works because
					// dataValidator only accepts integer keys.
					String tmpstr = "";
					while(iter.hasNext()) {
						String key = iter.next();
						if (makeRandom(1, 100) <= jobj.getInt(key))
							tmpstr += key + " ";
					}
					tmpstr = tmpstr.trim();
					if (!tmpstr.equals("")) {
						String[] passedKeys = tmpstr.split(" ");
						int pick = makeRandom(0, passedKeys.length - 1);
						if (passedKeys.length > pick && pick >= 0) {
							// The no-argument Handler binds to the calling thread's Looper, so
							// this method must run on a thread that has one, such as the UI
							// thread.
							Handler uiHandler = new Handler( ) { // 타이머가 끝나면 여기서 처리
						        @Override
						        public void handleMessage(Message msg) {	        	
						        	// The flag is cleared before loadOther is called, because
						        	// loadOther returns at once while a timer is marked prepared.
						        	getMainContext().caulyMediationTimerPrepared = false;
									loadOther( Integer.parseInt( (String)msg.obj ) ); // 선택된 앱코드 번호로 loadOther 호출
						        }
							};
							// backexectime is in seconds, so 3 becomes 3000 ms. A numeric string or
							// a decimal counts as its whole seconds, as dataValidator's getInt reads it.
							int limitmillisecond = (int)Double.parseDouble(String.valueOf(oBEtime)) * 1000;
							delayCode(uiHandler, limitmillisecond, passedKeys[pick]);
							// The flag is set after scheduling, and while it is set any direct
							// loadOther call is ignored until this timer fires.
							getMainContext().caulyMediationTimerPrepared = true;
							flag = true;
						}
					}
				}
			} catch (JSONException e) {
			}
			if (isKst()) {
				Log.d("CaulyExample",
						"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
						+ ") - 거슬러올라가기 - " + (flag ? "함" : "안함"));	
			}
		}
	}

	public static boolean isTimerPrepared() {
		if (isMainContextAlive())
			return getMainContext().caulyMediationTimerPrepared;
		else
			return false;
	}
	/**
	 * A negative appCodeIdx means "advance the cursor with wrap". Whatever the argument, when
	 * exactly one reload remains the cursor jumps to appCodeAsLast. For example, maxReloadCount 3
	 * with counter 2 gives restTime 1, so the last code is used.
	 */
	public static void loadOther(int appCodeIdx) { // 다른 앱코드로 광고를 다시 로드함
		if (!isMainContextAlive() || isTimerPrepared())
			return;

		int restTime = getMaxReloadCount() - getMediationLoadCounter();
		if ( restTime > 0 ) {
			// Moving the cursor and creating the ad view again happen only when removeCaulyView
			// returns true.
			if ( removeCaulyView() ) {
				if (restTime == 1) {
					setCursor("directset", true, getAppCodeAsLast()); // 마지막key 받아오기
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - 로드아더 - 마지막");	
					}
				}
				else if (appCodeIdx < 0) { // 번호 지정이 없으면 순환
					setCursor("down", true, 0);
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - 로드아더 - 순환");	
					}
				}
				else {
					setCursor("directset", true, appCodeIdx);
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - 로드아더 - 번호지정 (" + appCodeIdx + ")");	
					}
				}
				if (!isCursorValidation()) {
					setCursor("reset", true, 0);
				}
				createCaulyAdView();
			}
		}
		else if (isKst()) {
			Log.d("CaulyExample",
					"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
					+ ") - 로드아더 - 더 이상 뭐 할게 없다");		
		}
	}

	public static boolean removeCaulyView() {
		return false;
	}

	/**
	 * Errors are counted rather than returned early, so every failing rule gets its own log line
	 * when isKst is true. The root must contain appCodes, activation, noad, activeeventokst,
	 * maxReloadCount and appCodeAsLast. Any one of them missing throws and counts as a single
	 * error.
	 */
	public static boolean dataValidator() { // 데이터 불안정일경우 false리턴
		int errCount = 0;
		if (!isMainContextAlive()) {
			errCount++;
		} else {
			try {
				
				JSONObject jRoot = getSelfMediationAsJson();
				JSONArray  jAppCodes = jRoot.getJSONArray("appCodes");		
				int tActivation = jRoot.getInt("activation");
				int tNoad = jRoot.getInt("noad");
				int tActiveEvent = jRoot.getInt("activeeventokst");				
				int tMaxReloadCount = jRoot.getInt("maxReloadCount");
				int tAppCodeAsLast = jRoot.getInt("appCodeAsLast");
				
				if (tActivation != 1) {
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - dataValidator - activation이 1이 아닙니다");	
					}
					errCount++;
				}

				if ( tMaxReloadCount < 2) {
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - dataValidator - maxReloadCount의 최소값은 2 여야 합니다");	
					}
					errCount++;
				}
				// appCodeAsLast must be a real index, because loadOther uses it for directset on
				// the final reload.
				if ( jAppCodes.length() <= tAppCodeAsLast || tAppCodeAsLast < 0) {
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - dataValidator - appCodeAsLast값이 배열범위에 속하지 않습니다");	
					}
					errCount++;
				}
				if ( jAppCodes.length() > 0 ) {
					// Each entry needs desc, eventFail, eventOkay0, eventOkay1, code, effect, an
					// integer backexectime and a rate object, even though only some of these are
					// checked afterwards.
					for(int j=0; j<jAppCodes.length(); j++) {
						JSONObject jappCode = jAppCodes.getJSONObject(j);										
						String tDesc = jappCode.getString("desc");
						String tEventFail = jappCode.getString("eventFail");
						String tEventOkay0 = jappCode.getString("eventOkay0");
						String tEventOkay1 = jappCode.getString("eventOkay1");				
						
						String tAppCode = jappCode.getString("code");
						String tEffect = jappCode.getString("effect");
						int tBackExecTime = jappCode.getInt("backexectime");
						JSONObject jRate = jappCode.getJSONObject("rate");

						if (tAppCode.equals("") || tEffect.equals("")) {
							if (isKst()) {
								Log.d("CaulyExample",
										"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
										+ ") - dataValidator - 앱코드정보중 code, effect 필드가 비어있지 않은지 확인하세요");	
							}
							errCount++;
						}
						if (tBackExecTime < 1 && jRate.length() > 0)
						{
							if (isKst()) {
								Log.d("CaulyExample",
										"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
										+ ") - dataValidator - backexectime가 1보다 작다면 rate는 비어있으면 안됩니다");	
							}
							errCount++;
						}
						if (jRate.length() > 0) {
							Iterator<String> iter = jRate.keys();
							while(iter.hasNext()) {
								// Rate keys name other entries by index. With 3 entries, key "1"
								// inside entry 1 fails because it points at itself, "3" fails as
								// out of range, and "x" throws NumberFormatException, which the
								// catch counts as one error.
								int idxKey = Integer.parseInt(iter.next());
								if (jAppCodes.length() <= idxKey || idxKey < 0 || idxKey == j) {
									if (isKst()) {
										Log.d("CaulyExample",
												"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
												+ ") - dataValidator - rate 값 내의 idx 필드 넘버가 배열의 범위를 초과하거나 바르지 않은 번호가 적혀있을겁니다");	
									}
									errCount++;
								}
							}
						}
					}
				}
				else {
					if (isKst()) {
						Log.d("CaulyExample",
								"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
								+ ") - dataValidator - 앱코드배열이 없다");	
					}
					errCount++;
				}
			} catch (JSONException | NumberFormatException e) {
				if (isKst()) {
					Log.d("CaulyExample",
							"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
							+ ") - dataValidator - 필수 구성 필드가 누락");	
				}
				errCount++;
			}
		}
		// The config is usable only when no rule failed.
		boolean flag = errCount == 0 ? true : false;
		if (flag) {
			if (isKst()) {
				Log.d("CaulyExample",
						"selfmedi(" + getCursor() + ", " + getMediationLoadCounter()
						+ ") - dataValidator - 정상입니다");	
			}
		}
		return flag;
	}	
	
}
