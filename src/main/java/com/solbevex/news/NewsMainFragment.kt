/*
 * Shows a news screen whose channel pages sit in a ViewPager bound to a TabLayout, built from a
 * channel list fetched over HTTP. If no list has loaded yet, a failed fetch shows an empty view,
 * tapping that view retries, and regaining the network retries too. The fetched lists live in
 * companion fields shared by every instance and are handed to the channel editor overlay.
 * Alongside, a "read news" reward timer in RewardTask is started and torn down as the fragment
 * resumes, pauses, hides or is destroyed; when it completes, the server is asked for an award and
 * the amount is shown. On view creation it also removes stored keys stamped with the hour exactly
 * one day ago.
 */
package com.solbevex.news

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.solbevex.base.Base
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.news.model.AwardList
import com.solbevex.news.model.NewsChannel
import com.solbevex.news.model.NewsChannelData
import com.solbevex.news.service.NewsService
import com.solbevex.news.service.TaskService
import com.solbevex.news.util.RewardTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 新闻 主页面
 */
class NewsMainFragment : Fragment(), View.OnClickListener, RewardTask.RewardTaskListener
    , NetworkUtils.OnNetworkStatusChangedListener {
    val TAG = "NewsMainFragment"

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var chanelEdit: ImageView
    lateinit var flRoot: FrameLayout
    lateinit var emptyView: ConstraintLayout
    // Built on the first tap of the channel button and reused afterwards.
    var channelView : NewsChannelEdit? = null

    // Stays false until the first onResume, which then always creates the reward task.
    var resume = false
    var city: String = "北京市"

    lateinit var adapter: NewsFragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A city argument replaces the default only when it is non-empty; the no-argument
        // newInstance stores the same default.
        arguments?.let { it.getString("city").toString() }?.apply {
            if (this.isNotEmpty()){
                city = this
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.news_main_fragment, container, false)
        // initView must run first, because initNewsChannel uses the lateinit viewPager and
        // tabLayout it assigns.
        initView(view)
        initNewsChannel()
        cleanCount()
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_news_chanel -> {
                //新闻频道点击
                newsChannelClicked()
            }
            R.id.news_empty_view -> {
                // The empty view retries the channel fetch, but only while connected.
                if (NetworkUtils.isConnected()) queryNewsChannel()
                else ToastUtils.showShort("网络不可用")
            }
        }
    }

    // Feeds each event to RewardTask's detector and touch(), so touches reach the reward timer;
    // the result is always false.
    fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        RewardTask.detector?.onTouchEvent(ev)
        RewardTask.touch()
        return false
    }

    fun initView(v: View) {
        viewPager = v.findViewById(R.id.view_pager)
        tabLayout = v.findViewById(R.id.tabs)
        chanelEdit = v.findViewById(R.id.iv_news_chanel)
        chanelEdit.setOnClickListener(this)
        // Tabs are generated from the adapter's pages, so they change whenever adapter.setList
        // changes the list.
        tabLayout.setupWithViewPager(viewPager)
        flRoot = v.findViewById(R.id.fl_root)
        emptyView = v.findViewById(R.id.news_empty_view)
        emptyView.setOnClickListener(this)

    }

    private fun queryNewsChannel() {
        // A missing id is generated once from the current millis plus "id", for example 1234 gives
        // "1234id", saved, then read back so later calls reuse it.
        var userId = SPUtils.getInstance().getString("userId")
        if (userId.isNullOrEmpty()) {
            userId = System.currentTimeMillis().toString() + "id"
            SPUtils.getInstance().put("userId", userId)
            userId = SPUtils.getInstance().getString("userId")
        }
        HttpInstance.newsService(NewsService::class.java).getNewsChannel(userId)
            .enqueue(object : Callback<HttpResult<NewsChannelData>> {
                override fun onResponse(
                    call: Call<HttpResult<NewsChannelData>>,
                    response: Response<HttpResult<NewsChannelData>>
                ) {
                    LogUtils.i(TAG, "${response.code()}\n${response.body()?.data}")
                    // Only a body with non-null data changes anything; otherwise the pages and
                    // empty view stay as they were.
                    if (response.body() != null) {
                        if (response.body()?.data != null) {
                            //有新闻频道数据
                            if (emptyView.visibility == View.VISIBLE) emptyView.visibility =
                                View.GONE
                            // Stored in the shared companion lists; the non-null assertions throw
                            // if either list is missing from the data.
                            names = response.body()?.data?.myChannel!!
                            editNames = response.body()?.data?.channel!!
                            response.body()?.data?.apply {
                                adapter.setList(this.myChannel)
                                // Once set, onFailure no longer shows the empty view and
                                // onConnected no longer refetches.
                                isInitNewsChannel = true
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<HttpResult<NewsChannelData>>, t: Throwable) {
                    LogUtils.i(TAG, "call:${call.toString()} t:${t.message}")
                    // A failure after a successful load keeps the current pages instead of
                    // covering them.
                    if (!isInitNewsChannel) {
                        //初始化新闻失败 显示空数据页面
                        emptyView.visibility = View.VISIBLE
                    }
                }

            })
    }


    companion object {
        @JvmStatic
        fun newInstance(city: String) =
            NewsMainFragment().apply {
                arguments = Bundle().apply {
                    putString("city", city)
                }
            }

        @JvmStatic
        fun newInstance() =
            NewsMainFragment().apply {
                arguments = Bundle().apply {
                    putString("city", "北京市")
                }
            }

        /**
         * names holds the channels shown as pages and editNames the full set offered by the
         * editor; both outlive any one fragment instance.
         */
        var names: MutableList<NewsChannel> = ArrayList()
        var editNames: List<NewsChannel> = ArrayList()
    }

    fun initNewsChannel() {
        // The adapter receives the city, so its pages are built for that city.
        adapter = NewsFragmentAdapter(childFragmentManager, city)
        viewPager.adapter = adapter
        setupTab()
        queryNewsChannel()
    }

    var isInitNewsChannel = false

    //根据频道数据设置tab
    private fun setupTab() {
        // One TextView is shared: it starts on the first tab and is moved onto whichever tab is
        // selected.
        val tv =
            LayoutInflater.from(context).inflate(R.layout.news_channel_tab, null) as TextView
        // setupTab runs before queryNewsChannel, so names is non-empty here only if an earlier
        // instance already loaded it.
        if (names.isNotEmpty()) {
            val name = names[0].name
            // The "本地" channel is labelled with the city name instead of its own name.
            if (TextUtils.equals("本地", name)) {
                tv.text = city
            } else {
                tv.text = name
            }
            //设置第一个tab
            tabLayout.getTabAt(0)?.customView = tv
        }


        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The custom view is cleared, then reassigned, and its text is copied from the
                // selected tab's own title.
                tab.customView = null
                tab.customView = tv
                tv.text = tab.text
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun newsChannelClicked() {
        // The editor receives the lists as they are on the first tap; later taps only show and
        // raise that same view.
        if (channelView == null) {
            channelView =
                NewsChannelEdit(requireContext(), names, editNames)
            channelView?.apply {
                this.setOnChannelViewListener(NewsChannelClickedListener(this@NewsMainFragment))
                flRoot.addView(this)
            }
        } else {
            channelView?.apply {
                this.visibility = View.VISIBLE
                this.bringToFront()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume, and on later resumes only while the fragment is visible.
        if (!resume || isVisible) {
            resume = true
            createTask()
            if (!NetworkUtils.isConnected()) ToastUtils.showShort("当前无网络连接，请稍后再试")
        }
        // Focus lets the key listener receive key events; the assertion throws if no view exists.
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener(OnResumeKeyListener)
        // Paired with the unregister in onPause, so network callbacks arrive only while resumed.
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Passing false keeps "tips-time" and the RewardTask state; only onDestroy clears them.
        destroyTask(false)
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyTask(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing restarts the reward task, while hiding removes it without resetting it.
        if (!hidden) {
            createTask()
            if (!NetworkUtils.isConnected()) ToastUtils.showShort("当前无网络连接，请稍后再试")
        } else destroyTask(false)
    }

    fun createTask() {
        // Skipped while the NEWS reward is already shown, so a repeated resume or unhide does not
        // create a second one.
        if (!RewardTask.isShow(RewardTask.NEWS)) {
            SPUtils.getInstance().put("tips-time", System.currentTimeMillis())
            RewardTask.createReward(requireActivity(), RewardTask.NEWS, "read")
            RewardTask.addListener(RewardTask.NEWS, this)
        }
    }

    fun destroyTask(reset: Boolean) {
        RewardTask.removeListener(RewardTask.NEWS)
        RewardTask.destroyReward(requireActivity(), RewardTask.NEWS)
        if (reset) {
            SPUtils.getInstance().remove("tips-time")
            RewardTask.reset()
        }
    }

    // RewardTask calls this when the NEWS timer finishes, passing the views that display the
    // award.
    override fun onRewardTaskCompleted(type: String, timerA: LottieAnimationView, timerTv: TextView) {
        readNewsTask(timerA, timerTv)
    }

    fun readNewsTask(timerA: LottieAnimationView, timerTv: TextView) {
        // When not logged in, only a toast is shown: no request is sent and continued() is not
        // called.
        if (!Base.isLogin()) {
            ToastUtils.showShort("未登录无法获得金币奖励")
            return
        }
        Base.initAuth()
        val maps: Map<String, String> = mapOf("sign" to "sign")
        HttpInstance.taskService(TaskService::class.java).readNewsTask(maps)
            .enqueue(object : Callback<HttpResult<AwardList>> {
                override fun onResponse(
                    call: Call<HttpResult<AwardList>>,
                    response: Response<HttpResult<AwardList>>
                ) {
                    LogUtils.i(TAG, "readNewsTask:${response.body()}")
                    response.apply {
                        // Only HTTP 200 counts; the first award is shown, for example awardCount
                        // 10 gives "+10", and count() runs even when the list is empty.
                        if (this.code() == 200) {
                            this.body()?.data?.apply {
                                if (this.awardList != null && this.awardList!!.size > 0) {
                                    val award = this.awardList?.get(0)
                                    timerTv.text = "+${award?.awardCount}"
                                    timerA.playAnimation()
                                }
                            }
                            RewardTask.count()
                        }
                    }
                    // Called after every response and every failure, so the timer resumes whatever
                    // the outcome.
                    RewardTask.continued()
                }

                override fun onFailure(call: Call<HttpResult<AwardList>>, t: Throwable) {
                    LogUtils.e(TAG, "readNewsTask:${t.message}")
                    RewardTask.continued()
                }

            })
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        // A reconnect refetches only until the first successful load.
        if (!isInitNewsChannel) queryNewsChannel()
    }

    override fun onDisconnected() {
    }

    private fun cleanCount(){
        //获取前一天的时间
        val prefix =  RewardTask.prefix + TimeUtils.millis2String(System.currentTimeMillis()-24*60*60*1000, "yyyy-MM-dd-HH")
        val spMaps = SPUtils.getInstance().all
        for (sp in spMaps){
            val spKey = sp.key
            if (spKey.contains(prefix)){
                //清除该key
                SPUtils.getInstance().remove(spKey)
            }
        }
    }
}
