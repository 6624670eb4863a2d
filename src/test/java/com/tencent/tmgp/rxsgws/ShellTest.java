/*
 * Robolectric tests that start MainActivity through Host, play the game page's side by calling the
 * interfaces the app registered with the player, and check what the app sent back to the page's
 * callbacks, the dialogs it showed, the SDK state and what reached PlatformServer.
 * PlatformServer's static settings must be set before launch(), because launch() waits for the
 * init reply that carries them. Login needs an account made first, then openLogin and signIn, in
 * that order.
 */
package com.tencent.tmgp.rxsgws;

import static host.Host.account;
import static host.Host.launch;
import static host.Host.next;
import static host.Host.openLogin;
import static host.Host.page;
import static host.Host.signIn;
import static host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.activity.PayActivity;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.view.InformDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import host.Host;
import platform.PlatformServer;

/** The game shell's jobs, played from the page through the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void reset() {
        // PlatformServer keeps static accounts, codes, roles and settings for the whole JVM, so
        // each test starts from the defaults, with gameId "20".
        PlatformServer.reset();
    }

    @Test
    public void startShowsThePlayerAndInitialisesTheSdk() throws Exception {
        // These feed the init reply, so they must be set before launch(). The notice goes to the
        // dialog, and the switches and clientService go to SDKConstants.gameConfig.
        PlatformServer.noticeTitle = "公告";
        PlatformServer.noticeContent = "今晚维护";
        PlatformServer.smsRegister = false;
        PlatformServer.clientService = "10086";
        MainActivity main = launch();

        ViewGroup content = main.findViewById(android.R.id.content);
        // The player's root layout must be the first child of the content view, so the app puts
        // the page there.
        assertEquals(page().getRootFrameLayout(), content.getChildAt(0));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof InformDialog && notice.isShowing());
        assertEquals("今晚维护", Host.text(notice.getWindow().getDecorView(), "data_inform_msg"));
        // smsRegister false is sent as 0 and read back as false, while nameRegister keeps the
        // default of true.
        assertFalse(SDKConstants.gameConfig.smsRegister);
        assertTrue(SDKConstants.gameConfig.nameRegister);
        assertEquals("10086", SDKConstants.gameConfig.serviceQQ);
    }

    @Test
    public void aFailedInitIsShownInAnAlert() throws Exception {
        // The app asks for game "20", as the appid in loginTest shows, so "21" makes the server
        // answer its "game does not exist" error. The alert joins its prefix, "init fail" and that
        // errmsg.
        PlatformServer.gameId = "21";
        launch();
        assertEquals("SDK 初始化失败:init fail 游戏不存在",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without this reset, launch()'s wait would be satisfied at once by the first alert and
        // return before the second failure.
        ShadowAlertDialog.reset();
        // With every network disconnected, init fails with "no network" in place of the server's
        // message.
        for (NetworkInfo network : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        launch();
        assertEquals("SDK 初始化失败:init fail no network",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sendToNativeShowsTheMessage() throws Exception {
        launch();
        page().callFromPage("sendToNative", "hello");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loginResultReachesThePage() throws Exception {
        MainActivity main = launch();
        account(main, "player01", "secret1", false);
        signIn(openLogin(main), "player01", "secret1");

        // last() takes the newest message. Its "data" is a JSON string nested inside the result,
        // so it is parsed a second time.
        JSONObject result = new JSONObject(last("loginresult"));
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("player01", data.getString("username"));
        assertEquals(SDKConstants.userInfo.uid, data.getString("uid"));
        assertEquals(SDKConstants.userInfo.token, data.getString("token"));
        // "20" is PlatformServer's default gameId.
        assertEquals("20", data.getString("appid"));

        // The user is now remembered, so the login screen opens on its auto-login fragment.
        LoginActivity again = openLogin(main);
        again.onBackPressed(); // from the auto-login screen to the login screen
        // Idling lets the fragment switch run before the second back press, which cancels the
        // login with code 101.
        shadowOf(Looper.getMainLooper()).idle();
        again.onBackPressed();
        assertEquals("{\"code\":101,\"msg\":\"登录取消！\"}", last("loginresult"));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        MainActivity main = loggedIn("player02");
        // After logout, pay is refused with a toast and starts no activity, and a report never
        // reaches the server.
        page().callFromPage("gamelogout", "");
        assertNull(SDKConstants.userInfo);
        page().callFromPage("gamepay", "{\"Amount\":6}");
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        page().callFromPage("gamereport", "{\"RoleId\":\"r1\",\"RoleName\":\"hero\",\"ServerName\":\"one\",\"type\":2}");
        // Nothing is awaited on this path, so a fixed sleep gives any stray background post time
        // to arrive before the roles list is checked.
        Thread.sleep(200);
        assertTrue(PlatformServer.roles.isEmpty());
    }

    @Test
    public void payResultReachesThePage() throws Exception {
        MainActivity main = loggedIn("player03");
        // ExtendParam holds "=" and "&", and RoleName holds a space and non-ASCII text, to check
        // how each query value is encoded.
        String order = "{\"OrderId\":\"o1\",\"Amount\":6,\"GoodsId\":\"g1\",\"GoodsName\":\"gems\","
                + "\"ExtendParam\":\"x=1&y\",\"RoleId\":\"r1\",\"RoleName\":\"月 卡\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"one\",\"RoleLv\":\"3\",\"VipLv\":\"0\"}";
        page().callFromPage("gamepay", order);
        PayActivity pay = next(main, PayActivity.class);
        WebView web = (WebView) Host.view(pay, "data_webview");
        // Amount 6 appears as rmb=6.0, the space as %20, and "x=1&y" as x%3D1%26y. The parameters
        // are expected in exactly this order.
        assertEquals("https://pay.platform.example?gameId=20&id=" + SDKConstants.userInfo.uid
                + "&pid=g1&productName=gems&rmb=6.0&roleId=r1&roleName=%E6%9C%88%20%E5%8D%A1&serverId=s1"
                + "&serverName=one&cpOrderId=o1&userdata=x%3D1%26y", shadowOf(web).getLastLoadedUrl());

        // close() calls the page's bridge as the pay page's script would.
        close(pay, "success");
        assertTrue(pay.isFinishing());
        assertEquals("{\"code\":0,\"msg\":\"success\"}", last("payresult"));

        page().callFromPage("gamepay", order);
        close(next(main, PayActivity.class), "fail");
        assertEquals("{\"code\":101,\"msg\":\"支付失败！\"}", last("payresult"));

        page().callFromPage("gamepay", order);
        close(next(main, PayActivity.class), "cancel");
        // "cancel" sends nothing to the page, so only the success and fail results are counted.
        assertEquals(2, page().sentToPage("payresult").size());
    }

    @Test
    @Config(shadows = DebugSwitch.class)
    public void payPageCannotBeDebuggedFromOutside() {
        // DebugSwitch replaces WebView's static debugging switch for this test only, so the call
        // the pay page makes is recorded.
        Robolectric.buildActivity(PayActivity.class, new Intent().putExtra(PayActivity.URL_KEY, "https://pay.platform.example")
                .putExtra(PayActivity.TITLE_KEY, "充值中心"))
                .setup();
        // FALSE rather than null shows the page did call the switch, and called it with false.
        assertEquals(Boolean.FALSE, DebugSwitch.enabled);
    }

    /** Keeps what the app last set for debugging web pages from outside. */
    @Implements(WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        /**
         * Null until the app calls the switch. It is static because the replaced method is static.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    public void reportPostsTheRoleAndRefusesEmptyFields() throws Exception {
        loggedIn("player04");
        // The empty RoleName must be refused before any request. The second report is complete and
        // is posted.
        page().callFromPage("gamereport", "{\"RoleId\":\"r1\",\"RoleName\":\"\",\"ServerName\":\"one\",\"type\":1}");
        page().callFromPage("gamereport", "{\"RoleId\":\"r2\",\"RoleName\":\"hero\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"one\",\"RoleLv\":\"3\",\"VipLv\":\"1\",\"type\":2}");
        // The wait is for the valid report. The sleep after it lets a late post of the empty one
        // show up as a second role.
        until(() -> PlatformServer.roles.size() == 1);
        Thread.sleep(200);
        assertEquals(1, PlatformServer.roles.size());
        Map<String, String> role = PlatformServer.roles.get(0);
        assertEquals("r2", role.get("roleId"));
        assertEquals("2", role.get("type"));
        assertEquals(SDKConstants.userInfo.uid, role.get("passportId"));
        // The sign is expected to be md5Sign over channel, gameId and passportId, followed by the
        // key.
        assertEquals(Utils.md5Sign("channel=1&gameId=20&passportId=" + SDKConstants.userInfo.uid + "&key=local-app-key"),
                role.get("sign"));
    }

    @Test
    public void backExitsTheGameAndPauseReachesThePlayer() throws Exception {
        MainActivity main = launch();
        // Pausing and resuming the activity must be forwarded to the player.
        Host.controller.pause();
        assertFalse(page().isRunning());
        Host.controller.resume();
        assertTrue(page().isRunning());
        // Back calls the player's exitGame, which stops it and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page().isRunning());
        assertTrue(main.isFinishing());
    }

    /**
     * Leaves SDKConstants.userInfo set, which pay and report need.
     */
    private static MainActivity loggedIn(String name) throws Exception {
        MainActivity main = launch();
        account(main, name, "secret1", false);
        signIn(openLogin(main), name, "secret1");
        return main;
    }

    /** The pay page calls its JavaScript bridge, nativeApp.close(state). */
    private static void close(PayActivity pay, String state) throws Exception {
        // The bridge's class may not be public, hence the reflective lookup and setAccessible.
        Object bridge = shadowOf((WebView) Host.view(pay, "data_webview")).getJavascriptInterface("nativeApp");
        Method close = bridge.getClass().getMethod("close", String.class);
        close.setAccessible(true);
        close.invoke(bridge, state);
    }

    private static String last(String name) {
        // At least one message is needed, since an empty list makes get throw
        // IndexOutOfBoundsException.
        List<String> sent = page().sentToPage(name);
        return sent.get(sent.size() - 1);
    }
}
