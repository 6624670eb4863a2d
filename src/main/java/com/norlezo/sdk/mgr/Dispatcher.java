/*
 * Singleton that drives the SDK's account and payment flows for the integrating game. init records
 * the callback and loads server config. The login, register, password and phone calls each build a
 * parameter map, sign it with Utils.getMd5Sign, post it through NetWorkMgr and handle the JSON
 * reply in a callback. State is shared through instance fields (the inited flag, the loading
 * dialog and the account dialogs) and through static SDKConstants fields that init and login fill
 * and later calls read. login requires a successful init first, and changePwd and bindPhone need
 * the uid and token stored by a successful login.
 */
package com.norlezo.sdk.mgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.activity.PayActivity;
import com.norlezo.sdk.model.DataUserInfo;
import com.norlezo.sdk.model.PaymentInfo;
import com.norlezo.sdk.model.UserInfo;
import com.norlezo.sdk.notifier.ExitNotifier;
import com.norlezo.sdk.notifier.InitNotifier;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;
import com.norlezo.sdk.utils.DataConfig;
import com.norlezo.sdk.utils.ParserJson;
import com.norlezo.sdk.utils.PreferenceUtil;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.view.BindHintDialog;
import com.norlezo.sdk.view.BindPhoneDialog;
import com.norlezo.sdk.view.ChangePwdDialog;
import com.norlezo.sdk.view.InformDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类用于SDK功能分发
 */
public class Dispatcher {

    private Activity activity;
    private InitNotifier initNotifier;
    /**
     * Callbacks into the game; each stays null until init or its setter stores it, and the
     * matching notify method does nothing while it is null.
     */
    private LoginNotifier cpLoginNotifier;
    private ExitNotifier exitNotifier;
    private PayNotifier payNotifier;
    private String loadingStr = "loading";

    /**
     * Set only after the init response carries the success code; login refuses to run while it is
     * false, and no code here sets it back.
     */
    private boolean inited; // 判断SDK是否已经初始化
    /**
     * Holds the dialog from the latest showLoading call; dismissLoading dismisses only that one.
     */
    private ProgressDialog progressDialog;

    /**
     * bindHintDialog is built once and reused. The other two are rebuilt on each show and kept so
     * that changePwd and bindPhone can close them on success.
     */
    private BindHintDialog bindHintDialog;
    private ChangePwdDialog changePwdDialog;
    private BindPhoneDialog bindPhoneDialog;

    /**
     * Holder idiom: the JVM initialises Holder on the first getInstance call, so the single
     * instance is created lazily and class-initialisation locking covers concurrent first calls.
     */
    private static class Holder {
        private static Dispatcher instance = new Dispatcher();
    }

    public static Dispatcher getInstance() {
        return Holder.instance;
    }

    /**
     * A finishing activity can't host a dialog, so the field is cleared instead and the next
     * dismissLoading does nothing.
     */
    public void showLoading(Activity activity, String msg) {
        if (activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "", msg);
        } else {
            progressDialog = null;
        }
    }

    /**
     * The reference is kept after dismissing, so a repeated call dismisses the same dialog again.
     */
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * activity and initNotifier are stored before the network check, so they are set even when
     * init fails immediately.
     */
    public void init(final Activity activity, final InitNotifier initNotifier) {
        this.activity = activity;
        this.initNotifier = initNotifier;
        // With no network the failure goes to the callback, no request is sent and inited stays
        // false.
        if (!Utils.checkNetWork(activity)) {
            initNotifier.onInitFail("init fail no network");
            return;
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("gameId", "" + SDKConstants.appInfo.gameId);
        postParams.put("channel", SDKConstants.appInfo.agentId);
        postParams.put("sdkVersion", Utils.getSDKVersion());
        // The sign entry is added last, after every other parameter, since getMd5Sign receives the
        // finished map; adding a parameter after this line would leave it outside the signature.
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/init", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            // errno equal to DataConfig.SUCCESS_CODE means success; any other code
                            // is passed to onInitFail together with the server's errmsg.
                            if (response.getInt("errno") == DataConfig.SUCCESS_CODE) {
                                inited = true;

                                // 尝试获取公告内容
                                try {
                                    final String informTitle = response.optString("noticeTitle");
                                    final String informMsg = response.optString("noticeContent");
                                    // The notice dialog appears only when both title and content
                                    // are non-empty, and it is shown through runOnUiThread on the
                                    // activity passed to init.
                                    if (!TextUtils.isEmpty(informTitle)
                                            && !TextUtils.isEmpty(informMsg)) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                new InformDialog(activity).setMsg(informMsg).setTitle(informTitle).show();
                                            }
                                        });
                                    }
                                    // A missing model object or key throws into the empty catch
                                    // below, so init still succeeds. Flags set before the failing
                                    // key keep their new values and later ones keep their old
                                    // values. Each flag is true only for exactly 1, so appBoost 2
                                    // gives false.
                                    JSONObject modelJson = response.getJSONObject("model");
                                    SDKConstants.gameConfig.appBoost = modelJson.getInt("appBoost") == 1;
                                    SDKConstants.gameConfig.smsRegister = modelJson.getInt("smsRegister") == 1;
                                    SDKConstants.gameConfig.nameRegister = modelJson.getInt("nameRegister") == 1;
                                    SDKConstants.gameConfig.serviceQQ = modelJson.getString("clientService");
                                } catch (Exception ignored) {
                                }
                                Log.d("sfwaring-", "init successed");
                                initNotifier.onInitSuccess();
                            } else {
                                initNotifier.onInitFail("init fail "
                                        + response.getString("errmsg"));
                            }
                        } catch (Exception e) {
                            // A missing or non-integer errno, or a missing errmsg on the failure
                            // path, lands here and reports failure with the exception message.
                            Utils.logE("init Exception " + e.getMessage());
                            initNotifier.onInitFail("init fail " + e.getMessage());
                        }
                    }

                });
    }

    /**
     * isAutoLogin marks calls made without the user pressing login, such as the ones issued after
     * registration. These show no loading dialog, and on failure they cast activity to
     * LoginActivity to switch it to its login screen.
     */
    public void login(final Activity activity, final String account, final String password,
                      final boolean isAutoLogin) {
        // Offline or uninitialised calls return without telling the game's login callback.
        if (!Utils.checkNetWork(activity)) {
            if (isAutoLogin) {
                ((LoginActivity) activity).updateFragment(LoginActivity.LOGIN_ACTION);
            }
            return;
        }
        if (!inited) {
            if (isAutoLogin) {
                ((LoginActivity) activity).updateFragment(LoginActivity.LOGIN_ACTION);
            }
            SingleToast.showMiddleToast(activity, "初始化失败，请重启应用");
            return;
        }

        // Only a user-started login shows a dialog; an automatic retry stays silent until its
        // result.
        if (!isAutoLogin) {
            showLoading(activity, "登录中");
        }

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", account);
        postParams.put("password", password);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("channel", SDKConstants.appInfo.agentId);
        postParams.put("deviceName", Utils.getDeviceName());
        postParams.put("deviceOSV", Utils.getOSVersion());
        postParams.put("deviceId", Utils.getDeviceId(activity));
        // Signed last, over the full map, as in init.
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/registerLogin", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        // Dismisses whatever dialog showLoading last stored, on every outcome,
                        // including automatic logins where this call opened none.
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            DataUserInfo dataUserInfo = null;
                            // On success the parsed user is stored through notifySdk and the login
                            // activity is finished before the game is told.
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                dataUserInfo = ParserJson.parserUserJson(response
                                        .getString("userinfo"));
                                notifySdk(dataUserInfo, account, password);
                                activity.finish();
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                                if (isAutoLogin) {
                                    ((LoginActivity) activity)
                                            .updateFragment(LoginActivity.LOGIN_ACTION);
                                }
                            }
                            // Runs for both outcomes. On success with parsed user info the game
                            // gets onLoginSuccess; on a server error dataUserInfo is still null
                            // and the code is mapped by notifyCpLoginResult, so a CANCEL_CODE
                            // reply gives onLoginCancel and other codes give onLoginFail with
                            // errmsg.
                            notifyCpLoginResult(resCode, resMsg, toCpUserInfo(dataUserInfo));
                        } catch (Exception e) {
                            Utils.logE("login exception fail " + e.getMessage());
                            // Parsing or notifySdk failures report FAIL_TRY_CATCH, which ends in
                            // onLoginFail as long as it differs from the success and cancel codes.
                            notifyCpLoginResult(DataConfig.FAIL_TRY_CATCH, "login failed", null);
                        }
                    }

                });
    }

    /**
     * On success it logs in automatically with the phone number as account and the same password;
     * offline calls return without any message.
     */
    public void registerWithPhone(final Activity activity, final String phoneNum,
                                  final String verifyCode, final String pwd) {
        if (!Utils.checkNetWork(activity)) {
            return;
        }
        showLoading(activity, loadingStr);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("phoneNumber", phoneNum);
        postParams.put("validateCode", verifyCode);
        postParams.put("password", pwd);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("channel", SDKConstants.appInfo.agentId);
        postParams.put("deviceName", Utils.getDeviceName());
        postParams.put("deviceOSV", Utils.getOSVersion());
        postParams.put("deviceId", Utils.getDeviceId(activity));
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/registerPhone", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                // isAutoLogin true keeps login from opening a second dialog and
                                // sends a failed login back to the login screen.
                                login(activity, phoneNum, pwd, true);
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                            }
                        } catch (Exception e) {
                            SingleToast.showMiddleToast(activity, "注册失败");
                        }
                    }

                });
    }

    public void registerWithUserName(final Activity activity, final String userName,
                                     final String pwd) {
        // A user name or password shorter than 6 characters returns silently before the network
        // check; for example a 5-letter name with an 8-letter password sends nothing.
        if (userName.length() < 6 || pwd.length() < 6) {
            return;
        }
        if (!Utils.checkNetWork(activity)) {
            return;
        }
        showLoading(activity, loadingStr);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", userName);
        postParams.put("password", pwd);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("channel", SDKConstants.appInfo.agentId);
        postParams.put("deviceName", Utils.getDeviceName());
        postParams.put("deviceOSV", Utils.getOSVersion());
        postParams.put("deviceId", Utils.getDeviceId(activity));
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/registerUserName",
                postParams, new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                // Same follow-up as phone registration: an automatic login with
                                // the new credentials.
                                login(activity, userName, pwd, true);
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                            }
                        } catch (Exception e) {
                            SingleToast.showMiddleToast(activity, "注册失败");
                        }
                    }

                });
    }

    /**
     * Unlike registration it sends no channel, and success only shows a toast; no login follows.
     */
    public void resetPwd(final Activity activity, final String phoneNum, final String verifyCode,
                         final String newPwd) {
        if (!Utils.checkNetWork(activity)) {
            return;
        }
        showLoading(activity, loadingStr);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("phoneNumber", phoneNum);
        postParams.put("validateCode", verifyCode);
        postParams.put("password", newPwd);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("deviceName", Utils.getDeviceName());
        postParams.put("deviceOSV", Utils.getOSVersion());
        postParams.put("deviceId", Utils.getDeviceId(activity));
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/resetPassword", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                SingleToast.showMiddleToast(activity, "密码重置成功");
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                            }
                        } catch (Exception e) {
                            SingleToast.showMiddleToast(activity, "密码重置失败");
                        }
                    }

                });
    }

    /**
     * Signs with the uid and token from SDKConstants.userInfo, so a successful login must come
     * first.
     */
    public void changePwd(final Activity activity, final String oldPwd, final String newPwd) {
        if (!Utils.checkNetWork(activity)) {
            return;
        }
        showLoading(activity, loadingStr);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("passportId", SDKConstants.userInfo.uid);
        postParams.put("oldPassword", oldPwd);
        postParams.put("newPassword", newPwd);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("loginToken", SDKConstants.userInfo.token);
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/modifyPassword", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                // Relies on showChangePwd having stored changePwdDialog; the
                                // dialog closes only on success, so after a server error the user
                                // can edit and resend.
                                if (changePwdDialog.isShowing()) {
                                    changePwdDialog.dismiss();
                                }
                                SingleToast.showMiddleToast(activity, "密码修改成功");
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                            }
                        } catch (Exception e) {
                            SingleToast.showMiddleToast(activity, "密码修改失败");
                        }
                    }

                });
    }

    /**
     * Like changePwd it uses the logged-in user's uid and token; the dialog stored by
     * showBindPhone closes after the success toast.
     */
    public void bindPhone(final Activity activity, final String phoneNum, final String verifyCode) {
        if (!Utils.checkNetWork(activity)) {
            return;
        }
        showLoading(activity, loadingStr);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("phoneNumber", phoneNum);
        postParams.put("passportId", SDKConstants.userInfo.uid);
        postParams.put("validateCode", verifyCode);
        postParams.put("loginToken", SDKConstants.userInfo.token);
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("sign", Utils.getMd5Sign(postParams));
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/bindPhoneNumber", postParams,
                new NetWorkMgr.HttpCallBack() {
                    @Override
                    public void onResult(JSONObject response) {
                        dismissLoading();
                        try {
                            int resCode = response.getInt("errno");
                            String resMsg = response.getString("errmsg");
                            if (resCode == DataConfig.SUCCESS_CODE) {
                                SingleToast.showMiddleToast(activity, "绑定成功");
                                if (bindPhoneDialog.isShowing()) {
                                    bindPhoneDialog.dismiss();
                                }
                            } else {
                                SingleToast.showMiddleToast(activity, resMsg);
                            }
                        } catch (Exception e) {
                            // Parsing errors are only logged, so a malformed reply gives the user
                            // no message.
                            Utils.logE("bindPhone exception " + e.getMessage());
                        }
                    }

                });
    }

    /**
     * Maps a code to one callback: success with user info gives onLoginSuccess, success without
     * user info gives onLoginFail, CANCEL_CODE gives onLoginCancel, and any other code gives
     * onLoginFail with msg.
     */
    public void notifyCpLoginResult(int code, String msg, UserInfo userInfo) {
        if (cpLoginNotifier != null) {
            if (code == DataConfig.SUCCESS_CODE) {
                if (userInfo != null) {
                    Utils.logE("u 123456"+userInfo.uid);
                    cpLoginNotifier.onLoginSuccess(userInfo);
                } else {
                    Utils.logE("notify cp Login result userInfo is null");
                    cpLoginNotifier.onLoginFail("login fail");
                }
            } else if (code == DataConfig.CANCEL_CODE) {
                cpLoginNotifier.onLoginCancel();
            } else {
                cpLoginNotifier.onLoginFail(msg);
            }
        }
    }

    /**
     * Stores the parsed user in SDKConstants.userInfo, which changePwd and bindPhone read later,
     * and saves the account and password through PreferenceUtil.
     */
    private void notifySdk(DataUserInfo dataUserInfo, String account, String password) {
        SDKConstants.userInfo = dataUserInfo;
        PreferenceUtil.saveAccountInfo(SDKMgr.getInstance().getContext(), account, password);
        // The bind hint appears only for users without a bound phone whose stored hint count for
        // that user name is above 2; a count of 3 shows it and a count of 2 doesn't.
        if (!dataUserInfo.isBindPhone
                && PreferenceUtil.getShowBindHintTime(SDKMgr.getInstance().getContext(),
                dataUserInfo.userName) > 2) {
            showBindHint();
        }
    }

    /**
     * Only the exact strings success, cancel and fail trigger callbacks, so a page calling close
     * with any other value gets no report; success also shows a toast on the SDK's current
     * activity.
     */
    public void notifyCpPayResult(String msg) {
        if (payNotifier != null) {
            switch (msg) {
                case "success":
                    SingleToast.showMiddleToast(SDKMgr.getInstance().getActivity(), "支付成功");
                    payNotifier.onPaySuccess(new PaymentInfo(msg));
                    break;
                case "cancel":
                    payNotifier.onPayCancel();
                    break;
                case "fail":
                    payNotifier.onPayFail("pay fail");
                    break;
            }
        }
    }

    public void notifyGameExit() {
        if (exitNotifier != null) {
            exitNotifier.onExit();
        }
    }

    /**
     * Both page openers load the same URL and differ only in title; PayActivity shows its header
     * just for the agreement title.
     */
    public void toUserAgreement(Activity activity) {
        try {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra(PayActivity.URL_KEY, "http://api.platform.example/static/user_notice.html");
            intent.putExtra(PayActivity.TITLE_KEY, PayActivity.USER_AGREEMENT_TITLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.logE("toUserAgreement exception:" + e.getMessage());
        }
    }

    public void toUserCenter(Activity activity) {
        try {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra(PayActivity.URL_KEY, "http://api.platform.example/static/user_notice.html");
            intent.putExtra(PayActivity.TITLE_KEY, PayActivity.USER_CENTER_TITLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.logE("to UserCenter exception:" + e.getMessage());
        }
    }

    /**
     * Built once against the activity SDKMgr returns on the first call and reused later; it is
     * shown only while SDKMgr's current activity isn't finishing.
     */
    public void showBindHint() {
        if (bindHintDialog == null) {
            bindHintDialog = new BindHintDialog(SDKMgr.getInstance().getActivity());
        }
        if (!SDKMgr.getInstance().getActivity().isFinishing()) {
            bindHintDialog.show();
        }
    }

    /**
     * A new dialog is created on each call and stored, so that bindPhone (and changePwd for the
     * dialog below) can dismiss it on success.
     */
    public void showBindPhone() {
        if (!SDKMgr.getInstance().getActivity().isFinishing()) {
            bindPhoneDialog = new BindPhoneDialog(SDKMgr.getInstance().getActivity());
            bindPhoneDialog.show();
        }
    }

    public void showChangePwd() {
        if (!SDKMgr.getInstance().getActivity().isFinishing()) {
            changePwdDialog = new ChangePwdDialog(SDKMgr.getInstance().getActivity());
            changePwdDialog.show();
        }
    }

    /**
     * Copies only uid, token and userName into the game-facing UserInfo; a null input gives null,
     * which notifyCpLoginResult turns into a failure even when the code means success.
     */
    private UserInfo toCpUserInfo(DataUserInfo dataUserInfo) {
        UserInfo userInfo = null;
        if (dataUserInfo != null) {
            userInfo = new UserInfo();
            userInfo.uid = dataUserInfo.uid;
            userInfo.token = dataUserInfo.token;
            userInfo.userName = dataUserInfo.userName;
        }
        return userInfo;
    }

    /**
     * The notify methods read these fields at call time, so a notifier set after init still
     * receives later results.
     */
    public void setCpLoginNotifier(LoginNotifier cpLoginNotifier) {
        this.cpLoginNotifier = cpLoginNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

}
