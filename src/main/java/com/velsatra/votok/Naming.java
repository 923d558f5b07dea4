/*
 * Turns a 32-character seed into a two-word display name, using a JSON name pack loaded from
 * assets according to the device language. loadNamePack fills Const.namePack once, and getName
 * calls it first.
 */
package com.velsatra.votok;

import android.content.Context;

import com.raltavex.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Naming {
    public Naming() {}
    public static String getName(String seed, Context context){
        loadNamePack(context);
        String result = "";
        int totalLen = seed.length();
        try {
            // Any other seed length gives "". So does a name pack that failed to load, or a
            // JSONException when a key is missing, because result is assigned only after both
            // lookups succeed.
            if(totalLen == 32){
                String g1 = seed.substring(0, 2);
                String g2 = "";
                String g3 = "";
                if(Const.namePack != null) {
                    // Scans the overlapping two-character windows at offsets 1 to 30. g2 is the
                    // first window that differs from g1, and g3 is the first later window that
                    // differs from both. For example, with seed "aabc…", g1="aa", offset 1 gives
                    // g2="ab", and offset 2 gives g3="bc".
                    for (int i = 1; i < totalLen - 1; i++) {
                        String charHead = seed.substring(i, i + 2);
                        if (g2.equals("")) {
                            if (!g1.equals(charHead)) {
                                g2 = charHead;
                            }
                        } else {
                            if (g3.equals("")) {
                                if (!g1.equals(charHead)) {
                                    if (!g2.equals(charHead)) {
                                        g3 = charHead;
                                        // Setting i past the bound ends the scan once g3 is found.
                                        i = totalLen * 2;
                                    }
                                }
                            }
                        }
                    }
                    // Seeds with too few distinct pairs fall back to "00", for example a seed that
                    // repeats one character 32 times.
                    if (g2.equals("")) {
                        g2 = "00";
                    }
                    if (g3.equals("")) {
                        g3 = "00";
                    }
                    result = Const.namePack.getString("g2_" + g2) + " " + Const.namePack.getString("g3_" + g3);
                }
            }
        }catch(JSONException e){

        }
        return result;
    }
    public static void loadNamePack(Context context){
        try {
            // Loads the pack only once. The language list lets "ko" or "ja" pick their own files,
            // and every other language falls back to namePackEn.json.
            if(Const.namePack == null) {
                String languageCode = Language.getLanguageCode(",en,ko,ja,");
                String json = null;
                String file = "namePackEn.json";
                if(languageCode.equals("ja")){file="namePackJa.json";}
                if(languageCode.equals("ko")){file="namePack.json";}
                json = FileUtil.readTextOnFileInAsset(context, file);
                if (json != null) {
                    Const.namePack = new JSONObject(json);
                }
            }
        }catch(JSONException e){
        }
    }
}
