/*
 * Static helpers keep the local talk store consistent. The talkHistory table holds single
 * messages, sessList holds one summary row per session title, and receptionDoubleChecker logs each
 * received partner and date. Every query goes through DBUtil, which returns rows as a JSONArray of
 * objects, and values are quoted with sqlText before they go into the SQL text. controlSessionData
 * is the main write path: it inserts a sessList row on a session's first message and updates that
 * row after that. initSessList rebuilds sessList from the activity's pending data once, then
 * records a Config flag. Most readers swallow JSONException and return false, 0 or -1.
 */
package com.velsatra.votok;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltavex.util.CommonUtil;
import com.raltavex.util.DBUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlTalkData
{
	//テスト用のダミーセッションとトークを作成する
	public static void createDumpDataForTest(int dumpCnt)
	{
		// Each pass makes one session between this device and a fresh sender hash, built from i
		// and a random number, so dumpCnt sessions result.
		for(int i=0;i<dumpCnt;i++)
		{
			Log.d("", "dumpCount: "+i);
			String deviceId = Account.getDeviceId();
			String sender = StringUtil.getMD5Hash(i+""+SimpleCrypto.makeRandom(0, 10000));
			String sesstitle = HomeActivity.makeSessionTitle(deviceId, sender);
			String date = "2015.03.16.18.42.12";
			// The positional VALUES list has ten entries: sessList's three base columns plus the
			// seven that Database.createTables adds, in that order.
			DBUtil.query("INSERT INTO \"sessList\" VALUES (\""+sesstitle+"\",\""+date+"\",\"0\",\"1\",\"0\",null,null,null,null,null);");
			DBUtil.query("INSERT INTO \"talkHistory\" VALUES (null,\""+sesstitle+"\",\"20150316%2F18%2Fvoc_1a15b6bea01e3e1a3ace2159e247b76e.8gp\",\""+sender+"\",\""+deviceId+"\",\""+date+"\",\"1\",\"0\");");
		}
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
	 * 'O''Neil'. String.valueOf turns null into the text null, so a null argument is stored as the
	 * string 'null', not as SQL NULL.
	 */
	private static String sqlText(String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	public static boolean isSessionHasYet(String sesstitle)
	{
		// True when at least one message of the session in talkHistory still carries REPLED_YET.
		return DBUtil.getCnt("talkHistory", "repled='"+Const.REPLED_YET+"' and sesstitle="+sqlText(sesstitle)) > 0;
	}

	public static void turnAllYetToDone(String sesstitle)
	{
		// Setting either init-data switch to a non-empty value turns this bulk update off.
		if(HomeActivity.getInitData("dontUseTurnAllYetToDone").equals("") &&
		   HomeActivity.getInitData("dontUseIsSessionHasYetAsCheck").equals(""))
		{
			// The update marks every message of the session done; this check only skips the write
			// when nothing is pending.
			if(isSessionHasYet(sesstitle))
			{
				//未返信のトークを返信済みにする
				DBUtil.query("update talkHistory set repled='"+Const.REPLED_DONE+"' where sesstitle="+sqlText(sesstitle)+";");		
			}			
		}
	}
	
	public static boolean isTheSessionOfTheFirstMsgSentByMe(String sesstitle)
	{
		try
		{
			// True only if the session has no sessList row yet and holds exactly one message, and
			// that message is marked done, flagged as a first message and sent by this device.
			JSONArray j = DBUtil.query("select count(*) as cnt from sessList where sesstitle="+sqlText(sesstitle)+";");
			if(j.length()>0)
			{
				JSONObject jo = j.getJSONObject(0);
				// The count comes back as a string, so it is compared with "0" rather than with a
				// number.
				if(jo.getString("cnt").equals("0"))
				{
					JSONArray j2 = DBUtil.query("select * from talkHistory where sesstitle="+sqlText(sesstitle)+";");
					if(j2.length()==1)
					{
						JSONObject jo2 = j2.getJSONObject(0);
						String localid = jo2.getString("sender");
						String fm = jo2.getString("firstmsg");
						if(jo2.getString("repled").equals(Const.REPLED_DONE) && fm.equals("1") && localid.equals(Account.getDeviceId()))
						{
							return true;
						}		
					}	
				}
			}
		}
		catch (JSONException e) {}
		return false;
	}
	
	public static void setSessListValue(String sesstitle, String key, String value)
	{
		// key is put into the SQL as a raw column name, so it must be a sessList column; only the
		// value and the title are quoted.
		DBUtil.query("update sessList set "+key+"="+sqlText(value)+" where sesstitle = "+sqlText(sesstitle)+";");		
	}
	
	public static int getSessListValue(String sesstitle, String key)
	{
		try
		{
			JSONArray j = DBUtil.query("select "+key+" from sessList where sesstitle="+sqlText(sesstitle)+";");
			// A stored value is returned only when exactly one row matches. No row, several rows,
			// or a value that getInt cannot convert all give 0, which looks the same as a stored
			// 0.
			if(j.length()==1)
			{
				JSONObject jo = j.getJSONObject(0);
				return jo.getInt(key);
			}
		}
		catch (JSONException e) {}
		
		return 0;
	}
	
	public static int getCountOfSessList(String sesstitle)
	{
		// A null title gives -1. An empty title counts every sessList row. Any other title counts
		// its own rows, which is 0 or 1 because sesstitle is the primary key. An unreadable result
		// also gives -1.
		if(sesstitle!=null)
		{
			int cnt = 0;
			JSONArray data;
			if(sesstitle.equals(""))
			{	
				data = DBUtil.query("select count(*) as cnt from sessList;");
			}
			else
			{	
				data = DBUtil.query("select count(*) as cnt from sessList where sesstitle="+sqlText(sesstitle)+";");
			}
			try 
			{
				JSONObject jo = data.getJSONObject(0);
				cnt = Integer.parseInt(jo.getString("cnt"));
			}
			catch (JSONException e) 
			{
				return -1;
			}
			return cnt;		
		}

		return -1;
	}
	
	public static int getCountOfTalkHistoryOfSession(Context context, String sesstitle)
	{
		// context is only checked for null and is not used in the query. Null input or an
		// unreadable result returns 0, the same as a session with no messages.
		if(context!=null && sesstitle!=null)
		{
			int cnt = 0;
			try 
			{
				JSONArray j = DBUtil.query("select count(*) as cnt from talkHistory where sesstitle="+sqlText(sesstitle));
				JSONObject jo = j.getJSONObject(0);
				cnt = Integer.parseInt(jo.getString("cnt"));
			}
			catch (JSONException e) {}
			return cnt;		
		}
		return 0;		
	}
	
	public static boolean isSessionMyTurn(String sesstitle)
	{
		boolean ret = false;
		if(sesstitle!=null)
		{
			try
			{
				JSONArray j = DBUtil.query("select * from sessList where sesstitle = "+sqlText(sesstitle));
				if(j.length()>0)
				{
					JSONObject jo = j.getJSONObject(0);
					// It is my turn when the session's sessList row is marked REPLED_YET.
					if(jo.getString("repled").equals(Const.REPLED_YET))
						ret = true;
				}
			}
			catch (JSONException e) {}
			
			// Fallback: any pending message in talkHistory also makes it my turn, unless
			// dontUseIsSessionHasYetAsCheck is set.
			if(!ret && 
			   HomeActivity.getInitData("dontUseIsSessionHasYetAsCheck").equals("") && 
			   ControlTalkData.isSessionHasYet(sesstitle))
			{
				ret = true;				
			}
			return ret;
		}
		return false;
	}
	
	public static boolean adjustData(String sesstitle, Context context)
	{
		boolean ret = false;
		if(sesstitle!=null && context!=null)
		{
			// An empty title counts as consistent and returns true at once.
			if(sesstitle.equals(""))
				return true;
			
			// context must be a HomeActivity, or this cast throws.
			HomeActivity hContext = (HomeActivity)context;
			String sesstitleOfYetData;
			try
			{
				JSONArray quedYet = hContext.getYetData();
				int retIntIndexOfQuedYet = -1;
				// The loop does not break, so the last matching entry's index is used.
				for(int i=0;i<quedYet.length();i++)
				{
					JSONObject r = quedYet.getJSONObject(i);
					sesstitleOfYetData = r.getString("sesstitle");	
					if(sesstitleOfYetData.equals(sesstitle))
						retIntIndexOfQuedYet = i;
				}

				// If the session is queued, it is valid only when the oldest talk for that queue
				// index has the same title. If it is not queued, any stored message for it is
				// enough.
				if(retIntIndexOfQuedYet!=-1)
				{
					JSONArray jo = hContext.getTheOldestTalk(retIntIndexOfQuedYet);
					if(jo!=null)
					{
						JSONObject jd = jo.getJSONObject(0);
						String data1 = jd.getString("sesstitle");
						if(data1.equals(sesstitle))
							ret = true;
					}
				}
				else
				{
					JSONArray j4 = DBUtil.query("select count(*) as cnt from talkHistory where sesstitle="+sqlText(sesstitle)+";");
					JSONObject jo4 = j4.getJSONObject(0);
					int cnt = Integer.parseInt(jo4.getString("cnt"));
					if(cnt > 0)
						ret = true;
				}
			}
			catch(JSONException e){}	
		}
		return ret;
	}

	public static String getPartnerIdWithSessionTitle(String sesstitle)
	{
		// A title is 64 characters: this device's id at one end and the partner's 32-character id
		// at the other. For example, with the title partner+device, indexOf returns 32, the
		// anchored replace strips the trailing device id, and partner is returned. If the id sits
		// at neither end, nothing is stripped and the length check returns "".
		if(sesstitle!=null && sesstitle.length()==64)
		{
			int position = sesstitle.indexOf(Account.getDeviceId());
			String rtoken = "";
			if(position!=-1)
			{
				if(position==0)
				{
					rtoken = sesstitle.replaceAll("^"+Account.getDeviceId(), "");
				}
				else
				{
					rtoken = sesstitle.replaceAll(Account.getDeviceId()+"$", "");
				}
			}
			if(rtoken.length()==32)
				return rtoken;
		}
		return "";
	}
	
	public static void removeReceptionDoubleCheckers()
	{
		// The condition 1 is always true, so every row is deleted.
		DBUtil.query("delete from receptionDoubleChecker where 1;");
	}
	
	public static String getReceptionDoubleCheckers()
	{
		String ret = "";
		try
		{
			JSONArray j = DBUtil.query("select * from receptionDoubleChecker;");
			for(int i=0;i<j.length();i++)
			{
				JSONObject jo = j.getJSONObject(i);
				// Each row adds "sender,date_", so two rows give "s1,d1_s2,d2_" with a trailing
				// underscore. An empty table gives "".
				ret += jo.getString("sender")+","+jo.getString("date")+"_";
			}
		}
		catch (JSONException e) {}
		return ret;
	}
	
	public static void controlSessionData(String sesstitle, String msgDate, String repled, String autoagreeshare)
	{
		// An empty or "0" value becomes "0" and anything else becomes "1". This line runs before
		// the null guard, so autoagreeshare must not be null.
		autoagreeshare = (autoagreeshare.equals("") || autoagreeshare.equals("0")) ? "0" : "1" ;
		if(sesstitle == null || msgDate == null || repled == null)
			return;
		
		// Received messages are logged before the sessList check, so the log row is written even
		// when sessList does not exist.
		if(Const.REPLED_YET.equals(repled))
		{
			String partnerId = ControlTalkData.getPartnerIdWithSessionTitle(sesstitle);
			if(partnerId.length()==32)
			{
				//受信した相手と日時を記録する
				DBUtil.query("insert into receptionDoubleChecker (sender, date) values ("+sqlText(partnerId)+", "+sqlText(msgDate)+");");
			}
		}
		
		if(!DBUtil.getIfTableExists("sessList"))
			return;
		
		// On the session's first summary row, sesscnt starts from the current talkHistory count,
		// which stays 0 if the count cannot be read, and stared starts at 0. autoagreeshare is
		// stored only for received (YET) messages.
		if(getCountOfSessList(sesstitle)==0)
		{
			int sesscnt = 0;
			JSONArray data = DBUtil.query("select count(*) as cnt from talkHistory where sesstitle="+sqlText(sesstitle)+";");
			try {
				sesscnt = data.getJSONObject(0).getInt("cnt");
			} catch (JSONException e) {e.printStackTrace();}
			if(Const.REPLED_YET.equals(repled))
			{
				DBUtil.query("insert into sessList (sesstitle, date, repled, stared, sesscnt, autoagreeshare) "+
					"values ("+sqlText(sesstitle)+", "+sqlText(msgDate)+", "+sqlText(repled)+", 0, \""+sesscnt+"\", "+sqlText(autoagreeshare)+");");
			}
			else
			{
				DBUtil.query("insert into sessList (sesstitle, date, repled, stared, sesscnt) "+
					"values ("+sqlText(sesstitle)+", "+sqlText(msgDate)+", "+sqlText(repled)+", 0, \""+sesscnt+"\");");				
			}
		}
		else
		{
			// A -1 from getCountOfSessList also lands in this branch. The update runs only when
			// HistoryTalk.getSessListCnt returns more than -1.
			int cnt = HistoryTalk.getSessListCnt(sesstitle);
			if(cnt > -1)
			{
				// For example, a row with sesscnt 4 becomes 5, and its date and repled take the
				// new message's values.
				String data = "update sessList set sesscnt=sesscnt+1, ";
				if(Const.REPLED_YET.equals(repled))
					data = "update sessList set sesscnt=sesscnt+1,  autoagreeshare="+sqlText(autoagreeshare)+", ";
				data += "date="+sqlText(msgDate)+", repled="+sqlText(repled)+" ";
				data += "where sesstitle="+sqlText(sesstitle)+";";
				DBUtil.query(data);				
			}
		}
	}
	
	public static void initSessList(Context context) 
	{
		// The time-list button is disabled first, so a second call while the rebuild is pending
		// does nothing.
		if(context!=null && HistorySession.getIfTimeListBtnAble(context))
		{
			HistorySession.setTimeListBtnClickableMode(false, context);
			
			final HomeActivity activity = (HomeActivity)context;
			if(DBUtil.getIfTableExists("sessList"))
			{
				if(Config.get("initSessList").equals(""))
				{
					// A Handler made with no arguments binds to the calling thread's Looper, so
					// handleMessage runs on that thread.
					Handler creator = new Handler() 
					{
						public void handleMessage(Message msg) 
					    {
							boolean jsonerr = false;
							HomeActivity activity = (HomeActivity)msg.obj;
							try 
							{
								// Clearing first drops sessions that are missing from the pending
								// data. Only sesstitle, date and repled are refilled; the other
								// columns stay null.
								DBUtil.query("delete from sessList where 1;");
								
								JSONArray quedYet = activity.getYetData();
								if(quedYet.length()>0)
								{
									for(int i=0;i<quedYet.length();i++)
									{
										JSONObject rlt = quedYet.getJSONObject(i);
										String repled = rlt.getString("repled");
										String sesstitle = rlt.getString("sesstitle");
										String date = rlt.getString("date");
										DBUtil.query("insert into sessList (sesstitle, date, repled) values ("+sqlText(sesstitle)+", "+sqlText(date)+", "+sqlText(repled)+");");									
									}								
								}
							}
							catch (JSONException e)
							{
								jsonerr = true;
							}
							// The flag is set only when the rebuild succeeded, so a JSON failure
							// makes the next call rebuild again. The black screen is removed and
							// the window opened either way.
							if(!jsonerr)
								Config.put("initSessList", "1");
							if(activity.stageBox!=null)
							{
								ViewUtil.removeBlackScreen(activity.stageBox, "cb_svx");
								HistorySession.openWindow(true, activity.stageBox.getContext());
							}
					    }
					};
					
					// "cb_svx" must match the name given to removeBlackScreen in the handler.
					ViewUtil.createBlackScreen(activity.stageBox, 70, "cb_svx", Caption.getCaption("69"));
					// The handler reads activity back from msg.obj, so activity must be passed here.
					CommonUtil.delayCode(creator, 50, activity);
				}
				else
				{
					HistorySession.openWindow(true, context);
				}
			}
		}
	}
}
