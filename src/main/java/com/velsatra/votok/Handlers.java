/*
 * Installs three main-thread Handler objects in static fields of Const, so background work can
 * hand results to the UI by posting Messages to them. The UI handler shows backup-result dialogs
 * and centred toasts. The GCM handler reads its token but acts on nothing. The network handler
 * takes a Hashtable reply with "context", "error", "body" and "sendThrough" and dispatches on
 * msg.what. It filters received talk items into the talkHistory, missingData, illegalDataToRemove
 * and receptionDoubleChecker stores, and drives the registration, phone-auth, share, voice and
 * send screens. A no-argument Handler binds to the looper of the thread that creates it, so
 * defineHandler must run on the main thread before any sender uses these fields.
 */
package com.velsatra.votok;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.AdvancedScrollView;
import com.raltavex.util.CommonUtil;
import com.raltavex.util.DBUtil;
import com.raltavex.util.FButton;
import com.raltavex.util.FileUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Handlers {
	
	//SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프한다
	private static String escapeSql(String value){
		// Doubling each quote keeps a value inside its SQL literal, so "it's" becomes "it''s". A
		// null value stays null, and concatenating it into the query then writes the text null
		// between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Each call replaces all three Const handlers with fresh instances. Messages already queued on
	 * the old ones are still delivered to the old ones.
	 */
	public static void defineHandler(){

		// 비동기메시지 처리용
		Const.mHandlerForUI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Backup finished. msg.obj must be the HomeActivity whose "cb_b" overlay is
				// removed before the caption dialog opens. Any exception, such as a wrong obj type
				// or a dead window, is swallowed, so the user sees nothing.
				if (msg.what == Const.HANDLER_MODE_BACKINGUP) {
					try {
						Context c = (Context) msg.obj;
						ViewUtil.removeBlackScreen(((HomeActivity)c).stageBox, "cb_b");

						new AlertDialog.Builder(c)
						.setMessage(Caption.getCaption("133"))
						.setPositiveButton(Caption.getCaption("132"), new DialogInterface.OnClickListener() {
							@SuppressWarnings("unused")
							public void onClick(DialogInterface dlg, int which) {
							}
						}).show();
					} catch (Exception e) {}
				}
				// Same flow as the success case. Only the message caption differs.
				if (msg.what == Const.HANDLER_MODE_BACKINGFAILUP) {
					try {
						Context c = (Context) msg.obj;
						ViewUtil.removeBlackScreen(((HomeActivity)c).stageBox, "cb_b");

						new AlertDialog.Builder(c)
						.setMessage(Caption.getCaption("140"))
						.setPositiveButton(Caption.getCaption("132"), new DialogInterface.OnClickListener() {
							@SuppressWarnings("unused")
							public void onClick(DialogInterface dlg, int which) {
							}
						}).show();
					} catch (Exception e) {}
				}
				// For toasts msg.obj is an Object[] of {text, context}. Unlike the dialog cases
				// this branch has no try block, so a differently shaped obj throws on the main
				// thread.
				if (msg.what == Const.HANDLER_MODE_TOAST) {
					Object[] o = (Object[]) msg.obj;
					String str = (String) o[0];
					Context c = (Context) o[1];

					Toast toast = Toast.makeText(c, str, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				if (msg.what == Const.HANDLER_MODE_TOAST_LONG) {
					Object[] o = (Object[]) msg.obj;
					String str = (String) o[0];
					Context c = (Context) o[1];

					Toast toast = Toast.makeText(c, str, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		};
		// The token is cast from msg.obj, but the registration branch is empty, so this handler
		// has no effect.
		Const.mHandlerForGCM = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				int mode = msg.what;
				String token = (String)msg.obj;

				if (mode == Const.HANDLER_MODE_REGISTGCMTOKEN) {
				}
			}
		};
		// Every reply mode below is tested with its own if rather than else-if. Each message still
		// reaches exactly one branch because msg.what holds a single value.
		Const.mHandlerForNetwork = new Handler() {
			@Override
			public void handleMessage(Message netMsg) {
				int mode = netMsg.what;

				// Only JSONException is caught at the bottom of this method. Any other runtime
				// exception, such as a ClassCastException, escapes to the looper.
				try {
					@SuppressWarnings("unchecked")
					Hashtable<String,Object> htRet = (Hashtable<String,Object>)netMsg.obj;
					Context context = null;
					HomeActivity activity = null;
					// "context" is optional. When it is present it is always cast to HomeActivity,
					// so any other Context type fails here.
					Object contxt =  htRet.get("context");
					if (contxt != null) {
						context = (Context)contxt;
						activity = (HomeActivity)context;
					}
					// "error" must be present, because unboxing a missing value throws a
					// NullPointerException. "sendThrough" may be null for modes that never read
					// it.
					boolean error = (Boolean)htRet.get("error");
					@SuppressWarnings("unchecked")
					Hashtable<String,Object> sendThrough = (Hashtable<String,Object>)htRet.get("sendThrough");

					// GETMESSAGE requires a live activity. The whole batch is skipped when the
					// fetch failed.
					if(mode == Const.HANDLER_MODE_GETMESSAGE && !error && activity != null){
						Core.tryGettingMissingData(context);

						//받아온 메시지를 점검해서 sqlite db에 넣어둔다.
						String rtbody = ((String)htRet.get("body")).trim();
						JSONObject json = new JSONObject(rtbody);
						// The body must be a JSON object holding a "receiveList" array. Otherwise
						// the JSONException aborts the rest of this message.
						JSONArray arr = json.getJSONArray("receiveList");
						int personCount = 0;

						// Double-check markers are cleared once per batch, before any item of the
						// new batch can add more.
						ControlTalkData.removeReceptionDoubleCheckers();

						// An empty list clears every reject counter, so the count toward the
						// five-reject threshold restarts once the server has nothing pending.
						if(arr.length() == 0){
							DBUtil.query("delete from illegalDataToRemove where 1");
						}

						for (int i = 0; i < arr.length(); i++) {
							String  message   = arr.getJSONObject(i).getString("message");
							String  receiver  = Account.getDeviceId();
							String  sender    = arr.getJSONObject(i).getString("sender");
							String  date      = arr.getJSONObject(i).getString("date");
							String  firstmsg  = arr.getJSONObject(i).getString("firstmsg");
							String  repled     = Const.REPLED_YET;
							// The session title joins this device with the sender. An empty title
							// means no session could be formed, and such an item is rejected
							// below.
							String  sesstitle  = HomeActivity.makeSessionTitle(receiver, sender);
							boolean writable   = Marking.getMH(sesstitle);
							// code records the item's fate: "1" means kept, "21".."25" mean
							// filtered, and "31".."33" mean control messages. Only the 2x and 3x
							// codes feed the double-check bookkeeping in the else branch.
							String code = "1";

							// The marking flag and firstmsg must disagree for a reply and agree
							// for a first message. For example, a reply (firstmsg "0") in a marked
							// session gets code "22" and is dropped, while the same reply in an
							// unmarked session is kept.
							if(firstmsg.equals("1")){
								//새 세션건이다. 마킹된 세션일 때만 통과시킨다
								if(writable){
									code = "1";
								}else{
									Log.d("", "코드의흐름:4");
									code = "21";
									writable = false;
								}
							}else{
								//답장건이다. 마킹되지 않은 세션일 때만 통과시킨다
								if(!writable){
									code = "1";
									writable = true;
								}else{
									Log.d("", "코드의흐름:5");
									code = "22";
									writable = false;
								}
							}

							// Control words are tested after the marking filter. Their code and
							// writable=false override whatever the filter chose, so they are never
							// stored as talk.
							if(!sesstitle.equals("")){
								if(message.equals("REMOVETALK")){
									//대화삭제요청
									if(ControlTalkData.isTheSessionOfTheFirstMsgSentByMe(sesstitle)){
										Log.d("", "removed: remove");
										HomeActivity.removeTalkData_(sesstitle);
									}else{
										Log.d("", "removed: marking on sessList");
										ControlTalkData.setSessListValue(sesstitle, "removed", "1");
									}
									code = "31";
									writable = false;
								}
								if(message.equals("AGREESHARE")){
									//공유허락 응답
									ControlTalkData.setSessListValue(sesstitle, "agrs", "1");
									code = "32";
									writable = false;
								}
								if(message.equals("REQUESTSHARE")){
									//공유요청
									ControlTalkData.setSessListValue(sesstitle, "rshare", "1");
									code = "33";
									writable = false;
								}
							}

							// Without a session title the control-word checks above were skipped,
							// so code "23" is the final verdict.
							if(sesstitle.equals("")){
								Log.d("", "코드의흐름:9");
								code = "23";
								writable = false;
							}
							if(writable && sesstitle.length() > 0){
								// Items for a session that Marking.sessHasYet reports are dropped
								// with code "24".
								if(Marking.sessHasYet(sesstitle)){
									Log.d("", "코드의흐름:10");
									writable  = false;
									code = "24";
								}
							}
							if(writable){
								// An item whose session, sender and date are already recorded is
								// treated as a duplicate and dropped with code "25".
								if(Marking.isInserted(sesstitle, sender, date)){
									Log.d("", "코드의흐름:17");
									writable = false;
									code = "25";
								}
							}
							
							if(writable){
								// "autoagreeshare" is read only for kept items. A kept item that
								// lacks it throws JSONException, which ends the whole batch,
								// including the UI refresh below.
								String  autoagreeshare  = arr.getJSONObject(i).getString("autoagreeshare");
								// Received rows are stored with repled set to REPLED_YET, and
								// receiver is always this device's id.
								DBUtil.query("insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('"+escapeSql(sesstitle)+"', '"+escapeSql(message)+"', '"+escapeSql(sender)+"', '"+escapeSql(receiver)+"', '"+escapeSql(date)+"', '"+escapeSql(firstmsg)+"', '"+escapeSql(repled)+"');");

								// The row is already in talkHistory. When the session store does
								// not yet reflect it, the row is written as JSON to a missingData
								// file instead of updating session data.
								if(!Core.checkIfDataExists(sesstitle, message)){
									//세션데이터에 반영되지 않은 건이다. missingData 폴더에 텍스트파일로 쓴다.
									Log.d("", "코드의흐름:12");
									
									JSONObject rowJson = new JSONObject();
									rowJson.put("autoagreeshare", autoagreeshare);
									rowJson.put("sesstitle", sesstitle);
									rowJson.put("message", message);
									rowJson.put("sender", sender);
									rowJson.put("receiver", receiver);
									rowJson.put("date", date);
									rowJson.put("firstmsg", firstmsg);
									rowJson.put("repled", repled);

									String FILEPATH_MISSINGDATA = Const.FILEPATH_ROOT+"/missingData/";
									File fd = new File(FILEPATH_MISSINGDATA);
									if(!fd.isDirectory()){ fd.mkdirs(); }
									if(fd.isDirectory()){
										String contentHash = StringUtil.getMD5Hash(rowJson.toString());//내용 해시를 파일명으로 써서 중복 저장을 막는다
										String fname = FILEPATH_MISSINGDATA+contentHash;
										File f = new File(fname);
										// An existing file with the same content hash is left as
										// is, and nothing is written without a context.
										if(!f.isFile() && context != null){
											FileUtil.writeTextOnFile(fname, rowJson.toString(), context);	
										}
									}
								}else{
									// personCount counts only kept items whose session data
									// already exists. It later grows the on-screen count and sizes
									// the sessList query.
									personCount++;
									if(activity != null){
										//세션 데이터를 갱신한다
										ControlTalkData.controlSessionData(sesstitle, date, Const.REPLED_YET, autoagreeshare);
									}
								}
							}else{
								//걸러진 건 중 일부는 수신중복체크에 등록한다
								if(date != null && sender != null && sender.length() == 32){
									boolean datehasblank = date.equals("");
									int casecode = 0;//2=걸러진 건, 3=제어메시지

									// Kept items never reach here, so code "1" leaves casecode at
									// 0 and records nothing.
									if(code.equals("31") || code.equals("32") || code.equals("33")){
										casecode = 3;
									}else if(code.equals("21") || code.equals("22") || code.equals("23") || code.equals("24") || code.equals("25")){
										casecode = 2;
									}

									if(casecode == 3 && datehasblank){
										// Control messages are recorded only when their date is
										// blank. The message text goes into the date column of the
										// pair.
										DBUtil.query("insert into receptionDoubleChecker (sender, date) values ('"+escapeSql(sender)+"', '"+escapeSql(message)+"');");
									}
									if(casecode == 2 && !datehasblank){
										// Filtered items with a date are keyed by the MD5 of
										// sender+date, so each repeat of the same item adds one
										// more row with the same key.
										String hashkey = StringUtil.getMD5Hash(sender+date);

										DBUtil.query("insert into illegalDataToRemove (hashkey) values ('"+hashkey+"');");

										JSONArray arrCheck = DBUtil.query("select * from illegalDataToRemove where hashkey='"+hashkey+"';");
										Log.d("", "코드의흐름:15 (" + arrCheck.length() + ")");
										
										//같은 건이 5회 넘게 걸러지면 수신중복체크에 등록한다
										if(arrCheck.length() > 5){
											Log.d("", "코드의흐름:16");
											DBUtil.query("delete from illegalDataToRemove where hashkey='"+hashkey+"';");

											DBUtil.query("insert into receptionDoubleChecker (sender, date) values ('"+escapeSql(sender)+"', '"+escapeSql(date)+"');");
										}
									}
								}
							}
						}

						// The UI is refreshed only while windowBox is visible. activity is
						// dereferenced here, which the mode test at the top already made non-null.
						if(activity.windowBox.getVisibility() == View.VISIBLE){
							//메시지 플레이셋
							Object tmp1 = ViewUtil.getChildViewWithHandleName(activity.windowBox, "messageSet");

							//히스토리 세션창
							AdvancedScrollView tmp2 = HistorySession.getSessionHistoryView(HomeActivity.getContext());

							// History list closed: with no message set the play set is rebuilt.
							// Otherwise the new count is added to the current one and the status
							// text is refreshed.
							if(tmp2 == null){
								//히스토리창이 펼쳐져있지 않다.
								if(tmp1 == null){
									activity.initPlaySet();
								}else{
									//메시지셋이 있고 히스토리창은 없다.
									activity.updatePersonCount(1, activity.personCount + personCount);
									activity.setPlaySetStatusText();
								}
							}
							//히스토리창이 열려있으면 새 세션라인을 위에 추가한다
							if(personCount > 0 && (tmp2 != null)){
								// The personCount newest sessions by date are taken to be the ones
								// just updated. Each is redrawn at the top of the open history
								// list.
								JSONArray sArrSess = DBUtil.query("select * from sessList order by date desc limit 0, "+personCount+"");
								int ysize = 0;
								for (int i = 0; i < sArrSess.length(); i++) {
									JSONObject session = sArrSess.getJSONObject(i);
									
									String stitle  = session.getString("sesstitle");
									boolean alreadyShown = false;
									// The existing-line check runs before addLineTop, because
									// afterwards the new line would always be found.
									Object foundLine = HistorySession.getLineView(stitle, tmp2.getContext());
									if(foundLine != null){ alreadyShown = true; }

									AView line = HistorySession.createSessionLine(session, tmp2.getContext(), true);
									tmp2.addLineTop(line);
									// Only lines that were not on screen add height. For example,
									// three sessions of which one was already shown, each 100
									// tall, give ysize 200, and moveBy(200) keeps the viewed rows
									// in place.
									if(line != null && !alreadyShown){ ysize += line.getHeight_(); }
								}

								tmp2.moveBy(ysize);
							}

						}
						
						// The count box is refreshed after every successful batch, whether or not
						// the window was visible.
						activity.setCountBox();
					}
					
					///////////////////////////////////////////////////////////////////////////

					if(mode == Const.HANDLER_MODE_STOPR){
						// "value" is the requested switch state. "1" picks the on caption and
						// anything else the off caption. The "cbs" overlay is removed on both
						// paths so the screen never stays blocked.
						String a = (String)sendThrough.get("value");

						if(!error && activity != null){
							activity.refreshCloseBtn(a);
							HomeActivity.updateInitData("stoprStatus", a);
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(a.equals("1") ? Caption.getCaption("35"):Caption.getCaption("36"), context);
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("37"), context);
						}
					}
					
					if(mode == Const.HANDLER_MODE_STOPG){
						// Same pattern as STOPR for a different setting. A successful change also
						// calls HomeActivity.removeLastSend.
						String a = (String)sendThrough.get("value");

						if(!error && activity != null){
							activity.refreshGaikokuBtn(a);
							HomeActivity.updateInitData("gaikoku", a);
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(a.equals("1") ? Caption.getCaption("64"):Caption.getCaption("65"), context);
							HomeActivity.removeLastSend();
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("37"), context);
						}
					}
					
					if(mode == Const.HANDLER_MODE_BOOLEANSETTING){
						// The overlay is removed first, before any parsing that could throw.
						ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbd_svx");

						String a = (String)sendThrough.get("value");
						AView line = (AView)sendThrough.get("line");
						
						String rtbody = ((String)htRet.get("body")).trim();
						JSONObject json = new JSONObject(rtbody);
						
						if(!error && activity != null){
							// The button takes the server's returned "value", not the requested
							// one, so the shown state follows what the server stored.
							Config.setBtnStatus(line, json.getString("value"), true);
						}else{
							CommonUtil.toast(Caption.getCaption("77"), context);
						}
					}

					///////////////////////////////////////////////////////////////////////////

					if(mode == Const.HANDLER_MODE_SAYGOODBYE){
						ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cb_s");

						// sendThrough carries the JSONObject of the session being removed. Its
						// "sesstitle" names the local data to delete.
						JSONObject obj = (JSONObject)sendThrough.get("obj");

						if(!error && activity != null && context != null){
							try {
								String sesstitle = obj.getString("sesstitle");
								Log.d("", "check959: 서버처리완료: "+sesstitle);
								HomeActivity.removeTalkData_(sesstitle);
								CommonUtil.toast(Caption.getCaption("48"), context);
								
								// With no talk-history view open the next play set is prepared.
								// Otherwise the history window is reopened, the line counter drops
								// by one for the removed session, and
								// HistorySession.checkNeedToLoadAndDo runs.
								if(HistoryTalk.getTalkHistoryView(context) == null){
									activity.prepareNextPlaySet();
								}else{
									HistoryTalk.openWindow(false, context, "");
									activity.historySessionLineCounter--;
									HistorySession.checkNeedToLoadAndDo(context);
								}
							} catch (JSONException e) {}
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cb_s");
							CommonUtil.toast(Caption.getCaption("55"), context);
						}
					}
					
					///////////////////////////////////////////////////////////////////////////
					
					if(mode == Const.HANDLER_MODE_ERRORLOG){
						//에러로그 전송에 성공하면 에러로그를 비운다.
						if(!error){
							// The local log is cleared only after a successful send. A failed send
							// keeps it.
							ErrorLog.removeLog();
							
							if(Account.isNoAdVersion()){
								// In the no-ad build the reply body is split on commas and each
								// part is logged between start and end markers.
								String rtbody = ((String)htRet.get("body")).trim();
								String[] arrErrlg = rtbody.split(",");
								Log.d("","errlg--------------------------------------------start");
								for(int k = 0; k < arrErrlg.length; k++){
									Log.d("","errlg:"+arrErrlg[k]);
								}
								Log.d("","errlg--------------------------------------------end");
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_REPORTING){
						// The overlay is removed on both paths. The toast caption alone tells
						// success from failure.
						if(!error && activity != null){
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("38"), context);
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("39"), context);
						}
					}
					
					if(mode == Const.HANDLER_MODE_MARKING){
						if(!error){
							// "markingData" is what the request sent. It is removed from Marking
							// only on success, so a failed request leaves it in place.
							String markingData = (String)sendThrough.get("markingData");
							Marking.removeMarking(markingData);

							Log.d("","markingData_:"+markingData);
						}
					}
					

					if(mode == Const.HANDLER_MODE_ASKNUMBER){
						// The lock is released before anything else, including when no activity is
						// attached, so a new request can be made.
						HomeActivity.setLock("askingnumber", false);
						if(activity != null && context != null){
							HomeActivity cactivity = (HomeActivity)context;
							
							// task keeps -1 when the request failed or the body could not be read.
							// err stays "" in that case, which selects the communication-failure
							// text further down.
							int task = -1;
							String err = "";
							int time = 0;
							if(!error){
								try{
									String rtbody = ((String)htRet.get("body")).trim();
									JSONObject jsonret = new JSONObject(rtbody);
									task = jsonret.getInt("task");
									if(task == -1){
										err = jsonret.getString("err");
									}
								}catch(Exception e){}
								// "period" means the wait is not over. "time" holds the seconds
								// left and stays 0 when absent.
								if("period".equals(err)){
									try{
										String rtbody = ((String)htRet.get("body")).trim();
										JSONObject jsonret = new JSONObject(rtbody);
										time = jsonret.getInt("time");
									}catch(Exception e){}
								}
							}
							
							// Any task other than -1 moves the form on to code entry and passes
							// the task along.
							if(task != -1){
								cactivity.removePhoneAuth();
								cactivity.showPhoneAuth(Const.AUTHFORM_AUTH_WITH_NUMBER, task);
							}else{
								// The number form is re-enabled and each known err value picks its
								// Korean message. An unknown non-empty err leaves msg empty.
								cactivity.setPhoneAuthStatus(true, Const.AUTHFORM_NUMBER_RECIEVE);
								String msg = "";
								if("type".equals(err)){ msg = "전화번호 형식이 올바르지 않습니다"; }
								if("authed".equals(err)){ msg = "이미 인증된 분입니다"; }
								if("period".equals(err)){ msg = time+"초 후에 인증번호를 받기를 다시 시도해주세요"; }
								if("sendfail".equals(err)){ msg = "인증번호 요청이 실패했습니다"; }
								if("sendfailerr".equals(err)){
									msg = "인증번호 요청이 실패했습니다. 다시한번 시도해주세요.";
									// "sendfailerr" resets the app's run state and ends the
									// process. The toast line below is then never reached on that
									// path.
									Account.formatAppRunf(context);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
								
								if("".equals(err)){ msg = "인증번호 요청 통신에 실패했습니다"; }
								CommonUtil.toast(msg, context);
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_VALIDATE){
						// As with ASKNUMBER, the lock is released before the context checks.
						HomeActivity.setLock("validationasking", false);
						if(activity != null && context != null){
							HomeActivity cactivity = (HomeActivity)context;
							
							boolean auth = false;
							String err = "";
							// A readable body with auth false becomes "wrong". A failed request or
							// an unreadable body leaves err empty, which gives the generic failure
							// text.
							if(!error){
								try{
									String rtbody = ((String)htRet.get("body")).trim();
									JSONObject jsonret = new JSONObject(rtbody);
									auth = jsonret.getBoolean("auth");
									if(!auth){
										err = "wrong";
									}
								}catch(JSONException e){}
							}
							
							// A verified number removes the auth screen and continues straight
							// into startup.
							if(auth){
								cactivity.removePhoneAuth();
								cactivity.finishAllThingBeforeStartup();
							}else{
								cactivity.setPhoneAuthStatus(true, Const.AUTHFORM_AUTH_WITH_NUMBER);
								String msg = "인증번호 요청 통신에 실패했습니다";
								if("wrong".equals(err)){ msg = "올바르지 않은 번호입니다"; }
								CommonUtil.toast(msg, context);
							}
						}
					}

					if(mode == Const.HANDLER_MODE_AUTHCNT){
						HomeActivity.setLock("authbtnclick", false);
						if(activity != null && context != null){
							HomeActivity cactivity = (HomeActivity)context;
							int cnt = 0;
							boolean isNameSame = true;
							boolean readok = false;
							
							// readok is set only when "cnt", "frm" and "kor" are all read.
							// isNameSame compares frm with kor.
							if(!error){
								try{
									String rtbody = ((String)htRet.get("body")).trim();
									JSONObject jsonret = new JSONObject(rtbody);
									cnt = jsonret.getInt("cnt");
									String frm = jsonret.getString("frm");
									String kor = jsonret.getString("kor");
									isNameSame = (frm.equals(kor));
									readok = true;
								}catch(JSONException e){}
							}
							
							// The terms screen is removed whatever the outcome.
							cactivity.removeTerms();
							
							if(readok){
								// Zero count with matching names sends the user to number entry.
								// Any other readable answer skips phone auth and starts the app.
								if(cnt == 0 && isNameSame){
									cactivity.showPhoneAuth(Const.AUTHFORM_NUMBER_RECIEVE, 0);
								}else{
									cactivity.finishAllThingBeforeStartup();
								}
							}else{
								// An unreadable or failed reply falls back to Core.checkWorking
								// with the "ahge" tag.
								Core.checkWorking(context, "ahge");
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_PLAYVOICE){
						if(!error && context != null){
							// For this mode "body" is a byte array of the voice file, not a
							// String.
							byte[] bt = (byte[])htRet.get("body");
							String fileUrl = (String)sendThrough.get("fileUrl");
							String isFirstmsg = (String)sendThrough.get("isFirstmsg");
							
							// Only the file part of fileUrl is kept. voiceFilePathTransfer turns
							// it into the local path the bytes are written to.
							String[] arr = FileUtil.getSeperatedPathToDirAndFile(fileUrl);
							String fname = arr[1];
							String filenameMined = fname;
							
							String notDeepfolderDirectory = Core.voiceFilePathTransfer(filenameMined, true, true);
							// Playback starts only after the bytes are on disk. An empty
							// isFirstmsg also marks the file name and runs Marking.marking() after
							// the mark is added.
							if(FileUtil.writeBytesOnFile(bt, notDeepfolderDirectory, context)){
								//성공
								Core.playVoice(context, fileUrl, isFirstmsg);
								
								//마킹
								if(isFirstmsg.equals("")){
									Marking.addMarking(fname);
									Marking.marking();
								}
							}else{
								//파일쓰기 실패
								CommonUtil.toast(Caption.getCaption("68"), context);
								ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							}
						}else{
							// On failure the same fileUrl and isFirstmsg go to Core.playError, so
							// the error path knows which item failed.
							if(context != null && sendThrough != null){
								Core.playError(context, (String)sendThrough.get("fileUrl"), (String)sendThrough.get("isFirstmsg"));
							}
						}
					}
					///////////////////////////////////////////////////////////////////////////
					if(mode == Const.HANDLER_MODE_TALTOI){
						// The "taltoicbs" overlay is removed before the reply is read, so it
						// clears whatever the result.
						if(context != null){
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "taltoicbs");
							
							if(!error && context != null){
								// done stays false when the request failed or the body could not
								// be read, which shows the failure dialog.
								boolean done = false;
								try{
									String rtbody = ((String)htRet.get("body")).trim();
									JSONObject jsonret = new JSONObject(rtbody);
									done = jsonret.getBoolean("done");
								}catch(JSONException e){}
								if(done){
									((HomeActivity)context).makeTaltoi();
									final Context ctx = context;
									new AlertDialog.Builder(context)
								    .setTitle("탈퇴완료")
								    .setCancelable(false)
								    .setMessage(""+
								    	"탈퇴처리가 완료되었습니다\n"+
								    	"이용해주셔서 감사합니다 \n"
								    )
								    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
								     @Override
								     public void onClick(DialogInterface dialog, int which) {
								    	 ((HomeActivity)ctx).finish();
								     }
								    }).show();
								}else{
									new AlertDialog.Builder(context)
								    .setTitle("탈퇴실패")
								    .setCancelable(false)
								    .setMessage(""+
								    	"탈퇴에 실패했습니다"
								    )
								    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
								     @Override
								     public void onClick(DialogInterface dialog, int which) {
								     }
								    }).show();
								}
							}
						}
					}

					if(mode == Const.HANDLER_MODE_AGREESHARE){
						if(context != null){
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "sharecbs");
							
							if(!error && context != null){
								// The session comes from the talk-history window open at reply
								// time, not from the request.
								String sesstitle = HistoryTalk.getCurrentSessionTitle(context);
								
								String rtbody = ((String)htRet.get("body")).trim();
								JSONObject jsonret = new JSONObject(rtbody);
								
								// "200" sets agreed and clears the pending request flag on the
								// session. "300" only shows a caption, and any other result shows
								// nothing.
								if(jsonret.getString("result").equals("200")){
									//성공
									CommonUtil.toast(Caption.getCaption("78"), context);
									
									//허락/요청 상태변경
									ControlTalkData.setSessListValue(sesstitle, "agrs", "1");
									ControlTalkData.setSessListValue(sesstitle, "rshare", "0");
								}
								if(jsonret.getString("result").equals("300")){
									CommonUtil.toast(Caption.getCaption("79"), context);
								}
							}else{
								CommonUtil.toast(Caption.getCaption("80"), context);
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_REQUESTSHARE){
						if(context != null){
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "sharecbs");
							
							if(!error && context != null){
								String rtbody = ((String)htRet.get("body")).trim();
								JSONObject jsonret = new JSONObject(rtbody);
								
								// Unlike AGREESHARE, no session state changes here, only a toast
								// for "200" or "300".
								if(jsonret.getString("result").equals("200")){
									//성공
									CommonUtil.toast(Caption.getCaption("81"), context);
								}
								if(jsonret.getString("result").equals("300")){
									CommonUtil.toast(Caption.getCaption("82"), context);
								}
							}else{
								CommonUtil.toast(Caption.getCaption("83"), context);
							}
						}
					}

					if(mode == Const.HANDLER_MODE_SHAREVOICE){
						if(context != null){
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "sharecbs");
							
							if(!error && context != null){
								String rtbody = ((String)htRet.get("body")).trim();
								JSONObject jsonret = new JSONObject(rtbody);
								// The server file name is mapped so it fits a query value: "/"→x,
								// "_"→y, "."→z. For example "a/b_c.m4a" becomes "axbyczm4a". "\\."
								// escapes the regex dot so only literal dots are replaced.
								String fname = jsonret.getString("filename");
								fname = fname.replaceAll("/", "x");
								fname = fname.replaceAll("_", "y");
								fname = fname.replaceAll("\\.", "z");
								String url = Const.SERVERHOST2+"/?vdt="+fname;
								String finalurl = "[목소리톡]에서 공유한 목소리입니다\n링크: "+url;
								// The link is prefixed with a Korean label and placed on the
								// clipboard as plain text.
								ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("text label", finalurl);
								clipboard.setPrimaryClip(clip);
								
								CommonUtil.toast(Caption.getCaption("84"), context);
							}else{
								CommonUtil.toast(Caption.getCaption("85"), context);
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_PLAYERROR){
						// Both paths remove the "cbs" overlay. Only the caption differs.
						if(!error && context != null){
							CommonUtil.toast(Caption.getCaption("67"), context);
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("40"), context);
						}
					}
					
					if(mode == Const.HANDLER_MODE_STATUSCHECKSERVER){
						if(context != null && activity != null){
							// tmpData is reset first, so a notice flag left from an earlier check
							// cannot suppress the retry button.
							App.tmpData = "";
							
							// The retry texts stand unless the status check answers a notice.
							String titleText = Caption.getCaption("41");
							String bodyText = Caption.getCaption("58");
							String buttonText = Caption.getCaption("59");
							
							if(!error){
								String rtbody = ((String)htRet.get("body")).trim();
								
								//공지대응
								if(rtbody.indexOf("\t") > 0){
									String[] arr = rtbody.split("\t");
									if(arr[0].equals("notice")){
										rtbody = arr[1].replace("downloadok", "");
										// The notice JSON is keyed by language code chosen from
										// en, ko and ja. A missing key throws JSONException and
										// aborts this mode before any view is built.
										String lcode = Language.getLanguageCode(",en,ko,ja,");
										JSONObject jsonret = new JSONObject(rtbody);
										jsonret = jsonret.getJSONObject(lcode);
										titleText = jsonret.getString("title");
										bodyText = jsonret.getString("body");
										buttonText = jsonret.getString("button");
										
										App.tmpData = "server_check_time";//공지(서버점검) 상태임을 표기한다.
									}
								}
							}
							
							// Views are added only to a live activity. A finishing one gets just a
							// long toast through the application context.
							if(!activity.isFinishing()){
								int nextTop = 40;
								
								// The title starts 40 down with 20 margins per side. The body is
								// placed 20 below the title's bottom edge.
								ATextView title = new ATextView(20, nextTop, Const.screenCodeWidth-20*2, context, "connectsFailTitle", null);
								title.setTextColor(Color.WHITE);
								title.setTextSize(30.0f);
								title.setAlignCenter();
								title.setString(titleText);
								activity.stageBox.addView(title);
								
								nextTop = title.getTop_() + title.getHeight_() + 20;
								
								ATextView body = new ATextView(20, nextTop, Const.screenCodeWidth-20*2, context, "connectsFailBody", null);
								body.setTextColor(Color.WHITE);
								body.setString(bodyText);
								activity.stageBox.addView(body);
								
								// tmpfrom stays "" when sendThrough is null. If the "mode" key is
								// missing it becomes null, and the button is not shown.
								String tmpfrom = "";
								try {
									tmpfrom = (String)sendThrough.get("mode");
								} catch (Exception e) {}
								//서버점검상태가 아니면서 일반케이스일때만 재시도 버튼을 보여준다
								if(App.tmpData.equals("") && "".equals(tmpfrom)){
									nextTop = body.getTop_() + 20;
									
									FButton failButton = new FButton(0, nextTop, Const.screenCodeWidth, 1, context, buttonText, "connectsFailButton", null);
									failButton.setBackgroundColor(Color.GRAY);
									failButton.fitTextSize(20);
									activity.stageBox.addView(failButton);
									// The final top is set after addView, 20 below the body's
									// bottom, replacing the nextTop used in the constructor. The
									// next line centres the button horizontally.
									failButton.setTop_(body.getHeight_() + body.getTop_() + 20);
									failButton.setLeft_((Const.screenCodeWidth - failButton.getWidth_()) / 2);
									
									failButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The retry removes the three views by their handle
											// names, then calls Core.register again.
											ViewGroup parentV = (ViewGroup)((FButton)v).getParent();
											
											ATextView ttitle = (ATextView)ViewUtil.getChildViewWithHandleName(parentV, "connectsFailTitle");
											ATextView bbody = (ATextView)ViewUtil.getChildViewWithHandleName(parentV, "connectsFailBody");
											FButton button = (FButton)ViewUtil.getChildViewWithHandleName(parentV, "connectsFailButton");
											
											ttitle.suicide();
											bbody.suicide();
											button.suicide();

											Core.register(HomeActivity.getContext());
										}
									});
								}
							}else{
								CommonUtil.toastLong(bodyText, App.getContext());
							}
						}
					}
					
					if(mode == Const.HANDLER_MODE_REGISTER){
						if(context != null && activity != null){
							// The processing time is recorded for any REGISTER reply with an
							// activity, failed ones included.
							activity.calcSaveProcTime();
						}
						
						if(!error && context != null && activity != null){
							String rtbody = ((String)htRet.get("body")).trim();
							JSONObject jsonret = new JSONObject(rtbody);
							Log.d("","accountID: "+Account.getDeviceId());
							int result = Integer.parseInt(jsonret.getString("result"));
							
							// 300 and 400 share one screen. Its red button resets the account
							// state, which needs the user to act before anything else happens.
							if(result == 300 || result == 400){
								int marginX = 20;
								int marginY = 20;
								
								ATextView msg = new ATextView(marginX, marginY, Const.screenCodeWidth-marginX*2, context, "connectFailMsg", null);
								msg.setTextColor(Color.WHITE);
								msg.setAlignCenter();
								msg.setString(Caption.getCaption("56"));
								activity.stageBox.addView(msg);
								
								FButton failButton = new FButton(0, 0, Const.screenCodeWidth, 1, context, Caption.getCaption("57"), "connectFailBtn", null);
								failButton.setBackgroundColor(Color.RED);
								failButton.fitTextSize(20);
								activity.stageBox.addView(failButton);
								
								failButton.setTop_(msg.getHeight_() + msg.getTop_() + 20);
								failButton.setLeft_((Const.screenCodeWidth - failButton.getWidth_()) / 2);
								
								failButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewGroup parentV = (ViewGroup)((FButton)v).getParent();
										// Local run data is formatted before the tables are
										// recreated and the cached id and jBox are dropped.
										Account.formatAppRun(parentV.getContext());
										// The next start in this process then goes as in a new one: fresh tables, a new id.
										Database.createTables(false);
										Const.myId = null;
										Const.jBox = new JSONObject();
										
										ATextView msg = (ATextView)ViewUtil.getChildViewWithHandleName(parentV, "connectFailMsg");
										FButton button = (FButton)ViewUtil.getChildViewWithHandleName(parentV, "connectFailBtn");
										// The message is changed and the button removed, so the
										// reset can be triggered only once.
										msg.setString(Caption.getCaption("60"));
										button.suicide();
									}
								});
							}
							
							if(result == 200){
								// phoneAuthed "0" means the phone is not verified. A missing key
								// leaves the flag false.
								boolean isPhoneNotAuthedTryAgain = false;
								
								try{
									String a = jsonret.getString("phoneAuthed");
									isPhoneNotAuthedTryAgain = a.equals("0") ? true:false;
								}catch(Exception e){}
								
								HomeActivity.setSecondTime();//두번째시작 처리
								
								try{
									String geoCountryFrom = jsonret.getString("geoCountryFrom");
									// geoCountryFrom is stored only when the reply has it.
									Const.hBox.put("geoCountryFrom", geoCountryFrom);
								}catch(Exception e){}
								
								//등록이 완료됐다. 이 정보를 전역값으로 저장한다.
								Const.jBox.put("initData", jsonret);
								
								HomeActivity.updateInitData(null, null);
								
								//자체매개 설정값들을 변수에 대입한다
								JSONObject jsonSelfMediation = CaulyMediation.getSelfMediationAsJson();
								// Each Const override changes only when its key is present. Absent
								// keys keep the current value.
								if(jsonSelfMediation.has("otherThanCaulyInfo")){
									jsonSelfMediation = jsonSelfMediation.getJSONObject("otherThanCaulyInfo");
									if(jsonSelfMediation.has("AVOID_LIST_OF_UNBINDREFERENCES")){ Const.AVOID_LIST_OF_UNBINDREFERENCES = jsonSelfMediation.getString("AVOID_LIST_OF_UNBINDREFERENCES"); }
									if(jsonSelfMediation.has("FORCE_LIST_OF_RECYCLE")){ Const.FORCE_LIST_OF_RECYCLE = jsonSelfMediation.getString("FORCE_LIST_OF_RECYCLE"); }
									if(jsonSelfMediation.has("AVOID_LIST_OF_SETIMAGEDRAWABLE_NULL")){ Const.AVOID_LIST_OF_SETIMAGEDRAWABLE_NULL = jsonSelfMediation.getString("AVOID_LIST_OF_SETIMAGEDRAWABLE_NULL"); }
									if(jsonSelfMediation.has("AVOID_LIST_OF_SETCALLBACK_NULL")){ Const.AVOID_LIST_OF_SETCALLBACK_NULL = jsonSelfMediation.getString("AVOID_LIST_OF_SETCALLBACK_NULL"); }
									
									if(jsonSelfMediation.has("AVOID_LIST_OF_RECYCLEROUTINE")){ Const.AVOID_LIST_OF_RECYCLEROUTINE = jsonSelfMediation.getString("AVOID_LIST_OF_RECYCLEROUTINE"); }
									if(jsonSelfMediation.has("AVOID_LIST_OF_SQLCLOSE")){ Const.AVOID_LIST_OF_SQLCLOSE = jsonSelfMediation.getString("AVOID_LIST_OF_SQLCLOSE"); }
									
									if(jsonSelfMediation.has("ENTER_LIST_OF_AIMGV_MODE1")){ Const.ENTER_LIST_OF_AIMGV_MODE1 = jsonSelfMediation.getString("ENTER_LIST_OF_AIMGV_MODE1"); }
									if(jsonSelfMediation.has("ENTER_LIST_OF_AIMGV_MODE2")){ Const.ENTER_LIST_OF_AIMGV_MODE2 = jsonSelfMediation.getString("ENTER_LIST_OF_AIMGV_MODE2"); }
									if(jsonSelfMediation.has("ENTER_LIST_OF_AIMGV_MODE3")){ Const.ENTER_LIST_OF_AIMGV_MODE3 = jsonSelfMediation.getString("ENTER_LIST_OF_AIMGV_MODE3"); }
									
									if(jsonSelfMediation.has("AVOID_DBCPREPORT")){ Const.AVOID_DBCPREPORT = jsonSelfMediation.getString("AVOID_DBCPREPORT"); }
									
									if(jsonSelfMediation.has("RECSTOP_ACTIONS")){ Const.RECSTOP_ACTIONS = jsonSelfMediation.getString("RECSTOP_ACTIONS"); }
									if(jsonSelfMediation.has("RECORD_WAY")){ Const.RECORD_WAY = jsonSelfMediation.getString("RECORD_WAY"); }
									
									if(jsonSelfMediation.has("COPY_DB_INTERNAL_LIMIT")){
										String vlimit = jsonSelfMediation.getString("COPY_DB_INTERNAL_LIMIT");
										// An empty limit is ignored, so the stored preference
										// keeps its earlier value.
										if(!vlimit.equals("")){
											Config.setPref(context, "COPY_DB_INTERNAL_LIMIT", vlimit);
										}
									}
								}
								
								//dbcp결과 보고
								if(Const.AVOID_DBCPREPORT.equals("")){
									try {
										App app = (App)App.getContext();
										if(app != null && app.dbcpResult != null){
											String rlog = ""+app.dbcpResult.toString();
											// The result is cleared before the thread starts, so
											// it is reported at most once per process. The report
											// runs on its own thread, off the main thread.
											app.dbcpResult = null;
											
											Core.reportDBCPResult_ param = new Core.reportDBCPResult_(context, rlog);
											Thread thread = new Thread(param);
											thread.start();
										}
									} catch (Exception e) {}
								}
								
								//옵션값을 디비에넣는다
								String key = "";
								
								//autoagreeshare 디비적용
								key = "option"+"autoagreeshare";
								// Anything but "1" is stored as "", so Config receives only "1" or
								// "". The same holds for freelanguage below.
								if(!HomeActivity.getInitData("autoagreeshare").equals("1")){
									HomeActivity.updateInitData("autoagreeshare", "");
								}
								Config.put(key, HomeActivity.getInitData("autoagreeshare"));
								
								//freelanguage 디비적용
								key = "option"+"freelanguage";
								if(!HomeActivity.getInitData("freelanguage").equals("1")){
									HomeActivity.updateInitData("freelanguage", "");
								}
								Config.put(key, HomeActivity.getInitData("freelanguage"));
								
								// The ad areas are shown and the main window opened before
								// Core.getMessage starts the first fetch.
								activity.areaAd.setVisibility(View.VISIBLE);
								activity.areaAdWall.setVisibility(View.VISIBLE);
								activity.openWindow("new");
								Core.getMessage(context);
								
								//광고시작
								if(CaulyMediation.isMainContextAlive()){
									CaulyMediation.startPoint();
								}
								
								Const.SIZEOFERRORVOICEFILE = HomeActivity.getInitData("sizeOfErrorVoiceFile");
								
								//n명중1명 꼴로 자동발송한다
							    String autoSendRate = HomeActivity.getInitData("autoSendRate");
							    boolean canProceed = false;
							    // An empty autoSendRate disables the auto send. Otherwise it
							    // proceeds only when SimpleCrypto.makeRandom(1, rate) returns 1.
							    if(!autoSendRate.equals("")){
							    	if(SimpleCrypto.makeRandom(1, Integer.parseInt(autoSendRate)) == 1){
							    		canProceed = true;
							    	}
							    }
							    if(canProceed){
									HomeActivity.controlLastSend("autosend", null);
							    }
							    
								String gcmUpdateRate = HomeActivity.getInitData("gcmUpdateRate").trim();
								if(gcmUpdateRate != null){
									// A gcmUpdateRate of "5" turns USERECYCLE off. Other values
									// leave it unchanged.
									if(gcmUpdateRate.equals("5")){
										Const.USERECYCLE = false;
									}
								}
								
								if(Account.isNoAdVersion()){
									
									ErrorLog.sendLog();
									
								}
								
								//계정이 새로 생성되었음을 알린다
								if(!HomeActivity.getInitData("accountCreated").equals("0")){
									String tmpMsg = Caption.getCaption("113");
									HomeActivity.getInitData("accountCreated").equals("2");
									HomeActivity.getInitData("accountCreated").equals("1");
									tmpMsg += Caption.getCaption("115");
									tmpMsg += "\n";
									
									Hashtable<Integer, Object> clicks = new Hashtable<Integer, Object>();
									clicks.put(0, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											HomeActivity hactivity = (HomeActivity)v.getContext();
											hactivity.onBackPressed();
										}
									});
									
									activity.screenMode = "dialog.firstgreeting";
									Dialog.makeDialogBox(Caption.getCaption("96"), clicks, tmpMsg, activity.stageBox, null, "blackForGreeting");										
								}
								
								
								
								//전화번호인증이 안 된 경우 약관/인증으로 안내한다
								if(isPhoneNotAuthedTryAgain){
									// Ads are hidden while the user is sent to verify their phone.
									activity.areaAd.setVisibility(View.GONE);
									activity.areaAdWall.setVisibility(View.GONE);
									
									try {
										HomeActivity.setHBox("smsnotifydialog", "1");
										
										// The system dialog leads to the terms screen. If building
										// or showing it throws, the catch below draws an in-stage
										// box with the same text, whose button closes the box and
										// then opens the terms.
										new AlertDialog.Builder(activity)
									    .setTitle(Caption.getCaption("134"))
									    .setCancelable(false)
									    .setMessage(""+
									    	Caption.getCaption("135")
									    )
									    .setPositiveButton(Caption.getCaption("136"), new DialogInterface.OnClickListener() {
									     @Override
									     public void onClick(DialogInterface dialog, int which) {
									    	 try {
												HomeActivity hactivity = (HomeActivity)HomeActivity.getContext();
												hactivity.showTerms();									    	 
									    	 } catch (Exception e) {}
									     }
									    }).show();
									} catch (Exception e) {
										Hashtable<Integer, Object> clicks = new Hashtable<Integer, Object>();
										clicks.put(0, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												HomeActivity hactivity = (HomeActivity)v.getContext();
												hactivity.onBackPressed();
												hactivity.showTerms();
											}
										});
										
										activity.screenMode = "dialog.firstgreeting";
										String tmpmsg = ""+
									    	Caption.getCaption("135")
									    ;
										Dialog.makeDialogBox(Caption.getCaption("134"), clicks, tmpmsg, activity.stageBox, null, "blackForGreeting");
									}
								}
								
								//초기화 성공 표시
								App.properlyLoaded = true;
							}
						}else{
							if(context != null && activity != null){
								// A failed request or a non-JSON body parsed without error falls
								// back to Core.checkWorking with an empty tag.
								Core.checkWorking(context, "");
							}
						}

						// grantNoti runs after every REGISTER reply. Its failures and a missing
						// context are ignored.
						try {
							((HomeActivity)context).grantNoti();
						} catch (Exception e) {}
					}
					
					///////////////////////////////////////////////////////////////////////////
					
					if(mode == Const.HANDLER_MODE_UPLOADVOICEFILE){
						if(!error && context != null){
							String rtbody = ((String)htRet.get("body")).trim();
							JSONObject ob = new JSONObject(rtbody);
							
							// The server returns the stored file name. The temporary recording is
							// copied to the local voice path derived from the URL-encoded name.
							String fname = ob.getString("filename");
							File fdstPre = new File(Const.FILEPATH_TEMPREC);//녹음 임시파일
							String tmpfilenamef = Core.voiceFilePathTransfer(StringUtil.getURLEncode(fname), true, true);
							File fdstTrs = new File(tmpfilenamef);
							
							// Nothing is copied when no temporary recording exists. The copy
							// result is only logged.
							if(fdstPre.isFile()){
								FileUtil.copyFile(fdstPre, fdstTrs, context);
								
								if(fdstTrs.isFile()){
									Log.d("","check959: 파일카피완료 ("+fdstTrs+")");
								}else{
									Log.d("","check959: 파일카피실패");
								}
							}
	
							//파일업로드 성공후 메시지 전송 요청
							Core.sendMessage(context, sendThrough.get("json"), fname, (String)sendThrough.get("modeName"));
						}else{
							ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							CommonUtil.toast(Caption.getCaption("42"), context);
						}
					}
					
					if(mode == Const.HANDLER_MODE_SENDMESSAGE){
						// sendThrough and the body are read before the error flag is checked, so
						// this mode needs both even on failure.
						String modeName  = (String)sendThrough.get("modeName");
						Object objReply  = sendThrough.get("json");
						String rtbody    = ((String)htRet.get("body")).trim();
						JSONObject json  = new JSONObject(rtbody);
						String  message  = json.getString("message");
						String  reciever = json.getString("userTo");
						String  sender   = Account.getDeviceId();
						String  date     = json.getString("sentTime");
						// Only newMode and autosendMode count as first messages. Every other mode
						// stores firstmsg "0".
						String  firstmsg = (modeName.equals("newMode") || modeName.equals("autosendMode")) ? "1":"0";
						String  repled   = Const.REPLED_DONE;
						String  sesstitle = HomeActivity.makeSessionTitle(reciever, sender);
						boolean writable = false;
						
						String sql = "insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled) values ('"+escapeSql(sesstitle)+"', '"+escapeSql(message)+"', '"+escapeSql(sender)+"', '"+escapeSql(reciever)+"', '"+escapeSql(date)+"', '"+escapeSql(firstmsg)+"', '"+escapeSql(repled)+"');";
						boolean mh = Marking.getMH(sesstitle);

						//첫메시지가 아니거나 마킹된 세션이면 저장한다
						if(!sesstitle.equals("") && (!firstmsg.equals("1") || mh)){
							DBUtil.query(sql);
							writable = true;
						}
						String rid = json.getString("rid");
						
						//push진행
						JSONObject jsonv = new JSONObject();
						jsonv.put("message", json.getString("message"));
						jsonv.put("sentTime", json.getString("sentTime"));
						jsonv.put("sender", Account.getDeviceId());
						jsonv.put("userTo", json.getString("userTo"));
						jsonv.put("version", json.getString("version"));
						jsonv.put("modeName", modeName);
						// The push goes out only when the sent item was stored locally.
						if(!sesstitle.equals("") && writable){
							Core.ringPush(null, "1", jsonv.toString(), rid);
						}
						
						if(!error && context != null && activity != null){
							if(objReply != null && modeName.equals("replyMode")){
								//원본을 답장완료로 바꿔준다.
								JSONObject replyObj  = (JSONObject)objReply;
								// The reply's source row is identified by its "seq" column. Only
								// that row is marked done here, and turnAllYetToDone then marks
								// the rest of the session.
								int lastColumnId = Integer.parseInt(replyObj.getString("seq"));
								DBUtil.query("update talkHistory set repled = '"+Const.REPLED_DONE+"' where seq ="+lastColumnId+";");
								
								ControlTalkData.turnAllYetToDone(sesstitle);
								
								AdvancedScrollView ascs = HistorySession.getSessionHistoryView(context);
								ControlTalkData.controlSessionData(sesstitle, date, Const.REPLED_DONE, "");
								
								int lineUnread = HistoryTalk.getSessListCnt(sesstitle);
								
								// With the session history closed the screen returns and moves to
								// the next play set. Otherwise the open line's count is refreshed
								// first.
								if(ascs == null){
									activity.backPressedAction();
									activity.prepareNextPlaySet();
								}else{
									//현재 세션라인의 건수 표시를 갱신한다
									if(lineUnread > -1){
										if(activity.currentSessionLineView != null && activity.currentSessionLineView.getParent() != null){
											ATextView sessCnt = (ATextView)ViewUtil.getChildViewWithHandleName(activity.currentSessionLineView, "sessCnt");
											if(sessCnt != null){
												sessCnt.fitWidth(""+lineUnread);
											}
										}
									}
									// Two back steps with screenMode set in between close the talk
									// view and then reset the history view before the session line
									// is redrawn.
									activity.backPressedAction();
									activity.screenMode = "all_phistory";
									activity.backPressedAction();
									
									AdvancedScrollView tmp = HistorySession.getSessionHistoryView(context);
	       							if(tmp != null){
	       								// The sessList row for this session must exist, because
	       								// getJSONObject(0) throws JSONException on an empty
	       								// result.
	       								JSONObject session = DBUtil.query("select * from sessList where sesstitle = '"+escapeSql(sesstitle)+"';").getJSONObject(0);
	       								AView lineView = HistorySession.createSessionLine(session, context, true);
										tmp.addLineTop(lineView);
	       							}
	       						}
	       						
								CommonUtil.toast(Caption.getCaption("43"), context);
								ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
							}
							
							// Only newMode gets this feedback. An autosendMode reply with no
							// source object gets no toast here.
							if(objReply == null){
								if(modeName.equals("newMode")){
									//신규처리
									HomeActivity.controlLastSend("keep", message);
									
									activity.changeRecSetMode("rec");
									String allowAutoPlayMessage = Caption.getCaption("142");
									// Caption "142" is the default. An empty "optionMeari" setting
									// switches to caption "44", and any failure reading it keeps
									// "142".
									try { if("".equals(Config.get("optionMeari").trim())){ allowAutoPlayMessage  = Caption.getCaption("44"); } } catch (Exception e) {}

									CommonUtil.toast(allowAutoPlayMessage, context);
									ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
								}
							}
							
						}else{
							// On failure the overlay is removed and a caption shown, but the row
							// may already have been stored and pushed above.
							if(context != null){
								ViewUtil.removeBlackScreen(((HomeActivity)context).stageBox, "cbs");
								CommonUtil.toast(Caption.getCaption("45"), context);
							}
						}
					}
					
				} catch (JSONException e) {
					// A JSONException in any mode ends handling of this message at that point.
					// Later steps of the same mode do not run.
					e.printStackTrace();
				}
			}
		};
	}
	
}
