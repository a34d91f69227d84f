/*
 * Handles the Retrofit reply to a news refresh for NewsListFragment. A non-empty list is
 * deduplicated, its items not yet loaded are counted, and both go on to the list-ad load. An empty
 * or missing list shows the empty view instead. Success and failure both end the refresh
 * animation.
 */
package com.solbevex.news

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.solbevex.base.HttpResult
import com.solbevex.news.model.News
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsRefreshCallback internal constructor(val fragment: NewsListFragment) : Callback<HttpResult<List<News>>> {
    override fun onResponse(call: Call<HttpResult<List<News>>>, response: Response<HttpResult<List<News>>>) {
        LogUtils.d(fragment.TAG, "result:" + response.code() + response.body()?.data)
        val list: List<News>? = response.body()?.data
        if (list != null && list.isNotEmpty()) {
            // Duplicates are dropped by News equality, so a repeated item counts once; e.g. [a, a,
            // b] with only b loaded gives newCount 1.
            val distinctList = list.distinct()
            // number of news items not loaded yet
            var newCount = 0
            for (v in distinctList) {
                if (!fragment.isLoaded(v)) {
                    newCount += 1
                }
            }
            fragment.loadListAd(distinctList, NewsRefreshAdListener(this, newCount))

        } else {
            // Any exception from inflating or resetting the adapter is swallowed, so the toast and
            // finishRefresh below still run.
            try {
                val skeletonView = fragment.layoutInflater?.inflate(R.layout.news_list_empty, null)
                fragment.adapter?.setEmptyView(skeletonView)
                fragment.adapter?.setNewData(ArrayList())
                fragment.initEmptyListener()
            } catch (e: Exception) {
            }
            ToastUtils.showShort("无新闻")
        }
        fragment.refreshLayout?.finishRefresh()
    }

    override fun onFailure(call: Call<HttpResult<List<News>>>, t: Throwable) {
        fragment.refreshLayout?.finishRefresh()
        LogUtils.e(fragment.TAG, "result:" + t.message)
    }
}
