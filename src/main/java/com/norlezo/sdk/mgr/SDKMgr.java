/*
 * Implements the game-facing SDK calls, each of which either opens its own screen or sends a
 * request. Game callbacks are handed to Dispatcher before the matching activity or dialog starts.
 * State is shared through static fields in SDKConstants: init fills appInfo from manifest
 * metadata, logout clears userInfo and roleInfo, and openUC, pay and submitRoleInfo refuse to
 * proceed without a logged-in userInfo. context is assigned only in init and is read by
 * isAutoLogin, so login depends on init having run first.
 */
package com.norlezo.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.SDKInterface;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.account.UserCenterActivity;
import com.norlezo.sdk.activity.PayActivity;
import com.norlezo.sdk.model.PayParams;
import com.norlezo.sdk.model.RoleInfo;
import com.norlezo.sdk.notifier.ExitNotifier;
import com.norlezo.sdk.notifier.InitNotifier;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;
import com.norlezo.sdk.utils.DataConfig;
import com.norlezo.sdk.utils.PreferenceUtil;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.view.ExitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKMgr implements SDKInterface {
    /**
     * Most recent activity passed to init, login or openUC. submitRoleInfo also uses it as the
     * request context, and NetWorkMgr.post does nothing if it is still null.
     */
    private Activity activity;
    /**
     * Application context taken in init; null until init runs.
     */
    private Context context;

    public static SDKMgr getInstance() {
        return Holder.instance;
    }


    @Override
    public void init(Activity activity, InitNotifier initNotifier) {
        Log.d("sfwaring-", "init");
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // The app id and agent are read as ints and then turned into strings, so after init gameId
        // is never an empty string.
        SDKConstants.appInfo.gameId = String.valueOf(Utils.getMetaInt(activity, "Data_APPID"));
        SDKConstants.appInfo.gameKey = Utils.getMetaString(activity, "Data_APPKEY");
        SDKConstants.appInfo.agentId = String.valueOf(Utils.getMetaInt(activity, "Data_AGENT"));

        // A Dispatcher init failure is only logged, and this method itself never calls
        // initNotifier.
        try {
            Dispatcher.getInstance().init(activity, initNotifier);
        } catch (Exception e) {
            Utils.logE("sdk mgr init exct " + e.getMessage());
        }

    }

    @Override
    public void login(Activity activity, LoginNotifier loginNotifier) {
        Log.d("sfwaring-", "login");
        if (this.activity != activity) {
            this.activity = activity;
        }
        // Orientation is recorded before the fast-click check, so even a throttled call updates
        // isPORTRAIT.
        SDKConstants.isPORTRAIT = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // When Utils.isFastClick reports true, the call is dropped without any notifier callback.
        if (Utils.isFastClick()) {
            return;
        }
        // This branch also catches a finishing activity, even though the log message mentions only
        // the notifier.
        if (activity.isFinishing() || loginNotifier == null) {
            Utils.logE("loginNotifier is null");
            return;
        }
        Dispatcher.getInstance().setCpLoginNotifier(loginNotifier);
        Intent intent = new Intent(activity, LoginActivity.class);
        // The extra tells LoginActivity which flow to run. For example, a saved account "a" with
        // an empty saved password keeps LOGIN_ACTION.
        int action = LoginActivity.LOGIN_ACTION;

        // saved account and password mean auto login
        if (isAutoLogin()) {
            action = LoginActivity.AUTO_LOGIN_ACTION;
        }

        intent.putExtra("action", action);
        activity.startActivity(intent);
    }

    @Override
    public void openUC(Activity activity) {
        Log.d("sfwaring-", "openUC");
        // Login gate: gameId must be set by init, and userInfo with a non-empty uid must exist.
        // Otherwise a toast is shown and nothing opens.
        if (TextUtils.isEmpty(SDKConstants.appInfo.gameId) || SDKConstants.userInfo == null || TextUtils.isEmpty(SDKConstants.userInfo.uid)) {
            SingleToast.showMiddleToast(activity, "请先登录账号");
            return;
        }
        if (this.activity != activity) {
            this.activity = activity;
        }
        SDKConstants.isPORTRAIT = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (Utils.isFastClick()) {
            return;
        }
        Intent intent = new Intent(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void logout() {
        Log.d("sfwaring-", "logout");
        // Only clears the static session fields; no request is sent and no notifier is called.
        SDKConstants.userInfo = null;
        SDKConstants.roleInfo = null;
    }

    @Override
    public void pay(Activity activity, PayParams payParam, PayNotifier payNotifier) {
        // Same login gate as openUC. Unlike openUC and login, pay does not rebind the stored
        // activity.
        if (TextUtils.isEmpty(SDKConstants.appInfo.gameId) || SDKConstants.userInfo == null || TextUtils.isEmpty(SDKConstants.userInfo.uid)) {
            SingleToast.showMiddleToast(activity, "请先登录账号");
            return;
        }
        Log.d("sfwaring-", "pay" + " goodsId=" + payParam.getGoodsId() + ",goodsName=" + payParam.getGoodsName() + ",amount=" + payParam.getAmount() + ",extData=" + payParam.getExtendParam());
        // The notifier is registered before the pay page starts.
        Dispatcher.getInstance().setPayNotifier(payNotifier);
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("data_url", getPayUrl(payParam));
        intent.putExtra("data_title", "充值中心");
        activity.startActivity(intent);
    }


    /**
     * Builds the pay page query. Text fields pass through Uri.encode (for example, "Gold Pack"
     * becomes "Gold%20Pack"), while gameId, uid and amount are appended raw. pay's gate guarantees
     * userInfo is non-null here.
     */
    private String getPayUrl(PayParams payParams) {
        return "https://pay.platform.example"
                + "?gameId=" + SDKConstants.appInfo.gameId
                + "&id=" + SDKConstants.userInfo.uid
                + "&pid=" + Uri.encode(payParams.getGoodsId())
                + "&productName=" + Uri.encode(payParams.getGoodsName())
                + "&rmb=" + payParams.getAmount()
                + "&roleId=" + Uri.encode(payParams.getRoleId())
                + "&roleName=" + Uri.encode(payParams.getRoleName())
                + "&serverId=" + Uri.encode(payParams.getServerId())
                + "&serverName=" + Uri.encode(payParams.getServerName())
                + "&cpOrderId=" + Uri.encode(payParams.getCpOrderId())
                + "&userdata=" + Uri.encode(payParams.getExtendParam());
    }


    @Override
    public void exit(final Activity activity, ExitNotifier exitNotifier) {
        // The notifier is stored and the dialog is shown. Exit handling is left to ExitDialog.
        Dispatcher.getInstance().setExitNotifier(exitNotifier);
        new ExitDialog(activity).show();
    }


    @Override
    public void submitRoleInfo(RoleInfo roleInfo, int sendType) {
        // Checks run in this order: roleId, roleName, serverName, then login. The first failure is
        // logged and stops the upload; other fields are not validated.
        if (TextUtils.isEmpty(roleInfo.getRoleId())) {
            Utils.logE("submitRoleInfo err roleId is empty");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getRoleName())) {
            Utils.logE("submitRoleInfo err roleName is empty");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getServerName())) {
            Utils.logE("submitRoleInfo err serverName is empty");
            return;
        }
        if (SDKConstants.userInfo == null) {
            Utils.logE("submitRoleInfo err not logged in");
            return;
        }


        // The sign is computed over every entry added before it. Adding or renaming a parameter
        // above that line changes the signed input, while anything added after the sign would not
        // be covered by it.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("gameId", SDKConstants.appInfo.gameId);
        postParams.put("passportId", SDKConstants.userInfo.uid);
        postParams.put("channel", SDKConstants.appInfo.agentId);
        postParams.put("type", "" + sendType);
        postParams.put("roleId", roleInfo.getRoleId());
        postParams.put("roleName", roleInfo.getRoleName());
        postParams.put("roleLv", roleInfo.getRoleLv());
        postParams.put("vipLv", roleInfo.getVipLv());
        postParams.put("serverId", roleInfo.getServerId());
        postParams.put("serverName", roleInfo.getServerName());
        postParams.put("createTime", "" + roleInfo.getCreateTime());
        postParams.put("loginToken", SDKConstants.userInfo.token);
        postParams.put("sign", Utils.getMd5Sign(postParams));

        // The stored activity serves as context. If init, login and openUC have never set it, post
        // returns silently and this callback never runs.
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/roleUpload", postParams, new NetWorkMgr.HttpCallBack() {
            @Override
            public void onResult(JSONObject response) {
                // Only failures are acted on, by logging errmsg. NetWorkMgr's synthetic failures
                // hold errno as a string, which getInt still parses.
                try {
                    int errno = response.getInt("errno");
                    if (errno != DataConfig.SUCCESS_CODE) {
                        Utils.logE("submitRoleInfo " + response.getString("errmsg"));
                    }
                } catch (Exception e) {
                    Utils.logE("submitRoleInfo exception " + e.getMessage());
                }
            }
        });
    }

    private boolean isAutoLogin() {
        // Auto login requires both the last saved account and the last saved password to be
        // non-empty.
        return !TextUtils.isEmpty(PreferenceUtil.getLastAccount(context)) && !TextUtils.isEmpty(PreferenceUtil.getLastPwd(context));
    }


    /**
     * Null until init, login or openUC has set it.
     */
    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }


    private static class Holder {
        private static final SDKMgr instance = new SDKMgr();
    }

}
