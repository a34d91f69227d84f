/*
 * Serializable channel record ordered by its sort field. compareTo subtracts sort values, so a
 * channel with sort 2 comes before one with sort 5.
 */
package com.solbevex.news.model

import java.io.Serializable

class NewsChannel(var id: String, var name: String, var type: Int, var isDefault: Int, var dataTime: Long, var isDel: Int, var sort: Int) : Comparable<NewsChannel>,
    Serializable {
    override fun compareTo(other: NewsChannel): Int {
        return this.sort - other.sort
    }

    override fun toString(): String {
        return "NewsChannel(id='$id', name='$name', type=$type, isDefault=$isDefault, dataTime=$dataTime, isDel=$isDel, sort=$sort)"
    }


}
