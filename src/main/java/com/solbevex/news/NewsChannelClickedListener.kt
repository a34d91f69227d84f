/*
 * Forwards channel editor events to the news fragment. A changed list replaces the adapter's
 * items, a selection moves the pager to that page, and closing hides the editor view if one
 * exists.
 */
package com.solbevex.news

import android.view.View

import com.solbevex.news.model.NewsChannel

class NewsChannelClickedListener(private val fragment: NewsMainFragment) : NewsChannelEdit.OnChannelViewListener {

    override fun onChannelChanged(channels: MutableList<NewsChannel>) {
        fragment.adapter.setList(channels)
    }

    override fun onChannelSelected(position: Int) {
        fragment.viewPager.currentItem = position
    }

    override fun onClose() {
        fragment.channelView?.visibility = View.GONE
    }
}
