/*
 * Shows a web page in a WebView that is built in code and placed in a layout container. The page
 * URL and the screen title come from the intent extras "url" and "title".
 */
package com.mitano.weather.cn.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.mitano.weather.cn.R;

public class WebActivity extends BaseActivity {

    @BindView(R.id.web_content)
    LinearLayout mWebContent;

    private WebView mWebView;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        mWebContent.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initData() {
        setTitle(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from the container before destroy(), so the destroyed view is no
        // longer part of the view tree.
        mWebContent.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
