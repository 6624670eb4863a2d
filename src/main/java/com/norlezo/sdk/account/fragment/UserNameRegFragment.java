/*
 * Builds the username registration screen. onCreateView inflates the layout, findView looks up
 * widgets by resource name and wires the listeners, and onClick sends taps to userNameRegister, to
 * the user agreement, or back to account login. userNameRegister requires the agreement box to be
 * ticked, then checks the username's length and first character before the password. It passes the
 * name and password to Dispatcher only if every check passes. A checkbox toggles whether the
 * password is shown.
 */
package com.norlezo.sdk.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.UiUtil;
import com.norlezo.sdk.utils.Utils;

public class UserNameRegFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout userNameRegDialog;
    private EditText userNameEt;
    private EditText pwdEt;
    private CheckBox checkBox;
    private TextView userAgreementTv;
    private Button regBtn;
    private LinearLayout accountLogin;
    private CheckBox pwdCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in view before findView runs, because getView searches inside this
        // field.
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_username_reg_fragment_layout"), null);
        findView();
        // userNameRegDialog is set only in findView, so this step must follow it; the container is
        // widened to the dialog width computed by UiUtil.
        ViewGroup.LayoutParams linearParams = userNameRegDialog.getLayoutParams();
        linearParams.width = UiUtil.getDialogWidth(mActivity);
        return view;
    }

    private void findView() {
        userNameRegDialog = (LinearLayout) getView("username_reg_ll");
        userNameEt = (EditText) getView("data_reg_username_et");
        pwdEt = (EditText) getView("data_reg_pwd_et");
        checkBox = (CheckBox) getView("data_user_agreement_cb");
        userAgreementTv = (TextView) getView("data_user_agreement_tv");
        regBtn = (Button) getView("data_username_reg_btn");
        accountLogin = (LinearLayout) getView("data_account_login_ll");
        pwdCheckBox = (CheckBox) getView("data_pwd_eye_cb");

        accountLogin.setOnClickListener(this);
        userAgreementTv.setOnClickListener(this);
        regBtn.setOnClickListener(this);

        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back
                    // after the last character.
                    pwdEt.setSelection(pwdEt.getText().length());
                } else {
                    //否则隐藏密码
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEt.setSelection(pwdEt.getText().length());
                }
            }
        });
    }


    /**
     * The id is resolved from its name through RUtils and searched only within the inflated view.
     */
    private View getView(String id) {
        return view.findViewById(RUtils.getViewId(mActivity, id));
    }

    /**
     * Each branch compares against the id of a field set in findView; a click from any other view
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == accountLogin.getId()) {
            ((LoginActivity) mActivity).updateFragment(LoginActivity.LOGIN_ACTION);
        } else if (v.getId() == regBtn.getId()) {
            userNameRegister();
        } else if (v.getId() == userAgreementTv.getId()) {
            Dispatcher.getInstance().toUserAgreement(mActivity);
        }
    }

    private void userNameRegister() {
        // No field is read until the agreement box is ticked; without the tick, the only result is
        // a toast asking the user to read the agreement first.
        boolean isReadAgreement = checkBox.isChecked();
        if (!isReadAgreement) {
            SingleToast.showMiddleToast(mActivity, "请先阅读用户协议");
        } else {
            String userNameStr = userNameEt.getText().toString().trim();
            String pwdStr = pwdEt.getText().toString().trim();
            // Only a minimum length is checked here: the trimmed name "abc12" (five characters)
            // gets the length toast, while "abc123" moves on.
            if (!TextUtils.isEmpty(userNameStr) && userNameStr.length() >= 6) {
                try {
                    // Only the first character is parsed. A digit such as '7' yields 7, which is
                    // always below 10, so any name that starts with a digit is rejected with the
                    // must-start-with-a-letter toast. A letter such as 'a' throws instead and
                    // lands in the catch below.
                    int result = Integer.valueOf(userNameStr.substring(0, 1));
                    if (result < 10) {
                        SingleToast.showMiddleToast(mActivity, "用户名必须以字母开始");
                        return;
                    }
                } catch (Exception e) {
                    // first character is not a digit, so the name is accepted
                }
                // The password is checked only after the username passes; a failure returns
                // without dispatching anything.
                if (!Utils.checkPwd(getContext(), pwdStr)) {
                    return;
                }
                // Both values passed here are trimmed.
                Dispatcher.getInstance().registerWithUserName(mActivity, userNameStr, pwdStr);
            } else {
                SingleToast.showMiddleToast(mActivity, "用户名长度必须在6-20之间");
            }
        }
    }


}
