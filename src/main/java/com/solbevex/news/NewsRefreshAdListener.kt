/*
 * After ads load for a refresh, calls showUpdateView with the count and replaces the fragment
 * adapter's data; a null adapter is skipped.
 */
package com.solbevex.news

import com.solbevex.news.model.News

class NewsRefreshAdListener(
    val callback: NewsRefreshCallback,
    private val count: Int
) : NewsListFragment.OnLoadAdListener {
    override fun onLoadSuccess(data: List<News>?) {
        callback.fragment.showUpdateView(count)
        callback.fragment.adapter?.setNewData(data as MutableList<News>?)
    }
}
