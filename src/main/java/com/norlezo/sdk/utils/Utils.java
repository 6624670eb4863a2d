/*
 * Static helpers shared across the SDK: gated debug logging, MD5 request signing, manifest
 * meta-data reads, device identifiers, and form checks that show a toast when input is rejected.
 * getMd5Sign builds a source string from a fixed set of keys plus the configured game key and
 * hands it to md5Sign for hex encoding. The only mutable state is lastClickTime, which isFastClick
 * reads and overwrites on every call, and isDebug, which decides whether log prints anything.
 */
package com.norlezo.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.mgr.NetWorkMgr;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Time in milliseconds of the previous isFastClick call; it starts at 0, so the first call
     * always counts as slow.
     */
    private static long lastClickTime = 0;                  // 上次点击的时间
    /**
     * While false, both log overloads print nothing, whereas logE prints regardless.
     */
    private static boolean isDebug = false;

    public static void log(String TAG, String info) {
        if (isDebug) {
            Log.i(TAG, info); //打印信息
        }
    }

    public static void log(String info) {
        log("debug-data", info);
    }

    public static void logE(String info) {
        Log.e("debug-error", info);
    }

    /**
     * Any parse failure, including null or text such as "12a", returns defValue instead of
     * throwing.
     */
    protected static int getIntFromString(String str, int defValue) {
        int nRet = defValue;
        try {
            nRet = Integer.parseInt(str);
        } catch (Exception e) {
        }

        return nRet;
    }

    public static String getSDKVersion() {
        return "1";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 只对gameId、channel、deviceId、passportId中非空的参数按key排序后拼接，再加上gameKey做MD5签名
     */
    public static String getMd5Sign(Map<String, String> params) {
        // Sorting fixes the order as channel, deviceId, gameId, passportId. For params {gameId=7,
        // type=2, phoneNumber=...} the source is "gameId=7&key=" followed by the game key.
        StringBuilder src = new StringBuilder();
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        List<String> containKeyList = new ArrayList<>();
        containKeyList.add("gameId");
        containKeyList.add("channel");
        containKeyList.add("deviceId");
        containKeyList.add("passportId");

        for (String key : keys) {
            if (!TextUtils.isEmpty(params.get(key))
                    && (key.equals(containKeyList.get(0)) || key.equals(containKeyList.get(1)) || key.equals(containKeyList.get(2)) || key.equals(containKeyList.get(3)))) {
                if (src.length() > 0) {
                    src.append("&");
                }
                src.append(key).append("=").append(params.get(key));
            }
        }

        // The key part is always appended, so when no listed key has a value the source starts
        // with "&key=". SDKConstants.appInfo must be set before any signing.
        src.append("&key=").append(SDKConstants.appInfo.gameKey);
        return md5Sign(src.toString());
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; a missing
     * algorithm or charset becomes an unchecked RuntimeException.
     */
    public static String md5Sign(String string) {
        final byte[] digest;
        try {
            final byte[] defaultBytes = string.getBytes("UTF-8");
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            digest = algorithm.digest();
        } catch (final NoSuchAlgorithmException nsae) {
            throw new RuntimeException("Huh, MD5 should be supported?", nsae);
        } catch (final UnsupportedEncodingException nsae) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", nsae);
        }

        final StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (final byte digestByte : digest) {
            // toHexString drops leading zeros, so byte 0x0a alone would give "a"; the padding
            // turns it into "0a", keeping every byte at two characters.
            if ((digestByte & 0xff) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(digestByte & 0xFF));
        }
        return hexString.toString();
    }

    /**
     * Any failure, such as the app having no meta-data bundle, leaves the empty string; a missing
     * key instead yields null from Bundle.getString.
     */
    public static String getMetaString(Activity activity, String name) {
        String value = "";
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);
        } catch (Exception e) {
        }
        return value;

    }

    /**
     * A missing key and any failure both give 0, so a stored 0 cannot be told apart from an absent
     * entry.
     */
    public static int getMetaInt(Activity activity, String name) {
        int value = 0;
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(name, 0);
        } catch (Exception e) {
        }
        return value;

    }

    /**
     * 检测apk是否存在
     */
    private static boolean isAppExist(Activity context, String pkgName) {
        // Scans every installed package without stopping early; returns true if any package name
        // equals pkgName exactly.
        PackageManager pkManager = context.getPackageManager();
        List<PackageInfo> packages = pkManager.getInstalledPackages(0);
        boolean flag = false;
        for (PackageInfo packageInfo : packages) {
            String name = packageInfo.packageName;
            if (pkgName.equals(name)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取操作系统版本号
     *
     * @return 操作系统版本
     */
    public static String getOSVersion() {
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * 获取设备ID
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context ctx) {
        // Each fallback runs only when the earlier sources gave nothing usable: telephony device
        // id, then Build.SERIAL, then ANDROID_ID, then a fixed placeholder.
        String retString = null;
        // try to get device id
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions here, such as a SecurityException when the phone-state permission is
            // missing, are swallowed so the fallbacks still run.
            retString = tm.getDeviceId();
        } catch (Exception ignored) {
        }
        // use SERIAL instead
        try {
            if (null == retString) {
                retString = Build.SERIAL;
            }
        } catch (Exception ignored) {
        }
        // use android id instead
        if (null == retString || "unknown".equals(retString)) {
            // A serial of "unknown" is treated like null, so ANDROID_ID is tried next.
            retString = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (retString == null) {
            retString = "CannotGetDeviceId";
        }
        return retString;
    }

    /**
     * 判断是否是手机号
     */
    private static boolean isPhone(String str) {
        // The pattern is anchored at both ends: a three-character prefix from the listed groups
        // followed by exactly eight digits. No spaces or country code are allowed.
        String regExp = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean checkPhone(Context context, String phoneNum) {
        boolean flag = isPhone(phoneNum);
        if (!flag){
            SingleToast.showMiddleToast(context, "请输入手机号");
        }
        return flag;
    }

    /**
     * Accepts any text of four or more characters; null, empty or shorter input shows a toast and
     * returns false.
     */
    public static boolean checkVerifyCode(Context context, String verifyCode){
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() < 4){
            SingleToast.showMiddleToast(context, "验证码错误");
            return false;
        }
        return true;
    }

    /**
     * Only length is checked. Null, empty or fewer than six characters is rejected with a toast;
     * longer strings pass.
     */
    public static boolean checkPwd(Context context, String pwd){
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6){
            SingleToast.showMiddleToast(context, "密码长度必须为6-20位");
            return false;
        }
        return true;
    }

    /**
     * 检测有无网络
     */
    public static boolean checkNetWork(Context context) {
        boolean flag = NetWorkMgr.getInstance().hasNetWork(context);
        if (!flag) {
            SingleToast.showMiddleToast(context, "网络异常，请检查网络");
        }
        return flag;
    }

    /**
     * Returns true when less than 500 ms passed since the previous call. The timestamp is updated
     * on every call, including rejected ones. So calls at 1000, 1300 and 1900 ms return false,
     * true, false.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long timediff = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (timediff >= 500) {
            flag = false;
        }
        return flag;
    }

}
