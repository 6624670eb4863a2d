/*
 * Text view that acts as a send-code button. A click validates the phone number, posts a signed
 * code request and starts a 60-second countdown that keeps the view disabled. The number comes
 * from a linked EditText if one was set, otherwise from setPhoneString, and the value from setType
 * is sent as the request's type. The countdown is shared by the click handler, the server callback
 * and onStop, and any of them can end it early to re-enable the view.
 */
package com.norlezo.sdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.mgr.NetWorkMgr;
import com.norlezo.sdk.utils.SingleToast;
import com.norlezo.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取验证码控件
 */
public class ValidePhoneView extends TextView {
    public static final String REGISTER = "0";       //注册
    public static final String RESETPWD = "1";       //重置密码
    public static final String BINDPHONE = "2";      //绑定手机号

    private String inputPhone = "";
    private String type = "";
    private EditText editPhone;
    /**
     * Runs 60 s with 1 s ticks; each tick shows whole seconds left by integer division, e.g. 45500
     * ms shows "45秒".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            ValidePhoneView.this.setText(String.format("%d秒", millisUntilFinished / 1000));
            ValidePhoneView.this.setEnabled(false);
        }

        @Override
        public void onFinish() {
            ValidePhoneView.this.setEnabled(true);
            ValidePhoneView.this.setText("发送验证码");
        }
    };
    /**
     * Created on the first request that passes the phone check, then reused for later requests.
     */
    private NetWorkMgr.HttpCallBack callBack;

    public ValidePhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneMessage();
            }
        });
    }

    public void setEditPhone(EditText edit) {
        this.editPhone = edit;
    }

    public void setPhoneString(String phone) {
        this.inputPhone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void startTimer() {
        // Cancels first so a running countdown restarts from 60 seconds.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    public void onStop() {
        countDownTimer.cancel();
        // onFinish is called directly because cancel does not invoke it; this restores the enabled
        // state and label at once.
        countDownTimer.onFinish();
    }

    void sendPhoneMessage() {
        String phoneString;
        // With neither a linked field nor a stored number, only an error is logged and nothing is
        // sent.
        if (inputPhone.isEmpty() && editPhone == null) {
            Utils.logE("sendPhoneMessage PhoneNum is null");
        } else {
            // A linked field takes priority over the stored number.
            if (editPhone != null) {
                phoneString = editPhone.getText().toString();
            } else {
                phoneString = inputPhone;
            }
            if (Utils.checkPhone(getContext(), phoneString)) {
                if (callBack == null){
                    callBack = new NetWorkMgr.HttpCallBack() {
                        @Override
                        public void onResult(JSONObject response) {
                            try {
                                if (response.getString("errno").equals("0")){
                                    SingleToast.showMiddleToast(getContext(), "验证码已发送");
                                }else {
                                    // An errno other than "0", or a response that cannot be read,
                                    // resets the countdown so the user can retry at once. A
                                    // readable error message is also shown.
                                    SingleToast.showMiddleToast(getContext(), response.getString("errmsg"));
                                    countDownTimer.cancel();
                                    countDownTimer.onFinish();
                                }
                            } catch (Exception e) {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        }
                    };
                }

                String url = "https://api.platform.example/api/sendValidateCode";
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneString);
                params.put("type", type);
                params.put("gameId", SDKConstants.appInfo.gameId);
                // Signing happens after the other entries are in, and getMd5Sign uses only the
                // non-empty gameId among them. The sign entry is added afterwards, so it is not
                // part of the signed text.
                params.put("sign", Utils.getMd5Sign(params));
                NetWorkMgr.getInstance().post(getContext(), url, params, callBack);
                // The countdown starts right after posting, not on success, so the view stays
                // disabled while the request is in flight.
                countDownTimer.start();
            }
        }
    }

}
