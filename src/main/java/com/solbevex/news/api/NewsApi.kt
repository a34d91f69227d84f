/*
 * Singleton entry point that keeps a list of NewsListener instances, opens NewsActivity through
 * the application held in Base, and sets Base.max and Base.isMax. init does nothing.
 */
package com.solbevex.news.api

import android.app.Application
import com.solbevex.base.Base
import com.solbevex.news.NewsActivity

object NewsApi {

    var listeners: MutableList<NewsListener> = mutableListOf<NewsListener>()

    @JvmStatic
    fun init(application: Application) {

    }

    @JvmStatic
    fun add(listener: NewsListener) {
        // contains uses equals, so a listener already registered is not added a second time.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener)
        }
    }

    @JvmStatic
    fun remove(listener: NewsListener) {
        this.listeners.remove(listener)
    }

    @JvmStatic
    fun open() {
        // The empty title sends this call down the default-title branch.
        open("北京市", "")
    }

    @JvmStatic
    fun open(city: String = "北京市", title: String?) {
        // A null or empty title uses the fixed default title. Nothing starts if Base.application
        // is null.
        if (title == null || title.isEmpty()) {
            Base.application?.let { NewsActivity.start(it, city, "实时新闻") }
        } else {
            Base.application?.let { NewsActivity.start(it, city, title) }
        }
    }

    @JvmStatic
    fun max(max: Int) {
        Base.max = max
        Base.isMax = true
    }




}
