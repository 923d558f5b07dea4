/*
 * Keeps a local queue of marking strings in the markingQueue table and sends them to the server
 * one at a time. marking() reads the oldest queued row through get1Marking and hands it to a
 * background marking_ runnable, which posts it along with the device credentials. The network
 * callback gets the same string back through sendThrough, and removeMarking deletes rows by exact
 * value. The talkHistory helpers count or select rows to check whether a message or session exists
 * or still awaits a reply. Each table operation uses a do/while(false) block so that break can
 * exit early when the table is missing.
 */
package com.velsatra.votok;

import android.util.Log;

import com.raltavex.util.DBUtil;
import com.raltavex.util.Network;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marking {

    public Marking() {

    }

    // doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeQuotes(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the markingData of the first row from "limit 0, 1", or "" when the table is missing,
     * the queue is empty, or the row has no markingData field.
     */
    public static String get1Marking(){
        String markingData = "";
        do {
            if(!DBUtil.getIfTableExists("markingQueue")){break;}
            try {
                JSONArray jsarr = DBUtil.query("select * from markingQueue limit 0, 1;");
                if (jsarr.length() > 0) {
                    JSONObject jsobj = jsarr.getJSONObject(0);
                    markingData = jsobj.getString("markingData");
                }
            }catch(JSONException jsone){}    break;
        } while (false);
        return markingData;
    }

    public static void addMarking(String markingData){
        do{
            if(!DBUtil.getIfTableExists("markingQueue")){break;}
            // Empty strings are never queued, which keeps "" free to mean "nothing queued" in
            // get1Marking and marking().
            if(markingData.equals("")){break;}
            Log.d("", "check959: 애드마킹: " + markingData);
            String query = "insert into markingQueue (markingData) values (\'" + escapeQuotes(markingData) + "\');";
            DBUtil.query(query);
            break;
        }while(false);
    }

    public static void removeMarking(String markingData){
        do{
            if(!DBUtil.getIfTableExists("markingQueue")){break;}   
            Log.d("", "check959: 리뭅마킹: " + markingData);
            // Deletes every row whose value matches exactly, so all duplicate entries of the same
            // string go together.
            String query = "delete from markingQueue where markingData = \'" + escapeQuotes(markingData) + "\';";
            DBUtil.query(query);
            break;
        }while(false);
    }

    /**
     * At most one request is sent per call, for the first queued row only. When the queue is
     * empty, no thread is started.
     */
    public static void marking(){
        String markingData = get1Marking();
        if(!markingData.equals("")) {
            Log.d("", "check959: 마킹요청: " + markingData);
            new Thread(new marking_(markingData)).start();
        }
    }

    /**
     * True when talkHistory already has a row with all three values, matched as exact strings.
     */
    public static boolean isInserted(String sesstitle, String sender, String date){
        String where = "sesstitle = \'" + escapeQuotes(sesstitle) + "\' and sender = \'" + escapeQuotes(sender) + "\' and date = \'" + escapeQuotes(date) + "\'";
        return DBUtil.getCnt("talkHistory", where) > 0;
    }

    public static boolean getMH(String v){
        // True only when talkHistory has no row for the session title v.
        return DBUtil.getCnt("talkHistory", "sesstitle = \'" + escapeQuotes(v) + "\'") == 0;
    }

    public static boolean sessHasYet(String v){
        // True when at least one row of the session still has repled equal to Const.REPLED_YET.
        String query = "select * from talkHistory where sesstitle = '" + escapeQuotes(v) + "' and repled='"+ Const.REPLED_YET +"';";
        return DBUtil.query(query).length() > 0;
    }

    /**
     * Background task that posts one marking string. The callback table tells the network layer
     * which handler and mode to report to, and what to pass back.
     */
    public static class marking_ implements Runnable {
        Hashtable<String, Object> sendThroughSet = null;
        String markingData;
        public marking_(String markingData){
            this.markingData = markingData;
            sendThroughSet = new Hashtable<String, Object>();
            // The string travels back to the handler in sendThrough, so the response can be
            // matched to the queued row it came from.
            sendThroughSet.put("markingData", markingData);
        }
        public void run() {
            Hashtable<String, Object> callback = new Hashtable<String, Object>();
            callback.put("handler", Const.mHandlerForNetwork);
            callback.put("sendThrough", sendThroughSet);
            callback.put("handlerMode", Const.HANDLER_MODE_MARKING);

            String url = HomeActivity.getServerHost() + Const.API_MARKING;
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", Const.USERAGENT);
            String connectionClose = HomeActivity.getInitData("connectionclose");
            // A "Connection: close" header is added only when the connectionclose init value is
            // blank after trimming.
            if("".equals(connectionClose.trim())){header.put("Connection", "close");}

            HashMap<String, File> file = new HashMap<String, File>();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("version", Const.APPVERSION);
            data.put("deviceId", Account.getDeviceId());
            data.put("authkey", Account.getAuthKey());
            data.put("markingData", markingData);
            HashMap<String, String> params = new HashMap<String, String>();
            Network.http(url, callback, header, file, data, params, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
        }
    }
}
