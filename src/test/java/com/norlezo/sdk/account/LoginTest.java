/*
 * Drives the SDK's login activity end to end under Robolectric. Each test launches the host
 * activity, creates any accounts it needs with account(), opens the login screen and works its
 * views by screen tag plus view name. It then checks toasts, which fragment is shown, what
 * preferences hold and the "loginresult" messages sent to the page. The screens are fragments
 * inside LoginActivity, found by the tags "login", "auto_login", "phone_reg", "username_reg" and
 * "reset_password". Asynchronous work is settled either by idling the main looper or by waiting on
 * a condition with until().
 */
package com.norlezo.sdk.account;

import static host.Host.account;
import static host.Host.fill;
import static host.Host.launch;
import static host.Host.next;
import static host.Host.openLogin;
import static host.Host.page;
import static host.Host.signIn;
import static host.Host.until;
import static host.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlezo.sdk.activity.PayActivity;
import com.norlezo.sdk.utils.PreferenceUtil;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.view.BindHintDialog;
import com.norlezo.sdk.view.BindPhoneDialog;
import com.tencent.tmgp.rxsgws.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import host.Host;
import platform.PlatformServer;

/** The SDK's login screen and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void reset() {
        // Some tests change PlatformServer's static switches (smsRegister, nameRegister,
        // clientService), so every test starts from reset() and never from the previous test's
        // values.
        PlatformServer.reset();
    }

    @Test
    public void accountLoginRefusedThenAccepted() throws Exception {
        MainActivity main = launch();
        // In these tests the last argument is true only for accounts whose names are phone
        // numbers.
        account(main, "player11", "secret1", false);
        LoginActivity login = openLogin(main);
        // The wrong password comes first, so the screen must stay open and show the refusal toast
        // instead of finishing.
        fill(login, "player11", "wrong12");
        // The login answer arrives asynchronously, so the toast is awaited rather than checked
        // straight away.
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        fill(login, "player11", "secret1");
        until(login::isFinishing);
        // Only the accepted attempt is what these preferences must hold afterwards.
        assertEquals("player11", PreferenceUtil.getLastAccount(main));
        assertEquals("secret1", PreferenceUtil.getLastPwd(main));
        // Both attempts reach the page in order: index 0 is the refusal with code 101, and index 1
        // is the success with code 0.
        List<String> results = page().sentToPage("loginresult");
        assertEquals("{\"code\":101,\"msg\":\"登录失败！\"}", results.get(0));
        assertEquals(0, new JSONObject(results.get(1)).getInt("code"));
    }

    @Test
    public void loginScreenChecksItsFieldsInOrder() throws Exception {
        LoginActivity login = openLogin(launch());
        // Each row gives the field values, then the tick marker (empty means unticked), then the
        // expected toast. Every row passes all earlier checks, which pins their order: agreement,
        // empty username, empty password, username format, password format. For example,
        // "abc"/"12" gets past both empty checks and fails on the username format before the
        // password is looked at.
        assertChecks(login, "login", "data_account_login_btn",
                new String[]{"data_account_login_username_et", "data_account_login_pwd_et"}, new String[][]{
                        {"player11", "secret1", "", "请先阅读用户协议"},
                        {"", "secret1", "ticked", "用户名不能为空"},
                        {"abc", "", "ticked", "密码不能为空"},
                        {"abc", "12", "ticked", "用户名格式错误"},
                        {"player11", "12", "ticked", "密码格式错误"}});
        // None of the invalid rows may log in.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationAndResetScreensCheckTheirFieldsInOrder() throws Exception {
        LoginActivity login = openLogin(launch());
        // updateFragment switches screens directly, without tapping the links.
        login.updateFragment(LoginActivity.PHONE_REG_ACTION);
        // "12800138000" has eleven digits yet fails the phone check, "123" is one digit too short
        // for a code, and "12345" is one character below the six-character password minimum.
        assertChecks(login, "phone_reg", "data_phone_reg_btn",
                new String[]{"data_reg_phone_et", "data_reg_verify_code_et", "data_reg_pwd_et"}, new String[][]{
                        {"13800138000", "1234", "secret1", "", "请先阅读用户协议"},
                        {"12800138000", "1234", "secret1", "ticked", "请输入手机号"},
                        {"13800138000", "123", "secret1", "ticked", "验证码错误"},
                        {"13800138000", "1234", "12345", "ticked", "密码长度必须为6-20位"}});

        login.updateFragment(LoginActivity.NAME_REG_ACTION);
        // " abcde " is seven characters long but only five without its spaces, and it still
        // expects the length message. "1newbie" has a valid length and fails only on its first
        // character.
        assertChecks(login, "username_reg", "data_username_reg_btn",
                new String[]{"data_reg_username_et", "data_reg_pwd_et"}, new String[][]{
                        {"newbie01", "secret1", "", "请先阅读用户协议"},
                        {" abcde ", "secret1", "ticked", "用户名长度必须在6-20之间"},
                        {"1newbie", "secret1", "ticked", "用户名必须以字母开始"},
                        {"newbie01", "12345", "ticked", "密码长度必须为6-20位"}});

        login.updateFragment(LoginActivity.RESET_PWD_ACTION);
        // The reset screen has no agreement box, so its rows have no tick column and assertChecks
        // skips the box. "1380013800" has only ten digits, and the short code here gets a
        // different toast than it does on the registration screen.
        assertChecks(login, "reset_password", "data_reset_pwd_btn",
                new String[]{"data_reset_phone_et", "data_verify_code_et", "data_reset_new_pwd_et"}, new String[][]{
                        {"1380013800", "1234", "secret1", "请输入手机号"},
                        {"13800138000", "123", "secret1", "验证码格式错误"},
                        {"13800138000", "1234", "12345", "密码长度必须为6-20位"}});
    }

    @Test
    public void savedAccountsDropDownPicksAndRemoves() throws Exception {
        MainActivity main = launch();
        PreferenceUtil.saveAccountInfo(main, "player21", "secret21");
        PreferenceUtil.saveAccountInfo(main, "player22", "secret22");
        LoginActivity login = openLogin(main);
        login.onBackPressed(); // from the auto-login screen to the login screen
        // Back pressing commits a fragment change, which only applies once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Saved accounts list newest first, so row 0 is player22 and row 1 is player21.
        ListView list = dropDown(login);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 must copy both the name and the stored password into the login fields.
        list.performItemClick(null, 1, 1);
        assertEquals("player21", ((EditText) view(login, "login", "data_account_login_username_et")).getText().toString());
        assertEquals("secret21", ((EditText) view(login, "login", "data_account_login_pwd_et")).getText().toString());

        // The drop-down is opened again and row 0 (player22) is built with getView to reach its
        // remove button.
        list = dropDown(login);
        list.getAdapter().getView(0, null, list).findViewById(RUtils.getViewId(login, "data_account_remove_rl")).performClick();
        // Removing player22 leaves just player21, still paired with its password.
        List<Map<String, String>> saved = PreferenceUtil.getAccounts(main);
        assertEquals(1, saved.size());
        assertEquals("secret21", saved.get(0).get("player21"));
    }

    @Test
    public void linksOfTheLoginScreen() throws Exception {
        // Set before the screen opens, so the service link shows and the number ends up as the uin
        // in the chat URI.
        PlatformServer.clientService = "10086";
        LoginActivity login = openLogin(launch());

        CheckBox eye = (CheckBox) view(login, "login", "data_pwd_eye_cb");
        EditText pwd = (EditText) view(login, "login", "data_account_login_pwd_et");
        // A checked eye shows the password as plain text, and unchecking it masks the password
        // again.
        eye.setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.setChecked(false);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Each link's screen must give way to the login screen on back press.
        view(login, "login", "data_account_login_forget_pwd_tv").performClick();
        assertShown(login, "reset_password");
        login.onBackPressed();
        assertShown(login, "login");
        // With the default switches the register link leads to phone registration.
        view(login, "login", "data_account_reg_ll").performClick();
        assertShown(login, "phone_reg");
        login.onBackPressed();

        view(login, "login", "data_user_agreement_tv").performClick();
        // next() yields the activity that the agreement link started.
        PayActivity agreement = next(login, PayActivity.class);
        assertEquals(PayActivity.USER_AGREEMENT_TITLE, Host.text(agreement.getWindow().getDecorView(), "data_web_title_tv"));
        assertEquals(View.VISIBLE, view(agreement, "data_web_header").getVisibility());

        View qq = view(login, "login", "data_account_login_service_qq_tv");
        assertEquals(View.VISIBLE, qq.getVisibility());
        qq.performClick();
        Intent chat = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10086", chat.getDataString());
    }

    @Test
    public void registerLinkFollowsTheSwitches() throws Exception {
        PlatformServer.smsRegister = false;
        LoginActivity login = openLogin(launch());
        // This test sets no clientService, so the service link is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(login, "login", "data_account_login_service_qq_tv").getVisibility());
        view(login, "login", "data_account_reg_ll").performClick();
        // With SMS registration off, the same link falls back to the username screen.
        assertShown(login, "username_reg");

        PlatformServer.nameRegister = false;
        // A new screen is opened so the changed switch is read again. With both registrations off,
        // the register link itself is hidden.
        login = openLogin(launch());
        assertEquals(View.INVISIBLE, view(login, "login", "data_account_reg_ll").getVisibility());
    }

    @Test
    public void aRecreatedLoginScreenKeepsItsScreensOnce() throws Exception {
        launch();
        // The activity is built through a controller so it can be recreated, as on a configuration
        // change.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        view(controller.get(), "login", "data_account_reg_ll").performClick();
        assertShown(controller.get(), "phone_reg");
        // After recreate the restored screen must still be phone_reg. The manager must hold
        // exactly two fragments (login and phone_reg), not extra copies added again during
        // creation.
        LoginActivity login = controller.recreate().get();
        assertShown(login, "phone_reg");
        assertEquals(2, login.getSupportFragmentManager().getFragments().size());
        // Back navigation must still work on the rebuilt activity.
        login.onBackPressed();
        assertShown(login, "login");
    }

    @Test
    public void autoLoginLogsInAfterTwoSeconds() throws Exception {
        MainActivity main = launch();
        account(main, "player31", "secret1", false);
        PreferenceUtil.saveAccountInfo(main, "player31", "secret1");
        LoginActivity login = openLogin(main);
        // A saved account makes the login screen open on auto_login, which greets that account.
        assertEquals("player31,欢迎回来", ((TextView) view(login, "auto_login", "data_login_account")).getText().toString());
        // One second in, the delayed login must not have run yet.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        until(login::isFinishing);
        assertEquals(0, new JSONObject(page().sentToPage("loginresult").get(0)).getInt("code"));
    }

    @Test
    public void switchAccountStopsAutoLoginAndARefusalFallsBack() throws Exception {
        MainActivity main = launch();
        account(main, "player32", "secret1", false);
        PreferenceUtil.saveAccountInfo(main, "player32", "secret1");
        LoginActivity login = openLogin(main);
        Host.pause();
        // Switching accounts must move to the login screen and cancel the pending auto-login. The
        // 2.5-second wait passes the two-second delay, and still no result may reach the page.
        view(login, "auto_login", "data_switch_account_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(login, "login");
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page().sentToPage("loginresult").isEmpty());

        // Saving the same name again replaces its password, so the next auto-login is refused and
        // falls back to the login screen.
        PreferenceUtil.saveAccountInfo(main, "player32", "wrong12");
        LoginActivity refused = openLogin(main);
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertShown(refused, "login");
        assertFalse(refused.isFinishing());
    }

    @Test
    public void phoneRegistrationWithItsCode() throws Exception {
        LoginActivity login = openLogin(launch());
        view(login, "login", "data_account_reg_ll").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(login, "phone_reg", "data_reg_phone_et", "13800138000");
        TextView getCode = (TextView) view(login, "phone_reg", "get_verify_code_tv");
        // Asking for a code disables the button and starts a 60-second countdown shown on the
        // button itself.
        getCode.performClick();
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // idleFor moves the looper's clock ahead, so the countdown ends without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Reads back the code issued for this number; this test passes "0" where the reset test
        // passes "1".
        text(login, "phone_reg", "data_reg_verify_code_et", PlatformServer.code("13800138000", "0"));
        text(login, "phone_reg", "data_reg_pwd_et", "secret1");
        ((CheckBox) view(login, "phone_reg", "data_user_agreement_cb")).setChecked(true);
        view(login, "phone_reg", "data_phone_reg_btn").performClick();
        until(login::isFinishing);
        // The result's "data" field is itself a JSON string, so it is parsed a second time.
        JSONObject data = new JSONObject(new JSONObject(page().sentToPage("loginresult").get(0)).getString("data"));
        assertEquals("13800138000", data.getString("username"));
    }

    @Test
    public void usernameRegistrationRefusesATakenName() throws Exception {
        PlatformServer.smsRegister = false;
        MainActivity main = launch();
        account(main, "player41", "secret1", false);
        LoginActivity login = openLogin(main);
        view(login, "login", "data_account_reg_ll").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both names go through the same screen and fields. The taken name must be refused with a
        // toast, leaving the screen open for the second try.
        for (String name : new String[]{"player41", "newbie41"}) {
            text(login, "username_reg", "data_reg_username_et", name);
            text(login, "username_reg", "data_reg_pwd_et", "secret2");
            ((CheckBox) view(login, "username_reg", "data_user_agreement_cb")).setChecked(true);
            view(login, "username_reg", "data_username_reg_btn").performClick();
            // Only the refusal is awaited inside the loop; the free name's login is awaited after
            // it.
            if (name.equals("player41")) {
                until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        until(login::isFinishing);
        JSONObject data = new JSONObject(new JSONObject(page().sentToPage("loginresult").get(0)).getString("data"));
        assertEquals("newbie41", data.getString("username"));
    }

    @Test
    public void passwordResetWithItsCode() throws Exception {
        MainActivity main = launch();
        account(main, "13900139000", "secret1", true);
        LoginActivity login = openLogin(main);
        view(login, "login", "data_account_login_forget_pwd_tv").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(login, "reset_password", "data_reset_phone_et", "13900139000");
        view(login, "reset_password", "get_verify_code_tv").performClick();
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        text(login, "reset_password", "data_reset_new_pwd_et", "newpass1");
        // A wrong code comes first, then the issued one, and each attempt waits for its own toast
        // before the next is typed.
        for (String code : new String[]{"0000", PlatformServer.code("13900139000", "1")}) {
            text(login, "reset_password", "data_verify_code_et", code);
            view(login, "reset_password", "data_reset_pwd_btn").performClick();
            String toast = code.equals("0000") ? "验证码错误" : "密码重置成功";
            until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The new password is checked against the server directly, bypassing the screen.
        assertEquals(0, Host.post(main, "registerLogin", "username", "13900139000", "password", "newpass1").getInt("errno"));
    }

    @Test
    public void bindHintFollowsALoginWithoutPhone() throws Exception {
        MainActivity main = launch();
        account(main, "13700137000", "secret1", true);
        // A phone-number account logs in without any bind hint.
        signIn(openLogin(main), "13700137000", "secret1");
        assertFalse(ShadowDialog.getLatestDialog() instanceof BindHintDialog);

        account(main, "player51", "secret1", false);
        LoginActivity login = openLogin(main);
        // The earlier sign-in left a saved account, so the screen opens on auto_login. Back press
        // reaches the login form.
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        signIn(login, "player51", "secret1");
        // An account without a phone gets the bind hint. Its confirm button closes the hint and
        // opens the phone binding dialog.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof BindHintDialog && hint.isShowing());
        hint.findViewById(RUtils.getViewId(main, "data_exit_confirm_btn")).performClick();
        assertFalse(hint.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * For each case: types the fields, ticks the agreement (where the screen has one) unless the
     * case's next value is empty, taps the button and expects the case's last value as the toast.
     */
    private static void assertChecks(LoginActivity login, String screen, String button, String[] fields, String[][] cases) {
        // Idling first lets a screen switched just before be attached before its views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                text(login, screen, fields[i], c[i]);
            }
            // The view is null on screens without an agreement box. There c[fields.length] is the
            // toast itself and is never read as a tick marker.
            CheckBox agreement = (CheckBox) view(login, screen, "data_user_agreement_cb");
            if (agreement != null) {
                agreement.setChecked(!c[fields.length].isEmpty());
            }
            view(login, screen, button).performClick();
            // The last element is the toast whether or not the row has a tick column.
            assertEquals(c[c.length - 1], ShadowToast.getTextOfLatestToast());
        }
    }

    private static void text(LoginActivity login, String screen, String name, String text) {
        ((TextView) view(login, screen, name)).setText(text);
    }

    private static void assertShown(LoginActivity login, String screen) {
        // Pending fragment transactions are applied first. A screen counts as shown only when its
        // fragment is added and not hidden.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = login.getSupportFragmentManager().findFragmentByTag(screen);
        assertTrue(screen, fragment != null && fragment.isAdded() && !fragment.isHidden());
    }

    /** Taps the drop-down arrow and finds the list in the window it opened. */
    private static ListView dropDown(LoginActivity login) {
        view(login, "login", "data_account_list_btn_rl").performClick();
        // The drop-down opens as its own window, so it is the last view the shadow window manager
        // holds.
        ShadowWindowManagerImpl windows = Shadow.extract(login.getWindowManager());
        List<View> views = windows.getViews();
        ViewGroup popup = (ViewGroup) views.get(views.size() - 1);
        return (ListView) popup.findViewById(RUtils.getViewId(login, "data_account_list_lv"));
    }
}
