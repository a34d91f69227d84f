/*
 * Shows one news article in a WebView with a banner ad and ties reading to a coin reward. onCreate
 * reads the url and title extras, builds the views and web clients, and registers this screen as
 * the DETAIL listener of RewardTask. Every touch is reported to RewardTask. When RewardTask
 * reports a finished read, readNewsTask posts to the task service and shows the award on the timer
 * views it was given. onStart requests the banner each time the screen becomes visible, and
 * onDestroy tears down the WebView and the DETAIL reward without resetting the timer.
 */
package com.solbevex.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.solbevex.ad.AdHelper
import com.solbevex.ad.Listener
import com.solbevex.base.Base
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.news.model.AwardList
import com.solbevex.news.service.TaskService
import com.solbevex.news.util.BridgeUtil
import com.solbevex.news.util.RewardTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsDetailActivity : AppCompatActivity(), View.OnClickListener, RewardTask.RewardTaskListener {

    private var mBackIv: ImageView? = null
    private var mWebView: WebView? = null
    private var tvCity: TextView? = null
    private var adContainer: FrameLayout? = null
    var url: String? = null

    var TAG = "NewsDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_detail)

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)//解决状态栏和布局重叠问题，任选其一，默认为false
            .statusBarDarkFont(true)  //修改状态栏字体为黑色，默认为白色
            .init()

        url = intent.getStringExtra("url")
        // Assigns the Activity's title property, and the header text view below is filled from the
        // same value.
        title = intent.getStringExtra("title")

        var title_tv = findViewById<TextView>(R.id.news_title_text)
        title_tv.setText(title)

        // Must run before onStart's showBannerAd and before any WebView use, since it is where
        // adContainer and mWebView are looked up; both are later dereferenced with !!.
        initData()

        val backIv = this.findViewById<ImageView>(R.id.news_back)
        backIv.setOnClickListener {
            finish()
        }

        createTask()
    }

    /**
     * The WebView's history is cleared and the view destroyed before super.onDestroy.
     */
    override fun onDestroy() {
        if (mWebView != null) {
            mWebView?.clearHistory()
            mWebView?.destroy()
        }
        super.onDestroy()

        // Passing false means RewardTask.reset is not called when the screen closes.
        destroyTask(false)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so returning from the background requests a new banner into the
        // same container.
        showBannerAd()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onClick(v: View?) {
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun initData() {
        initView()

        initWebView()

        initListener()
    }

    /**
     * Every touch goes to RewardTask's detector, when one is set, and to touch() before normal
     * dispatch, so RewardTask sees touches even when the WebView consumes them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        RewardTask.detector?.onTouchEvent(ev)
        RewardTask.touch()
        return super.dispatchTouchEvent(ev)
    }

    private fun initView() {
        adContainer = findViewById(R.id.adContainer);
        mWebView = findViewById(R.id.tbs_webview);
        val color = Color.parseColor("#333333")
        tvCity?.setTextColor(color)
    }

    /**
     * Turns on JavaScript and DOM storage, sets a wide viewport with overview mode so pages fit
     * the screen width, allows zoom, and sets an app cache in the app's cache directory.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        url = getIntent()?.getStringExtra("url")

        val webSettings = mWebView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setSupportZoom(true)
        webSettings.domStorageEnabled = true
        // The cache limit is 8 * 1024 * 1024 = 8,388,608 bytes, passed as a Long.
        webSettings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath())
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.setAllowFileAccess(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }
        mWebView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // Below API 26 every link loads in this same WebView and counts as handled, so the
                // checks below apply only on API 26 and later.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    webView.loadUrl(url);
                    return true;
                }

                // A link containing this host closes the detail screen instead of loading.
                if (!TextUtils.isEmpty(url) && url.contains("www.spap-auth-close.com")) {
                    finish();
                    return true;
                } else if (url.contains("qqnews://") || url.contains("sinanews://")) {
                    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                }

                // Returning false for any other link lets the WebView load it itself.
                return false;
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling stops the load of the resource whose certificate check failed.
                handler.cancel()
            }

        })
        mWebView?.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView?, s: String?) {
                // Each time the page reports a title, the current WebView and this bundled script
                // name are handed to BridgeUtil.webViewLoadLocalJs.
                BridgeUtil.webViewLoadLocalJs(webView, "mutation.v0.0.5.js");
                super.onReceivedTitle(webView, s);
            }

            //输出加载日志
            override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                // Warnings and errors are logged at error level. Every message is also logged at
                // debug level, so those two levels appear twice.
                if (cm?.messageLevel() == ConsoleMessage.MessageLevel.WARNING ||
                    cm?.messageLevel() == ConsoleMessage.MessageLevel.ERROR ) {
                    LogUtils.e(TAG, "news ==" + cm?.message() + " -- From line "
                            + cm?.lineNumber() + " of "
                            + cm?.sourceId())
                }
                LogUtils.d(TAG,cm?.message() + " -- From line "
                            + cm?.lineNumber() + " of "
                            + cm?.sourceId())
                return super.onConsoleMessage(cm)
            }
        })

        // Throws if the url extra was missing, since url is forced non-null here.
        mWebView?.loadUrl(url!!)
    }

    private fun initListener() {
        mBackIv?.setOnClickListener(this)
        tvCity?.setOnClickListener(this)
        tvCity?.requestFocus()
    }

    private fun showBannerAd() {
        // adContainer must already be set by initView. The string is the placement key passed to
        // AdHelper.
        AdHelper.showBanner(this, adContainer!!, "news-detail-banner", object : Listener {
            override fun onExposed() {
                LogUtils.i(TAG, "新闻详情广告曝光了")
            }

            override fun onError(code: Int, msg: String) {
                // On a load error the container is hidden, so the empty slot takes no space.
                if (adContainer != null) {
                    adContainer?.setVisibility(View.GONE)
                }
                LogUtils.e(TAG, "新闻详情广告加载失败" + msg)
            }

            override fun onClicked() {

            }

            override fun onLoaded(ads: List<Any>) {

            }
        })
    }

    ///////////////++++++++++++++task++++++++++++++/////////////
    fun createTask() {
        // If the DETAIL reward is already showing, nothing is created and this screen is not
        // registered, so it gets no onRewardTaskCompleted.
        if (RewardTask.isShow(RewardTask.DETAIL)) {
            return
        }

        RewardTask.createReward(this, RewardTask.DETAIL, "read")
        RewardTask.addListener(RewardTask.DETAIL, this)
    }

    /**
     * The listener is removed before the reward is destroyed. RewardTask.reset runs only when
     * resetTimer is true.
     */
    fun destroyTask(resetTimer: Boolean) {
        RewardTask.removeListener(RewardTask.DETAIL)
        RewardTask.destroyReward(this, RewardTask.DETAIL)
        if (resetTimer) RewardTask.reset()
    }

    /**
     * type is not used. The timer views come from RewardTask and are updated by readNewsTask.
     */
    override fun onRewardTaskCompleted(type: String, timerA: LottieAnimationView, timerTv: TextView) {
        readNewsTask(timerA, timerTv)
    }

    fun readNewsTask(timerA: LottieAnimationView, timerTv: TextView) {
        // Without login a toast is shown and the method returns before any RewardTask call, so
        // neither count nor continued runs for this completion.
        if (!Base.isLogin()) {
            ToastUtils.showShort("未登录无法获得金币奖励")
            return
        }

        Base.initAuth()
        // The request body is one fixed sign entry, built after Base.initAuth.
        var map: Map<String, String> = mapOf("sign" to "sign")

        HttpInstance.taskService(TaskService::class.java).readNewsTask(map).enqueue(object : Callback<HttpResult<AwardList>> {

            override fun onResponse(call: Call<HttpResult<AwardList>>, response: Response<HttpResult<AwardList>>) {
                LogUtils.i(TAG, "readNewsTask:" + response.body())
                // Only an HTTP 200 reaches count. The body may still lack data or awards; then the
                // views stay unchanged, but count still runs.
                if (response.code() == 200) {
                    val data: AwardList? = response.body()?.data
                    // For example, a first award with awardCount 10 sets the timer text to +10 and
                    // plays its animation. Later entries in awardList are ignored.
                    if (data != null && data.awardList != null && data.awardList.size > 0) {
                        val award = data.awardList[0]
                        timerTv.text = "+" + award.awardCount
                        timerA.playAnimation()
                    }
                    RewardTask.count()
                }

                // continued runs after every response, 200 or not, and in onFailure too.
                RewardTask.continued()
            }

            override fun onFailure(call: Call<HttpResult<AwardList>>, t: Throwable) {
                LogUtils.e(TAG, "readNewsTask:" + t.message)
                RewardTask.continued()
            }
        })
    }

    companion object {
        fun start(context: Context, url: String, title: String) {
            val starter = Intent(context, NewsDetailActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context such as the
            // application context.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.putExtra("url", url)
            starter.putExtra("title", title)
            context.startActivity(starter)
        }
    }
}
