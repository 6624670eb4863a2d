/*
 * Hosts a web page inside the SDK in a WebView. onCreate locks the orientation from
 * SDKConstants.isPORTRAIT, inflates a layout looked up by name, binds the views and then
 * configures the WebView, so subclasses can use the protected fields only after super.onCreate
 * returns. A WebViewClient routes links: URLs not starting with http go to outside apps, and the
 * rest reload in place with an extra Referer header. Page script reaches native code through the
 * bridge object named nativeApp. Its close calls report a payment state to the Dispatcher
 * singleton and finish the activity.
 */
package com.norlezo.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.SingleToast;

import java.util.HashMap;
import java.util.Map;

public class BaseWebActivity extends BaseActivity {
    /**
     * Intent extra keys that subclasses read; PayActivity takes the page URL and the header title
     * from them.
     */
    public static final String URL_KEY = "data_url";
    public static final String TITLE_KEY = "data_title";

    /**
     * Filled by initViews during onCreate, so they are null before super.onCreate has run;
     * onDestroy resets mWebView to null.
     */
    protected RelativeLayout headerView;
    protected RelativeLayout backBtn;
    protected TextView titleTv;
    protected WebView mWebView;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SDKConstants.isPORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The layout and the view ids are resolved by resource name at runtime, so the host app's
        // resources must contain every name used here.
        setContentView(RUtils.getLayoutId(this, "data_web_layout"));
        // initViews must come first, because setWebView dereferences mWebView.
        initViews();
        setWebView();
    }

    /**
     * Looks up a view by its resource name; the casts in initViews assume that each named view
     * exists with the matching widget type.
     */
    private View getView(String name) {
        return findViewById(RUtils.getViewId(this, name));
    }

    private void initViews() {
        headerView = (RelativeLayout) getView("data_web_header");//显示标题
        backBtn = (RelativeLayout) getView("data_back_rl");
        titleTv = (TextView) getView("data_web_title_tv");
        mWebView = (WebView) getView("data_webview");
        progressBar = (ProgressBar) getView("data_web_progressbar");
        // Closing through the back button only finishes the activity and reports nothing to the
        // Dispatcher, unlike the script bridge's close calls.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        // Every load bypasses the HTTP cache, so pages are fetched fresh each time.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when the host app is built
            // debuggable; the static call is guarded because it exists only from KitKat (API 19).
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // 设置浏览器User Agent
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps the default user agent and appends extra tokens after a comma.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + ",AlbeZa_Android,For IAppPay");
        // Exposes an AndroidForJs instance to page script under the name nativeApp; only its
        // @JavascriptInterface methods can be called from JavaScript.
        mWebView.addJavascriptInterface(new AndroidForJs(), "nativeApp");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL whose text doesn't begin with http is treated as an app scheme and
                // passed to ACTION_VIEW; https URLs also begin with http, so they take the else
                // branch.
                if (!url.startsWith("http") && !url.startsWith("https")) {// 非http链接交给外部应用处理（支付宝、微信、QQ等）
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(url));
                        startActivity(it);
                    } catch (Exception localException) {
                        if (url.startsWith("alipays:") || url.startsWith("alipay")) {// 处理支付宝
                            SingleToast.showToast(BaseWebActivity.this, "您没有安装支付宝，请先安装支付宝");
                        } else if (url.startsWith("weixin://wap/pay?")) {// 处理微信支付
                            SingleToast.showToast(BaseWebActivity.this, "您没有安装微信，请先安装微信");
                        } else if (url.startsWith("mqqapi://forward/url?")) {// 处理跳转QQ支付
                            SingleToast.showToast(BaseWebActivity.this, "您没有安装QQ，请先安装QQ");
                        }
                    }
                } else {// http页面带上Referer来源头加载
                    // The view reloads the URL itself with a Referer header added; returning true
                    // stops the WebView's own load of the same URL, so the page is fetched only
                    // once.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://pay.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // Returning true keeps the WebView from trying to render an app scheme, whether or
                // not an outside app took the link.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar stays visible from the start of each page load until onPageFinished
                // hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Loading empty content and clearing history stop the current page. The view is then
            // detached from its parent before destroy(), and nulling the field makes the check
            // above skip a second teardown.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                    null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Each close reports a state string to Dispatcher.notifyCpPayResult and then finishes the
     * activity; notifyCpPayResult acts only on success, cancel and fail, so any other state closes
     * the page without a report.
     */
    class AndroidForJs {
        @JavascriptInterface
        public void close(String state) {//关闭, 并告知关闭状态
            Dispatcher.getInstance().notifyCpPayResult(state);
            finish();
        }

        /**
         * The no-argument form is treated as a user cancel.
         */
        @JavascriptInterface
        public void close() {
             //关闭
            Dispatcher.getInstance().notifyCpPayResult("cancel");
            finish();
        }
    }
}
