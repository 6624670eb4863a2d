/*
 * Checks the SDK utilities' rules directly against the application context, without launching any
 * activity. It covers FileUtils storage, request signing, field checks with their toasts, the
 * fast-click guard, the saved-account list, the bind-hint counter, user JSON parsing, and how
 * Dispatcher maps login and pay results to the game's callbacks. Each test calls a utility and
 * inspects its return value, its toast or the state it stored.
 */
package com.norlezo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.model.DataUserInfo;
import com.norlezo.sdk.model.PaymentInfo;
import com.norlezo.sdk.model.UserInfo;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;

/** The rules that the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void smallStoreKeepsValuesInItsPrivateFileOrInPreferences() {
        // Even with external storage mounted, values must land under the app's private files
        // directory and create nothing on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.saveString(context, FileUtils.EG_SDK_LOGIN_NAME, "player71");
        FileUtils.saveInt(context, FileUtils.EG_ACC_LOGIN_TYPE, 7);
        FileUtils.saveString(context, FileUtils.EG_SDK_LOGIN_NEWPWD, "c2VjcmV0MQ==");
        assertEquals("player71", FileUtils.readString(context, FileUtils.EG_SDK_LOGIN_NAME));
        assertEquals(7, FileUtils.readInt(context, FileUtils.EG_ACC_LOGIN_TYPE, 0));
        assertEquals("c2VjcmV0MQ==", FileUtils.readString(context, FileUtils.EG_SDK_LOGIN_NEWPWD));
        assertTrue(new File(context.getFilesDir(), "com.enjoygame.sdk2/acc").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.enjoygame.sdk2").exists());
        // After clearing, readString gives "" and readInt gives back the caller's default (3
        // here).
        FileUtils.clearPrefs(context);
        assertEquals("", FileUtils.readString(context, FileUtils.EG_SDK_LOGIN_NAME));
        assertEquals(3, FileUtils.readInt(context, FileUtils.EG_ACC_LOGIN_TYPE, 3));

        // With storage removed, saving, reading and clearing still work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FileUtils.saveString(context, FileUtils.EG_SDK_LOGIN_NAME, "player72");
        assertEquals("player72", FileUtils.readString(context, FileUtils.EG_SDK_LOGIN_NAME));
        FileUtils.clearPrefs(context);
        assertEquals("", FileUtils.readString(context, FileUtils.EG_SDK_LOGIN_NAME));
    }

    @Test
    public void signCoversOnlyTheFourKeysSortedThenTheKey() {
        // Of the five params, type and the empty channel are left out. The rest are joined as k=v
        // with "&" in key order, then "&key=" plus gameKey is appended even when no pair precedes
        // it.
        SDKConstants.appInfo.gameKey = "key1";
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("passportId", "7");
        params.put("gameId", "20");
        params.put("channel", "");
        params.put("deviceId", "d1");
        assertEquals(Utils.md5Sign("deviceId=d1&gameId=20&passportId=7&key=key1"), Utils.getMd5Sign(params));
        assertEquals(Utils.md5Sign("&key=key1"), Utils.getMd5Sign(new HashMap<String, String>()));
        // Pins md5Sign to a fixed 32-character lowercase hex output for a fixed input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5Sign("abc"));
    }

    @Test
    public void fieldChecksAndTheirToasts() {
        // 138 and 147 prefixes pass. The 128 and 146 prefixes fail, as do ten- and twelve-digit
        // numbers.
        assertTrue(Utils.checkPhone(context, "13800138000"));
        assertTrue(Utils.checkPhone(context, "14700138000"));
        for (String phone : new String[]{"12800138000", "1380013800", "138001380001", "14600138000"}) {
            // Resetting before each call makes the checked toast come from that call alone.
            ShadowToast.reset();
            assertFalse(phone, Utils.checkPhone(context, phone));
            assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        }
        // A four-digit code passes and three digits fail; a password needs at least six
        // characters.
        assertTrue(Utils.checkVerifyCode(context, "1234"));
        assertFalse(Utils.checkVerifyCode(context, "123"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.checkPwd(context, "123456"));
        assertFalse(Utils.checkPwd(context, "12345"));
        assertEquals("密码长度必须为6-20位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClickWithinHalfASecondIsFast() throws Exception {
        // The fast-click window is reset first, so the first call counts as slow.
        Host.pause();
        assertFalse(Utils.isFastClick());
        // An immediate second call is fast, and after 550 ms, past the half-second window, a call
        // is slow again.
        assertTrue(Utils.isFastClick());
        Thread.sleep(550);
        assertFalse(Utils.isFastClick());
    }

    @Test
    public void savedAccountsAreNewestFirstWithoutRepeatsAndAtMostFive() {
        // Six names exceed the cap, so the oldest (a1) drops. Saving a3 again moves it to the
        // front with its new password, leaves no duplicate and makes it the last account.
        for (String name : new String[]{"a1", "a2", "a3", "a4", "a5", "a6"}) {
            PreferenceUtil.saveAccountInfo(context, name, "p" + name);
        }
        PreferenceUtil.saveAccountInfo(context, "a3", "new3");
        List<Map<String, String>> saved = PreferenceUtil.getAccounts(context);
        List<String> names = new ArrayList<>();
        for (Map<String, String> account : saved) {
            names.add(account.keySet().iterator().next());
        }
        assertEquals("[a3, a6, a5, a4, a2]", names.toString());
        assertEquals("new3", saved.get(0).get("a3"));
        assertEquals("a3", PreferenceUtil.getLastAccount(context));

        saved.remove(1);
        // saveAccount stores the list as given. Dropping index 1 (a6) leaves four entries with a5
        // at index 1.
        PreferenceUtil.saveAccount(context, saved);
        assertEquals(4, PreferenceUtil.getAccounts(context).size());
        assertEquals("pa5", PreferenceUtil.getAccounts(context).get(1).get("a5"));
        saved.clear();
        // An empty list stores and reads back as empty.
        PreferenceUtil.saveAccount(context, saved);
        assertTrue(PreferenceUtil.getAccounts(context).isEmpty());
    }

    @Test
    public void bindHintCountShowsOnTheFirstAndEveryThirdLogin() {
        StringBuilder shown = new StringBuilder();
        for (int login = 0; login < 7; login++) {
            // Each call counts for that name. Values above 2 come on calls 1, 4 and 7, so the hint
            // shows on the first and every third login.
            shown.append(PreferenceUtil.getShowBindHintTime(context, "player73") > 2 ? "y" : "n");
        }
        assertEquals("ynnynny", shown.toString());
        // A name never seen before starts at 3, so its first login shows the hint.
        assertEquals(3, PreferenceUtil.getShowBindHintTime(context, "other"));
    }

    @Test
    public void userJsonBindsWithAPhoneAndClearsWhenBad() {
        // The same user JSON is used with and without a phone number; only a non-empty phone sets
        // isBindPhone.
        String user = "{\"passportId\":\"1\",\"loginToken\":\"t\",\"username\":\"u\",\"imgUrl\":\"\",\"phoneNumber\":\"%s\"}";
        DataUserInfo bound = ParserJson.parserUserJson(String.format(user, "13800138000"));
        assertEquals("1", bound.uid);
        assertTrue(bound.isBindPhone);
        assertFalse(ParserJson.parserUserJson(String.format(user, "")).isBindPhone);
        // JSON missing the required fields yields a DataUserInfo with null fields and isBindPhone
        // false rather than an exception.
        DataUserInfo bad = ParserJson.parserUserJson("{\"passportId\":\"1\"}");
        assertNull(bad.uid);
        assertNull(bad.userName);
        assertFalse(bad.isBindPhone);
    }

    @Test
    public void loginAndPayResultsReachTheGame() {
        final List<String> calls = new ArrayList<>();
        Dispatcher.getInstance().setCpLoginNotifier(new LoginNotifier() {
            public void onLoginSuccess(UserInfo userInfo) { calls.add("success " + userInfo.uid); }
            public void onLoginFail(String msg) { calls.add("fail " + msg); }
            public void onLoginOut() { calls.add("out"); }
            public void onLoginCancel() { calls.add("cancel"); }
        });
        UserInfo user = new UserInfo();
        user.uid = "7";
        // Code 0 with a user means success and code 0 without a user means failure with "login
        // fail". Code 1 means cancel, and code 2 means failure with the given message. onLoginOut
        // is never reached here.
        Dispatcher.getInstance().notifyCpLoginResult(0, "ok", user);
        Dispatcher.getInstance().notifyCpLoginResult(0, "ok", null);
        Dispatcher.getInstance().notifyCpLoginResult(1, null, null);
        Dispatcher.getInstance().notifyCpLoginResult(2, "refused", null);
        assertEquals("[success 7, fail login fail, cancel, fail refused]", calls.toString());

        calls.clear();
        Dispatcher.getInstance().setPayNotifier(new PayNotifier() {
            public void onPaySuccess(PaymentInfo paymentInfo) { calls.add("success " + paymentInfo.msg); }
            public void onPayFail(String msg) { calls.add("fail " + msg); }
            public void onPayCancel() { calls.add("cancel"); }
        });
        // "fail" calls onPayFail("pay fail") and "cancel" calls onPayCancel. Any other state calls
        // nothing, so onPaySuccess is never reached here.
        for (String state : new String[]{"fail", "cancel", "other"}) {
            Dispatcher.getInstance().notifyCpPayResult(state);
        }
        assertEquals("[fail pay fail, cancel]", calls.toString());
    }
}
