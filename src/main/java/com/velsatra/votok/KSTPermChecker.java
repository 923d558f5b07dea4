/*
 * Runtime permission helper keyed by a numeric request ID string. Each ID maps in permBox to a
 * table holding its permission list, result Handler, optional caption codes and pass-through
 * value. askperm posts GRANTED to the handler at once on pre-M devices or when every permission is
 * already held. Otherwise it shows caption 1 in a dialog first, if one exists, and askAction then
 * requests with the ID parsed as the request code.
 */
package com.velsatra.votok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Hashtable;

public class KSTPermChecker {
    public static int GRANTED = 1;
    /**
     * REJECTED has no initializer, so it is 0, distinct from GRANTED at 1.
     */
    public static int REJECTED;
    public static Hashtable<String, Object> permBox;
    public static int sCount;

    public static String getSCount(){
        // The counter wraps to 1 after passing 30000, so the returned strings run from 1 to 30000.
        if (++sCount > 30000) {
            sCount = 1;
        }
        return String.valueOf(sCount);
    }

    public static Message createMessageForHandler(int what, String obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    public static Hashtable<String, Object> getPermBox(){
        if (permBox == null) {
            permBox = new Hashtable<>();
        }
        return permBox;
    }

    public static boolean checkPermsAllGranted(Context context, String[] perms){
        boolean allGranted = true;
        try {
            // Any permission not granted makes the result false; an exception ends the scan and
            // returns what had been found so far.
            for (int i = 0; i < perms.length; i++) {
                if (ContextCompat.checkSelfPermission(context, perms[i]) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        } catch (Exception e) {}
        return allGranted;
    }

    public static Object getSendthru(String permId){
        return getValue(permId, "sendThru");
    }

    public static Handler getHandler(String permId){
        Object value = getValue(permId, "handler");
        if (value instanceof Handler) {
            return (Handler) value;
        }
        return null;
    }

    public static String[] getPermlist(String permId){
        Object value = getValue(permId, "permlist");
        if (value instanceof String[]) {
            return (String[]) value;
        }
        return null;
    }

    public static String getCaption(String permId, String captionNo){
        Object value = getValue(permId, "caption" + captionNo);
        // The stored value is a caption code resolved through Caption. A missing or non-string
        // entry, or a null lookup, gives an empty string, which askperm treats as no caption.
        String caption = (value instanceof String) ? Caption.getCaption((String) value) : "";
        if (caption == null) {
            return "";
        }
        return caption;
    }

    // 권한 요청 ID별로 저장된 값을 꺼낸다. 없으면 null.
    public static Object getValue(String permId, String key){
        try {
            // An unknown ID yields a null inner table, and the resulting exception is caught
            // below.
            return ((Hashtable) getPermBox().get(permId)).get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void askAction(Context context, String permId){
        String[] permlist = getPermlist(permId);
        if (checkPermsAllGranted(context, permlist)) {
            sendHandlerMessage(permId, GRANTED);
            return;
        }
        // The ID must parse as an int; it becomes the request code, so the result arrives in the
        // activity's permission callback rather than through this class.
        ActivityCompat.requestPermissions((Activity) context, permlist, Integer.parseInt(permId));
    }

    public static void sendHandlerMessage(String permId, int what){
        // The handler receives the result code as what and the permission ID as obj.
        getHandler(permId).sendMessage(createMessageForHandler(what, permId));
    }

    public static void askperm(Context context_, String permId){
        String[] permlist = getPermlist(permId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermsAllGranted(context_, permlist)) {
            sendHandlerMessage(permId, GRANTED);
            return;
        }
        // 안내 문구가 있으면 먼저 보여주고 확인 후 권한을 요청한다.
        String caption = getCaption(permId, "1");
        if (!caption.equals("")) {
            new AlertDialog.Builder(context_).setMessage(caption)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            KSTPermChecker.askAction(context_, permId);
                        }
                    }).show();
            return;
        }
        askAction(context_, permId);
    }
}
