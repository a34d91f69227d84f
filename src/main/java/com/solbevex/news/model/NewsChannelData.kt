/*
 * Holds two mutable channel lists, myChannel and channel. sort() orders each non-empty list in
 * place, in ascending sort value, through NewsChannel.compareTo.
 */
package com.solbevex.news.model

import java.util.Collections

class NewsChannelData(var myChannel: MutableList<NewsChannel>, var channel: MutableList<NewsChannel>) {
    fun sort() {
        if (myChannel.isNotEmpty()) {
            Collections.sort(myChannel)
        }
        if (channel.isNotEmpty()) {
            Collections.sort(channel)
        }
    }

    override fun toString(): String {
        return "NewsChannelData(myChannel=$myChannel, channel=$channel)"
    }


}
