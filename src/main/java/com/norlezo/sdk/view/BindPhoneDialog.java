/*
 * Non-cancelable form that binds a phone number to the account. The embedded ValidePhoneView reads
 * the number straight from the phone field and requests a code of the bind type. Confirm validates
 * the number and code locally, then hands both to Dispatcher; it does not dismiss the dialog.
 */
package com.norlezo.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.Utils;

public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText bindPhoneEt;
    private EditText verifyCodeEt;
    private ValidePhoneView getVerifyCode;
    private Button cancelBtn;
    private Button confirmBtn;

    public BindPhoneDialog(@NonNull Context context) {
        this(context, RUtils.getStyleId(context, "data_dialog_theme_transparent"));
    }

    public BindPhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, RUtils.getLayoutId(context, "data_bind_phone_dialog_layout"), null);
        bindPhoneEt = view.findViewById(RUtils.getViewId(context, "data_bind_phone_et"));
        verifyCodeEt = view.findViewById(RUtils.getViewId(context, "data_verify_code_et"));
        getVerifyCode = view.findViewById(RUtils.getViewId(context, "get_verify_code_tv"));
        // Linking the field makes the code request use whatever is typed at click time, including
        // text placed there by setPhoneNum.
        getVerifyCode.setEditPhone(bindPhoneEt);
        getVerifyCode.setType(ValidePhoneView.BINDPHONE);
        cancelBtn = view.findViewById(RUtils.getViewId(context, "data_bind_cancenl_btn"));
        confirmBtn = view.findViewById(RUtils.getViewId(context, "data_bind_phone_confirm_btn"));
        setCancelable(false);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setContentView(view);

    }

    public void setPhoneNum(String phone){
        bindPhoneEt.setText(phone);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == cancelBtn.getId()){
            dismiss();
        }else if (view.getId() == confirmBtn.getId()){
            bindPhone();
        }
    }

    private void bindPhone(){
        String phoneNum = bindPhoneEt.getText().toString().trim();
        String verifyCode = verifyCodeEt.getText().toString().trim();
        // && short-circuits, so an invalid number shows only the phone toast and the code is not
        // checked. The context must be an Activity for the cast.
        if (Utils.checkPhone(context, phoneNum) && Utils.checkVerifyCode(context, verifyCode)){
            Dispatcher.getInstance().bindPhone((Activity) context, phoneNum, verifyCode);
        }

    }

}
