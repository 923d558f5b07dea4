/*
 * Runs this app's background server calls and its local talk-history upkeep. Most nested Runnables
 * build the same request: a parameter table (Const.mHandlerForNetwork, a per-call sendThrough
 * Hashtable, the context and a handlerMode constant), a User-Agent header, and POST fields for
 * version, device id and auth key. They then pass it all to Network.http. The static wrappers near
 * the end start each Runnable on its own new Thread, some after preparing HomeActivity UI first.
 * The remaining static methods read and write the talkHistory and sessList tables through DBUtil,
 * and map voice-file URLs onto paths under Const.FILEPATH_ROOT so a cached file is played or the
 * file is downloaded.
 */
package com.velsatra.votok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.FButton;
import com.raltavex.util.FileUtil;
import com.raltavex.util.Network;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use the wrappers or nested Runnables directly; nothing
 * keeps state between calls except Config, Const and the database.
 */
public class Core
{

	/**
	 * Posts to the server host plus Const.API_TALTOI with remall set to "1". Its sendThrough table
	 * stays empty, so the request carries only the HANDLER_MODE_TALTOI mode and the context.
	 */
	public static class taltoi_ implements Runnable
	{
		Context context;
		Hashtable<String, Object> sendThroughSet = null;
		public taltoi_(Context mcontext)
		{
			this.context = mcontext;
			// A Hashtable, like every sendThrough table here, rejects null keys and values, so any
			// value put into it must be non-null or the constructor throws NullPointerException.
			sendThroughSet = new Hashtable<String, Object>();
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_TALTOI);

			String url = HomeActivity.getServerHost() + Const.API_TALTOI;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			// The Connection: close header is added only when the "connectionclose" init value is
			// empty after trimming; any non-empty value leaves the header out. Every networked
			// Runnable below repeats this check, except reportDBCPResult_.
			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("remall", "1");
			Map<String, String> files = new HashMap<String, String>();

			// The eighth argument is false for every call that posts fields; only the two fetches,
			// playError_ and playVoice_, pass true.
			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Asks the server for this device's messages, and advances a stored counter and a list from
     * ControlTalkData on each call.
     */
    public static class getMessage_ implements Runnable
	{
		Context context;
		Hashtable<String, Object> sendThroughSet = null;
		public getMessage_(Context mcontext)
		{
			this.context = mcontext;
			sendThroughSet = new Hashtable<String, Object>();
			// The sendThrough table holds one fixed key/value pair; nothing in this class reads it
			// back.
			sendThroughSet.put("afssadf", "ffffewf");
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_GETMESSAGE);

			String url = HomeActivity.getServerHost() + Const.API_GETMESSAGE ;
			// The testlog flag is appended to the URL with '&', not added as a POST field, and
			// only when Account.isNoAdVersion() is true.
			if(Account.isNoAdVersion())
				url += "&testlog=1";
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			// The receiver field carries this device's own id, the same value as deviceId.
			postParam.put("reciever", Account.getDeviceId());

            // reception check counter, wraps back to 1 at 50000
            String curVal = Config.get("rcvchkkey");
            // Worked values: an empty stored value gives "1", "41" gives "42", and "49999" gives
            // 50000, which fails the < 50000 test, so "1" is sent. A stored value that is not an
            // integer makes parseInt throw out of run before any request.
            String postingVal = curVal.equals("") ? "1"
                                                  : ( Integer.parseInt(curVal)+1 < 50000 ? (Integer.parseInt(curVal)+1)+"" : "1" );
            // The new counter is saved before the request is made, so a failed or timed-out
            // request still consumes that number.
            Config.put("rcvchkkey", postingVal+"");
            postParam.put("rcvchkkey", postingVal+"");

			// The list is posted together with newway=use; whatever format ControlTalkData returns
			// is passed through unchanged.
			String rdcList = ControlTalkData.getReceptionDoubleCheckers();
			postParam.put("newway", "use");
			postParam.put("rdcList", rdcList);

			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Copies the agreed voice directory and the database into FileUtil's backup path, then reports
     * the result to Const.mHandlerForUI rather than to the network handler.
     */
    public static class backuping_ implements Runnable
	{
		Context context;

		public backuping_(Context mcontext)
		{
			this.context = mcontext;
		}

		public void run()
		{
			try
			{
				// notSameFiles collects the files that checkBackupProper finds differing between
				// the source and the backup; an empty list after the check counts as success.
				ArrayList<File> notSameFiles = new ArrayList<File>();
				File agreed = new File(Const.FILEPATH_ROOT +"/agreed/");
				File backup = FileUtil.getBackupPath();
				FileUtil.copyDirectory(agreed, backup, context);
				// The database is written as database.sqlite inside the backup directory, which
				// means the directory copy above must already have made that directory usable.
				if(FileUtil.backupDB(new File(Const.FILEPATH_DB), new File(backup.getAbsolutePath() +"/database.sqlite"), context))
				{
					// The agreed directory is passed twice, once alongside the backup and once as
					// the starting point; the result replaces the empty list created above.
					notSameFiles = FileUtil.checkBackupProper(agreed, agreed, backup, notSameFiles);
					if(notSameFiles.size() == 0)
					{
				        // Success is reported only when the database copy succeeds and
				        // checkBackupProper reports no differing files. Every other outcome,
				        // an exception included, falls through to the failure message below.
				        Message msg = new Message();
				        msg.what = Const.HANDLER_MODE_BACKINGUP;
				        msg.obj = context;
				        Const.mHandlerForUI.sendMessage(msg);
						return;
					}
				}
			}
			catch(Exception e)
			{
			}
		// Reached after a failed database copy, a non-empty difference list or any exception; the
		// message carries the context as its obj, like the success message.
		Message msg = new Message();
		msg.what = Const.HANDLER_MODE_BACKINGFAILUP;
		msg.obj = context;
		Const.mHandlerForUI.sendMessage(msg);
		}
	}

    /**
     * Uploads the recorded file at Const.FILEPATH_TEMPREC as the multipart field "uploadedfile";
     * modeName and the optional json are carried in sendThrough only, not posted.
     */
    public static class uploadVoiceFile_ implements Runnable
	{
		Context context;
		Hashtable<String, Object> sendThroughSet = null;
		public uploadVoiceFile_(Context mcontext, Object json, String modeName)
		{
			this.context = mcontext;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("modeName", modeName);
			// json is checked before put because Hashtable rejects null values; modeName is put
			// unconditionally and so must be non-null.
			if(json != null)
				sendThroughSet.put("json", json);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_UPLOADVOICEFILE);

			String url = HomeActivity.getServerHost() + Const.API_UPLOADVOICEFILE;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());

			Map<String, String> files = new HashMap<String, String>();
			files.put("uploadedfile", Const.FILEPATH_TEMPREC);

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Posts value to Const.API_STOPR; value also goes into sendThrough and so must be non-null.
     */
    public static class stopr_ implements Runnable
	{
		Context context;
		String value;
		Hashtable<String, Object> sendThroughSet = null;
		public stopr_(Context mcontext, String mvalue)
		{
			this.context = mcontext;
			this.value = mvalue;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("value", value);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_STOPR);

			String url = HomeActivity.getServerHost() + Const.API_STOPR;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("value", value);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Identical in shape to stopr_, differing only in Const.API_STOPG and HANDLER_MODE_STOPG.
     */
    public static class stopg_ implements Runnable
	{
		Context context;
		String value;
		Hashtable<String, Object> sendThroughSet = null;
		public stopg_(Context mcontext, String mvalue)
		{
			this.context = mcontext;
			this.value = mvalue;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("value", value);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_STOPG);

			String url = HomeActivity.getServerHost() + Const.API_STOPG;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("value", value);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Sends one setting change; the view passed in rides in sendThrough under "line" with the
     * value, so both must be non-null for the Hashtable.
     */
    public static class booleanSetting_ implements Runnable
	{
		Context context;
		String value;
		String key;
		AView line = null;
		Hashtable<String, Object> sendThroughSet = null;
		public booleanSetting_(Context mcontext, AView line, String mkey, String mvalue)
		{
			this.context = mcontext;
			this.value = mvalue;
			this.key = mkey;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("value", value);
			sendThroughSet.put("line", line);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_BOOLEANSETTING);

			String url = HomeActivity.getServerHost() + Const.API_BOOLEANSETTING;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			// The "^option" regex strips a leading "option" only, so "optionfreelanguage" is
			// posted as "freelanguage" and "myoption" is left unchanged; the stripped key is also
			// stored back into the field.
			postParam.put("key", key = key.replaceAll("^option",""));
			postParam.put("value", value);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Sends a result string base64-encoded to the fixed Const.API_DBCPRESULT address, which does
     * not pass through HomeActivity.getServerHost().
     */
    public static class reportDBCPResult_ implements Runnable
	{
		Context context = null;
		String result = "";
		Hashtable<String, Object> sendThroughSet = null;
		public reportDBCPResult_(Context mcontext, String mresult)
		{
			String imParam = "";
			// If encoding throws, result stays empty and run() returns without sending; an empty
			// input string takes the same path.
			try
			{
				imParam = StringUtil.getBase64encode(mresult);
			}
			catch(Exception e)
			{
			}
			this.context = mcontext;
			this.result = imParam;
			sendThroughSet = new Hashtable<String, Object>();
		}
		public void run()
		{
			if(result.equals(""))
				return;
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_DBCPRESULT);

			// Unlike the other requests, no Connection header check and no device or auth fields
			// are added here.
			String url = Const.API_DBCPRESULT;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			Map<String, String> files = new HashMap<String, String>();

			// The encoded result travels in the query string, URL-encoded since base64 text holds
			// line breaks, '+' and '/', and the POST body is empty.
			Network.http(url+"?result="+StringUtil.getURLEncode(result), paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Checks Const.STATUS_CHECK_SERVER by posting only the app version, with no device id or auth
     * key.
     */
    public static class checkWorking_ implements Runnable
	{
		Context context;
		Hashtable<String, Object> sendThroughSet = null;
		public checkWorking_(Context mcontext, String mode)
		{
			this.context = mcontext;
			sendThroughSet = new Hashtable<String, Object>();
			// Hashtable.put throws NullPointerException for a null mode; the catch turns that into
			// an empty sendThrough table instead of a failed constructor.
			try
			{
				sendThroughSet.put("mode", mode);
			}
			catch(Exception e)
			{
			}
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_STATUSCHECKSERVER);

			String url = Const.STATUS_CHECK_SERVER;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Uploads a file from the agreed directory; obj is a path relative to FILEPATH_ROOT +
     * "/agreed/" and is also posted as "path".
     */
    public static class shareVoice_ implements Runnable
	{
		Context context;
		String obj;
		Hashtable<String, Object> sendThroughSet = null;
		public shareVoice_(Context mcontext, String obj)
		{
			this.context = mcontext;
			this.obj = obj;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("obj", obj);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_SHAREVOICE);

			String url = HomeActivity.getServerHost() + Const.API_SHAREVOICE;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();

			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("path", obj);
			// obj is appended without adding a separator, so it is expected to begin after the
			// trailing slash, e.g. "x/y.8gp" gives FILEPATH_ROOT + "/agreed/x/y.8gp".
			String tmpPath = Const.FILEPATH_ROOT + "/agreed/" + obj;
			Map<String, String> files = new HashMap<String, String>();
			files.put("uploadedfile", tmpPath);

			File f = new File(tmpPath);

			// upload only when the shared file exists
			if(f.isFile())
			{
				// When the file is absent, run returns without any request, so nothing is passed
				// to the network handler for this call.
				Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
			}
		}
	}

    /**
     * Posts a single value to Const.API_REPORTING, built the same way as stopr_.
     */
    public static class reporting_ implements Runnable
	{
		Context context;
		String value;
		Hashtable<String, Object> sendThroughSet = null;
		public reporting_(Context mcontext, String mvalue)
		{
			this.context = mcontext;
			this.value = mvalue;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("value", value);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_REPORTING);

			String url = HomeActivity.getServerHost() + Const.API_REPORTING;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("value", value);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Sends the session title taken from the JSON object; the object itself travels in sendThrough
     * and must be non-null.
     */
    public static class requestShare_ implements Runnable
	{
		Context context;
		JSONObject obj;
		Hashtable<String, Object> sendThroughSet = null;
		public requestShare_(Context mcontext, JSONObject obj)
		{
			this.context = mcontext;
			this.obj = obj;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("obj", obj);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_REQUESTSHARE);

			String url = HomeActivity.getServerHost() + Const.API_REQUESTSHARE;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			try
			{
				// A missing "sesstitle" key throws JSONException, which is swallowed, so the
				// request is still sent without that field.
				postParam.put("sesstitle", obj.getString("sesstitle"));
			}
			catch(JSONException e)
			{
			}
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Same as requestShare_ except for Const.API_AGREESHARE and HANDLER_MODE_AGREESHARE; the
     * sesstitle rule above applies.
     */
    public static class agreeShare_ implements Runnable
	{
		Context context;
		JSONObject obj;
		Hashtable<String, Object> sendThroughSet = null;
		public agreeShare_(Context mcontext, JSONObject obj)
		{
			this.context = mcontext;
			this.obj = obj;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("obj", obj);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_AGREESHARE);

			String url = HomeActivity.getServerHost() + Const.API_AGREESHARE;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			try
			{
				postParam.put("sesstitle", obj.getString("sesstitle"));
			}
			catch(JSONException e)
			{
			}
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Same as requestShare_ except for Const.API_SAYGOODBYE and HANDLER_MODE_SAYGOODBYE.
     */
    public static class sayGoodbye_ implements Runnable
	{
		Context context;
		JSONObject obj;
		Hashtable<String, Object> sendThroughSet = null;
		public sayGoodbye_(Context mcontext, JSONObject obj)
		{
			this.context = mcontext;
			this.obj = obj;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("obj", obj);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_SAYGOODBYE);

			String url = HomeActivity.getServerHost() + Const.API_SAYGOODBYE;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			try
			{
				postParam.put("sesstitle", obj.getString("sesstitle"));
			}
			catch(JSONException e)
			{
			}
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Registers the device with the server, sending the stored FCM token and locale details.
     */
    public static class register_ implements Runnable
	{
		Context context;
		String fcmToken;
		Hashtable<String, Object> sendThroughSet = null;
		public register_(Context mcontext, String fcmToken)
		{
			this.context = mcontext;
			this.fcmToken = fcmToken;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("afssadf", "ffffewf");
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_REGISTER);

			String url = HomeActivity.getServerHost() + Const.API_REGISTER;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();

			final String postingLocale = "kr";
			String locale = Language.getSystemLocale();
			// An empty locale or "ko" is sent as "kr" and any other value passes unchanged, e.g.
			// "en" stays "en". The raw locale is still sent separately under kokkaaa, so "ko"
			// gives country=kr and kokkaaa=ko.
			locale = (locale.equals("") || locale.equals("ko")) ? postingLocale : locale;

			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("datalength", "");
			postParam.put("procid", "");
			// fcmToken goes into a HashMap, which accepts null, so a missing stored token does not
			// stop construction here.
			postParam.put("registrationId", fcmToken);
			postParam.put("agree", "1");
			postParam.put("country", locale);
			postParam.put("kokkaaa", Language.getSystemLocale());
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Sends a new registration id; it takes no context, so the parameter table has no "context"
     * entry at all.
     */
    public static class updaterid_ implements Runnable
	{
		String rid;
		Hashtable<String, Object> sendThroughSet = null;
		public updaterid_(String mrid)
		{
			this.rid = mrid;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("afssadf", "ffffewf");
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("handlerMode", Const.HANDLER_MODE_UPDATERID);

			String url = HomeActivity.getServerHost() + Const.API_UPDATERID;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("registrationId", rid);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Sends a message (a voice file reference) to the recipient derived from the reply JSON in the
     * constructor; modeName must be non-null since run() calls equals on it.
     */
    public static class sendMessage_ implements Runnable
	{
		Context context;
		String message;
		String modeName;
		String to = "";
		Hashtable<String, Object> sendThroughSet = null;
		public sendMessage_(Context mcontext, Object json, String mmessage, String mmodeName)
		{
			this.modeName = mmodeName;
			this.context = mcontext;
			this.message = mmessage;
			// With no json the recipient stays empty, which is the case for a message without a
			// known recipient.
			if(json == null)
			{
				this.to = "";
			}
			else
			{
				try
				{
					// The recipient starts as the JSON "sender". If that is this device's own id,
					// a peer id is sought in the session title instead: every occurrence of the
					// own id is removed and the remainder is used only when it is exactly 32
					// characters long. Example: a title made of the own id followed by a
					// 32-character peer id leaves that peer id, which becomes the recipient.
					this.to = ((JSONObject)json).getString("sender");
					if(this.to.equals(Account.getDeviceId()))
					{
						ErrorLog.lel("0012:error");
						String stitl = ((JSONObject)json).getString("sesstitle");
						if(stitl.indexOf(Account.getDeviceId()) >= 0)
						{
							// replaceAll treats the device id as a regular expression, so the
							// removal matches literally only while the id holds no regex
							// metacharacters.
							String tmp = stitl.replaceAll(Account.getDeviceId(), "");
							if(tmp.length() == 32)
							{
								if(!tmp.equals(Account.getDeviceId()))
								{
									to = tmp;
								}
							}
						}
					}

				}
				catch (JSONException e)
				{
					// If "sender" is missing, to keeps its initial empty value; if only
					// "sesstitle" is missing, to keeps the sender value already read.
					e.printStackTrace();
				}
			}
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("modeName", modeName);
			if(json != null)
				sendThroughSet.put("json", json);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			// Checked because Hashtable rejects a null value; with no context the table simply
			// lacks that key.
			if(context != null)
				paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_SENDMESSAGE);

			String url = HomeActivity.getServerHost() + Const.API_SENDMESSAGE;
			modeName.equals("newMode");
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			// The fixed target is added only in "newMode" and only when
			// Const.fixedNewMessageTarget is non-empty.
			if(modeName.equals("newMode") && !Const.fixedNewMessageTarget.equals(""))
			{
				postParam.put("fixedNewMessageTarget", Const.fixedNewMessageTarget);
			}
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("message", message);
			postParam.put("to", to);
			postParam.put("autosend", "");
			postParam.put("countrycode", "");
			postParam.put("latitude", "");
			postParam.put("longitude", "");
			postParam.put("localworld", "");
			postParam.put("sexto", "");
			{
				postParam.put("modeName", modeName);
				final String postingLocale = "kr";
				String locale = Language.getSystemLocale();
				// Same locale mapping as register_: an empty locale or "ko" becomes "kr".
				locale = (locale.equals("") || locale.equals("ko")) ? postingLocale : locale;
				String forignable = "";
				{
					String foreignVal = Config.get("optionfreelanguage");
					// forignable is "1" only when the stored option equals exactly "1"; any other
					// value, including empty, sends an empty string.
					boolean option = foreignVal.equals("1");
					forignable = option ? "1" : "";
				}
				postParam.put("forignable", forignable);
				postParam.put("myLanguage", locale);
			}
			postParam.put("mySex", "");
			postParam.put("myAge", "");
			postParam.put("findsex", "");
			postParam.put("findage", "");

			Map<String, String> files = new HashMap<String, String>();
			// Each ErrorLog.lel call sends a numbered code with "error" appended when its
			// condition holds, or with nothing. 0001 marks a recipient equal to this device. 0002
			// and 0003 mark a recipient set in newMode or autosendMode. 0004 marks replyMode with
			// no recipient.
			ErrorLog.lel("0001:"+ (Account.getDeviceId().equals(to) && to.length() != 0 ? "error" : ""));
			ErrorLog.lel("0002:"+ (!to.equals("") && modeName.equals("newMode") ? "error" : ""));
			ErrorLog.lel("0003:"+ (!to.equals("") && modeName.equals("autosendMode") ? "error" : ""));
			ErrorLog.lel("0004:"+ (to.equals("") && modeName.equals("replyMode") ? "error" : ""));
			// 0005 checks that a file exists at FILEPATH_ROOT followed by the URL-encoded message,
			// and marks the case where it does not.
			ErrorLog.lel("0005:"+ (!(new File(Const.FILEPATH_ROOT + StringUtil.getURLEncode(message)).isFile()) ? "error" : ""));
			// 0006 is logged only in replyMode and repeats the own-id recipient check for that
			// mode.
			if(modeName.equals("replyMode"))
				ErrorLog.lel("0006:"+ (to.equals(Account.getDeviceId()) ? "error" : ""));

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

	// core methods
	public static boolean isSesstionAvailable(String sessionTitle)
	{
		// True only when exactly one row of the session has firstmsg='1'; no rows or several rows
		// both give false. Single quotes in the title are doubled to stay inside the '...'
		// literal.
		String query = "select * from talkHistory where sesstitle='"+sessionTitle.replace("'", "''")+"' and firstmsg='1';";
		JSONArray array = DBUtil.query(query);
		return array.length() == 1;
	}

	public static boolean checkIfDataExists(String sessionTitle, String message)
	{
		// Matches a row of the session with that message. Double quotes in the title and the
		// message are doubled so each stays inside its "..." literal.
		String query = "select * from talkHistory where sesstitle=\""+sessionTitle.replace("\"", "\"\"")+"\" and message=\""+message.replace("\"", "\"\"")+"\";";
		JSONArray array = DBUtil.query(query);
		// Any number of matching rows, one or more, counts as existing.
		return array.length() > 0;
	}

	/**
	 * Moves message records saved as JSON files in the missingData directory into talkHistory.
	 * Each file is removed once its row is present, or when it lacks data; a null context skips
	 * the whole scan.
	 */
	public static void tryGettingMissingData(Context context)
	{
		Log.d("", "tryGettingMissingData -- start");
		if(context != null)
		{
			try
			{
				String tmpPathForMissingData = Const.FILEPATH_ROOT + "/missingData/";
				File dirToFind = new File(tmpPathForMissingData);
				if(dirToFind.isDirectory())
				{
					File[] files = dirToFind.listFiles();
					if(files != null)
					{
						for(File file : files)
						{
							if(file != null && file.isFile())
							{
								// Every regular file in the directory is read; subdirectories and
								// null entries are skipped.
								String textOnFile = FileUtil.readTextOnFileInStorage(tmpPathForMissingData + file.getName());
								String nativeAutoAgreeShare = "";
								String nativeSessTitle = "";
								String nativeMessage = "";
								String nativeSender = "";
								String nativeReceiver = "";
								String nativeDate = "";
								String nativeFirstmsg = "";
								String nativeRepled = "";
								if(textOnFile != null)
								{
									try
									{
										// The fields are read in order, so a JSONException on any
										// key leaves that field and all later ones empty. Since
										// repled is read last, any parse failure leaves it empty
										// and the file is removed below. A missing
										// "autoagreeshare", read first, leaves all fields empty.
										JSONObject jsonObject = new JSONObject(textOnFile);
										nativeAutoAgreeShare = jsonObject.getString("autoagreeshare");
										nativeSessTitle = jsonObject.getString("sesstitle");
										nativeMessage = jsonObject.getString("message");
										nativeSender = jsonObject.getString("sender");
										nativeReceiver = jsonObject.getString("receiver");
										nativeDate = jsonObject.getString("date");
										nativeFirstmsg = jsonObject.getString("firstmsg");
										nativeRepled = jsonObject.getString("repled");
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
								// autoagreeshare is not in this check, but a file without it is
								// still removed because its later fields were never read.
								if(nativeSessTitle.equals("")
									|| nativeMessage.equals("")
									|| nativeSender.equals("")
									|| nativeReceiver.equals("")
									|| nativeDate.equals("")
									|| nativeFirstmsg.equals("")
									|| nativeRepled.equals("")
									)
								{
									FileUtil.removeItem(tmpPathForMissingData + file.getName(), context);
								}
								else if(checkIfDataExists(nativeSessTitle, nativeMessage))
								{
									// The session already holds this message, so the file is
									// removed without inserting.
									FileUtil.removeItem(tmpPathForMissingData + file.getName(), context);
								}
								else
								{
									// Every value has single quotes doubled so it stays inside its
									// '...' literal; the column list leaves out autoagreeshare,
									// which is only passed on to ControlTalkData.
									String query = "insert into talkHistory (sesstitle, message, sender, receiver, date, firstmsg, repled)"
											+ " values ('"+nativeSessTitle.replace("'", "''")+"', '"+nativeMessage.replace("'", "''")+"', '"+nativeSender.replace("'", "''")+"', '"+nativeReceiver.replace("'", "''")+"', '"+nativeDate.replace("'", "''")+"', '"+nativeFirstmsg.replace("'", "''")+"', '"+nativeRepled.replace("'", "''")+"');";
									DBUtil.query(query);
									// The row is checked again after the insert, and the file is
									// removed only when the row is found. A file whose insert did
									// not land stays in place for a later call.
									if(checkIfDataExists(nativeSessTitle, nativeMessage))
									{
										// The cast requires the context to be a HomeActivity; a
										// ClassCastException reaches the outer catch, which ends
										// the loop and leaves this and all remaining files for a
										// later call.
										if( ((HomeActivity)context) != null)
										{
											ControlTalkData.controlSessionData(nativeSessTitle, nativeDate, Const.REPLED_YET, nativeAutoAgreeShare);
										}
										FileUtil.removeItem(tmpPathForMissingData + file.getName(), context);
									}
								}
							}
						}
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		Log.d("", "tryGettingMissingData -- end");
	}

	public static String getCurrentTime()
	{
		long now = System.currentTimeMillis();
		// Formats with the device's default time zone and locale; the result uses dashes and
		// colons, unlike the dotted date strings that insertDumps_ writes.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
	}

	/**
	 * Each of these wrappers starts a fresh Thread per call, with no queue or limit, so repeated
	 * calls run their requests at the same time.
	 */
	public static void sayGoodbye(Context context, JSONObject json)
	{
		{
			new Thread(new Core.sayGoodbye_(context, json)).start();
		}
	}

	public static void agreeShare(Context context, JSONObject json)
	{
		{
			new Thread(new Core.agreeShare_(context, json)).start();
		}
	}

	public static void requestShare(Context context, JSONObject json)
	{
		{
			new Thread(new Core.requestShare_(context, json)).start();
		}
	}

	public static HomeActivity getActivity()
	{
		// Throws ClassCastException if the stored context is not a HomeActivity.
		return (HomeActivity)HomeActivity.getContext();
	}

	public static void shareVoice(Context context, String obj)
	{
		{
			new Thread(new Core.shareVoice_(context, obj)).start();
		}
	}

	public static void checkWorking(Context context, String mode)
	{
		new Thread(new Core.checkWorking_(context, mode)).start();
	}

	public static void reporting(Context context, String value)
	{
		{
			new Thread(new Core.reporting_(context, value)).start();
		}
	}

	public static void register(Context context)
	{
		((HomeActivity)context).initProcTime();
		// Requires a HomeActivity context: initProcTime runs on the calling thread first, then the
		// token is read and posted on a new thread.
		String fcmToken = FireBaseMessagingService.getStoredToken(context);
		new Thread(new Core.register_(context, fcmToken)).start();
	}

	public static void backuping(Context context)
	{
		// The result arrives on Const.mHandlerForUI as HANDLER_MODE_BACKINGUP or
		// HANDLER_MODE_BACKINGFAILUP.
		new Thread(new Core.backuping_(context)).start();
	}

	public static void insertDumps(Context context)
	{
		new Thread(new Core.insertDumps_(context)).start();
	}

	/**
	 * Replaces all talk data with test rows: every talkHistory and sessList row is deleted, then
	 * 30 sessions are inserted, each with one first message.
	 */
	public static class insertDumps_ implements Runnable
	{
		Context context;

		public insertDumps_(Context mcontext)
		{
			this.context = mcontext;
		}
		public void run()
		{
			// 채팅 로그 삭제
			String query = "delete from talkHistory where 1";
			DBUtil.query(query);

			// 채팅 주제 로그 삭제
			query = "delete from sessList where 1";
			DBUtil.query(query);

			// The counter runs from 100000 to 100029 and is cut into three two-digit fields for
			// the session date, so only the last field changes, from 00 to 29.
			int mmddhhmmss = 100000;
			for(int i = 0;i < 30;i++)
			{
				// The peer id is the MD5 of the loop index and a random number, so each run
				// produces new session titles.
				String md5 = StringUtil.getMD5Hash(i + "/" + SimpleCrypto.makeRandom(0, 1000000));
				String to = Account.getDeviceId();
				String sesstitle = HomeActivity.makeSessionTitle(to, md5);
				{
					// dummy voice message row
					String message = "20150320%2F21%2Fvoc_8e7d4d6acd7891a1a1936e2649f23b90.8gp";
					String sender = md5;
					String receiver = to;
					String dateCol = "2015.03.20.21.11.47";
					String firstmsg = "1";
					String repled = Const.REPLED_YET;
					// The row has no column list, so it depends on talkHistory's column order; the
					// leading null fills the first column.
					query = "INSERT INTO \"talkHistory\" VALUES (null,\""+sesstitle+"\",\""+message+"\",\""+sender+"\",\""+receiver+"\",\""+dateCol+"\",\""+firstmsg+"\",\""+repled+"\");";
					DBUtil.query(query);
				}
				String tmpDate = "" + mmddhhmmss;
				String date = "2015.03."+tmpDate.substring(0,2)+"."+tmpDate.substring(2,4)+"."+tmpDate.substring(4,6)+".47";
				// 채팅 주제 삽입
				query = "INSERT INTO \"sessList\" VALUES (\""+sesstitle+"\",\""+date+"\",\"0\",\"1\",\"0\",null,null,null,null,\"1\");";
				DBUtil.query(query);
				Log.d("", query);
				mmddhhmmss++;
			}
		}
	}

	/**
	 * Sends a push request to a URL taken from init data rather than from the main server host,
	 * choosing at random among several servers when a list is configured.
	 */
	public static class ringPush_ implements Runnable
	{
		Context context;
		Hashtable<String, Object> sendThroughSet = null;
		String isitnew;
		String chkcode;
		String rid;

		public ringPush_(Context mcontext, String misitnew, String mchkcode, String mrid)
		{
			this.context = mcontext;
			this.isitnew = misitnew;
			this.chkcode = mchkcode;
			this.rid = mrid;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("afssadf", "ffffewf");
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			if(context != null)
				paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_RINGPUSH);

			// replaceAll swaps every "=getauthkey" for "=sendgcm", so the same configured address
			// serves both uses.
			String url = HomeActivity.getInitData("c2dmserverlist").trim().replaceAll("=getauthkey", "=sendgcm");
			String temp = HomeActivity.getInitData("gcmMultiList").trim();
			// A list with no comma, even one holding a single address, is ignored and the default
			// address above is kept.
			if(temp.indexOf(",") > -1)
			{
				// split drops trailing empty items, so "a,b," gives two items.
				String[] items = temp.split(",");
				int rand = SimpleCrypto.makeRandom(0, items.length - 1);
				// The bounds check throws away any random value outside the array. A blank item,
				// as in "a, ,b", keeps the default address.
				if(rand < items.length && rand >= 0)
				{
					String item = items[rand].trim();
					if(!item.equals(""))
					{
						url = item.replaceAll("=getauthkey", "=sendgcm");
						Log.d("", "check959: GCM using multi server");
					}
				}
			}
			else
			{
				Log.d("", "check959: GCM not using multi server");
			}
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("version", Const.APPVERSION);
			postParam.put("deviceId", Account.getDeviceId());
			postParam.put("authkey", Account.getAuthKey());
			postParam.put("isitnew", isitnew);
			postParam.put("chkcode", chkcode);
			postParam.put("rid", rid);
			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}

    /**
     * Fetches Const.API_PLAYERROR with an empty POST body; fileUrl and isFirstmsg travel only in
     * sendThrough and both must be non-null.
     */
    public static class playError_ implements Runnable
	{
		Context context;
        String fileUrl;

		Hashtable<String, Object> sendThroughSet = null;
		public playError_(Context mcontext, String fileUrl, String isfm)
		{
			this.context = mcontext;
            this.fileUrl = fileUrl;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("fileUrl", fileUrl);
			sendThroughSet.put("isFirstmsg", isfm);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_PLAYERROR);

			String url = Const.API_PLAYERROR;
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();

			Map<String, String> files = new HashMap<String, String>();

			Network.http(url, paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, true, Const.HTTP_UTF_8);
		}
	}

    /**
     * Downloads the voice file from fileUrl itself; like playError_ it passes true as the eighth
     * argument.
     */
    public static class playVoice_ implements Runnable
	{
		Context context;
        String fileUrl;

		Hashtable<String, Object> sendThroughSet = null;
		public playVoice_(Context mcontext, String fileUrl, String isfm)
		{
			this.context = mcontext;
            this.fileUrl = fileUrl;
			sendThroughSet = new Hashtable<String, Object>();
			sendThroughSet.put("fileUrl", fileUrl);
			sendThroughSet.put("isFirstmsg", isfm);
		}
		public void run()
		{
			Hashtable<String, Object> paramTable = new Hashtable<String, Object>();

			paramTable.put("handler", Const.mHandlerForNetwork);
			paramTable.put("sendThrough", sendThroughSet);
			paramTable.put("context", context);
			paramTable.put("handlerMode", Const.HANDLER_MODE_PLAYVOICE);

			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("User-Agent", Const.USERAGENT);

			String lastVal = HomeActivity.getInitData("connectionclose");
			if("".equals(lastVal.trim())) headerParams.put("Connection", "close");

			Map<String, String> cookies = new HashMap<String, String>();
			Map<String, String> postParam = new HashMap<String, String>();
			Map<String, String> files = new HashMap<String, String>();

			// Only the uppercase "%2F" is turned back into "/": "dir%2Fv.8gp" becomes "dir/v.8gp",
			// while "%2f" is left as is.
			Network.http(fileUrl.replaceAll("%2F", "/"), paramTable, headerParams, cookies, postParam, files, Const.NETWORK_TIMEOUT, true, Const.HTTP_UTF_8);
		}
	}

	/**
	 * Maps a voice file URL to a local path and, when asked, creates its parent directories under
	 * the agreed folder.
	 */
	public static String voiceFilePathTransfer(String fileUrl, boolean makeFolder, boolean fullpath)
	{
		String tmpPathForVoiceFile = Const.FILEPATH_ROOT + "/agreed/";
		// Decodes "%2F" and then drops "." and ".." segments, so the result cannot step out of the
		// agreed folder through those segments.
		String tempPath = withoutDotSegments(fileUrl.replaceAll("%2F", "/"));
		if(makeFolder)
		{
			File craetingDir2 = new File(tmpPathForVoiceFile);
			// Directories are created only when the agreed folder already exists, because mkdir
			// makes a single level and needs its parent.
			if(craetingDir2.isDirectory())
			{
				String[] dirs = tempPath.split("/");
				String base = tmpPathForVoiceFile;
				// Stops before the last segment, which is the file name. Example: "a/b/c.8gp"
				// creates agreed/a/ and then agreed/a/b/, each parent before its child.
				for(int i = 0;i < dirs.length - 1;i++)
				{
					base = base + dirs[i] + "/";
					File craetingDir = new File(base);
					if(craetingDir.isDirectory())
					{
						// nothing to do now
					}
					else
					{
						craetingDir.mkdir();
					}
				}
			}
		}
		// With fullpath the decoded path goes under agreed/. Otherwise the undecoded URL, with
		// only dot segments removed, is appended straight to FILEPATH_ROOT with no separator
		// added, so "a%2Fc.8gp" stays a single name.
		if(fullpath)
			tempPath = tmpPathForVoiceFile + tempPath;
		else
			tempPath = Const.FILEPATH_ROOT + withoutDotSegments(fileUrl);
		return tempPath;
	}

	/**
	 * Splits on "/" with limit -1 so empty segments survive, and rejoins the rest. Example:
	 * "/a/../b" gives parts "", "a", "..", "b" and returns "/a/b"; ".." is dropped rather than
	 * resolved, and "a//b" stays "a//b".
	 */
	private static String withoutDotSegments(String path)
	{
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(String part : path.split("/", -1))
		{
			if(part.equals(".") || part.equals(".."))
				continue;
			if(!first)
				sb.append('/');
			sb.append(part);
			first = false;
		}
		return sb.toString();
	}

	public static void checkVoiceFileIsOfError(File f, Context context)
	{
		// An empty constant turns the check off; a non-numeric one makes parseLong throw
		// NumberFormatException.
		if(!Const.SIZEOFERRORVOICEFILE.equals(""))
		{
			long sizeOfError = Long.parseLong(Const.SIZEOFERRORVOICEFILE);
			if(f.isFile())
			{
				long size = f.length();
				// Only a file whose length matches the configured size exactly is deleted; any
				// other size is kept.
				if(size == sizeOfError)
				{
					FileUtil.removeItem(f.getAbsolutePath(), context);
				}
			}
		}
	}

	public static void playError(Context context, String fileUrl, String isFirstmsg)
	{
		new Thread(new Core.playError_(context, fileUrl, isFirstmsg)).start();
	}

	/**
	 * Plays a voice file if it is found locally, otherwise shows a wait screen and downloads it.
	 * The context must be a HomeActivity, and recording is released first.
	 */
	public static void playVoice(Context context, String fileUrl, String isFirstmsg)
	{
		HomeActivity actx = ((HomeActivity)context);
		actx.releaseRec();
		// Index 1 of the split is the file part of the URL, which is then looked for in two
		// places: directly under FILEPATH_ROOT and in the agreed folder.
		String tempPath = FileUtil.getSeperatedPathToDirAndFile(fileUrl)[1];
		File forCheckingForSeverExistence = new File(Const.FILEPATH_ROOT + "/" + tempPath);
		File forCheckingForCache = new File(voiceFilePathTransfer(tempPath, false, true));
		// Runs before the existence test, so a file of the configured error size is deleted here
		// and then counts as missing, which triggers a fresh download.
		checkVoiceFileIsOfError(forCheckingForSeverExistence, context);
		if(!forCheckingForSeverExistence.isFile() && !forCheckingForCache.isFile())
		{
			// when there is no voice file in memory card.
			ViewUtil.createBlackScreen(actx.stageBox, 150, "cbs", Caption.getCaption("26"));
			// The "cbs" wait screen shown here is the one removed on the local-play branch below.
			new Thread(new Core.playVoice_(context, fileUrl, isFirstmsg)).start();
		}
		else
		{
			// when there is AL-READY voice file in memory card.
			Log.d("", "check959: playVoice: "+forCheckingForSeverExistence.toString());
			{
				ViewUtil.removeBlackScreen(actx.stageBox, "cbs");
				// When both copies exist, the one directly under FILEPATH_ROOT is played.
				if(forCheckingForSeverExistence.isFile())
					actx.rec_playRec(Const.FILEPATH_ROOT + "/" + tempPath);
				else
					actx.rec_playRec(forCheckingForCache.getAbsolutePath());
			}
		}
	}

	public static void ringPush(Context context, String isitnew, String chkcode, String rid)
	{
		new Thread(new ringPush_(context, isitnew, chkcode, rid)).start();
	}

	public static void stopr(Context context, String value)
	{
		{
			new Thread(new Core.stopr_(context, value)).start();
		}
	}

	public static void stopg(Context context, String value)
	{
		{
			new Thread(new Core.stopg_(context, value)).start();
		}
	}

	public static void getMessage(Context context)
	{
		{
			new Thread(new Core.getMessage_(context)).start();
		}
	}

	public static void updaterid(String rid)
	{
		{
			new Thread(new Core.updaterid_(rid)).start();
		}
	}

	public static void sendMessage(Context context, Object json, String message, String modeName)
	{
		{
			new Thread(new Core.sendMessage_(context, json, message, modeName)).start();
		}
	}

	public static void booleanSetting(Context context, AView line, String key, String value)
	{
		// The "cbd_svx" wait screen is shown on the calling thread before the request starts; this
		// method never removes it.
		ViewUtil.createBlackScreen(((HomeActivity)context).stageBox, 70, "cbd_svx", Caption.getCaption("91"));
		new Thread(new Core.booleanSetting_(context, line, key, value)).start();
	}

	public static void taltoi(Context context)
	{
		{
			new Thread(new Core.taltoi_(context)).start();
		}
	}

	public static void uploadVoiceFile(Context context, Object json, String modeName)
	{
		// Asks the user to confirm, then uploads the recorded file; the context must be a
		// HomeActivity, and recording is released before the dialog.
		final HomeActivity actx = ((HomeActivity)context);
		actx.releaseRec();

		// final so the anonymous dialog listener below can read it; context and modeName must be
		// non-null for the Hashtable.
		final Hashtable<String, Object> sendThroughSet = new Hashtable<String, Object>();
		sendThroughSet.put("modeName", modeName);
		sendThroughSet.put("context", context);
		if(json != null)
			sendThroughSet.put("json", json);
		sendThroughSet.put("activity", actx);

		// dismiss event processor
		final Hashtable<Integer, View.OnClickListener> eventTable = new Hashtable<Integer, View.OnClickListener>()
		{
			{
				// Both listeners read their state from the pocket of the clicked FButton's parent
				// AView, which must hold a table shaped like sendThroughSet. Index 0 only calls
				// backPressedAction.
				put(0, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Hashtable<String, Object> sendThroughSet = (Hashtable<String, Object>)((AView)((FButton)v).getParent()).pocket;
						HomeActivity actx = (HomeActivity)sendThroughSet.get("activity");
						Context context = (Context)sendThroughSet.get("context");
						Object json = sendThroughSet.get("json");
                        actx.backPressedAction();
					}
				});
				// Index 1 also calls backPressedAction, then shows the "cbs" wait screen and
				// starts the upload, as the dialog's positive button does.
				put(1, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Hashtable<String, Object> sendThroughSet = (Hashtable<String, Object>)((AView)((FButton)v).getParent()).pocket;
						HomeActivity actx = (HomeActivity)sendThroughSet.get("activity");
						Context context = (Context)sendThroughSet.get("context");
						Object json = sendThroughSet.get("json");
						String modeName = (String)sendThroughSet.get("modeName");
	                    actx.backPressedAction();

						ViewUtil.createBlackScreen(actx.stageBox, 150, "cbs", Caption.getCaption("27"));
						new Thread(new Core.uploadVoiceFile_(context, json, modeName)).start();
					}
				});
			}
		};

		// ask question and do fork.
		String drawText = actx.getCurrentSendMode() ? Caption.getCaption("22") : Caption.getCaption("23");
		String todo = actx.getCurrentSendMode() ? Caption.getCaption("24") : Caption.getCaption("25");
		String positive = "YES", negative = "NO";
		try
		{
			// Example: "No,Yes" gives negative "No" and positive "Yes". With no comma, negative
			// takes the whole caption and index 1 throws, so positive stays "YES".
			negative = todo.split(",")[0];
			positive = todo.split(",")[1];
		}
		catch(Exception e)
		{
		}
		// The dialog can be cancelled. Only the positive button starts the upload, with the "cbs"
		// wait screen and caption 27; the negative button does nothing beyond closing the dialog.
		AlertDialog ad = new AlertDialog.Builder(context)
		.setTitle(Caption.getCaption("141"))
		.setCancelable(true)
		.setMessage( drawText )
		.setPositiveButton(positive, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				HomeActivity actx = (HomeActivity)sendThroughSet.get("activity");
				Context context = (Context)sendThroughSet.get("context");
				Object json = sendThroughSet.get("json");
				String modeName = (String)sendThroughSet.get("modeName");
				ViewUtil.createBlackScreen(actx.stageBox, 150, "cbs", Caption.getCaption("27"));
				new Thread(new Core.uploadVoiceFile_(context, json, modeName)).start();
			}
		})
		.setNegativeButton(negative, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}
		)
		.show();
	}

}
