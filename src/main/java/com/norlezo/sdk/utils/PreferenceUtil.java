/*
 * Wraps SharedPreferences for login data: one private file keeps the last account and password
 * plus a history of up to five accounts, another keeps per-account counters for a phone-binding
 * prompt, and generic helpers read, write and clear any named preference file. History lives as
 * two parallel pipe-separated strings, one of accounts and one of passwords, where the same index
 * belongs together, newest first. saveAccountInfo records a login in both places, getAccounts
 * turns the history back into single-entry maps, and the list overload of saveAccount rewrites the
 * history from such a list.
 */
package com.norlezo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于preference存储的管理
 */
public class PreferenceUtil {

    // 缓存存储的键值
    private final static String LAST_ACCOUNT_KEY = "last_account";
    private final static String LAST_PWD_KEY = "last_password";
    private final static String ACCOUNT_KEY = "account";
    private final static String PWD_KEY = "password";

    /**
     * A regex, because String.split treats its argument as one: a bare "|" would match the empty
     * string and split between every character. Joining code uses the literal "|" instead.
     */
    private final static String separator = "\\|";// 分隔符
    /**
     * Account data and phone-binding counters are kept in separate preference files.
     */
    private static final String AccountPF = "data_acc";// file
    private static final String BindInfoPF = "data_bind";// file

    /**
     * 保存用户信息(最后一次登录和历史记录)
     *
     * @param context
     * @param account
     * @param password
     */
    public static void saveAccountInfo(Context context, String account, String password) {
        // 保存最后登录用户名密码
        saveLastAccount(context, account, password);

        // 保存用户登录用户名密码历史记录
        saveAccount(context, account, password);
    }

    /**
     * 保存最后一次登录的用户名和密码
     *
     * @param context
     * @param account
     * @param password
     */

    private static void saveLastAccount(Context context, String account,
                                        String password) {
        // Overwrites the previous last login, independent of the history list.
        SharedPreferences pref = context.getSharedPreferences(AccountPF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(LAST_ACCOUNT_KEY, account);
        editor.putString(LAST_PWD_KEY, password);

        // apply() queues the write asynchronously, unlike the commit() used by the generic helpers
        // below.
        editor.apply();
    }

    /**
     * 保存账号和密码
     * 多个曾经登陆过的账号格式是以｜相隔
     */

    private static void saveAccount(Context context, String account, String password) {
        // Both strings come from the same file and must stay index-aligned; a missing key gives
        // "".
        String savedAccountsStr = PreferenceUtil.getStrByPref(context,
                PreferenceUtil.ACCOUNT_KEY, "", PreferenceUtil.AccountPF);
        String savedPwdStr = PreferenceUtil.getStrByPref(context,
                PreferenceUtil.PWD_KEY, "", PreferenceUtil.AccountPF);

        // The separator is added only when history exists, so a first save stores a single entry
        // with no leading pipe.
        if (!TextUtils.isEmpty(savedAccountsStr)) {
            savedAccountsStr = "|" + savedAccountsStr;
            savedPwdStr = "|" + savedPwdStr;
        }

        // Prepending puts the new login at index 0; e.g. history "b|a" / "pb|pa" plus a with pa2
        // becomes "a|b|a" / "pa2|pb|pa".
        savedAccountsStr = account + savedAccountsStr;
        savedPwdStr = password + savedPwdStr;

        String[] accountArr = savedAccountsStr.split(separator);
        String[] pwdArr = savedPwdStr.split(separator);

        // 保存用户名和密码的map, 重复的用户名保留最新的密码
        Map<String, String> accMap = new HashMap<String, String>();
        // Walking from the end lets the newest entry for a repeated name write last, so in the
        // example a maps to pa2 rather than pa.
        for (int i = accountArr.length - 1; i >= 0; i--) {
            accMap.put(accountArr[i], pwdArr[i]);
        }

        // 去除重复的用户名
        List<String> result = new ArrayList<String>();
        // Keeps each name's first, newest position in order: the example becomes [a, b].
        for (int i = 0; i < accountArr.length; i++) {
            boolean flag = false;
            for (int j = 0; j < result.size(); j++) {// 查重
                if (accountArr[i].equals(result.get(j))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {// 不重复
                result.add(accountArr[i]);
            }
        }
        accountArr = result.toArray(new String[result.size()]);
        // 存储数量不超过5的账号密码，多余的去掉
        if (accountArr.length > 5) {
            // Only the five newest distinct accounts survive; older ones drop out of both strings.
            String[] newAccountArr = new String[5];
            System.arraycopy(accountArr, 0, newAccountArr, 0, 5);
            accountArr = newAccountArr;
        }

        // Passwords are rebuilt from the map to line up with the deduplicated accounts, giving
        // "a|b" / "pa2|pb" in the example.
        String[] newPwdArr = new String[accountArr.length];
        for (int i = 0; i < accountArr.length; i++) {
            newPwdArr[i] = accMap.get(accountArr[i]);
        }

        SharedPreferences pref = context.getSharedPreferences(AccountPF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(ACCOUNT_KEY, arrToStr(accountArr));
        editor.putString(PWD_KEY, arrToStr(newPwdArr));

        editor.apply();
    }

    /**
     * 打开用户名下拉框时去掉被删除的用户名
     *
     * @param context
     * @param accountList
     */
    public static void saveAccount(Context context,
                                   List<Map<String, String>> accountList) {

        // Only the first entry of each map is used, and the list order becomes the stored order.
        int size = accountList.size();
        String account = "";
        String pwd = "";

        // An empty list stores empty strings for both keys, which getAccounts reads as no history.
        if (size != 0) {
            for (Map<String, String> map : accountList) {
                account = account + "|" + map.entrySet().iterator().next().getKey();
                pwd = pwd + "|" + map.entrySet().iterator().next().getValue();
            }

            // Drops the leading pipe built up by the loop; e.g. [{a=pa}, {b=pb}] gives "|a|b" and
            // then "a|b".
            account = account.substring(1, account.length());
            pwd = pwd.substring(1, pwd.length());
        }

        SharedPreferences pref = context.getSharedPreferences(AccountPF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(ACCOUNT_KEY, account);
        editor.putString(PWD_KEY, pwd);

        editor.apply();
    }

    /**
     * 读取该帐号应显示多少次绑定手机的提示
     *
     * @param context
     * @param account 帐号，以此作为记录帐号提示次数的key
     * @return
     */

    public static int getShowBindHintTime(Context context, String account) {
        SharedPreferences pref = context.getSharedPreferences(BindInfoPF,
                Context.MODE_PRIVATE);
        // Accounts with no stored count start at 3.
        int time = pref.getInt(account, 3);

        int result = time;

        // The stored count runs 2, 1, then wraps to 3, so successive calls return 3, 2, 1, 3, 2,
        // 1; the returned value is the one read before the decrement.
        if (time == 1) {
            time = 4;
        }

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(account, time - 1);
        editor.apply();

        return result;
    }

    /**
     * 将用户名密码之类的数组以｜相隔拼接为字符串，方便保存
     *
     * @param arr
     * @return
     */
    private static String arrToStr(String[] arr) {
        // Joins with the literal pipe and no trailing separator; an empty array gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            builder.append(arr[i]);
            if (i + 1 != arr.length) {// 非最后一个
                builder.append("|");
            }
        }

        return builder.toString();
    }

    /**
     * 获取上一次的用户名
     *
     * @return 上一次登录的用户名
     */
    public static String getLastAccount(Context context) {
        return getStrByPref(context, LAST_ACCOUNT_KEY, "", AccountPF);
    }

    /**
     * 获取上一次的密码
     *
     * @return 上一次登录的密码
     */
    public static String getLastPwd(Context context) {
        return getStrByPref(context, LAST_PWD_KEY, "", AccountPF);
    }

    /**
     * 返回使用过的账号列表
     *
     * @param context
     * @return
     */

    public static List<Map<String, String>> getAccounts(Context context) {
        List<Map<String, String>> accountList = new ArrayList<Map<String, String>>();
        String savedAccountStr = getStrByPref(context, ACCOUNT_KEY, "",
                AccountPF);
        String savedPwdStr = getStrByPref(context, PWD_KEY, "", AccountPF);
        // Both strings must be non-empty, otherwise an empty list is returned.
        if (!TextUtils.isEmpty(savedAccountStr)
                && !TextUtils.isEmpty(savedPwdStr)) {
            String[] accountArr = savedAccountStr.split(separator);

            String[] pwdArr = savedPwdStr.split(separator);

            // Pairs by index, so the result keeps the stored newest-first order with one
            // single-entry map per account.
            for (int i = 0; i < accountArr.length; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(accountArr[i], pwdArr[i]);
                accountList.add(map);
            }
        }
        return accountList;
    }

    /**
     * 通过preference，以key-value形式存储
     *
     * @param context  上下文
     * @param key      键
     * @param value    值
     * @param fileName 文件名字
     */
    public static void saveByPref(Context context, String key, String value,
                                  String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // commit() writes synchronously; its success result is discarded.
        pref.edit().putString(key, value).commit();
    }

    /**
     * 通过preference，返回key-value形式中的String类型
     *
     * @param context  上下文
     * @param key      键
     * @param defValue 值
     * @param fileName 文件名字
     * @return
     */
    static String getStrByPref(Context context, String key, String defValue,
                               String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * 通过preference，返回key-value形式中的int类型
     *
     * @param context  上下文
     * @param key      键
     * @param defInt   值
     * @param fileName 文件名字
     * @return
     */
    public static int getIntByPref(Activity context, String key, int defInt,
                                   String fileName) {
        // The default is passed as text, e.g. defInt 5 becomes "5", so a missing key parses back
        // to the same number.
        String saveInt = getStrByPref(context, key, "" + defInt, fileName);
        int realInt = defInt;
        if (saveInt != null && saveInt.length() > 0) {
            realInt = Utils.getIntFromString(saveInt, defInt);
        }
        return realInt;
    }

    /**
     * 清除文件
     *
     * @param context  上下文
     * @param fileName 文件名字
     */
    public static void clearFileByPref(Context context, String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // Removes every key in that preference file.
        pref.edit().clear().commit();
    }

    /**
     * 清除文件中的某一个键值
     *
     * @param context  上下文
     * @param fileName 文件名字
     * @param key      需要删除的key
     */
    private static void removeKeyByPref(Context context, String fileName,
                                        String key) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        pref.edit().remove(key).commit();
    }

}
