/*
 * Picks a language code for resource selection: the device locale's language if it appears
 * anywhere in the given list, otherwise "en". getSystemLocale always returns "kr".
 */
package com.velsatra.votok;

public class Language{
    public static String getLanguageCode(String codeAll){
        String languageCode = App.getContext().getResources().getConfiguration().locale.getLanguage();
        if(codeAll.indexOf(languageCode) == -1){
            languageCode = "en";
        }
        return languageCode;
    }
    public static String getSystemLocale(){
        return "kr";
    }
}
