/*
 * Static file helpers for path normalisation, gated writes, copies and deletes, reading text from
 * storage or assets, and choosing backup folders. The gate is isOkToBeModified, which
 * canonicalises a path and accepts it only under Const.FILEPATH_ROOT or Const.FILEPATH_IROOT.
 * safeFileOutputsStream, writeTextOnFile, writeBytesOnFile, copyFile, copyFileDB, removeItem and
 * safeDeleteItem go through the gate, while backupDB and copyDirectory open FileOutputStream
 * directly. Failures are mostly swallowed and reported as false, null, an empty string or missing
 * JSON keys.
 */
package com.raltavex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.velsatra.votok.Account;
import com.velsatra.votok.App;
import com.velsatra.votok.Const;
import com.velsatra.votok.ErrorLog;
import com.velsatra.votok.HomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public void init() {
        TextLog.o(TAG, "****init!");
    }

    public static boolean isFile(String filePath) {
        File file = new File(filePath);
        return file.isFile();
    }

    public static boolean isDir(String filePath) {
        File file = new File(filePath);
        return file.isDirectory();
    }

    /**
     * Only paths under Const.FILEPATH_ROOT or Const.FILEPATH_IROOT may be modified
     */
    public static boolean isOkToBeModified(String target, Context context) {
        boolean result = false;
        // Canonicalising resolves ".." and symbolic links before the prefix test; for example,
        // "/root/../other" becomes "/other" and is refused. getCanonicalPathOfFile yields "" on
        // IOException, and the emptiness checks below then refuse it.
        target = FileUtil.makeFilePathWithoutDoubleSlashes(FileUtil.getCanonicalPathOfFile(new File(target)));
        // The root must match at index 0, and an empty root or target never counts. The second
        // test can also set the result, so a match on either root is enough.
        if (target.indexOf(Const.FILEPATH_ROOT) == 0 && !Const.FILEPATH_ROOT.equals("") && !target.equals("")) result = true;
        if (target.indexOf(Const.FILEPATH_IROOT) == 0 && !Const.FILEPATH_IROOT.equals("") && !target.equals("")) result = true;
        return result;
    }

    public static String internalFilePath(Context context) {
        String returnValue = "";

        try {
            if (context != null) {
                // Appending "/" and then collapsing double slashes leaves exactly one trailing
                // slash.
                returnValue = FileUtil.getCanonicalPathOfFile(context.getFilesDir()) + "/";
                returnValue = FileUtil.makeFilePathWithoutDoubleSlashes(returnValue);
            }
        } catch (Exception e) {

        }

        return returnValue;
    }

    /**
     * copy a file to a destination that may be modified, reporting size, model, completion and elapsed time
     */
    public static JSONObject copyFileDB(File paramInput, File paramOutput, Context context){
        // Keys are added only along the path taken, so a refused destination returns an empty
        // object.
        JSONObject result = new JSONObject();

        boolean isDestinationOk = FileUtil.isOkToBeModified(FileUtil.getCanonicalPathOfFile(paramOutput), context);

        if (isDestinationOk) {
            try {
                long pointTime = System.currentTimeMillis();

                // A copy happens only if the source is an existing file and the destination does
                // not exist yet; otherwise only "time" is recorded.
                if (paramInput.isFile() && !paramOutput.isFile())
                {
                    result.put("size", paramInput.length());
                    result.put("model", Build.MODEL);

                    InputStream in = new FileInputStream(paramInput);
                    // null when the path may not be modified
                    OutputStream out = FileUtil.safeFileOutputsStream(paramOutput.toString(), context);

                    try {
                        // When out is null nothing is written and "complete" stays unset.
                        if (out != null) {
                            byte[] buf = new byte[4096];
                            int len;
                            try {
                                while ((len = in.read(buf)) >= 0) {
                                    out.write(buf, 0, len);
                                }
                            }
                            finally {
                                out.close();
                            }
                        }
                    }
                    finally {
                        in.close();
                    }
                    // "complete" is set only when the destination exists with the same byte length
                    // as the source.
                    if (FileUtil.isFile(paramOutput.toString()) && paramOutput.length() == paramInput.length()) result.put("complete", true);
                }

                // Elapsed milliseconds, recorded even when the copy was skipped.
                result.put("time", System.currentTimeMillis() - pointTime);
            }
            catch (Exception e) {
                try {
                    // The inner catch absorbs a JSONException from put, so this method never
                    // throws.
                    result.put("err", ErrorLog.StackTraceToString(e));
                }
                catch (Exception ee) {};
            }
        }
        return result;
    }

    /**
     * Same copy and length check as copyFileDB, without the isOkToBeModified gate. Returns true
     * only if the destination did not exist beforehand and ends with the source's length. A
     * missing source, an existing destination or any exception gives false.
     */
    public static boolean backupDB(File paramInput, File paramOutput, Context context){
        try {
            if (paramInput.isFile() && !paramOutput.isFile())
            {
                InputStream in = new FileInputStream(paramInput);
                OutputStream out = new FileOutputStream(paramOutput.toString());

                byte[] buf = new byte[4096];
                int len;
                try {
                    while ((len = in.read(buf)) >= 0) {
                        out.write(buf, 0, len);
                    }
                }
                finally {
                    out.close();
                    in.close();
                }

                if (paramOutput.isFile() && paramOutput.length() == paramInput.length()) {
                    return true;
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns {path, type}. The external files directory is preferred when Account.isExMount
     * reports it and the test flag is off; otherwise the internal files directory is used.
     */
    public static String[] getAppPath(Context context) {

        File dir;
        String path = "";
        String type = "";

        boolean isRemovableAvailable = Account.isExMount(context);

        if (isRemovableAvailable && !Const.TESTMODE_OF_GETROOTPATHMETHOD) {
            dir = context.getExternalFilesDir(null);
            type = Const.STORAGE_MODE_EXTERNAL;
        } else {
            dir = context.getFilesDir();
            type = Const.STORAGE_MODE_INTERNAL;
        }

        // A null directory leaves the path as "/", which then goes through the same check below.
        if (dir != null) path = dir.getAbsolutePath();

        path = path + "/";

        path = FileUtil.makeFilePathWithoutDoubleSlashes(path);

        File finalCheck = new File(path);
        // Both entries become empty unless the path is a readable, writable directory.
        if (!finalCheck.isDirectory() || !finalCheck.canWrite() || !finalCheck.canRead()) {
            path = "";
            type = "";
        }

        String[] result = { path, type };
        return result;
    }

    /**
     * True only for a non-empty Const.FILEPATH_ROOT that is a readable, writable directory.
     */
    public static boolean isRootOk() {
        boolean result = false;

        if (!Const.FILEPATH_ROOT.equals("")) {
            File rootCheck = new File(Const.FILEPATH_ROOT);
            if (rootCheck.isDirectory() && rootCheck.canWrite() && rootCheck.canRead()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Probes the root by writing "testString" to a writingTest file. It returns true only if the
     * file then has a length of 10, the byte count of that ASCII text. The probe file is left in
     * place.
     */
    public static boolean checkWritable(Context context) {

        if (FileUtil.isRootOk()) {

            String path = Const.FILEPATH_ROOT + "/" + "writingTest";

            // Any old probe file is removed first through the gated removeItem.
            if (new File(path).isFile()) FileUtil.removeItem(path, context);

            byte[] source = "testString".getBytes();

            if (writeBytesOnFile(source, path, context)) {
                long length = new File(path).length();
                if (10 == length) return true;
            }
        }

        return false;
    }

    /**
     * Takes the directory part depth times. For example, "/a/b/c.txt" gives "/a/b/" at depth 1 and
     * "/a/" at depth 2, because split drops the trailing empty piece of "/a/b/". A depth of 0
     * returns the source unchanged.
     */
    public static String getParentPath(String source, int depth) {
        String result = source;
        for (int i = 0; i < depth; i++) {
            result = getSeperatedPathToDirAndFile(makeFilePathWithoutDoubleSlashes(result).replaceAll("//$", ""))[0];
            result = makeFilePathWithoutDoubleSlashes(result);
        }
        return result;
    }

    public static String makeFilePathWithoutDoubleSlashes(String path) {
        if (path.toLowerCase().indexOf("http://") != 0 && path.toLowerCase().indexOf("https://") != 0) {
            while (path.indexOf("//") != -1) path = path.replace("//", "/");
        }
        return path;
    }

    public static String[] getSeperatedPathToDirAndFile(String path) {

        path = FileUtil.makeFilePathWithoutDoubleSlashes(path);

        // Index 0 is skipped below because it holds the empty piece before a leading slash. For
        // example, "/a/b/c" splits into ["", "a", "b", "c"], giving "/a/b/" and "c".
        String[] array = path.split("/");

        String dirPath = "";
        for (int i = 1; i < array.length - 1; i++) {
            dirPath = dirPath + "/" + array[i];
        }
        dirPath = dirPath + "/";

        String filePath = "";
        // "/" splits into an empty array, so this guard leaves the file part as "" and the
        // directory part as "/".
        if (array.length - 1 > -1) filePath = array[array.length - 1];

        String[] result = {dirPath, filePath};
        return result;
    }

    /**
     * IOException is ignored, and the text is encoded with the platform default charset. A refused
     * path or a null stream writes nothing.
     */
    public static void writeTextOnFile(String filePath, String text, Context context) {

        if (isOkToBeModified(filePath, context)) {
            try {
                FileOutputStream fos = FileUtil.safeFileOutputsStream(filePath, context);
                // fos is null when the file cannot be opened
                if (fos != null) {
                    try {
                        fos.write(text.getBytes());
                    }
                    finally {
                        fos.close();
                    }
                }
            }
            catch (IOException ioe) { }
        }
    }

    /**
     * The result depends only on whether a file is at the path after the write attempt. A refused
     * path gives false without touching the file.
     */
    public static boolean writeBytesOnFile(byte[] source, String filePath, Context context) {

        boolean result = false;

        if (isOkToBeModified(filePath, context)) {

            try {
                FileOutputStream fos = FileUtil.safeFileOutputsStream(filePath, context);
                if (fos != null) {
                    fos.write(source);
                    fos.close();
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (new File(filePath).isFile()) result = true;
        }

        return result;
    }

    /**
     * Returns only the first line. It returns null for an empty file, a missing file or a read
     * error.
     */
    public static String readTextOnFileInStorage(String filePath) {

        String result = null;

        try {

            File file = new File(filePath);

            InputStream is =  new FileInputStream(file);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            result = reader.readLine();
            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        };

        return result;
    }

    /**
     * Existence is tested by opening and closing the asset; an IOException counts as absent.
     */
    public static boolean getIfFileDoesExistOnAsset(Context context, String fileName) {

        AssetManager assetManager = context.getAssets();

        try {
            assetManager.open(fileName).close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        };

        return false;
    }

    /**
     * Reads the whole asset in 8192-character chunks with the default charset. It returns null
     * when the asset is absent.
     */
    public static String readTextOnFileInAsset(Context context, String fileName) {

        String result = null;

        boolean isFileInAsset = getIfFileDoesExistOnAsset(context, fileName);

        if (isFileInAsset) {

            InputStream is;
            InputStreamReader isr;
            StringBuilder sb = null;

            try {
                is = context.getAssets().open(fileName);

                isr = new InputStreamReader(is);
                sb = new StringBuilder();
                char[] buf = new char[8192];

                int read;

                while ((read = isr.read(buf)) != -1) {
                    sb.append(buf, 0, read);
                }

                isr.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // text read so far is returned even after a read error
            result = sb.toString();
        }

        return result;
    }

    /**
     * For a file: URI the path part is returned directly. Otherwise the content resolver from
     * App.getContext() is queried for the MediaColumns.DATA column of the first row.
     */
    public static String getRealPathFromURI(Uri uri) {
        String result = "";
        String uriString = uri.toString();
        if (uriString.startsWith("file:")) {
            result = uri.getPath();
        }
        else {
            ContentResolver cr = App.getContext().getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Returns "" on IOException; isOkToBeModified treats that as a refused path.
     */
    public static String getCanonicalPathOfFile(File file) {
        String result = "";
        try {
            result = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike copyFileDB and backupDB, this overwrites an existing destination, because
     * FileOutputStream truncates it. The result is true once the stream loop finishes without
     * IOException, and lengths are not compared.
     */
    public static boolean copyFile(File sourceFile, File desFile, Context context) {
        boolean result = false;
        boolean isDestinationOk = FileUtil.isOkToBeModified(FileUtil.getCanonicalPathOfFile(desFile), context);

        if (isDestinationOk) {
            try {
                InputStream in = new FileInputStream(sourceFile);
                boolean isCopied = false;
                try {
                    OutputStream out = FileUtil.safeFileOutputsStream(desFile.toString(), context);
                    if (out != null) {
                        byte[] buf = new byte[4096];
                        int len;
                        try {
                            while ((len = in.read(buf)) >= 0) {
                                out.write(buf, 0, len);
                            }
                        }
                        finally {
                            out.close();
                        }
                        isCopied = true;
                    }
                }
                finally {
                    in.close();
                }
                result = isCopied;
            } catch (IOException ioe) { }
        }

        return result;
    }

    /**
     * Recursive and ungated. Nothing happens if the source is not a directory or the target is a
     * file. Missing target directories are created, and existing target files are kept. An
     * IOException on one file is ignored, so the remaining entries still copy.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation, Context context){
        if (sourceLocation.isDirectory()){
            if (!targetLocation.isFile()) {
                if (!targetLocation.isDirectory()) targetLocation.mkdirs();
                for (File f : sourceLocation.listFiles()) {
                    File to = new File(targetLocation.getAbsolutePath() + File.separator + f.getName());
                    if (f.isDirectory()) {
                        to.mkdir();
                        copyDirectory(f, to, context);
                    } else {
                        if (f.isFile() && !to.isFile()) {
                            try {
                                InputStream in = new FileInputStream(f);
                                OutputStream out = new FileOutputStream(to.toString());
                                byte[] buf = new byte[4096];
                                int len;
                                try {
                                    while ((len = in.read(buf)) >= 0) {
                                        out.write(buf, 0, len);
                                    }
                                }
                                finally {
                                    out.close();
                                    in.close();
                                }
                            } catch (IOException ioe) { }
                        }
                    }
                }
            }
        }
    }

    public static void removeItem(String path, Context context){
        boolean isBadTerm = false;
        path = FileUtil.makeFilePathWithoutDoubleSlashes(path);

        isBadTerm = !isOkToBeModified(path, context);
        if (!isBadTerm) {
            File toBeRemovedContact = new File(path);
            // delete children repeatedly until the directory is empty, or a pass leaves as many
            // children as the one before (they cannot be deleted), then the directory itself
            if (toBeRemovedContact.isDirectory()) {
                // count starts at 1 so the listing runs at least once; the loop repeats until the
                // directory lists no children or a pass removes none.
                for(int count = 1, left = -1; count > 0 && count != left; left = count, count = toBeRemovedContact.list().length) {
                    // Trace: with two children that cannot be deleted, the first pass ends with
                    // left 1 and count 2, so a second pass runs. It ends with left 2 and count 2,
                    // and the loop stops.
                    String[] children = toBeRemovedContact.list();
                    for(String child : children){
                        File toBeRemovedChild = new File(path+File.separatorChar+child);
                        if(toBeRemovedChild.isDirectory()) {
                            // Subdirectories are emptied through the same gated recursion before
                            // this pass counts its children.
                            removeItem(path + File.separatorChar + toBeRemovedChild.getName(), context);
                        } else {
                            safeDeleteItem(toBeRemovedChild, context);
                        }
                    }
                }
                safeDeleteItem(toBeRemovedContact, context);

            }
            // For a plain file this is the only delete. For a directory it follows the one above
            // and does nothing once the directory is gone, since safeDeleteItem checks that the
            // item exists.
            safeDeleteItem(toBeRemovedContact, context);
        }
    }

    /**
     * Returns a FileOutputStream only for paths that may be modified, otherwise or on failure null
     */
    public static FileOutputStream safeFileOutputsStream(String filePath, Context context) {
        FileOutputStream fos = null;
        boolean isFileOk = isOkToBeModified(filePath, context);
        if (isFileOk) {
            try {
                // FileOutputStream truncates an existing file. A missing parent directory raises
                // FileNotFoundException, which leaves the result null.
                fos = new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fos;
    }

    public static void safeDeleteItem(File item, Context context){
        boolean isDestinationOk = isOkToBeModified(item.toString(), context);
        // The boolean from delete is ignored, and File.delete fails on a directory that still has
        // children.
        if (isDestinationOk && (item.isDirectory() || item.isFile())) item.delete();
    }

    public static File getDownloadPath() {
        // Returns the app-specific external Downloads directory obtained from the HomeActivity
        // context.
        return (((HomeActivity) HomeActivity.getContext()).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    public static File getBackupPath(){
        File downloadPath = FileUtil.getDownloadPath();
        Log.d("PATH", "PATH" + downloadPath.getAbsolutePath());
        try {
            if (!downloadPath.isDirectory()) downloadPath.mkdirs();
        } catch (Exception ee) {}
        int cnt = 0;
        while (true) {
            File nextDir = new File(downloadPath.getAbsolutePath() + "/moksoritok_backup_" + cnt + "/");
            // Returns the first moksoritok_backup_N name, counting from 0, that exists as neither
            // a file nor a directory, without creating it. For example, if _0 and _1 exist, _2 is
            // returned.
            if (!nextDir.isFile() && !nextDir.isDirectory()) return nextDir;
            else cnt++;
        }
    }

    /**
     * Recursively walks source and maps each file into dir2 by replacing the dir1 prefix, so with
     * dir1 /a and dir2 /b, the file /a/x/f maps to /b/x/f. This needs source to lie under dir1. A
     * file is added when its counterpart is missing or differs in length, and the passed list is
     * appended to and returned.
     */
    public static ArrayList<File> checkBackupProper(File source, File dir1, File dir2, ArrayList<File> mergeList) {
        // check merge list
        if (source.isDirectory()) {
            for (File c : source.listFiles()) {
                if (c.isDirectory()) {
                    mergeList = checkBackupProper(c, dir1, dir2, mergeList);
                }
                else {
                    File counterpart = new File(dir2.getAbsolutePath() + c.getAbsolutePath().substring(dir1.getAbsolutePath().length()));
                    if (!c.isFile() || !counterpart.isFile() || c.length() != counterpart.length())
                        mergeList.add(c);
                }
            }
        }
        return mergeList;
    }

}
