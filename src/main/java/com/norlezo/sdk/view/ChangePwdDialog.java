/*
 * Cancelable dialog that collects the old and new passwords. When the new one passes the length
 * check, it passes both to Dispatcher. Validation and the request both run from the single button,
 * and the dialog is not dismissed here.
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

public class ChangePwdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText oldPwd;
    private EditText newPwd;
    private Button changePwdBtn;

    public ChangePwdDialog(@NonNull Context context) {
        this(context, RUtils.getStyleId(context, "data_dialog_theme_transparent"));
    }

    public ChangePwdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, RUtils.getLayoutId(context, "data_change_passwd_dialog_layout"), null);
        oldPwd = view.findViewById(RUtils.getViewId(context, "data_change_passwd_old"));
        newPwd = view.findViewById(RUtils.getViewId(context, "data_change_passwd_new"));
        changePwdBtn  = view.findViewById(RUtils.getViewId(context, "data_change_pwd_btn"));
        setCancelable(true);
        changePwdBtn.setOnClickListener(this);
        setContentView(view);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == changePwdBtn.getId()){
            changePwd();
        }
    }

    private void changePwd(){
        String oldPwdstr = oldPwd.getText().toString().trim();
        String newPwdstr = newPwd.getText().toString().trim();
        // Only the new password is validated; the old one is sent as typed after trimming, even if
        // empty. The context must be an Activity for the cast.
        if (Utils.checkPwd(context, newPwdstr)){
            Dispatcher.getInstance().changePwd((Activity) context, oldPwdstr, newPwdstr);
        }
    }

}
