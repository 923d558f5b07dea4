/*
 * Loads UI captions from the languagePack.json asset into Const.languagePack and looks them up by
 * item name and language code.
 */
package com.velsatra.votok;

import android.content.Context;

import com.raltavex.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Caption {
    public static void setLanguage(Context _c){
        String tmpJSONStr = FileUtil.readTextOnFileInAsset(_c,"languagePack.json");
        try {
            Const.languagePack = new JSONObject(tmpJSONStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the key caption, item, underscore, language code; for example, item Ok with code en
     * reads captionOk_en. A missing key, an unloaded pack or any other exception yields an empty
     * string.
     */
    public static String getCaption(String _itemName){
        String text = "";

        try {
            if(Const.languagePack != null) {
                String lang = Language.getLanguageCode(",en,ko,ja,");
                try {
                    text = Const.languagePack.getString("caption" + _itemName + "_" + lang);
                } catch (JSONException e) {

                }
                if (text == null) text = "";
            }
        } catch (Exception activityException) {

        }
        return text;
    }
}
