/*
 * Runs the login flow in one full-screen activity that swaps five fragments in a single container:
 * login, phone registration, username registration, password reset and auto-login. updateFragment
 * turns an action code into a screen. It creates or reuses that screen's fragment, hides the
 * others through hideAllFragment and records the code in lastTag. Fragments call updateFragment on
 * this host to move between screens, and the first screen comes from the "action" intent extra. On
 * recreation the fragments the system restored are found again by tag and lastTag is read back
 * from saved state, so the back button still knows which screen is current.
 */
package com.norlezo.sdk.account;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.fragment.AutoLoginFragment;
import com.norlezo.sdk.account.fragment.LoginFragment;
import com.norlezo.sdk.account.fragment.PhoneRegFragment;
import com.norlezo.sdk.account.fragment.ResetPasswdFragment;
import com.norlezo.sdk.account.fragment.UserNameRegFragment;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.DataConfig;

/**
 * 登录页面
 */
public class LoginActivity extends FragmentActivity{

    /**
     * Action codes accepted by updateFragment and by the "action" intent extra. Fragments pass the
     * same codes to switch screens.
     */
    public static final int LOGIN_ACTION = 100;
    public static final int PHONE_REG_ACTION = 101;
    public static final int NAME_REG_ACTION = 102;
    public static final int RESET_PWD_ACTION = 103;
    public static final int AUTO_LOGIN_ACTION = 104;

    private LoginFragment loginFragment;
    private PhoneRegFragment phoneRegFragment;
    private UserNameRegFragment userNameRegFragment;
    private ResetPasswdFragment resetPasswdFragment;
    private AutoLoginFragment autoLoginFragment;

    /**
     * Tags each fragment is added under. They let the fragment manager find a fragment again after
     * recreation and show whether it is attached.
     */
    private String loginTag = "login";
    private String phoneRegTag = "phone_reg";
    private String userNameRegTag = "username_reg";
    private String resetPwdTag = "reset_password";
    private String autoLoginTag = "auto_login";

    /**
     * Action code of the screen shown last, 0 before the first updateFragment call. onBackPressed
     * compares it with LOGIN_ACTION.
     */
    private int lastTag = 0;

    private RelativeLayout content;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        setUpView();

        // setUpView ran first because window features must be requested before any content is set.
        // Layout and view ids are resolved by name at runtime, and getIdentifier returns 0 when a
        // name is not found.
        int dataLoginUiLayoutId = getResources().getIdentifier("data_login_ui_layout", "layout", getPackageName());
        setContentView(dataLoginUiLayoutId);

        int dataLoginFlId = getResources().getIdentifier("data_login_fl", "id", getPackageName());
        content = findViewById(dataLoginFlId);

        fragmentManager = getSupportFragmentManager();

        // The fragment manager re-adds the earlier fragments itself, so only the references are
        // restored here. Calling updateFragment instead would add a second copy. Fields for
        // screens that were never shown stay null.
        if (savedInstanceState != null) {// 重建时取回系统恢复的Fragment, 不再重复添加
            loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(loginTag);
            phoneRegFragment = (PhoneRegFragment) fragmentManager.findFragmentByTag(phoneRegTag);
            userNameRegFragment = (UserNameRegFragment) fragmentManager.findFragmentByTag(userNameRegTag);
            resetPasswdFragment = (ResetPasswdFragment) fragmentManager.findFragmentByTag(resetPwdTag);
            autoLoginFragment = (AutoLoginFragment) fragmentManager.findFragmentByTag(autoLoginTag);
            lastTag = savedInstanceState.getInt("lastTag");
            return;
        }
        // If the extra is absent, the login screen is used. A code matching no case in
        // updateFragment shows nothing.
        int action = getIntent().getIntExtra("action", LOGIN_ACTION);
        updateFragment(action);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving lastTag keeps onBackPressed working the same way after rotation or recreation.
        outState.putInt("lastTag", lastTag);
    }

    private void setUpView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 根据横竖屏配置设置屏幕方向
        if (SDKConstants.isPORTRAIT) {
            // The sensor variants still let the screen flip between the two orientations of the
            // chosen kind, as picked by SDKConstants.isPORTRAIT.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // A tap outside the window does not close this activity; cancelling goes through
        // onBackPressed.
        setFinishOnTouchOutside(false);
    }

    /**
     * Each case makes a new fragment when the manager has nothing under its tag or the field is
     * null. It then hides the other screens and either adds the fragment or shows it if it is
     * already attached. Example: from login, PHONE_REG_ACTION adds a PhoneRegFragment. Back shows
     * login again, and a second PHONE_REG_ACTION only shows the same hidden fragment, so its views
     * keep what was typed.
     */
    public void updateFragment(int action) {
        switch (action) {
            case LOGIN_ACTION:
                if (fragmentManager.findFragmentByTag(loginTag) == null || loginFragment == null) {
                    loginFragment = new LoginFragment();
                }

                lastTag = LOGIN_ACTION;
                // The hiding is committed as its own transaction before this one. Commits are
                // queued and run in order, so the hide lands first.
                hideAllFragment();
                FragmentTransaction loginTransaction = fragmentManager.beginTransaction();
                if (!loginFragment.isAdded()) {
                    loginTransaction.add(content.getId(), loginFragment, loginTag);
                } else {
                    loginTransaction.show(loginFragment);
                }
                loginTransaction.commit();
                break;
            case PHONE_REG_ACTION:
                if (fragmentManager.findFragmentByTag(phoneRegTag) == null || phoneRegFragment == null) {
                    phoneRegFragment = new PhoneRegFragment();
                }

                lastTag = PHONE_REG_ACTION;
                hideAllFragment();
                if (!phoneRegFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(content.getId(), phoneRegFragment, phoneRegTag).commit();
                } else {
                    fragmentManager.beginTransaction().show(phoneRegFragment).commit();
                }
                break;
            case NAME_REG_ACTION:
                if (fragmentManager.findFragmentByTag(userNameRegTag) == null || userNameRegFragment == null) {
                    userNameRegFragment = new UserNameRegFragment();
                }

                lastTag = NAME_REG_ACTION;
                hideAllFragment();
                if (!userNameRegFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(content.getId(), userNameRegFragment, userNameRegTag).commit();
                } else {
                    fragmentManager.beginTransaction().show(userNameRegFragment).commit();
                }
                break;
            case RESET_PWD_ACTION:
                if (fragmentManager.findFragmentByTag(resetPwdTag) == null || resetPasswdFragment == null) {
                    resetPasswdFragment = new ResetPasswdFragment();
                }

                lastTag = RESET_PWD_ACTION;
                hideAllFragment();
                if (!resetPasswdFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(content.getId(), resetPasswdFragment, resetPwdTag).commit();
                } else {
                    fragmentManager.beginTransaction().show(resetPasswdFragment).commit();
                }
                break;
            case AUTO_LOGIN_ACTION:
                if (fragmentManager.findFragmentByTag(autoLoginTag) == null || autoLoginFragment == null) {
                    autoLoginFragment = new AutoLoginFragment();
                }

                lastTag = AUTO_LOGIN_ACTION;
                // This case adds the fragment without hiding the other screens. On the next switch
                // hideAllFragment removes it rather than hiding it.
                fragmentManager.beginTransaction().add(content.getId(), autoLoginFragment, autoLoginTag).commit();

                break;
        }
    }

    /**
     * Builds one transaction that hides every tagged fragment currently in the manager. The
     * auto-login fragment is removed instead, which destroys it and lets its onDestroy cancel its
     * timer.
     */
    private void hideAllFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(loginTag) != null)
            transaction.hide(loginFragment);
        if (fragmentManager.findFragmentByTag(phoneRegTag) != null)
            transaction.hide(phoneRegFragment);
        if (fragmentManager.findFragmentByTag(userNameRegTag) != null)
            transaction.hide(userNameRegFragment);
        if (fragmentManager.findFragmentByTag(resetPwdTag) != null)
            transaction.hide(resetPasswdFragment);
        if (fragmentManager.findFragmentByTag(autoLoginTag) != null)
            transaction.remove(autoLoginFragment);

        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back from any other screen, auto-login included, returns to the login screen. Back on
        // the login screen reports a cancel through the Dispatcher, with null for both other
        // arguments, and closes the activity.
        if (lastTag != LOGIN_ACTION) {
            updateFragment(LOGIN_ACTION);
        } else {
            Dispatcher.getInstance().notifyCpLoginResult(DataConfig.CANCEL_CODE, null, null);
            finish();
        }
    }
}
