/*
 * Builds the phone-number registration screen inside LoginActivity. onCreateView inflates the
 * layout, findView looks up each widget by resource name and wires the listeners, and onClick
 * sends taps to phoneRegister or to other screens. phoneRegister requires the agreement box to be
 * ticked, then checks the phone number, code and password in that order, and passes the three
 * values to Dispatcher only if all of them pass. The verify-code widget is bound to the phone
 * field so it can read the number itself, and a checkbox toggles whether the password is shown.
 */
package com.norlezo.sdk.account.fragment;

import android.os.Bundle;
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

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.UiUtil;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.view.ValidePhoneView;

public class PhoneRegFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout phone_reg_view_ll;
    private EditText phoneNumEt;
    private EditText verifyCodeEt;
    private EditText pwdEt;
    private CheckBox pwdCheckBox;
    private ValidePhoneView getVerifyCodeTv;
    private CheckBox checkBox;
    private TextView userAgreementTv;
    private TextView userAgreementTvHint;
    private LinearLayout accountLogin;
    private Button regBtn;
    private TextView userNameReg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and stored in view before findView runs, because
        // getView searches inside this field.
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_phone_reg_fragment_layout"), null);
        findView();
        // This must run after findView, which sets phone_reg_view_ll; the container is widened to
        // the dialog width computed by UiUtil.
        ViewGroup.LayoutParams linearParams = phone_reg_view_ll.getLayoutParams();
        linearParams.width = UiUtil.getDialogWidth(mActivity);
        return view;
    }


    private void findView() {

        phone_reg_view_ll = (LinearLayout) getView("phone_reg_view_ll");
        phoneNumEt = (EditText) getView("data_reg_phone_et");
        verifyCodeEt = (EditText) getView("data_reg_verify_code_et");
        pwdEt = (EditText) getView("data_reg_pwd_et");
        pwdCheckBox = (CheckBox) getView("data_pwd_eye_cb");
        getVerifyCodeTv = (ValidePhoneView) getView("get_verify_code_tv");
        // The code button reads the number straight from the phone field. The REGISTER type here
        // differs from the RESETPWD type set on the reset screen.
        getVerifyCodeTv.setEditPhone(phoneNumEt);
        getVerifyCodeTv.setType(ValidePhoneView.REGISTER);
        checkBox = (CheckBox) getView("data_user_agreement_cb");
        userAgreementTv = (TextView) getView("data_user_agreement_tv");
        regBtn = (Button) getView("data_phone_reg_btn");
        userNameReg = (TextView) getView("data_username_reg_tv");
        accountLogin = (LinearLayout) getView("data_account_login_ll");

        accountLogin.setOnClickListener(this);
        userNameReg.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        userAgreementTv.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the link's space in the layout when the game config
        // turns off username registration.
        if (!SDKConstants.gameConfig.nameRegister) {
            userNameReg.setVisibility(View.INVISIBLE);
        }


        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back
                    // after the last character in both branches.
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
     * The id is resolved from its name through RUtils at runtime, and only the inflated view is
     * searched; callers cast the result to the widget type they expect.
     */
    private View getView(String id) {
        return view.findViewById(RUtils.getViewId(mActivity, id));
    }

    /**
     * Each branch compares the click against the id of a field set in findView, so findView must
     * already have run; a click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, switching LoginActivity to account login or to username
        // registration.
        if (v.getId() == regBtn.getId()) {
            phoneRegister();
        } else if (v.getId() == accountLogin.getId()) {
            ((LoginActivity) mActivity).updateFragment(LoginActivity.LOGIN_ACTION);
        } else if (v.getId() == userNameReg.getId()) {
            ((LoginActivity) mActivity).updateFragment(LoginActivity.NAME_REG_ACTION);
        } else if (v.getId() == userAgreementTv.getId()) {
            // This only opens the agreement; the tick box is separate and is read only in
            // phoneRegister.
            Dispatcher.getInstance().toUserAgreement(mActivity);
        }
    }

    private void phoneRegister() {
        // Nothing else is read or checked until the agreement box is ticked; without the tick, the
        // user only gets a toast asking them to read the agreement first.
        boolean isReadAgreement = checkBox.isChecked();
        if (!isReadAgreement) {
            SingleToast.showMiddleToast(mActivity, "请先阅读用户协议");
        } else {
            String phoneNumStr = phoneNumEt.getText().toString().trim();
            // The code is not trimmed, unlike the phone number and password, so any surrounding
            // spaces reach checkVerifyCode and the dispatcher unchanged.
            String verifyCodeStr = verifyCodeEt.getText().toString();
            String pwdStr = pwdEt.getText().toString().trim();
            // The checks short-circuit: if the phone check fails, the code and password are never
            // checked, and the method returns without dispatching anything.
            if (!Utils.checkPhone(getContext(), phoneNumStr) || !Utils.checkVerifyCode(getContext() , verifyCodeStr) || !Utils.checkPwd(getContext(), pwdStr)) {
                return;
            }
            Dispatcher.getInstance().registerWithPhone(mActivity, phoneNumStr, verifyCodeStr, pwdStr);
        }
    }


}
