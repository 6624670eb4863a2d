/*
 * Builds the password-reset screen. The user enters a phone number, a code requested through the
 * ValidePhoneView bound to that field, and a new password; resetPwd then validates them and passes
 * them to Dispatcher. onCreateView inflates the layout and calls findView, which looks up widgets
 * by resource name and wires the listeners. onClick sends taps either to resetPwd or back to
 * account login, and a checkbox switches the new password between shown and hidden text.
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

import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.UiUtil;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.view.ValidePhoneView;

public class ResetPasswdFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout resetPwdDialog;
    private Button resetPwdBtn;
    private EditText phoneNumEt;
    private EditText verifyCodeEt;
    private EditText pwdEt;
    private CheckBox pwdCheckBox;
    private ValidePhoneView getVerifyCode;
    private LinearLayout accountLoginBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in view before findView runs, because getView searches inside this
        // field.
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_reset_passwd_fragment_layout"), null);
        findView();
        // resetPwdDialog is set only in findView, so this step must follow it.
        ViewGroup.LayoutParams linearParams = resetPwdDialog.getLayoutParams();
        linearParams.width = UiUtil.getDialogWidth(mActivity);

        return view;
    }

    private void findView() {
        resetPwdDialog = (LinearLayout) getView("reset_password_ll");
        phoneNumEt = (EditText) getView("data_reset_phone_et");
        verifyCodeEt = (EditText) getView("data_verify_code_et");
        pwdEt = (EditText) getView("data_reset_new_pwd_et");
        pwdCheckBox = (CheckBox) getView("data_pwd_eye_cb");
        getVerifyCode = (ValidePhoneView) getView("get_verify_code_tv");
        getVerifyCode.setEditPhone(phoneNumEt);
        // RESETPWD marks code requests from this screen, unlike the REGISTER type used on phone
        // registration.
        getVerifyCode.setType(ValidePhoneView.RESETPWD);
        resetPwdBtn = (Button) getView("data_reset_pwd_btn");
        accountLoginBtn = (LinearLayout) getView("data_account_login_ll");

        accountLoginBtn.setOnClickListener(this);
        resetPwdBtn.setOnClickListener(this);

        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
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
     * A click from a view other than these two does nothing.
     */
    @Override
    public void onClick(View v) {
        // Returns to account login, as both registration screens do.
        if (v.getId() == accountLoginBtn.getId()) {
            ((LoginActivity) mActivity).updateFragment(LoginActivity.LOGIN_ACTION);
        } else if (v.getId() == resetPwdBtn.getId()) {
            resetPwd();
        }
    }


    private void resetPwd() {
        String phoneNumStr = phoneNumEt.getText().toString().trim();
        // The code is not trimmed, so spaces count toward the length check below: " 123" has four
        // characters and passes.
        String verifyStr = verifyCodeEt.getText().toString();
        String pwdStr = pwdEt.getText().toString().trim();

        // The checks are nested, so each later check runs only if the earlier ones pass; this
        // method shows no message of its own when the phone check fails.
        if (Utils.checkPhone(getContext(), phoneNumStr)) {
            // The code is checked inline rather than through a Utils helper. It must be non-empty
            // and at least four characters long, so "123" gets the format-error toast while "1234"
            // moves on to the password check. No upper length limit is applied here.
            if (!TextUtils.isEmpty(verifyStr) && verifyStr.length() >= 4) {
                // The trimmed new password is checked before anything is dispatched; a failure
                // simply ends the method.
                if (Utils.checkPwd(mActivity, pwdStr)) {
                    Dispatcher.getInstance().resetPwd(mActivity, phoneNumStr, verifyStr, pwdStr);
                }
            } else {
                SingleToast.showMiddleToast(mActivity, "验证码格式错误");
            }
        }
    }


}
