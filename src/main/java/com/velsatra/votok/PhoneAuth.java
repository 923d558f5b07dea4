/*
 * Sends phone-authentication requests to Const.SECURE_HOST on background threads: one asks for a
 * code for a number, one validates an input for a task, and one queries the auth count. Each
 * static entry point starts its runnable, which builds a callback table with
 * Const.mHandlerForNetwork, the caller's context, a placeholder sendThrough, and a handlerMode
 * that tells the responses apart. Each runnable then posts the app version, device id and auth key
 * through Network.http, with empty file and params maps.
 */
package com.velsatra.votok;

import android.content.Context;

import com.raltavex.util.Network;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PhoneAuth {

    public PhoneAuth() {

    }

    /**
     * Returns at once. The result arrives later through the network handler in
     * HANDLER_MODE_ASKNUMBER.
     */
    public static void askNumber(Context context, String number){
        new Thread(new askNumber_(context, number)).start();
    }

    /**
     * task is sent as given, so the server decides what the input is checked against. The result
     * comes back under HANDLER_MODE_VALIDATE.
     */
    public static void validate(Context context, String input, String task){
        new Thread(new validate_(context, input, task)).start();
    }

    /**
     * The result comes back under HANDLER_MODE_AUTHCNT.
     */
    public static void authcnt(Context context){
        new Thread(new authcnt_(context)).start();
    }

    public static class askNumber_ implements Runnable {
        Hashtable<String, Object> sendThroughSet = null;
        Context context;
        String phoneNumber;
        public askNumber_(Context context, String phoneNumber){
            this.phoneNumber = phoneNumber;
            this.context = context;
            sendThroughSet = new Hashtable<String, Object>();
            // These requests need no data echoed back, so sendThrough holds only an empty
            // placeholder.
            sendThroughSet.put("obj", "");
        }
        public void run() {
            Hashtable<String, Object> callback = new Hashtable<String, Object>();
            callback.put("handler", Const.mHandlerForNetwork);
            callback.put("sendThrough", sendThroughSet);
            callback.put("context", context);
            callback.put("handlerMode", Const.HANDLER_MODE_ASKNUMBER);

            String url = Const.SECURE_HOST + Const.API_ASKNUMBER;

            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", Const.USERAGENT);
            String connectionClose = HomeActivity.getInitData("connectionclose");
            // "Connection: close" is sent only when the connectionclose init value is blank after
            // trimming. The same rule applies in every runnable here.
            if("".equals(connectionClose.trim())){header.put("Connection", "close");}

            HashMap<String, File> file = new HashMap<String, File>();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("version", Const.APPVERSION);
            data.put("deviceId", Account.getDeviceId());
            data.put("authkey", Account.getAuthKey());
            data.put("app", Const.APP_TWO_DIGITS);
            // The device id is sent twice, as deviceId and as userid.
            data.put("userid", Account.getDeviceId());
            data.put("phonenumber", phoneNumber);

            HashMap<String, String> params = new HashMap<String, String>();

            Network.http(url, callback, header, file, data, params, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
        }
    }

    public static class validate_ implements Runnable {
        Hashtable<String, Object> sendThroughSet = null;
        Context context;
        String input;
        String task;
        public validate_(Context context, String input, String task){
            this.input = input;
            this.task = task;
            this.context = context;
            sendThroughSet = new Hashtable<String, Object>();
            sendThroughSet.put("obj", "");
        }
        public void run() {
            Hashtable<String, Object> callback = new Hashtable<String, Object>();
            callback.put("handler", Const.mHandlerForNetwork);
            callback.put("sendThrough", sendThroughSet);
            callback.put("context", context);
            callback.put("handlerMode", Const.HANDLER_MODE_VALIDATE);

            String url = Const.SECURE_HOST + Const.API_VALIDATE;

            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", Const.USERAGENT);
            String connectionClose = HomeActivity.getInitData("connectionclose");
            if("".equals(connectionClose.trim())){header.put("Connection", "close");}

            HashMap<String, File> file = new HashMap<String, File>();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("version", Const.APPVERSION);
            data.put("deviceId", Account.getDeviceId());
            data.put("authkey", Account.getAuthKey());
            data.put("app", Const.APP_TWO_DIGITS);
            data.put("input", input);
            // input and task are passed through as given, with no check here for empty values.
            data.put("task", task);

            HashMap<String, String> params = new HashMap<String, String>();
            Network.http(url, callback, header, file, data, params, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
        }
    }

    public static class authcnt_ implements Runnable {
        Hashtable<String, Object> sendThroughSet = null;
        Context context;
        public authcnt_(Context context){
            this.context = context;
            sendThroughSet = new Hashtable<String, Object>();
            sendThroughSet.put("obj", "");
        }
        public void run() {
            Hashtable<String, Object> callback = new Hashtable<String, Object>();
            callback.put("handler", Const.mHandlerForNetwork);
            callback.put("sendThrough", sendThroughSet);
            callback.put("context", context);
            callback.put("handlerMode", Const.HANDLER_MODE_AUTHCNT);

            String url = Const.SECURE_HOST + Const.API_AUTHCNT;

            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", Const.USERAGENT);
            String connectionClose = HomeActivity.getInitData("connectionclose");
            if("".equals(connectionClose.trim())){header.put("Connection", "close");}

            HashMap<String, File> file = new HashMap<String, File>();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("version", Const.APPVERSION);
            data.put("deviceId", Account.getDeviceId());
            data.put("authkey", Account.getAuthKey());
            data.put("app", Const.APP_TWO_DIGITS);
            data.put("userid", Account.getDeviceId());
            try {
                // frm is sent only when the shared hBox holds a non-empty String under
                // geoCountryFrom. A missing or non-String value is skipped, because the catch
                // swallows the exception.
                String frm = (String)Const.hBox.get("geoCountryFrom");
                if(frm != null && !"".equals(frm)){
                    data.put("frm", frm);
                }
            }catch(Exception e){}

            HashMap<String, String> params = new HashMap<String, String>();
            Network.http(url, callback, header, file, data, params, Const.NETWORK_TIMEOUT, false, Const.HTTP_UTF_8);
        }
    }
}
