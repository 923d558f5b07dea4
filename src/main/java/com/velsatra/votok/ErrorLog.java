/*
 * Keeps error text in a local errorLog table and uploads it to the server. Each database method
 * does nothing unless the table exists and the settingUseELog init value is non-empty. leln
 * appends a row and removeLog deletes all rows. sendLog joins the rows in seq order into one
 * newline-separated string and posts it from a new thread through sendLog_, leaving the rows in
 * the table.
 */
package com.velsatra.votok;

import com.raltavex.util.DBUtil;
import com.raltavex.util.Network;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ErrorLog {
	/**
	 * Posts one prepared log string to the error-log API on whatever thread runs it; the response
	 * goes to Const.mHandlerForNetwork tagged HANDLER_MODE_ERRORLOG, with an empty sendThrough
	 * table and no parameters to encrypt.
	 */
	public static class sendLog_ implements Runnable {
		Hashtable<String, Object> sendThroughSet = null;
		String log = "";
		
		public sendLog_(String log) {
			this.log = log;
			sendThroughSet = new Hashtable<String, Object>();
		}
		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			Hashtable<String, Object> networkSet = new Hashtable<String, Object>(); 
			networkSet.put("handler", Const.mHandlerForNetwork);
			networkSet.put("sendThrough", sendThroughSet);
			networkSet.put("handlerMode", Const.HANDLER_MODE_ERRORLOG);
			String urlString = HomeActivity.getServerHost() + Const.API_ERRORLOG;
			Map<String, String> requestProperties = new HashMap<String, String>();
			requestProperties.put("User-Agent", Const.USERAGENT);

			// A Connection: close header is sent only when the connectionclose init value is blank
			// after trimming.
			String ConnectionClose = HomeActivity.getInitData("connectionclose").trim();
			if ( "".equals(ConnectionClose) ) {
				requestProperties.put("Connection", "close");
			}

			Map<String, String> getParams = new HashMap<String, String>();
			Map<String, String> postParams = new HashMap<String, String>();
			Map<String, String> postParamsForEncrypt = new HashMap<String, String>();

			postParams.put("version", Const.APPVERSION);
			postParams.put("deviceId", Account.getDeviceId());
			postParams.put("authkey", Account.getAuthKey());
			postParams.put("log", log);
			if ( Account.isNoAdVersion() ) {
				// 광고제거버전인지 여부를 서버로 전달한다.
				postParams.put("ll", "1");
			}
			Network.http(urlString, networkSet, requestProperties, getParams, postParams, postParamsForEncrypt, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
		}
	}
    // Intentionally does nothing.
    public static void lel(String msg) {
    	
    }
	/**
	 * Builds the exception's toString and then one stack frame per line, each ending in a newline;
	 * a null exception gives an empty string, and a failure while formatting returns the text
	 * built so far.
	 */
	public static String StackTraceToString(Exception e) {
	    String x = "";
		try {
	    	if ( e != null ) {
		    	x = e.toString() + "\n";
		        for (int k = 0; k < e.getStackTrace().length; k++) {
		        	x += e.getStackTrace()[k].toString() + "\n";
		        }
			}
		} catch (Exception ee) {
		}
		return x;
	}
	public static void removeLog() {
		if ( DBUtil.getIfTableExists("errorLog") ) {
			String useELog = HomeActivity.getInitData("settingUseELog");
			if ( !useELog.equals("") ) {
				// The condition where 1 matches every row, so the whole table is emptied.
				DBUtil.query("delete from errorLog where 1;");
			}
		}
	}
	public static void leln(String log) {
		if ( DBUtil.getIfTableExists("errorLog") ) {
			String useELog = HomeActivity.getInitData("settingUseELog");
			if ( !useELog.equals("") ) {
				// escape quotes so the text stays inside the SQL string literal
				String escapedLog = log == null ? null : log.replace("'", "''");
				DBUtil.query("insert into errorLog (log) values ('" + escapedLog + "');");
			}
		}
	}
	public static void sendLog() {
		if ( DBUtil.getIfTableExists("errorLog") ) {
			String useELog = HomeActivity.getInitData("settingUseELog");
			if ( !useELog.equals("") ) {
				try {
					// A row without a log column throws JSONException, which silently abandons the
					// whole upload.
					JSONArray logLines = DBUtil.query("select * from errorLog order by seq asc;");
					String totalLogLines = "";
					for ( int x = 0; x < logLines.length(); x++ ) {
						String line = logLines.getJSONObject(x).getString("log") + "\n";
						totalLogLines += line;
					}
					// Every row adds at least a newline, so this skips the upload only when the
					// table is empty.
					if ( !totalLogLines.equals("") ) {
						Thread sendThread = new Thread(new sendLog_(totalLogLines));
						sendThread.start();
					}
				} catch ( JSONException e ) {
				}
			}
		}
	}
}
