/*
 * Hosts an H5 game inside the native player and bridges it to GameSDK for initialization, login,
 * logout, payment and role reporting. onCreate checks GL ES support, configures the player,
 * registers the named external interfaces, loads the game page, installs the player's root layout
 * and only then initializes GameSDK. The page calls "sendToNative", "gamelogin", "gamelogout",
 * "gamepay" or "gamereport" with one string message. Login and pay outcomes go back as a
 * Gson-serialized MoltentecResult through the page's "loginresult" and "payresult" interfaces. The
 * player held in nativeAndroid is shared by the lifecycle methods and every bridge callback.
 */
package com.tencent.tmgp.rxsgws;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlezo.sdk.GameSDK;
import com.norlezo.sdk.model.PayParams;
import com.norlezo.sdk.model.PaymentInfo;
import com.norlezo.sdk.model.RoleInfo;
import com.norlezo.sdk.model.UserInfo;
import com.norlezo.sdk.notifier.InitNotifier;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;
import com.google.gson.Gson;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Assigned at the very start of onCreate, before either early return, so onPause, onResume and
     * onKeyDown always find an instance even when setup stopped.
     */
    private EgretNativeAndroid nativeAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        // Without GL ES 2.0 setup stops after a toast: no interfaces are registered, no page is
        // loaded, no content view is set and GameSDK is not initialized.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        //注册暴露给页面执行调用的接口
        setExternalInterfaces();

        // The bridge interfaces were registered just above, before initialize loads this page. A
        // failed initialize shows a toast and skips both the content view and GameSDK init.
        String gameUrl = "https://cdn.game.example/h5game/10/android/taptap.html";
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The player's root layout becomes the activity's entire content view.
        ViewGroup rootFrameLayout = nativeAndroid.getRootFrameLayout();

        setContentView(rootFrameLayout);

        // On success nothing more happens here. On failure the SDK's message is both shown in an
        // alert and logged.
        GameSDK.defaultSDK().init(this, new InitNotifier() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFail(String errmsg) {
                showAlert("SDK 初始化失败:" + errmsg);
                Log.d("Demo","初始化失败:" + errmsg);
            }
        });
    }

    /**
     * Single Ok button with a null listener, so pressing it only dismisses the dialog.
     */
    private void showAlert(String message){
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok",null).show();
    }

    /**
     * Lifecycle is forwarded so the game pauses and resumes together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    /**
     * Back first asks the player to exit the game. The event is still passed on to the superclass
     * handler afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //主动退出本地进程，，关闭游戏
            nativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each handler is registered under a name the page uses to invoke it with a single string
     * message. Replies travel back asynchronously through callExternalInterface.
     */
    private void setExternalInterfaces(){
        /*
        此处注册的接口可以被H5调用
        This interface can be called by H5.
        */
        nativeAndroid.setExternalInterface("sendToNative",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                // Logs the page's message and echoes it in an alert.
                Log.d(TAG, "Native get message: " + message);
                showAlert(message);
            }
        });
        nativeAndroid.setExternalInterface("gamelogin",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The page's message is not used here. The outcome arrives later through the
                // LoginNotifier callbacks.
                GameSDK.defaultSDK().login(MainActivity.this,new LoginNotifier(){
                    @Override
                    public void onLoginSuccess(UserInfo info) {
                        // The login payload is serialized separately and stored as a string, so
                        // data reaches the page as a JSON-encoded string, not a nested object. For
                        // example: {"code":0,"msg":"login
                        // success!","data":"{\"uid\":...,\"appid\":\"20\"}"}.
                        MoltentecLoginData loginData = new MoltentecLoginData();
                        loginData.uid = info.uid;
                        loginData.username = info.userName;
                        loginData.token = info.token;
                        loginData.appid = "20";

                        Gson gson = new Gson();
                        MoltentecResult ret = new MoltentecResult();
                        ret.code = 0;
                        ret.msg = "login success!";
                        ret.data = gson.toJson(loginData);

                        sendResult(ret);
                    }

                    @Override
                    public void onLoginFail(String msg) {
                        // Failure and cancel both use code 101 with null data, so only msg tells
                        // them apart. Gson skips null fields by default, so data is absent from
                        // their JSON.
                        MoltentecResult ret = new MoltentecResult();
                        ret.code = 101;
                        ret.msg = "登录失败！";
                        ret.data = null;

                        sendResult(ret);
                    }

                    @Override
                    public void onLoginCancel() {
                        MoltentecResult ret = new MoltentecResult();
                        ret.code = 101;
                        ret.msg = "登录取消！";
                        ret.data = null;

                        sendResult(ret);
                    }

                    @Override
                    public void onLoginOut() {

                    }

                    // Used by this notifier's callbacks. It targets the page's "loginresult"
                    // interface.
                    private void sendResult(MoltentecResult ret){
                        Gson gson = new Gson();
                        String json = gson.toJson(ret);
                        nativeAndroid.callExternalInterface("loginresult",json);
                    }
                });
            }});
        nativeAndroid.setExternalInterface("gamelogout",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message is ignored and no reply is sent to the page.
                GameSDK.defaultSDK().logout();
            }});
        nativeAndroid.setExternalInterface("gamepay",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Gson gson = new Gson();
                // Gson maps JSON keys to fields by exact name, so the page must send keys such as
                // "OrderId" and "Amount" with this capitalization. Unknown keys are dropped, and
                // missing ones leave fields at null or 0.
                MengGouPayData paydata = gson.fromJson(message, MengGouPayData.class);

                PayParams payParams = new PayParams();
                // Amount is the only numeric field. A JSON 6 or 6.0 both give 6.0f.
                payParams.setAmount(paydata.Amount);
                payParams.setCpOrderId(paydata.OrderId);
                payParams.setGoodsId(paydata.GoodsId);
                payParams.setGoodsName(paydata.GoodsName);
                payParams.setExtendParam(paydata.ExtendParam);
                payParams.setRoleId(paydata.RoleId);
                payParams.setRoleName(paydata.RoleName);
                payParams.setServerId(paydata.ServerId);
                payParams.setServerName(paydata.ServerName);
                payParams.setRoleLv(paydata.RoleLv);
                payParams.setVipLv(paydata.VipLv);

                GameSDK.defaultSDK().pay(MainActivity.this, payParams, new PayNotifier() {

                    @Override
                    public void onPaySuccess(PaymentInfo payinfo) {
                        MoltentecResult ret = new MoltentecResult();
                        ret.code = 0;
                        ret.msg = payinfo.msg;
                        ret.data = null;

                        sendResult(ret);
                    }

                    @Override
                    public void onPayCancel() {

                    }

                    @Override
                    public void onPayFail(String msg) {
                        // The SDK's failure text in msg is not forwarded; the page always receives
                        // this fixed message with code 101.
                        MoltentecResult ret = new MoltentecResult();
                        ret.code = 101;
                        ret.msg = "支付失败！";
                        ret.data = null;

                        sendResult(ret);
                    }

                    // Same shape as the login sender, but it targets the page's "payresult"
                    // interface.
                    private void sendResult(MoltentecResult ret){
                        Gson gson = new Gson();
                        String json = gson.toJson(ret);
                        nativeAndroid.callExternalInterface("payresult",json);
                    }
                });
            }});
        nativeAndroid.setExternalInterface("gamereport",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Gson gson = new Gson();
                // Decoded with the same name-based Gson mapping as gamepay. type is passed to
                // submitRoleInfo separately from the role fields.
                ReportData data = gson.fromJson(message, ReportData.class);

                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setRoleId(data.RoleId);
                roleInfo.setRoleName(data.RoleName);
                roleInfo.setRoleLv(data.RoleLv);
                roleInfo.setServerId(data.ServerId);
                roleInfo.setServerName(data.ServerName);
                roleInfo.setVipLv(data.VipLv);
                GameSDK.defaultSDK().submitRoleInfo(roleInfo,data.type);
            }});
    }
}
