/*
 * Shows the page named by the URL_KEY extra in the BaseWebActivity container with the TITLE_KEY
 * extra as title, and makes the header visible only for USER_AGREEMENT_TITLE.
 */
package com.norlezo.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class PayActivity extends BaseWebActivity {
    public static final String USER_CENTER_TITLE = "个人中心";
    public static final String USER_AGREEMENT_TITLE = "用户协议";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because it binds titleTv, headerView and mWebView.
        super.onCreate(savedInstanceState);
        String loadUrl = getIntent().getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(TITLE_KEY);
        titleTv.setText(title);
        if (title.equals(USER_AGREEMENT_TITLE)) {
            headerView.setVisibility(View.VISIBLE);
        }
        mWebView.loadUrl(loadUrl);
    }

}
