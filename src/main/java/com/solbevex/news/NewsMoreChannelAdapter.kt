/*
 * Binds each NewsChannel to a row as a grey "+ name" entry with its delete icon always hidden. It
 * keeps the same edit-mode flag and setter as the channel adapter, but convert never reads the
 * flag, so rows look the same in both modes.
 */
package com.solbevex.news

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbevex.news.model.NewsChannel

// 频道管理adapter
class NewsMoreChannelAdapter : BaseQuickAdapter<NewsChannel, BaseViewHolder> {

    private var isEditMode: Boolean = false

    fun setEditMode(isEdit: Boolean) {
        isEditMode = isEdit
        // Rebinds every row, though the output of convert does not depend on the flag.
        notifyDataSetChanged()
    }

    fun isEditMode(): Boolean {
        return isEditMode
    }

    constructor(layoutResId: Int, data: List<NewsChannel>) : super(layoutResId, data) {
    }

    override fun convert(helper: BaseViewHolder, item: NewsChannel) {
        val channe_tv = helper.getView<TextView>(R.id.tv_channel_name)
        val iv_delete = helper.getView<ImageView>(R.id.iv_delete)

        // A channel named Sports shows as "+ Sports", with a plus and a space before the name.
        channe_tv.setText("+ " + item.name)
        channe_tv.setTextColor(Color.parseColor("#999999"))
        // Set on every bind, because recycled rows are rebound through convert as well.
        iv_delete.visibility = View.GONE
    }
}
