/*
 * Provides the manual login form. It has account and password fields, a saved-account drop-down, a
 * password visibility toggle, a user-agreement checkbox, and links to registration, password
 * reset, the agreement page and a customer-service chat. Views are found by resource name through
 * RUtils, and which links appear depends on SDKConstants.gameConfig. Saved accounts come from
 * PreferenceUtil as single-entry maps of account to password; picking one fills both fields, and
 * deleting one rewrites the stored list. login checks the input locally before handing it to the
 * Dispatcher, and moves to other screens go through the host LoginActivity's updateFragment.
 */
package com.norlezo.sdk.account.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.PreferenceUtil;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.UiUtil;
import com.norlezo.sdk.view.AccountListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout login_view_ll;
    private EditText accountEt;
    private EditText pwdEt;
    private RelativeLayout accountListRlBtn;
    private LinearLayout accountEtLL;
    private ImageView accountListArrow;
    private CheckBox pwdCheckBox;
    private CheckBox checkBox;
    private TextView userAgreementTv;
    private TextView userAgreementTvHint;
    private Button loginBtn;
    private LinearLayout accountRegBtn;
    private TextView forgetPwd;
    private TextView serviceQQ;

    private PopupWindow accountPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_login_fragment_layout"), null);
        // findView must run first, because setListener and the popup's listeners use the view
        // fields it fills.
        findView(view);
        initAccountListPopupWindow();
        setListener();

        // When neither registration mode is enabled, the registration entry is made INVISIBLE,
        // which keeps its space in the layout.
        if (!SDKConstants.gameConfig.smsRegister && !SDKConstants.gameConfig.nameRegister) {
            accountRegBtn.setVisibility(View.INVISIBLE);
        }

        // The customer-service link appears only when a service number is configured.
        if (!TextUtils.isEmpty(SDKConstants.gameConfig.serviceQQ)) {
            serviceQQ.setVisibility(View.VISIBLE);
        } else {
            serviceQQ.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = login_view_ll.getLayoutParams();
        layoutParams.width = UiUtil.getDialogWidth(mActivity);

        // Filled last, once the fields exist and their listeners are attached.
        setLastAccount();

        return view;
    }

    private void initAccountListPopupWindow() {
        accountPopupWindow = new PopupWindow(mActivity);

        accountPopupWindow.setContentView(setupPopView());

        // The popup width is the dialog width minus twice UiUtil.dip2px(18). For example, with a
        // 360 px dialog and dip2px returning 36, it is 360 - 72 = 288 px. The height is fixed at
        // dip2px(130).
        accountPopupWindow.setWidth(UiUtil.getDialogWidth(mActivity) - UiUtil.dip2px(mActivity, 18) * 2);
        accountPopupWindow.setHeight(UiUtil.dip2px(mActivity, 130));

        // A non-null transparent background, together with outside-touchable and focusable, lets
        // the popup react to outside touches and the back key.
        accountPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountPopupWindow.setOutsideTouchable(true);
        accountPopupWindow.setFocusable(true);// 获取焦点

        // An ACTION_OUTSIDE touch closes the popup and is consumed. Every other event returns
        // false and reaches the list as usual.
        accountPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    accountPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The arrow is turned to 180 when the popup opens and reset here on any dismissal, however
        // it happened.
        accountPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                accountListArrow.setRotation(0);
            }
        });
    }

    /**
     * Builds the popup content once, when the fragment creates its view, from the accounts stored
     * at that moment.
     */
    private View setupPopView() {
        View popView = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_account_list_pop"), null);
        final ListView listView = popView.findViewById(RUtils.getViewId(mActivity, "data_account_list_lv"));
        final Button noRecordBtn = popView.findViewById(RUtils.getViewId(mActivity, "data_no_record_btn"));
        // Each map holds one account-to-password pair. An empty list shows the no-record button in
        // place of entries.
        final List<Map<String, String>> listData = PreferenceUtil.getAccounts(mActivity);
        if (listData.size() == 0) {
            noRecordBtn.setVisibility(View.VISIBLE);
        }
        final AccountListAdapter accountListAdapter = new AccountListAdapter(mActivity, listData);
        accountListAdapter.setBtnOnClickListener(new AccountListAdapter.BtnOnClickListener() {
            @Override
            public void onClickListener(int position) {
                // Removes the entry from the same list the adapter displays, saves the whole
                // remaining list, and then refreshes the adapter. Example: deleting position 0 of
                // two accounts saves a one-item list; deleting that last one also shows the
                // no-record button.
                listData.remove(position);
				PreferenceUtil.saveAccount(mActivity, listData);
                if (listData.size() == 0) {
                    noRecordBtn.setVisibility(View.VISIBLE);
                }
                accountListAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(accountListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                accountPopupWindow.dismiss();
                // Each map has one entry, so its first key is the account and its value the
                // password.
                accountEt.setText(listData.get(position).entrySet().iterator().next().getKey());
                pwdEt.setText(listData.get(position).entrySet().iterator().next().getValue());
            }
        });

        // The no-record button only closes the popup.
        noRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountPopupWindow.dismiss();
            }
        });
        return popView;
    }

    private void findView(View view) {
        login_view_ll = (LinearLayout) getView(view, "login_view_ll");

        accountEtLL = (LinearLayout) getView(view, "data_login_account_ll");
        accountEt = (EditText) getView(view, "data_account_login_username_et");
        accountListRlBtn = (RelativeLayout) getView(view, "data_account_list_btn_rl");
        accountListArrow = (ImageView) getView(view, "data_account_list_arrow_img");
        pwdEt = (EditText) getView(view, "data_account_login_pwd_et");
        pwdCheckBox = (CheckBox) getView(view, "data_pwd_eye_cb");
        checkBox = (CheckBox) getView(view, "data_user_agreement_cb");
        userAgreementTv = (TextView) getView(view, "data_user_agreement_tv");
        loginBtn = (Button) getView(view, "data_account_login_btn");
        forgetPwd = (TextView) getView(view, "data_account_login_forget_pwd_tv");
        serviceQQ = (TextView) getView(view, "data_account_login_service_qq_tv");
        accountRegBtn = (LinearLayout) getView(view, "data_account_reg_ll");
    }

    private void setListener() {
        accountListRlBtn.setOnClickListener(this);
        userAgreementTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        accountRegBtn.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        serviceQQ.setOnClickListener(this);
        // Checked shows the password as plain text and unchecked masks it. The cursor is moved to
        // the end because changing the transformation method repositions it.
        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEt.setSelection(pwdEt.getText().length());
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEt.setSelection(pwdEt.getText().length());
                }
            }
        });
    }

    /**
     * 最后有登录账号就自动填充
     */
    private void setLastAccount() {
        // Fills the fields only when both the saved account and password are non-empty, and trims
        // them first.
        String lastAccount = PreferenceUtil.getLastAccount(mActivity);
        String lastPwd = PreferenceUtil.getLastPwd(mActivity);
        if (!TextUtils.isEmpty(lastAccount) && !TextUtils.isEmpty(lastPwd)) {
            accountEt.setText(lastAccount.trim());
            pwdEt.setText(lastPwd.trim());
        }
    }

    private View getView(View view, String resName) {
        return view.findViewById(RUtils.getViewId(mActivity, resName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginBtn.getId()) {
            login();
        } else if (v.getId() == accountRegBtn.getId()) {
            // SMS registration wins when both modes are enabled. When neither is enabled the
            // button is invisible, and a click does nothing.
            if (SDKConstants.gameConfig.smsRegister) {
                // 优先短信注册
                ((LoginActivity) mActivity).updateFragment(LoginActivity.PHONE_REG_ACTION);
            } else if (SDKConstants.gameConfig.nameRegister) {
                ((LoginActivity) mActivity).updateFragment(LoginActivity.NAME_REG_ACTION);
            }
        } else if (v.getId() == forgetPwd.getId()) {
            ((LoginActivity) mActivity).updateFragment(LoginActivity.RESET_PWD_ACTION);
        } else if (v.getId() == userAgreementTv.getId()) {
            // 用户协议
            Dispatcher.getInstance().toUserAgreement(mActivity);
        } else if (v.getId() == accountListRlBtn.getId()) {
            // 显示账号列表
            if (!accountPopupWindow.isShowing()) {
                // The popup is opened only if it is not already showing. It drops just below the
                // account row with a 0.5 dp gap, and the arrow turns to show it is open.
                accountListArrow.setRotation(180);
                accountPopupWindow.showAsDropDown(accountEtLL, 0, UiUtil.dip2px(mActivity, 0.5f));
            }

        } else if (v.getId() == serviceQQ.getId()) {
            // 联系客服QQ
            try {
                // Builds a chat link from the configured service number. If no installed app
                // handles the link, startActivity throws, and the catch shows a prompt to install
                // the app instead.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SDKConstants.gameConfig.serviceQQ;
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                SingleToast.showMiddleToast(mActivity, "您未安装QQ，请安装后重试");
            }
        }
    }

    private void login() {
        // Checks run in order: agreement ticked, account non-empty, password non-empty, then at
        // least 6 characters for each, all after trimming. Example: account " abc12 " trims to
        // "abc12" (5 characters) and fails the length check even with a 6-character password.
        if (!checkBox.isChecked()) {
            SingleToast.showMiddleToast(mActivity, "请先阅读用户协议");
            return;
        }
        String account = accountEt.getText().toString().trim();
        String password = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            SingleToast.showMiddleToast(mActivity, "用户名不能为空");
            return;

        }
        if (TextUtils.isEmpty(password)) {
            SingleToast.showMiddleToast(mActivity, "密码不能为空");
            return;
        }
        if (account.length() < 6) {
            SingleToast.showMiddleToast(mActivity, "用户名格式错误");
            return;
        }
        if (password.length() < 6) {
            SingleToast.showMiddleToast(mActivity, "密码格式错误");
            return;
        }

        // Passes false here, while the auto-login screen passes true for the same argument.
        Dispatcher.getInstance().login(mActivity, account, password, false);
    }
}
