package com.norlezo.sdk.activity;

import android.app.Activity;

/**
 * SDK页面的基类
 */
public class BaseActivity extends Activity {
}
