/*
 * Supplies a pager with one NewsListFragment per news channel, titled by channel name. Fragments
 * are cached in nlfs, keyed by sort value. setList must run before paging, because getItem asserts
 * the cached fragment exists.
 */
package com.solbevex.news

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.solbevex.news.model.NewsChannel

class NewsFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    val TAG = "NewsFragmentAdapter"
    var names: MutableList<NewsChannel> = mutableListOf()
    var nlfs = mutableMapOf<String, NewsListFragment>()
    var city: String? = null

    constructor(fm: FragmentManager, city: String) : this(fm) {
        names = mutableListOf()
        this.city = city
    }

    override fun getCount(): Int {
        return names.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        var name = names[position].name
        name = name ?: ""
        // For example, a 20-character name shows its first 15 characters plus "...".
        if (name.length > 15) {
            name = name.substring(0, 15) + "..."
        }

        return name
    }

    /**
     * Ids come from the channel type, so channels sharing a type share an id.
     */
    override fun getItemId(position: Int) =
        names[position].type.toLong()

    override fun getItem(position: Int) = nlfs[key(names[position])]!!

    // Fragments are cached by the channel's sort value
    fun key(nc: NewsChannel) = "${nc.sort}"

    fun setList(datas: MutableList<NewsChannel>) {
        // Removing the incoming channels leaves only outgoing ones, whose fragments are then
        // evicted; this relies on NewsChannel equality.
        names.removeAll(datas)
        names.forEach { nlfs.remove(key(it)) }
        names.clear()
        names.addAll(datas)

        names.forEach {
            // Channels already cached under the same sort keep their fragment.
            if (!nlfs.containsKey(key(it))){
                // A null city is passed as the string "null".
                val nlf = NewsListFragment.newInstance(it,city.toString())
                nlfs[key(it)] = nlf
            }
        }

        notifyDataSetChanged()
    }

}
