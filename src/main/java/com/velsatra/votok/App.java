/*
 * Initialises shared state when the process starts: language pack, handlers, display data, the
 * Const boxes and file paths. It then picks the database file, formats and connects it, and
 * creates tables. In external storage mode the database may be copied once to internal storage.
 * Two Config switches record that a copy was tried and that it was verified, and the verified
 * switch moves later starts to the internal file.
 */
package com.velsatra.votok;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.raltavex.util.DBUtil;
import com.raltavex.util.FileUtil;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

public class App extends Application {

    private static final String TAG = "App";
    private static App mContext;
    public static SQLiteHelper mDatabaseHelper;
    public JSONObject dbcpResult;
    public static String tmpData = "";
    public static boolean properlyLoaded = false;
    public static SharedPreferences GLOBAL_PREF = null;

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load on
     * older platforms.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        Caption.setLanguage(this);
        Handlers.defineHandler();

        Displays.initDisplayInformation(mContext);

        Const.hBox = new Hashtable();
        Const.jBox = new JSONObject();

        //파일이슈 앱루트
        String[] tmparr = FileUtil.getAppPath(this);
        Const.FILEPATH_ROOT = tmparr[0];
        Const.FILEPATH_IROOT = FileUtil.internalFilePath(this);
        Const.STORAGE_LOCATION = tmparr[1];

        // When storage is not writable, no paths or database are set up and Const.appInitComplete
        // is left unchanged.
        if (FileUtil.checkWritable(App.this)) {
            Const.FILEPATH_TEXTSIZECACHE = Const.FILEPATH_ROOT + "/textCacheDataJson_" + Const.APPVERSION + ".json";
            Const.FILEPATH_IMAGECACHE = Const.FILEPATH_ROOT + "/customImageCacheDir/";
            Const.FILEPATH_CACHE = Const.FILEPATH_ROOT + "/customCacheDir/";

            Const.FILEPATH_DB = "";
            Const.FILEPATH_TEMPREC = Const.FILEPATH_ROOT + "/tmp.3gp";

            //DB 확정
            if (Const.STORAGE_LOCATION.equals(Const.STORAGE_MODE_EXTERNAL)) {
                Const.FILEPATH_EDB = Const.FILEPATH_ROOT + Const.DBFILENAME;
                Const.FILEPATH_IDB = Const.FILEPATH_IROOT + Const.DBFILENAME;

                File in = new File(Const.FILEPATH_EDB);
                File out = new File(Const.FILEPATH_IDB);

                boolean b = false;

                // A copy is considered only when the external and internal paths resolve to
                // different files. Equal canonical paths leave b false, which falls through to the
                // internal path, the same file.
                if (!FileUtil.makeFilePathWithoutDoubleSlashes(FileUtil.getCanonicalPathOfFile(in)).equals(FileUtil.makeFilePathWithoutDoubleSlashes(FileUtil.getCanonicalPathOfFile(out)))) {
                    try {
                        if (in.isFile()) {
                            try {
                                if (!out.isFile()) {
                                    // A copy needs a numeric size limit in preferences that is
                                    // larger than the database. An empty preference means no copy,
                                    // and a non-numeric one throws, which the inner catch
                                    // swallows.
                                    String dbcpSIZE = Config.getPref(this, "COPY_DB_INTERNAL_LIMIT");
                                    boolean underLimit = !dbcpSIZE.equals("") && Long.parseLong(dbcpSIZE) > in.length();
                                    if (Config.getBooleanSwitch(Const.BOOLEAN_SWITCH_TRY) == false && underLimit && Const.FILEPATH_IROOT.equals("") == false) {
                                        // The try switch is set before copying, so a copy that
                                        // crashes the app is not attempted again on the next
                                        // start.
                                        Config.setBooleanSwitch(Const.BOOLEAN_SWITCH_TRY, true);
                                        dbcpResult = FileUtil.copyFileDB(in, out, this);
                                        // The copy counts as verified only if the target exists,
                                        // is non-empty and has the source's length, and copyFileDB
                                        // reported no err key.
                                        if (out.isFile() && in.length() == out.length() && dbcpResult.has("err") == false && out.length() > 0)
                                            Config.setBooleanSwitch(Const.BOOLEAN_SWITCH_OKY, true);
                                    }
                                }
                            } catch (Exception _e) {
                            }
                            // b records that the external database exists, and it is set even when
                            // the copy step threw.
                            b = true;
                        } else b = false;
                    } catch (Exception _e) {
                    }
                } else b = false;
                // With the external file present and the copy verified, b is true and then false
                // here, so the internal path is used. Without a verified copy it stays on the
                // external file.
                if (Config.getBooleanSwitch(Const.BOOLEAN_SWITCH_OKY)) b = false;
                if (b) Const.FILEPATH_DB = Const.FILEPATH_EDB;
                if (Const.FILEPATH_DB.equals("")) Const.FILEPATH_DB = Const.FILEPATH_IDB;
            }
            else Const.FILEPATH_DB = Const.FILEPATH_ROOT + Const.DBFILENAME;

            DBUtil.formatDB(this);

            DBUtil.connect(App.this);
            Database.createTables(false);

            Const.appInitComplete = true;

        }


    }

    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static Context getContext(){
        return mContext;
    }

}
