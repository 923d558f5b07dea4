/*
 * Creates, caches, persists and wipes the device id and auth key. setDeviceId_ reads the cached
 * values through getDeviceId and getAuthKey. For any value that is not 32 characters long it calls
 * assignAccountInformation, which first looks for a matching folder name in the account folder
 * under external files storage and otherwise derives a new value from getRealId hashes; the result
 * is stored in Config. writingAccountInfoOnDisk then records each value as a folder name.
 * formatAppRunf and formatAppRun remove those folders, the database file and the app tables, and
 * Const.myId is the shared id cache.
 */
package com.velsatra.votok;

import android.content.Context;
import android.util.Log;

import com.raltavex.util.DBUtil;
import com.raltavex.util.FileUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.StringUtil;

import java.io.File;
import java.security.SecureRandom;

public class Account {

    /**
     * Deletes the database file and the account-info entry from both the external and the internal
     * files directory. Each removal is in its own try, so a missing directory or a failed removal
     * does not stop the rest. Nothing is removed unless both names are non-empty.
     */
    public static void formatAppRunf(Context _context){
        if(Const.DBFILENAME.equals("")==false && Const.FILEPATH_ACCOUNTINFO.equals("")==false){
            try{                   //db파일 제거
                FileUtil.removeItem(_context.getExternalFilesDir(null).getAbsolutePath()+"/"+Const.DBFILENAME,_context);
            }catch(Exception _e){}
            try{
                FileUtil.removeItem(_context.getExternalFilesDir(null).getAbsolutePath()+"/"+Const.FILEPATH_ACCOUNTINFO,_context);
            }catch(Exception _e){}
            try{                   //db파일 제거
                FileUtil.removeItem(_context.getFilesDir().getAbsolutePath()+"/"+Const.DBFILENAME,_context);
            }catch(Exception _e){}
            try{
                FileUtil.removeItem(_context.getFilesDir().getAbsolutePath()+"/"+Const.FILEPATH_ACCOUNTINFO,_context);
            }catch(Exception _e){}
        }
    }

    /**
     * Clears the account marker folders, then drops the app tables that exist. For a name such as
     * id_X, both id_X and at_X are deleted, so a lone marker takes its partner with it.
     * File.delete only removes empty directories, so the account folder itself goes only once
     * everything in it is gone.
     */
    public static void formatAppRun(Context _context){
        File ACCFLDR=new File(_context.getExternalFilesDir(null).getAbsolutePath()+Const.FILEPATH_ACCOUNTINFO);
        int z=0;
        if(ACCFLDR.isDirectory()==true){
            String[] fileNames=ACCFLDR.list();
            for(z=0;z<fileNames.length;z++) {
                if(fileNames[z].indexOf("id_")==0 || fileNames[z].indexOf("at_")==0){
                    // This is the token after the first underscore; for id_abc it is abc.
                    String daFileName=fileNames[z].split("_")[1];

                    File df1 = new File(ACCFLDR.getAbsolutePath()+"/id_"+daFileName);
                    File df2 = new File(ACCFLDR.getAbsolutePath()+"/at_"+daFileName);

                    if(df1.isDirectory()==true)df1.delete();
                    if(df2.isDirectory()==true)df2.delete();
                }
            }
            ACCFLDR.delete();
        }
        // Each table is checked first, so a table that was never created is not dropped.
        if(DBUtil.getIfTableExists("talkHistory")==true) DBUtil.query("drop table talkHistory;");
        if(DBUtil.getIfTableExists("meetHistory")==true) DBUtil.query("drop table meetHistory;");
        if(DBUtil.getIfTableExists("markingQueue")==true) DBUtil.query("drop table markingQueue;");
        if(DBUtil.getIfTableExists("errorLog")==true) DBUtil.query("drop table errorLog;");
        if(DBUtil.getIfTableExists(Const.CONFIGTABLENAME)==true) DBUtil.query("drop table "+Const.CONFIGTABLENAME+";");
    }

    public static void formatApp(Context context){
        // Both the no-ad check and Const.FORMATAPP must hold; isNoAdVersion as written returns
        // false.
        if(isNoAdVersion()==true && Const.FORMATAPP==true){
            formatAppRun(context);
        }
    }

    /**
     * Two SecureRandom doubles plus 32 values from SimpleCrypto.makeRandom(0,z), each followed by
     * an underscore, are hashed with MD5. Each letter A to F in that hash is rewritten as a count,
     * and the result is hashed again and prefixed with "no". The context argument is not read.
     */
    public static String getRealId(Context _context){
        SecureRandom random = new SecureRandom();
        String g = "" + random.nextDouble() + random.nextDouble();
        int z = 0;
        String rmSTR="A/B/C/D/E/F";
        String[]rmSTR_ARR = rmSTR.split("/");
        for(z=0; z < 32; z++){
            g += (""+SimpleCrypto.makeRandom(0,z))+"_";
        }
        String realId=StringUtil.getMD5Hash(g);
        for(z=0;z<rmSTR_ARR.length;z++) {
            // Every occurrence of the letter becomes the number of pieces split gives. For
            // example, "xAyAz" splits into 3 pieces and becomes "x3y3z". split drops trailing
            // empty pieces, so "xA" counts 1.
            if (realId.indexOf(rmSTR_ARR[z]) == -1) continue;
            else realId=realId.replace(rmSTR_ARR[z],""+realId.split(rmSTR_ARR[z]).length);
        }
        realId = "no" + StringUtil.getMD5Hash(realId);
        return realId;
    }


    /**
     * Returns the id cached in Const.myId, filling the cache on first use from Config and, if that
     * is empty, from HomeActivity's init data. An empty or null result is not cached, so later
     * calls look again, and the method returns an empty string.
     */
    public static String getDeviceId(){
        if(Const.myId==null){
            String dId = Config.get("deviceId");
            if(dId.equals("")==true){
                dId=HomeActivity.getInitData("deviceId");
            }
            if (dId != null && dId.equals("") == false) Const.myId = dId;
        }
        return Const.myId == null ? "" : Const.myId;
    }

    public static String getAuthKey(){
        return Config.get("authKey");
    }

    /**
     * Persists a value as an empty directory named sign key, underscore, value inside target,
     * which assignAccountInformation later reads back from the listing. A null target or a value
     * not exactly 32 characters long is ignored, and an existing folder is left as is; the outcome
     * is only logged.
     */
    public static void writingAccountInfoOnDisk(String sign_key, String value,File target){
        String aboutAccount=null;
        String daFilePath=null;
        File daFolder=null;

        if(target!=null && value.length() == 32){
            daFilePath=target.getAbsolutePath()+"/"+sign_key+"_"+value;
            daFolder=new File(daFilePath);
            if(daFolder.isDirectory()==false) {
                daFolder.mkdirs();

                if(daFolder.isDirectory()==true){
                    aboutAccount="aboutAccount: 디스크기록 - 성공("+sign_key+")";
                    Log.d("",aboutAccount);
                }
                else{
                    aboutAccount="aboutAccount: 디스크기록 - 실패("+sign_key+")";
                    Log.d("",aboutAccount);
                }
            }
            else{
                aboutAccount="aboutAccount: 디스크기록 - 이미존재해서 스킵("+sign_key+")";
                Log.d("",aboutAccount);
            }
        }


    }

    /**
     * Returns the 32-character value for sign_key and stores it in Config under saveLocation, or
     * returns an empty string without storing anything.
     */
    public static String assignAccountInformation(Context _context,String sign_key, String saveLocation){

        String aboutAccount="aboutAccount: 할당시도 - 시작("+saveLocation+")";
        Log.d("",aboutAccount);

        boolean dirToSDsatus = isExMount(_context);
        // Without external storage there is no account folder to read or write.
        File ACCFLDR = dirToSDsatus ? new File(_context.getExternalFilesDir(null).getAbsolutePath()+Const.FILEPATH_ACCOUNTINFO) : null;
        String fetchValue = "";
        String md5key = "";

        if(dirToSDsatus==true && ACCFLDR.isDirectory()==true){
            aboutAccount="aboutAccount: 할당시도 - 첫번째할당시도 ("+saveLocation+")";
            Log.d("",aboutAccount);
            String[] fileNames=ACCFLDR.list();
            // The loop does not stop at a match, so the last matching name in the listing decides
            // fetchValue. If that value is non-empty but not 32 characters long, the second
            // attempt is skipped and the method returns empty.
            for(int z=0;z<fileNames.length;z++){
                if((fileNames[z].indexOf(sign_key+"_")==0)){
                    fetchValue = fileNames[z].split("_")[1];
                    if(fetchValue.length() == 32){
                        aboutAccount="aboutAccount: 할당시도 - 첫번째할당시도 성공("+saveLocation+")";
                        Log.d("",aboutAccount);
                    }
                }
            }
        }
        if(fetchValue.length() == 32){

        }else{
            aboutAccount="aboutAccount: 할당시도 - 첫번째할당시도 실패("+saveLocation+")";
            Log.d("",aboutAccount);
        }
        // Reached only when no marker folder matched. A new value is derived from two separately
        // hashed getRealId results plus sign_key, hashed once more.
        if(fetchValue.equals("")){

            aboutAccount="aboutAccount: 할당시도 - 두번째할당시도 ("+saveLocation+")";
            Log.d("",aboutAccount);

            md5key += StringUtil.getMD5Hash(getRealId(_context));
            md5key += StringUtil.getMD5Hash(getRealId(_context));
            md5key += sign_key;

            fetchValue = StringUtil.getMD5Hash(md5key);

            if(fetchValue.length() == 32){
                aboutAccount="aboutAccount: 할당시도 - 두번째할당시도 성공("+saveLocation+")";
                Log.d("",aboutAccount);
            }

        }

        // Anything not exactly 32 characters long is rejected before it reaches Config.
        if(fetchValue.equals("") || fetchValue.length() != 32) return "";
        else Config.put(saveLocation,fetchValue);

        aboutAccount="aboutAccount: 설정값기록 ("+saveLocation+")";
        Log.d("",aboutAccount);

        return fetchValue;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable; the resulting exception
     * is caught and reported as false.
     */
    public static boolean isExMount(Context c){
        try{
            if(c.getExternalFilesDir(null).isDirectory()==true) return true;
        }catch (Exception err){}
        return false;
    }

    /**
     * Ensures the device id and the auth key are 32-character values, creating any that are
     * missing. When external storage is present it mirrors both to the account folder, so a later
     * assignAccountInformation call can recover them from there.
     */
    public static void setDeviceId_(Context _context){

        Log.d("","aboutAccount: start");

        boolean dirToSDsatus = isExMount(_context);
        // Without external storage there is no account folder to read or write.
        File ACCFLDR = dirToSDsatus ? new File(_context.getExternalFilesDir(null).getAbsolutePath()+Const.FILEPATH_ACCOUNTINFO) : null;
        String idKeyValue = getDeviceId();
        String autKeyValue = getAuthKey();

        if(idKeyValue.length() != 32){
            idKeyValue=assignAccountInformation(_context,"id","deviceId");
            // getDeviceId cached the old value; the next call reads the new one.
            Const.myId = null;
        }

        if(autKeyValue.length() != 32){
            autKeyValue=assignAccountInformation(_context,"at","authKey");
        }

        // writingAccountInfoOnDisk skips an empty value, so a failed assignment leaves no folder
        // behind.
        if(dirToSDsatus){
            writingAccountInfoOnDisk("id",idKeyValue,ACCFLDR);
            writingAccountInfoOnDisk("at",autKeyValue,ACCFLDR);
        }

    }

    public static boolean isNoAdVersion(){
        return false;
    }

}
