/*
 * Shows one news channel as a paged list that can be pulled to refresh or scrolled to load more,
 * with ad items mixed into each loaded page. The channel and city come from the arguments bundle
 * built by newInstance. Setup runs in onCreateView: initView finds the widgets, then initData
 * wires the adapter and listeners and issues the first request. Refresh and load-more share the
 * currentPage counter. Load-more results drop titles already in the adapter, then pass through
 * loadListAd before they are appended.
 */
package com.solbevex.news

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.solbevex.ad.AdHelper
import com.solbevex.ad.Listener
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.news.model.News
import com.solbevex.news.model.NewsChannel
import com.solbevex.news.service.NewsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM = "channel"
private const val ARG_CITY = "city"

class NewsListFragment : Fragment(), View.OnClickListener {

    val TAG = "NewsListFragment"
    var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: NewsListAdapter? = null
    /**
     * Pre-incremented before every request, so the first request asks for page 1. Refresh and
     * load-more both advance it, so a pull-to-refresh asks for the page after the last one
     * fetched, not page 1.
     */
    var currentPage = 0
    var channel: NewsChannel? = null
    var city: String? = null
    var updateTv: TextView? = null
    var header: ClassicsHeader? = null
    var footer: ClassicsFooter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each field is filled only while still null, so a value already set on the instance is
        // kept.
        arguments?.let {
            if (channel == null) {
                channel = it.getSerializable(ARG_PARAM) as NewsChannel
            }
            if (city==null){
                city=it.getString(ARG_CITY)
            }
        }
    }

    /**
     * The views must be bound by initView before initData runs, because initData configures them
     * and its refresh() needs the list and adapter in place.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.news_list_fragment, container, false)
        initView(view)
        initData()
        return view
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment NewsListFragment.
         */
        @JvmStatic
        fun newInstance(channel: NewsChannel, city: String) =
            NewsListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM, channel)
                    putString(ARG_CITY, city)
                }
            }
    }

    /**
     * Only the empty-view image registered by initEmptyListener routes here; a tap on it retries
     * via refresh().
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.news_empty -> {
                refresh()
            }
        }
    }

    fun initView(v: View) {
        refreshLayout = v.findViewById(R.id.news_list_refresh)
        recyclerView = v.findViewById(R.id.news_list_rv)
        updateTv = v.findViewById(R.id.news_list_update)
        header = v.findViewById(R.id.news_list_header)
        footer = v.findViewById(R.id.news_list_footer)
    }

    fun initData() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // With no attached activity the adapter stays null, and every later adapter call is
        // skipped through the safe calls.
        adapter = activity?.let { NewsListAdapter(it, ArrayList()) }
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableNestedScroll(true)
        // A zero finish duration lets the header and footer close as soon as finishRefresh or
        // finishLoadMore is called.
        header?.setFinishDuration(0)
        footer?.setFinishDuration(0)
        if (channel == null) {
            channel = arguments?.getSerializable(ARG_PARAM) as NewsChannel
        }
        // Each row is cast to News and opened with its journalismUrl and title, using the
        // application context rather than the activity.
        adapter?.setOnItemClickListener { adapter, view, position ->
            with(adapter.data[position] as News) {
                activity?.let {
                    NewsDetailActivity.start(
                        it.applicationContext,
                        journalismUrl,
                        title
                    )
                }
            }
        }
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

        })
        refresh()
    }

    /**
     * The request values are strings, so a null channel type or city is sent as the text "null".
     * Channel type 18 also sends isRecommend=1. The response goes to NewsRefreshCallback, which
     * gets this fragment.
     */
    fun refresh() {
        val map = LinkedHashMap<String, String>()
        map["page"] = (++currentPage).toString()
        map["rows"] = "10"
        map["channeType"] = (channel?.type).toString()
        map["city"] = city.toString()
        if (channel != null) {
            if (channel!!.type == 18) {
                //推荐渠道
                map["isRecommend"] = "1"
            }
        }
        HttpInstance
            .newsService(NewsService::class.java)
            .getNews(map).enqueue(NewsRefreshCallback(this))
    }

    /**
     * Does nothing until the adapter has an empty view containing news_empty, since every step is
     * a safe call.
     */
    internal fun initEmptyListener() {
        adapter?.emptyView?.findViewById<ImageView>(R.id.news_empty)?.setOnClickListener(this)
    }

    /**
     * Builds the same page, rows, channeType and city values as refresh() but never adds
     * isRecommend, and handles its response inline.
     */
    private fun loadMore() {
        val map = LinkedHashMap<String, String>()
        map["page"] = (++currentPage).toString()
        map["rows"] = "10"
        map["channeType"] = (channel?.type).toString()
        map["city"] = city.toString()
        HttpInstance
            .newsService(NewsService::class.java)
            .getNews(map).enqueue(object : Callback<HttpResult<List<News>>> {
                override fun onFailure(call: Call<HttpResult<List<News>>>, t: Throwable) {
                    refreshLayout?.finishLoadMore()
                    LogUtils.e(TAG, "result:" + t.message)
                }

                override fun onResponse(
                    call: Call<HttpResult<List<News>>>,
                    response: Response<HttpResult<List<News>>>
                ) {
                    LogUtils.d(TAG, "result:" + response.code() + response.body()?.data.toString())
                    //****加载更多数据******
                    if (response.body() == null || response.body()?.data == null) {
                        ToastUtils.showShort("没有更多数据")
                    } else if (response.body()?.data!!.isNotEmpty()) {
                        // distinct() removes duplicates within this page; isLoaded then drops
                        // items whose titles already appear in the adapter.
                        val data = response.body()?.data?.distinct()
                        val resultList = ArrayList<News>()
                        //去重
                        if (data != null) {
                            for (news in data) {
                                if (!isLoaded(news)) {
                                    resultList.add(news)
                                }
                            }
                        }
                        // The rows are appended only when the ad request returns, which can be
                        // after finishLoadMore has already closed the footer.
                        loadListAd(resultList, object : OnLoadAdListener {
                            override fun onLoadSuccess(data: List<News>?) {
                                if (data != null) {
                                    adapter?.addData(data)
                                }
                            }
                        })


                    } else {
                        ToastUtils.showShort("没有更多数据")
                    }
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    /**
     * A null item counts as already loaded so it is never added. Matching is by title only, and
     * adapter rows with a null id are skipped, so ad rows never match.
     */
    internal fun isLoaded(n: News?): Boolean {
        if (n == null) return true
        if (adapter?.data == null) return false
        if (adapter?.data!!.size == 0) return false
        for (news in adapter!!.data) {
            if (news.id == null) continue
            if (TextUtils.equals(news.title, n.title)) return true
        }
        return false
    }

    /**
     * Clearing the pending runnable before posting again restarts the two-second hide timer on
     * each call.
     */
    fun showUpdateView(count: Int) {
        updateTv!!.visibility = View.VISIBLE
        if (count == 0) {
            updateTv!!.text = "暂无新内容，请稍候再试"
        } else {
            updateTv!!.text = "已为您更新" + count + "条内容"
        }
        updateTv!!.removeCallbacks(action)
        updateTv!!.postDelayed(action, 2000)
    }

    /**
     * Slides the banner up by its own height over 300 ms and sets it to GONE.
     */
    var action: Runnable = Runnable {
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f
        )
        animation.duration = 300
        updateTv!!.startAnimation(animation)
        updateTv!!.visibility = View.GONE
    }

    interface OnLoadAdListener {
        fun onLoadSuccess(data: List<News>?)
    }

    /**
     * data must not be null. The ad count grows with the page size: under 10 items asks for 1 ad,
     * 10 to 14 asks for 2, and 15 or more asks for 3. With no attached activity no ads are
     * requested and the listener is never called.
     */
    internal fun loadListAd(data: List<News>?, onLoadAdListener: OnLoadAdListener?) {
        val count = data!!.size
        //广告条数
        val i = if (count < 10) {
            1
        } else {
            if(data.size < 15){
                2
            }else{
                3
            }
        }
        activity?.let {
            AdHelper.getExpressList(it, i, "news-list-feed", object : Listener {
                override fun onLoaded(ads: List<Any>) {
                    val newsWithAds = mutableListOf<News>()
                    newsWithAds.addAll(data)
                    // spread the ads evenly between the news items
                    val step = data.size / i
                    var position = step
                    for (ad in ads) {
                        val n = News(News.ITEM_VIEW_TYPE_AD, ad)
                        newsWithAds.add(position,n)
                        position+=(step+1)
                    }
                    onLoadAdListener?.onLoadSuccess(newsWithAds)
                }

                // On an ad failure the news items are still delivered, only without ads.
                override fun onError(code: Int, msg: String) {
                    LogUtils.i("fldy", "广告加载失败$msg")
                    //触发onLoadSuccess回调
                    onLoadAdListener?.onLoadSuccess(data)
                }
            })
        }
    }
}
