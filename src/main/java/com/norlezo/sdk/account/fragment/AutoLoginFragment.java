/*
 * Shows a welcome line with the last saved account and a spinning loading icon. After a two-second
 * delay it logs in through the Dispatcher with the saved account and password. The delay runs on a
 * Timer thread, and the login call is posted back to the UI thread. The switch-account button
 * stops the timer and animation and asks the host LoginActivity for the login screen, which also
 * removes this fragment. onDestroy cancels the timer again.
 */
package com.norlezo.sdk.account.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.PreferenceUtil;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.UiUtil;
import com.norlezo.sdk.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录Fragment
 */
public class AutoLoginFragment extends BaseFragment {

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "data_auto_login_fragment_layout"), null);
        findView();

        ViewGroup.LayoutParams layoutParams = login_view_ll.getLayoutParams();
        // The width from UiUtil is written into the existing params object before the view is laid
        // out, so it applies on the first layout.
        layoutParams.width = UiUtil.getDialogWidth(mActivity);

        accountNameTv.setText(PreferenceUtil.getLastAccount(mActivity) + ",欢迎回来");

        // The login runs 2000 ms after the view is created, which leaves a window to press switch
        // account first.
        timer.schedule(loginTask, 2000);

        return view;
    }

    private LinearLayout login_view_ll;

    private View view;
    private ImageView loadingImg;
    private Button switchBtn;
    private TextView accountNameTv;

    /**
     * A Timer cannot schedule again once cancelled. Each fragment instance owns one and cancels it
     * on switch or destroy.
     */
    private Timer timer = new Timer();

    private TimerTask loginTask = new TimerTask() {
        @Override
        public void run() {
            // The TimerTask runs on the timer's background thread, so the Dispatcher call is moved
            // to the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 自动登录
                    Dispatcher.getInstance().login(mActivity, PreferenceUtil.getLastAccount(mActivity), PreferenceUtil.getLastPwd(mActivity), true);

                }
            });
        }
    };

    private void findView() {
        login_view_ll = (LinearLayout) getView("login_view_ll");

        loadingImg = (ImageView) getView("data_loading_img");

        accountNameTv = (TextView) getView("data_login_account");
        switchBtn = (Button) getView("data_switch_account_btn");

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick filters rapid repeat taps so the switch runs only once.
                if (!Utils.isFastClick()) {
                    loadingImg.clearAnimation();
                    // Cancelling before switching stops the pending login if the two seconds have
                    // not passed yet.
                    timer.cancel();
                    ((LoginActivity) mActivity).updateFragment(LoginActivity.LOGIN_ACTION);
                }
            }
        });

        // The rotation animation is looked up by resource name. The linear interpolator keeps the
        // spin at a constant speed.
        Animation mAnimation = AnimationUtils.loadAnimation(mActivity, RUtils.getAnim(mActivity, "data_loading_rotation"));
        //先要创建一个插值器  设置为匀速旋转
        mAnimation.setInterpolator(new LinearInterpolator());
        //开始旋转动画
        loadingImg.startAnimation(mAnimation);
    }

    private View getView(String resName) {
        return view.findViewById(RUtils.getViewId(mActivity, resName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling cancel on a Timer already cancelled by the switch button has no further effect.
        timer.cancel();
        loadingImg.clearAnimation();
    }
}
