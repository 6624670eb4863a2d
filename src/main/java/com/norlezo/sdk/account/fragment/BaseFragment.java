/*
 * Keeps the Activity the fragment is attached to in mActivity, set in onAttach, for subclasses to
 * use.
 */
package com.norlezo.sdk.account.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 登录页面Fragment的基类, mActivity 为所依附的Activity
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
