/*
 * List item model for a multi-type adapter. Equality and hashing use only title and ad, and the
 * item type is chosen from ad and the image count.
 */
package com.solbevex.news.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.util.Objects

class News(var type: Int, var ad: Any, var title: String = "", var imgList: List<String> = ArrayList(), var source: String = "", var journalismUrl: String = "", var mtype: Int = 0, var time: Long = 0L, var id: String = "") : MultiItemEntity {

    companion object {
        public val ITEM_VIEW_TYPE_NORMAL = 0
        public val ITEM_VIEW_TYPE_AD = 1
        public val ITEM_VIEW_TYPE_NORMAL_1PIC = 7
    }

    override fun equals(other: Any?): Boolean {
        // This is an identity check, so the same instance is equal without comparing fields.
        if (super.equals(other)) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        other as News

        // title 与 ad 都相同才视为相等
        return !(title != other.title || ad != other.ad)
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        return Objects.hash(title, ad)
    }

    override fun getItemType(): Int {
        // Example: a null ad with one image gives 7. A null ad with zero or several images gives
        // 0. A non-null ad returns the stored type.
        return if (ad == null && this.imgList.size == 1) News.ITEM_VIEW_TYPE_NORMAL_1PIC else if (ad == null) News.ITEM_VIEW_TYPE_NORMAL else type
    }
}
