/*
 * Hosts a web task page inside a bridge WebView and links it to login, rewarded video ads, a
 * banner ad and sharing. onCreate reads a token and URL from the arguments. initView wires the
 * views and calls initData, which logs in through getAuth when needed before toWebView sets up the
 * WebView, registers the bridge handlers and loads the URL. An empty view appears when offline or
 * when login fails, and a tap or a network reconnect retries it. The page's openAd call shows a
 * rewarded video; after a verified close, rewardTask asks the server for gold and pushes the award
 * back through onShowWebView.
 */
package com.solbevex.task

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.solbevex.ad.AdHelper
import com.solbevex.ad.Listener
import com.solbevex.base.Base
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.model.User
import com.solbevex.task.api.TaskApi
import com.solbevex.task.model.Award
import com.solbevex.task.model.AwardList
import com.solbevex.task.model.ShareInfo
import com.solbevex.task.service.TaskService

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * H5 的容器 Fragment 。
 */
class TaskFragment : Fragment(), NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Sent as appToken during login; initData stops with a toast when it is null or empty.
     */
    var mToken: String? = null
    /**
     * Loaded by toWebView with !!, so a null value throws there; fromTaskPage also uses it as the
     * reference origin.
     */
    var mUrl: String? = null

    /**
     * When the button is clicked, the text in this field is loaded into the WebView as typed;
     * empty text is ignored.
     */
    var mEditText: EditText? = null
    var mButton: Button? = null
    var mWebView: BridgeWebView? = null
    /**
     * Assigned in initView. onConnected reads emptyView, which works because the network listener
     * is registered only in onResume, after onCreateView has run initView.
     */
    lateinit var emptyBack: ImageView
    lateinit var emptyView: ConstraintLayout
    /**
     * Banner host: onLoadResource shows or hides it by resource path, and showBannerAd hides it
     * again if the ad fails.
     */
    var adContainer: FrameLayout? = null
    var TAG: String = "TaskFragment"
    var boolean = false
    /**
     * Award count from the last successful rewardTask response.
     */
    var gold = 0
    /**
     * Time of the last accepted openAd call, used for its 3000 ms debounce.
     */
    var openAdTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave both values null, which initData then reports as a missing
        // token.
        arguments?.let {
            mUrl = it.getString(ARG_URL)
            mToken = it.getString(ARG_TOKEN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.task_fragment, container, false)
        // initView also starts the login and page load through initData.
        initView(view)


        return view
    }

    override fun onDestroy() {
        mWebView?.let {
            // Blanks the page and clears history before destroy(); the WebView must not be used
            // after this.
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            it.clearHistory()
            it.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
        mWebView?.resumeTimers()
        // The network listener is active only while resumed and is removed in onPause, so
        // reconnects while paused do not retry.
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
        // pauseTimers is process-wide in WebView, so it pauses JavaScript timers in every WebView
        // of the app, not just this one.
        mWebView?.pauseTimers()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    /**
     * This does not override anything; the host activity must forward back presses here. It walks
     * the WebView history first and finishes the activity only when there is no history left.
     */
    fun onBackPressed() {
        if (mWebView!=null&&mWebView!!.canGoBack()) {
            //返回上一页面
            mWebView?.goBack()
        } else {
            //直接退出
            activity?.finish()
        }
    }

    fun initView(v: View) {
        emptyBack = v.findViewById(R.id.task_empty_btn_back)
        emptyView = v.findViewById(R.id.task_empty_view)
        mWebView = v.findViewById(R.id.webview)
        adContainer = v.findViewById(R.id.adContainer)

        mEditText = v.findViewById(R.id.input)
        mButton = v.findViewById(R.id.button)
        mButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url: String = mEditText?.getText().toString()
                if (url.isNotEmpty()) {
                    mWebView!!.loadUrl(url)
                }
            }
        })
        // Retries only while connected and only if the empty view is showing; it hides the view
        // and reruns initData, which repeats login if the user is still logged out.
        emptyView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isConnected()) {
                    if (emptyView.visibility == View.VISIBLE) {
                        emptyView.visibility = View.GONE
                        initData()
                    }
                } else {
                    ToastUtils.showShort("网络不可用")
                }
            }
        })

        emptyBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        initData()

    }

    /**
     * Runs the login step that must come before the page loads. If the user is already logged in,
     * it goes straight to toWebView; otherwise toWebView runs only after getAuth returns an HTTP
     * 200.
     */
    fun initData() {

        if (mToken.isNullOrEmpty()) {
            ToastUtils.showShort("未获取认证，请先获取认证")
            LogUtils.e(TAG, "token is null")
            return
        }
        // LinkedHashMap keeps the parameters in insertion order.
        val requestData: MutableMap<String, String> = LinkedHashMap()
        requestData["platName"] = "android"
        requestData["deviceId"] = Base.deviceId
        requestData["appSign"] = Base.appSign()
        requestData["appToken"] = mToken.toString()
        requestData["appCode"] = Base.appCode

        if (Base.isLogin().not()) {
            // Only the parameter names are logged, not the token values.
            LogUtils.i(TAG, " ==>${requestData.keys}")
            HttpInstance.taskService(TaskService::class.java).getAuth(requestData)
                .enqueue(object : Callback<HttpResult<User>> {
                    override fun onResponse(call: Call<HttpResult<User>>, response: Response<HttpResult<User>>) {

                        LogUtils.i(TAG, " 1==>${response.body()}")
                        // HTTP status and body code are checked separately. With HTTP 200 and a
                        // body code of 500, the user is not saved and msg is toasted, but the page
                        // still loads.
                        if (response.code() == 200) {
                            val res = response.body()
                            val code = res?.code
                            val msg = res?.msg
                            if (code == 200) {
                                // A null data field skips saveUser without an error.
                                res?.data.let { user ->
                                    if (user != null) {
                                        Base.saveUser(user)
                                    }
                                }
                            } else {
                                ToastUtils.showShort(msg)
                            }
                            toWebView()
                        } else {
                            // A non-200 HTTP status neither loads the page nor shows the empty
                            // view, so the user has nothing to tap to retry.
                            ToastUtils.showShort("请求错误、请查看网络是否正常或联系开发者")
                        }
                    }

                    override fun onFailure(call: Call<HttpResult<User>>, t: Throwable) {
                        LogUtils.e(TAG, " 1==>${t.message}")
                        // A network failure shows the empty view; a tap or onConnected then
                        // retries initData.
                        emptyView.visibility = View.VISIBLE
                    }

                })
        } else {
            toWebView()
        }
    }

    /**
     * Configures the client and settings and registers handlers before loadUrl, so the bridge
     * handlers exist when the page first calls them. Each retry repeats the whole setup.
     */
    fun toWebView() {
        initWebView()
        registerBridgeHandler()
        if (NetworkUtils.isConnected()) {
            LogUtils.i(TAG, "加载任务：$mUrl")
            mWebView!!.loadUrl(mUrl!!)
        } else {
            emptyView.visibility = View.VISIBLE
        }
    }


    private fun initWebView() {
        // Subclassing BridgeWebViewClient keeps the bridge's message handling, and
        // super.onLoadResource is still called at the end.
        mWebView?.setWebViewClient(object : BridgeWebViewClient(mWebView) {

            override fun onLoadResource(view: WebView?, url: String?) {
                url?.let {
                    // Only resources whose URL contains this path affect the banner. The friend
                    // info and friend list paths hide it. Any other matching path shows it and
                    // requests a banner only on the change to visible. Example: two task resources
                    // in a row trigger one showBannerAd; a friend list resource then hides the
                    // banner; the next task resource requests a new one.
                    if (it.contains("/blade-inspire/")) {


                        LogUtils.i(TAG, "adapter:${it}")
                        if (it.contains("/blade-inspire/friend/base/info") || it.contains("/blade-inspire/friend/list")) {
                            // adContainer!! throws if the container was not found in the layout.
                            adContainer!!.let { ads ->
                                if (ads.visibility != View.GONE) {
                                    ads.visibility = View.GONE
                                    LogUtils.i(TAG, "adapter:${it}")
                                }
                            }
                        } else {
                            adContainer!!.let { ads ->

                                if (ads.visibility != View.VISIBLE) {
                                    ads.visibility = View.VISIBLE
                                    showBannerAd()
                                    LogUtils.i(TAG, "adapter:${it}")
                                }

                            }
                        }

                    }
                }

                super.onLoadResource(view, url)
            }
        })
        val webSettings = mWebView!!.settings
        // The JS bridge needs JavaScript enabled.
        webSettings.javaScriptEnabled = true //表示支持js
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.pluginState = WebSettings.PluginState.ON
            webSettings.displayZoomControls = false
        }
        webSettings.setSupportZoom(true);
        webSettings.domStorageEnabled = true;
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小 解决缩放
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        webSettings.blockNetworkImage = false
        // Every load goes to the network, which is why toWebView and the retry paths check
        // connectivity first.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 设置缓存机制为不缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With NEVER_ALLOW, an HTTPS page cannot load HTTP subresources.
            webSettings.mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }


        // A fixed 100 keeps the page layout the same whatever the system font scale.
        webSettings.textZoom = 100           //强制字体不随系统设置缩放

        //开启插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON)

        //允许加载本地文件
        webSettings.setAllowFileAccess(true)

        //设置WebChromeClient
        mWebView!!.setWebChromeClient(object : WebChromeClient() {
            // Warnings and errors are logged at error level, and every message is also logged at
            // debug level, so warnings and errors appear twice.
            override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                if (cm?.messageLevel() == ConsoleMessage.MessageLevel.WARNING ||
                    cm?.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                ) LogUtils.e(
                    TAG,
                    "==" + cm?.message() + " -- From line " + cm?.lineNumber() + " of " + cm?.sourceId()
                )

                LogUtils.d(
                    TAG,
                    "" + cm?.message() + " -- From line " + cm?.lineNumber() + " of " + cm?.sourceId()
                )
                return super.onConsoleMessage(cm)
            }
        })
    }

    /**
     * Registered under the name getSecretKey through the same fromTaskPage origin check as the
     * other handlers.
     */
    var getSecretKey: BridgeHandler = SecretKeyBridgeHandler

    //获取个人信息
    var getUserInfo: BridgeHandler = object : BridgeHandler {
        // Returns the stored user as Gson JSON. When no user is stored, it only logs, and the
        // page's callback is never invoked.
        override fun handler(s: String?, function: CallBackFunction) {
            LogUtils.i(TAG, "获取用户信息:")
            Base.getUser()?.let {
                //用户已登录
                function.onCallBack(Base.gson.toJson(it))
            } ?: LogUtils.e(TAG, "用户未登录")
        }
    }


    /**
     * 获取系统信息
     */
    var getSystemInfo: BridgeHandler = object : BridgeHandler {
        // Builds the device description synchronously. If a put throws JSONException, the object
        // so far is still returned, without the remaining keys.
        override fun handler(s: String?, function: CallBackFunction) {
            // get system info
            LogUtils.i(TAG, "获取系统信息:")
            val systemInfo = JSONObject()
            try {
                systemInfo.put("platform", "android")
                systemInfo.put("system", android.os.Build.VERSION.RELEASE)
                systemInfo.put("statusBarHeight", BarUtils.getStatusBarHeight())
                systemInfo.put("brand", Build.BRAND) //手机品牌
                systemInfo.put("model", Build.MODEL) //手机型号
                systemInfo.put("screenWidth", ScreenUtils.getScreenWidth())
                systemInfo.put("screenHeight", ScreenUtils.getScreenHeight())
                systemInfo.put("UUID", DeviceUtils.getUniqueDeviceId())
            } catch (e: JSONException) {
                LogUtils.e(TAG, "系统信息:" + e.message)
            }

            LogUtils.i(TAG, "获取系统信息:" + systemInfo.toString())
            // return the result to js
            function.onCallBack(systemInfo.toString())
        }
    }

    /**
     * 分享到微信或QQ
     */
    var shareTo: BridgeHandler = object : BridgeHandler {
        // An empty payload returns with no callback. Malformed JSON makes Gson throw inside the
        // handler. A provider of "weixin" goes to shareToWeChat; any other value, including a
        // missing provider, goes to shareToQQ.
        override fun handler(s: String?, function: CallBackFunction) {
            LogUtils.i(TAG, "分享$s")
            if (s.isNullOrEmpty()) return
            val shareInfo: ShareInfo = Base.gson.fromJson(s,ShareInfo::class.java)
            if ("weixin" == shareInfo.provider) {
                shareToWeChat(shareInfo.content)
            } else {
                shareToQQ(shareInfo.content)
            }
        }
    }

    /**
     * 处理关闭逻辑
     */
    var closeWebView: BridgeHandler = object : BridgeHandler {
        // Finishes the host activity whatever the type, including DESTROY_ACCOUNT. A non-null
        // payload that is not valid JSON makes JSONObject throw before finish() is reached.
        override fun handler(s: String?, function: CallBackFunction) {

            s?. let {
                val json = JSONObject(it)
                if (json.has("type")) {
                    when (json.getString("type")) {
                        "DESTROY_ACCOUNT" -> {
                        }
                    }
                }
            }
            activity?.finish()
        }
    }

    // 跳转资讯页
    var openInformationPage: BridgeHandler = object : BridgeHandler {
        // Ignores the payload and sends the event {"type":"news"} to every listener in
        // TaskApi.listeners, each given a new View that is not attached to any layout.
        override fun handler(s: String?, function: CallBackFunction) {
            LogUtils.i(TAG, "openInformationPage" + s)
            val event = JSONObject()
            event.put("type", "news")
            val view = View(this@TaskFragment.context)
            for (l in TaskApi.listeners) {
                l.onTaskClick(view, event)
            }
        }
    }

    // 看视频
    var openAd: BridgeHandler = object : BridgeHandler {
        // Debounced against openAdTime: a call at 10000 ms is accepted, one at 12000 ms is ignored
        // (2000 ≤ 3000), and one at 13001 ms is accepted. The timestamp is updated before the
        // payload check, so an empty payload still uses up the window without showing an ad.
        override fun handler(s: String?, function: CallBackFunction) {
            LogUtils.i(TAG, "openAd" + s)

            //防重复点击
            if (System.currentTimeMillis() - openAdTime > 3000) {
                openAdTime = System.currentTimeMillis()

                if (s.isNullOrEmpty()) return
                val json = JSONObject(s)
                // The type is lowercased and defaults to "limit_type"; it is read later when the
                // reward is granted.
                taskType = if (json.has("type")) {
                    json.getString("type").toLowerCase()
                } else {
                    "limit_type".toLowerCase()
                }
                loadRewardAd()
            }
        }
    }
    /**
     * Shared between openAd and the ad callbacks, and read only when the reward fires. openGame
     * shows the same ad without setting it, so that reward uses the value openAd left behind, or
     * the string "null" if none was set.
     */
    var taskType: String? = null

    // 跳转游戏中心
    var openGame: BridgeHandler = object : BridgeHandler {
        // Requests the rewarded ad before checking the payload, so even an empty payload shows an
        // ad.
        override fun handler(s: String?, function: CallBackFunction) {
            LogUtils.i(TAG, "openGame" + s)
            loadRewardAd()
            if (s.isNullOrEmpty())
                return
            val json = JSONObject(s)
        }
    }

    /**
     * Every handler goes through fromTaskPage, so a page from another origin gets no response at
     * all.
     */
    private fun registerBridgeHandler() {
        mWebView?.registerHandler("getSecretKey", fromTaskPage(getSecretKey))
        mWebView?.registerHandler("getSystemInfo", fromTaskPage(getSystemInfo))
        mWebView?.registerHandler("getUserInfo", fromTaskPage(getUserInfo))
        mWebView?.registerHandler("shareTo", fromTaskPage(shareTo))
        mWebView?.registerHandler("closeWebView", fromTaskPage(closeWebView))
        mWebView?.registerHandler("openInformationPage", fromTaskPage(openInformationPage))
        mWebView?.registerHandler("openAd", fromTaskPage(openAd))
        mWebView?.registerHandler("openGame", fromTaskPage(openGame))
    }

    // 只响应与任务页同源的页面
    private fun fromTaskPage(handler: BridgeHandler) = BridgeHandler { s, function ->
        val page = Uri.parse(mWebView?.url ?: "")
        // Compares scheme, host and port of the WebView's current URL with mUrl. A port left out
        // parses as -1, so the same host with an explicit port fails the check. A mismatch drops
        // the call silently with no callback.
        val task = Uri.parse(mUrl ?: "")
        if (page.scheme == task.scheme && page.host == task.host && page.port == task.port) handler.handler(s, function)
    }


    /**
     * Pixel width of the activity's default display, read from its WindowManager metrics.
     */
    fun getScreenWidth(activity: Activity): Int {
        val dm = DisplayMetrics()
        val windowManager: WindowManager = activity.windowManager
        windowManager.getDefaultDisplay().getMetrics(dm);
        val width = dm.widthPixels
        return width
    }

    /**
     * Pixel height of the activity's default display, obtained the same way as the width.
     */
    fun getScreenHeight(activity: Activity): Int {
        val dm = DisplayMetrics()
        val windowManager: WindowManager = activity.windowManager
        windowManager.getDefaultDisplay().getMetrics(dm);
        val height = dm.heightPixels
        return height
    }

    // 不处理触摸事件
    fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Not an override; always reports the event as unhandled, leaving it to whatever code
        // calls this.
        return false
    }


    /**
     * 打印js控制台
     */
    private fun console(log: String) {
        // Sends the text to the page's toConsole handler and logs whatever the page replies.
        mWebView?.callHandler("toConsole", log) { data ->
            LogUtils.d(
                TAG,
                "console$data"
            )
        }
    }


    /**
     * Builds the progress update for the page. With taskType "limit_type", gold 50 and toast true,
     * it sends type, awardTotal 50, the fixed title and event "TOAST". A null taskType is dropped,
     * because org.json removes a key that is put with null.
     */
    private fun onShowWebView(gold: Int, toast: Boolean) {
        // H5 任务进度更新
        val data = JSONObject()
        data.put("type", taskType)
        data.put("awardTotal", gold)
        data.put("title", "看视频奖励金币")
        if (toast) {
            data.put("event", "TOAST")
        }

        mWebView?.callHandler(
            "onShowWebView",
            data.toString()
        ) { data -> LogUtils.d(TAG, "console：onShowWebView==>" + data) }
    }

    /**
     * Calls rewardTask on every onRewardVerify without checking the reward flag, unlike
     * loadRewardAd, which waits for the close.
     */
    private fun loadFullVideoAd() {
        activity?.let { activity ->
            AdHelper.showFullVideo(activity,  "full-video", object : Listener {
                override fun onLoaded() {
                    LogUtils.i(TAG, "onLoaded")
                }

                override fun onClicked() {
                    ToastUtils.showShort("点击了广告")
                    LogUtils.i(TAG, "onClicked")
                }

                override fun onRewardVerify(reward: Boolean) {
                    LogUtils.i(TAG, "onRewardVerify")
                    rewardTask(taskType.toString())
                }

                override fun onError(code: Int, message: String) {
                    ToastUtils.showShort("广告加载失败")
                    LogUtils.e(TAG, "全屏广告加载失败" + message)
                }
            })
        }
    }

    /**
     * Does nothing without an attached activity. verified belongs to this listener instance:
     * onRewardVerify(true) and then onClosed leads to one rewardTask; false or no verify grants
     * nothing.
     */
    private fun loadRewardAd() {
        activity?.let { activity ->
            AdHelper.showReward(activity, "task-video", object : Listener {
                var verified = false

                override fun onExposed() {

                }

                override fun onClosed() {
                    if (verified) rewardTask(taskType.toString())
                    LogUtils.i(TAG, "loadRewardAdonClosed")
                }

                override fun onLoaded() {
                    LogUtils.i(TAG, "loadRewardAdonLoaded")
                }

                override fun onClicked() {
                    LogUtils.i(TAG, "loadRewardAdonClicked")
                }

                override fun onRewardVerify(reward: Boolean) {
                    LogUtils.i(TAG, "loadRewardAdonRewardVerify")
                    verified = reward
                }

                override fun onError(code: Int, message: String) {
                    ToastUtils.showShort("广告加载失败")
                    LogUtils.e(TAG, "loadRewardAd广告加载失败" + message)
                }
            })
        }
    }


    /**
     * 任务奖励
     */
    fun rewardTask(type: String) {
        // Needs a logged-in user; Base.initAuth runs before the request is built.
        if (!Base.isLogin()) {
            //未登录
            ToastUtils.showShort("未登录无法获得金币奖励")
            return
        }
        Base.initAuth()

        val requestData: MutableMap<String, String> = LinkedHashMap()
        requestData["sign"] = "sign"
        requestData["taskType"] = type

        HttpInstance.taskService(TaskService::class.java).rewardTask(requestData)
            .enqueue(object : Callback<HttpResult<AwardList>> {
                override fun onResponse(call: Call<HttpResult<AwardList>>, response: Response<HttpResult<AwardList>>) {
                    LogUtils.i(TAG, "readNewsTask:" + response.body())
                    if (response.code() == 200) {
                        val data= response.body()?.data

                        // Only the first award is used: it sets gold and is pushed to the page
                        // with a toast. A null or empty list leaves the page unchanged, and
                        // onFailure only logs.
                        if (data != null && data.awardList!=null &&data.awardList.size>0 ){
                            val award : Award = data.awardList[0]
                            gold = award.awardCount
                            onShowWebView(gold, true)
                        }
                    }
                }

                override fun onFailure(call: Call<HttpResult<AwardList>>, t: Throwable) {
                    LogUtils.e(TAG, "ask:" + t.message)
                }
            })
    }

    //分享到QQ 复制
    private fun shareToQQ(content: String) {
        // Copies the content to the clipboard for the user to paste, then starts the launcher
        // activity of the checked package in a new task. The content is not passed in the intent.
        if (!AppUtils.isAppInstalled("com.tencent.mobileqq")) {
            ToastUtils.showShort("尚未安装QQ")
            return
        }
        val cmb = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", content)
        cmb.setPrimaryClip(clipData)
        ToastUtils.showShort("复制成功")
        val intent = Intent()
        val cmp = ComponentName(
            "com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.SplashActivity"
        )
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        startActivity(intent)
    }

    //分享到微信 复制
    private fun shareToWeChat(content: String) {
        // Same flow as shareToQQ, with a different package and launcher activity.
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            ToastUtils.showShort("尚未安装微信")
            return
        }
        val cmb = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", content)
        cmb.setPrimaryClip(clipData)
        ToastUtils.showShort("复制成功")
        val intent = Intent()
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        startActivity(intent)
    }


    /**
     * 自定义toast
     */
    private fun tips(gold: Int) {
        // Fills the layout's text with the gold count on two lines, e.g. gold 30 ends with "+30".
        val layout: View = layoutInflater.inflate(R.layout.task_custom_toast, null)
        val tv: TextView = layout.findViewById(R.id.h5ToastText)
        tv.text = "看视频奖励金币\n金币+$gold"
        ToastUtils.showShort(R.layout.task_custom_toast)
    }

    /**
     * Loads the banner into adContainer. An error hides the container, so the next matching
     * resource in onLoadResource finds it not visible and requests the banner again.
     */
    private fun showBannerAd() {
        activity?.let {
            AdHelper.showBanner(it, adContainer!!,  "task-banner", object : Listener {
                override fun onExposed() {
                    LogUtils.i(TAG, "H5广告曝光了" )

                }

                override fun onLoaded(ads: List<Any>) {}

                override fun onError(code: Int, message: String) {
                    adContainer?.visibility =View.GONE
                }

                override fun onClicked() {}

            })
        }
    }

    companion object {

        /**
         * Argument keys shared by onCreate and both newInstance factories.
         */
        private const val ARG_TOKEN = "token"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(token: String, url: String) =
            TaskFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TOKEN, token)
                    putString(ARG_URL, url)
                }
            }

        /**
         * Takes Base.token and Base.h5url() at creation time; later changes to them do not reach
         * this instance.
         */
        @JvmStatic
        fun newInstance() =
            TaskFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TOKEN, Base.token)
                    putString(ARG_URL, Base.h5url())
                }
            }
    }

    /**
     * Retries only when the empty view is showing, and only while resumed, because the listener is
     * registered in onResume.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        if (emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
            initData()
        }

    }

    /**
     * Nothing happens on disconnect; going offline shows up on the next load attempt or request
     * failure.
     */
    override fun onDisconnected() {
    }

}
