/*
 * Receives Firebase Cloud Messaging events. A refreshed token is saved to preferences and
 * forwarded once a device id exists. onMessageReceived may first trigger an automatic send, then
 * reads the msg field, URL-decodes and unescapes it into JSON, and starts with pushOn = 1. It
 * clears pushOn when the app is active, when the message targets another device, when the session
 * title is empty, or when the marking state does not match the message mode. A notification
 * appears only if pushOn stays set and optionNoti is empty; API 26 and later post through a
 * channel, older versions through the plain builder.
 */
package com.velsatra.votok;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltavex.util.CommonUtil;
import com.raltavex.util.JSONUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseMessagingService extends FirebaseMessagingService {
    public FireBaseMessagingService(){
        super();
    }

    /**
     * Stores the token under the fcmtoken preference and, once the app has an account (before that,
     * register sends the stored token), hands it to Core.updaterid. getStoredToken reads it back and
     * returns "" if reading throws.
     */
    @Override
    public void onNewToken(String token) {
        try {
            if ( token == null ) {
                return ;
            }
            Config.setPref(getApplicationContext(), "fcmtoken", token);
            if (!HomeActivity.getInitData("deviceId").equals("")) Core.updaterid(token);
        } catch (Exception e) {
        }
    }

    public static String getStoredToken(Context context){
        String token = "";
        try {
            token = Config.getPref(context, "fcmtoken");
        } catch (Exception e) {
        }
        return token;
    }

    /**
     * Shows the new-message toast and notification on API 26 and later and does nothing for a null
     * context or an older device; the channel is created just before posting, and any exception is
     * swallowed, so a failure shows nothing.
     */
    public void showNotiForOreoOrAbove(Context context){

        try{
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CommonUtil.toast(Caption.getCaption("31"), context);
                String ticker_ = Caption.getCaption("32");
                String contentTitle_ = Caption.getCaption("33");
                String contentText_ = Caption.getCaption("34");

                // Must equal the id passed to makeChannel below, or the notification has no
                // channel to post to.
                String channelIdx = "moksoritokmain3";

                NotificationControl.makeChannel("moksoritokmain3", "New Message Notification",
                        "New message notification", Color.RED, context);
                Intent i = new Intent(context, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                i.putExtra("value1", "테스트");

                PendingIntent pi;
                // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
                // added there; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                // and refreshes its extras.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                    pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else{
                    pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = new Notification.Builder(context.getApplicationContext(), channelIdx)
                        .setContentTitle(contentTitle_).setContentText(contentText_)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker(ticker_)
                        .setAutoCancel(true).setContentIntent(pi).build();

                // The fixed NOTIFICATION_ID makes each new notification replace the previous one
                // instead of stacking.
                mNM.notify(Const.NOTIFICATION_ID, notification);
            }
        }
        catch(Exception e){

        }

    }

    /**
     * Variant for devices below API 26: the same toast, texts and tap intent plus a 200 ms
     * vibration, built without a channel; a null context throws inside the try and nothing is
     * shown.
     */
    public void showNoti(Context context){

        try{
            CommonUtil.toast(Caption.getCaption("31"), context);

            Vibrator vib = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
            vib.vibrate(200);      // milliseconds
            String ticker_ = Caption.getCaption("32");
            String contentTitle_ = Caption.getCaption("33");
            String contentText_ = Caption.getCaption("34");

            Intent i = new Intent(context, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            i.putExtra("value1", "테스트");

            PendingIntent pi;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(contentTitle_).setContentText(contentText_)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(ticker_)
                    .setAutoCancel(true).setContentIntent(pi).build();
            mNM.notify(Const.NOTIFICATION_ID, notification);
        }
        catch(Exception e){

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // onMessageReceived가 메시지 받는 함수
        try {
            Context context = getApplicationContext();
            // Returns without notifying when there is no context or message, the data map is
            // empty, or it has no msg entry.
            if ( context == null || message == null ) {
                return;
            }
            if ( message.getData().size() <= 0 ) {
                return ;
            }

            Map<String, String> sendData = message.getData();
            if (sendData == null) {
                return;
            }

            String msg = sendData.get("msg");
            if ( msg == null ) {
                return ;
            }

            try {
                // PUSH가 올때 설정된 확률로 자동전송을 한다.
                String rateAutoSend = HomeActivity.getInitData("autoSendRate");
                // An autoSendRate of N fires controlLastSend only when makeRandom(1, N) returns 1,
                // e.g. with 5 only a result of 1 out of 1..5 sends; a non-numeric value throws
                // NumberFormatException, which the outer catch swallows, so no notification
                // follows either.
                if ( !rateAutoSend.equals("") ) {
                    int randomValue = SimpleCrypto.makeRandom(1, Integer.parseInt(rateAutoSend));
                    if ( randomValue == 1 ) {
                        String lastSendReason = "autosend";
                        HomeActivity.controlLastSend(lastSendReason, null);
                    }
                }

                if (msg != null) {
                    // The auto-send above runs before parsing, so a payload that is not valid JSON
                    // may still trigger it; the resulting JSONException is only printed and no
                    // notification is shown.
                    msg = StringUtil.getURLDecode(msg);
                    msg = StringUtil.procSlash(msg, false);

                    JSONObject msgOBJ = new JSONObject(msg);

                    int pushOn = 1;
                    // When HomeActivity has a live context, messages are fetched right away and
                    // the notification is suppressed unless appStatus_ is 0.
                    if ( HomeActivity.getContext() != null ) {
                        HomeActivity homeActivity = (HomeActivity)HomeActivity.getContext(); 
                        Core.getMessage(HomeActivity.getContext());
                        if ( homeActivity.appStatus_ != 0 ) {
                            pushOn = 0;
                        }
                    }
                    // These checks run only when sender, userTo and modeName are all present;
                    // otherwise pushOn keeps the value set above.
                    if ( JSONUtil.isKeyExists(msgOBJ, "sender") && JSONUtil.isKeyExists(msgOBJ, "userTo") && JSONUtil.isKeyExists(msgOBJ, "modeName") ) {
                        String sender = msgOBJ.getString("sender");
                        String userTo = msgOBJ.getString("userTo");
                        String modeName = msgOBJ.getString("modeName");
                        
                        String title = HomeActivity.makeSessionTitle(userTo, sender);
                        if ( !(Account.getDeviceId().equals(userTo)) ) {
                            // 메시지가 현재 기기로 온 것이 아니면 알리지 않는다.
                            pushOn = 0;
                        }                
                        boolean markingFound = Marking.getMH(title);
                        // For replyMode the notification is dropped when getMH finds the title;
                        // for any other mode it is dropped when getMH does not find it.
                        if ( !modeName.equals("replyMode") ) {
                            if ( !markingFound ) {
                                pushOn = 0;
                            }
                        }
                        else {
                            if ( markingFound ) {
                                pushOn = 0;
                            }
                        }
                        
                        if ( title.equals("") ) {
                            pushOn = 0;
                        }
                    }

                    String optionNoti = Config.get("optionNoti");
                    // Any non-empty optionNoti value suppresses the notification, even when pushOn
                    // is still 1.
                    if ( pushOn != 0 && optionNoti.equals("") ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this.showNotiForOreoOrAbove(context);

                        }
                        else {
                            this.showNoti(context);
                        }
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

}
