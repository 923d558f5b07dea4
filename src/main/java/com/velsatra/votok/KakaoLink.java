package com.velsatra.votok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoLink {
    private static String KakaoLinkApiVersion = "2.0";
    private static String KakaoLinkURLBaseString = "kakaolink://sendurl";
    private static Charset KakaoLinkCharset = Charset.forName("UTF-8");
    private static String KakaoLinkEncoding = KakaoLinkCharset.name();
    private static KakaoLink kakaoLink;
    /**
     * Query string under construction: it starts as the base URL plus "?" and grows by one encoded
     * pair per appendParam call.
     */
    private String params;
    /**
     * Used only by isAvailableIntent to reach the package manager.
     */
    private Context context;

    private KakaoLink(Context ctx){
        context = ctx;
        params = getBaseKakaoLinkUrl();
    }

    /**
     * Returns the stored instance when one is set; otherwise it creates a new instance bound to
     * ctx, whose params already hold the base URL.
     */
    public static KakaoLink getLink(Context ctx){
        if(kakaoLink != null)
            return kakaoLink;
        return new KakaoLink(ctx);
    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles the intent, which is why
     * callers check isAvailableIntent first.
     */
    private void openKakaoLink(Activity activity, String urlString){
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(urlString));
        activity.startActivity(intent);
    }

    public void openKakaoLink(Activity activity,final String url, final String message, final String appId,
                              final String appVer,final String appName, final String encoding) {
        // A null or whitespace-only value in any argument rejects the whole request before any URL
        // is built.
        if(isEmptyString(url) || isEmptyString(message) || isEmptyString(appId)
                || isEmptyString(appVer) || isEmptyString(appName) || isEmptyString(encoding)) {
            throw new IllegalArgumentException();
        }

        //check encoding type
        String localizedMsg = message;
        try {
            Charset queryEncodingType = Charset.forName(encoding);
            // The message is re-decoded through its bytes only when the requested charset is
            // UTF-8; with any other valid charset it passes through unchanged.
            if(KakaoLinkCharset.equals(queryEncodingType)) {
                localizedMsg = new String(message.getBytes(encoding), KakaoLinkEncoding);
            }
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

        // Resetting here drops any pairs left over from an earlier call on this instance.
        params = getBaseKakaoLinkUrl();
        appendParam("url", url);
        appendParam("msg", localizedMsg);
        appendParam("apiver", KakaoLinkApiVersion);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("appname", appName);
        // This is the last pair, so the finished link URL ends with a trailing "&".
        appendParam("type", "link");

        openKakaoLink(activity, params);
    }
    public void openKakaoAppLink(Activity activity, final String appUrl, final String message, final String appId, final String appVer, final String appName, final String encoding, final ArrayList<Map<String, String>> metaInfoArray) {
        if(isEmptyString(appUrl) || isEmptyString(message) || isEmptyString(appId) ||
                isEmptyString(appVer) || isEmptyString(appName) || isEmptyString(encoding)) {
            throw new IllegalArgumentException();
        }

        //check encoding type
        String localizedMsg = message;
        try {
            Charset queryEncodingType = Charset.forName(encoding);
            if(KakaoLinkCharset.equals(queryEncodingType)) {
                localizedMsg = new String(message.getBytes(encoding), KakaoLinkEncoding);
            }
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

        params = getBaseKakaoLinkUrl();
        appendParam("url", appUrl);
        appendParam("msg", localizedMsg);
        appendParam("apiver", KakaoLinkApiVersion);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("appname", appName);
        appendParam("type", "app");

        // The metainfo pair is appended right after the trailing "&" from the type pair, so it
        // needs no separator of its own.
        appendMetaInfo(metaInfoArray);

        openKakaoLink(activity, params);
    }
    public boolean isAvailableIntent() {
        // The bare scheme URL with no query is enough here, because only the intent resolution is
        // tested.
        Uri uri = Uri.parse(KakaoLinkURLBaseString);
        Intent intent = new Intent(Intent.ACTION_SEND, uri);

        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones startActivity can launch.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null)
            return false;

        return list.size() > 0;
    }
    /**
     * verify whether the input string is null or empty
     *
     *
     * @param text
     *          checking string
     * @return
     *          return true if text is null or empty string
     *          otherwise, false
     */
    private boolean isEmptyString(final String text) {
        return text == null || text.trim().length() == 0;
    }
    /**
     * If encoding fails, the error is logged and the pair is skipped, so that key is missing from
     * the URL. For example, ("msg", "a b") appends "msg=a+b&" because URLEncoder turns spaces into
     * "+".
     */
    private void appendParam(final String key, String value) {
        try {
            value = URLEncoder.encode(value, KakaoLinkEncoding);
            params += key+"="+value+"&";
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }
    }
    /**
     * Produces "metainfo=" followed by the URL-encoded form of {"metainfo":[{...},{...}]}, with
     * one object per map in list order. A JSONException leaves whatever was built so far, and that
     * is still encoded and appended.
     */
    private void appendMetaInfo(final ArrayList<Map<String, String>> metaInfoArray) {
        params += "metainfo=";

        JSONObject metaInfoWrapper = new JSONObject();
        JSONArray infoArray = new JSONArray();

        try {
            //generating metainfo array
            for(Map<String, String> info : metaInfoArray) {
                JSONObject meta = new JSONObject();
                for(String key : info.keySet())
                    meta.put(key, info.get(key));
                infoArray.put(meta);
            }
            metaInfoWrapper.put("metainfo", infoArray);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            //encoding kakaolink url
            String encodingURL = URLEncoder.encode(metaInfoWrapper.toString(), KakaoLinkEncoding);
            params += encodingURL;
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }
    }
    private String getBaseKakaoLinkUrl() {
        return KakaoLinkURLBaseString + "?";
    }

    /**
     * Shares this app through the app-link path, with Android and iOS metadata entries, the store
     * URL, a fixed message and title, and the installed package's name and version.
     */
    public static void sharingLinkViaKAKAO() {
        Context mContext = HomeActivity.getContext();
        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<>();

        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", "market://details?id=com.velsatra.votok");
        metaInfoAndroid.put("executeurl", "Donkear://starActivity");

        Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        metaInfoIOS.put("os", "ios");
        metaInfoIOS.put("devicetype", "phone");
        metaInfoIOS.put("installurl", "https://play.google.com/store/apps/details?id=com.velsatra.votok");
        metaInfoIOS.put("executeurl", "Donkear://starActivity");

        metaInfoArray.add(metaInfoAndroid);
        metaInfoArray.add(metaInfoIOS);

        KakaoLink kakaoLink = KakaoLink.getLink(mContext.getApplicationContext());
        if (!kakaoLink.isAvailableIntent()) {
            return;
        }
        try {
            // The cast requires HomeActivity.getContext() to return a HomeActivity. If the
            // versionName lookup throws NameNotFoundException, the catch below logs it and no
            // intent is started.
            kakaoLink.openKakaoAppLink((HomeActivity)HomeActivity.getContext(), "https://play.google.com/store/apps/details?id=com.velsatra.votok",
                    "당신은 어떤 고민이 있으신가요? 여기에 당신의 이야기를 털어놓으세요.. 하아...",
                    mContext.getPackageName(), mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName,
                    "동키어 - 고민 지우개", "UTF-8", metaInfoArray);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
