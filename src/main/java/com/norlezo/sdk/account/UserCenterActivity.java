/*
 * Shows the signed-in user's account name, uid and bound phone, read from SDKConstants.userInfo.
 * Two buttons hand off to the Dispatcher to change the password or bind a phone, and the activity
 * finishes after either one. Views are looked up by resource name through RUtils.
 */
package com.norlezo.sdk.account;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.activity.BaseActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountTv;
    private TextView phoneTv;
    private TextView uidTv;

    private Button changePasswdBt;
    private Button bindPhoneBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so setUpView runs first.
        setUpView();

        setContentView(getResources().getIdentifier("data_center_activity_layout","layout", getPackageName()));

        accountTv = (TextView) getView("data_center_account_tv");
        accountTv.setText(SDKConstants.userInfo.userName);
        uidTv = (TextView) getView("data_center_uid_tv");
        uidTv.setText(SDKConstants.userInfo.uid);
        phoneTv = (TextView) getView("data_center_phone_tv");

        changePasswdBt = (Button) getView("data_center_change_passwd_btn");
        bindPhoneBt = (Button) getView("data_center_bind_phone_btn");

        // If a phone is bound, its number is shown and the bind button is hidden. Otherwise the
        // phone text is left as the layout defines it.
        if (SDKConstants.userInfo.isBindPhone) {
            phoneTv.setText(SDKConstants.userInfo.phoneNum);
            bindPhoneBt.setVisibility(View.GONE);
        } else {
            bindPhoneBt.setVisibility(View.VISIBLE);
        }

        bindPhoneBt.setOnClickListener(this);
        changePasswdBt.setOnClickListener(this);
    }

    /**
     * Resolves a view from its resource name through RUtils instead of a generated id constant.
     */
    private View getView(String id) {
        return findViewById(RUtils.getViewId(this, id));
    }

    private void setUpView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Unlike the login screen, a tap outside the window closes this one.
        setFinishOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id. Each asks the Dispatcher for the next screen
        // and then closes this activity.
        if (v.getId() == changePasswdBt.getId()) {
            // 修改密码
            Dispatcher.getInstance().showChangePwd();
            finish();
        } else if (v.getId() == bindPhoneBt.getId()) {
            // 绑定手机
            Dispatcher.getInstance().showBindPhone();
            finish();
        }
    }
}
