/*
 * Persists small string settings, preferring a private key=value file under the app's files
 * directory and falling back to SharedPreferences under one fixed preference name. The file route
 * is taken only while external storage reports itself mounted; otherwise, or when a file write
 * fails, reads and writes go to preferences. Each save reads the whole file into a map, changes
 * one entry and rewrites everything. Reads try the file first and then preferences, so a key can
 * live in either store; integers are kept as their decimal text.
 */
package com.norlezo.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * SDKLoginActivity账号相关信息
     */
    public static String EG_ACC_CURSOR = "eg_cursor";
    /**
     * Key names callers pass to readString and saveString; they are public and non-final, so any
     * code can reassign them.
     */
    public static String EG_SDK_LOGIN_NAME = "eg_account";
    public static String EG_SDK_LOGIN_OLDPWD = "eg_oldPwd";
    public static String EG_SDK_LOGIN_NEWPWD = "eg_newPwd";
    public static String EG_ACC_LOGIN_TYPE = "eg_type";
    public static String EG_SDK_DEVICEREG = "devicereg";

    /**
     * 用于设置preference标识
     */
    private static String EG_SDK_PREF_TAG = "com.enjoygame.sdk.acc2";

    /**
     * 用于设置存储sdk文件的目录(应用私有目录下, 其他应用不可读)
     */
    private static String EG_SDK_FILE_DIR = "/com.enjoygame.sdk2";

    /**
     * 用于设置存储配置文件的文件名
     */
    private static String EG_SDK_FILE_NAME = "/acc";

    /**
     * 判断sd卡是否存在
     *
     * @return
     */
    public static boolean isSdCardExist() {
        // Decides only which store is used: the file it gates lives in the internal directory
        // returned by getFilesDir.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * A missing key comes back as "" from readString, which leaves defaultVal; otherwise the text
     * goes to Utils.getIntFromString with defaultVal passed along as its fallback argument.
     */
    public static int readInt(Context context, String strKey, int defaultVal) {
        String res = readString(context, strKey);
        if (res != null && res.length() > 0) {
            defaultVal = Utils.getIntFromString(res, defaultVal);
        }
        return defaultVal;
    }

    /**
     * Returns the file's value when the file holds the key, else the preference value, else ""; a
     * key present in the file with an empty value still wins over preferences.
     */
    public static String readString(Context context, String strKey) {
        Map<String, String> prefs = null;
        if (isSdCardExist()) {
            prefs = readPrefsFromFile(context);
            if (prefs != null && prefs.containsKey(strKey)) {
                return prefs.get(strKey);
            }
            return PreferenceUtil.getStrByPref(context, strKey, "", EG_SDK_PREF_TAG);
        } else {
            return PreferenceUtil.getStrByPref(context, strKey, "", EG_SDK_PREF_TAG);
        }
    }

    public static void saveInt(Context context, String key, int value) {
        saveString(context, key, String.valueOf(value));
    }

    /**
     * File first when storage is mounted, preferences only if that was skipped or failed; a
     * successful file write leaves any older preference value for the key in place, though
     * readString prefers the file's copy.
     */
    public static void saveString(Context context, String key, String value) {
        boolean isSuccess = false;

        if (isSdCardExist()) {
            // A missing or unreadable file yields null, so the save starts from an empty map and
            // the rewritten file then holds only this key.
            Map<String, String> prefs = readPrefsFromFile(context);
            if (prefs == null) {
                prefs = new HashMap<String, String>();
            }
            prefs.put(key, value);

            isSuccess = writePrefsToFile(context, prefs);

            if (isSuccess) {
                return;
            }
        }

        PreferenceUtil.saveByPref(context, key, value, EG_SDK_PREF_TAG);
    }

    /**
     * Reads the whole file in one call, sized by available(), and parses it with getKeyValueMap;
     * returns null for a missing or empty file or any exception, and hands the stream to
     * IOUtils.closeInputStream in every case.
     */
    private static Map<String, String> readPrefsFromFile(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath()
                + EG_SDK_FILE_DIR + EG_SDK_FILE_NAME;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);

            int len = fis.available();

            if (len > 0) {
                byte[] b = new byte[len + 1];

                int readLen = fis.read(b);
                if (readLen > 0) {
                    String content = new String(b);

                    return getKeyValueMap(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeInputStream(fis);
        }

        return null;
    }

    /**
     * Parses "key=value|key=value": pieces are split on the pipe, escaped because split takes a
     * regex, then at the first '=' only, so "a=1|b=x=y" gives a to 1 and b to x=y. Pieces with no
     * '=' or a leading '=' are dropped, and a repeated key keeps its last value.
     */
    private static Map<String, String> getKeyValueMap(String content) {
        Map<String, String> map = new HashMap<String, String>();
        String[] entries = content.split("\\|");
        for (String entry : entries) {
            int index = entry.indexOf("=");
            if (index > 0) {
                String[] keyValue = entry.split("=", 2);
                if (keyValue.length >= 2) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        }

        return map;
    }

    /**
     * Creates the one-level directory under the files directory if needed and returns false if it
     * still doesn't exist, which sends saveString and clearPrefs to their preference fallback;
     * otherwise the result is what IOUtils.writeMapByOs reports.
     */
    private static boolean writePrefsToFile(Context context, Map<String, String> prefs) {
        String path = context.getFilesDir().getAbsolutePath() + EG_SDK_FILE_DIR;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        if (!file.exists()) {
            return false;
        }

        String filePath = file.getAbsolutePath() + EG_SDK_FILE_NAME;
        File prefsFile = new File(filePath);

        return IOUtils.writeMapByOs(prefs, prefsFile);
    }

    /**
     * 清除所有登陆的相关内容
     */
    public static void clearPrefs(Context context) {
        // An empty map written to the file counts as cleared; preferences are cleared only when
        // the file route is skipped or fails, so keys saved there earlier stay readable through
        // readString's fallback.
        boolean isSuccess = false;

        if (isSdCardExist()) {
            isSuccess = clearPrefsOfFile(context);
            if (isSuccess) {
                return;
            }
        }

        PreferenceUtil.clearFileByPref(context, EG_SDK_PREF_TAG);
    }

    private static boolean clearPrefsOfFile(Context context) {
        return writePrefsToFile(context, new HashMap<String, String>());
    }
}
