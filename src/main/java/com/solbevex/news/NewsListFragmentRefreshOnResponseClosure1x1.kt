package com.solbevex.news

import com.solbevex.news.model.News
import java.util.concurrent.atomic.AtomicReference

class NewsListFragmentRefreshOnResponseClosure1x1(
    val callback: NewsListFragmentRefreshClosure,
    private val count: AtomicReference<Int?>
) : NewsListFragment.OnLoadAdListener {
    override fun onLoadSuccess(data: List<News>?) {
        callback.fragment.showUpdateView(count.get()!!)
        callback.fragment.adapter?.setNewData(data as MutableList<News>?)
    }
}
