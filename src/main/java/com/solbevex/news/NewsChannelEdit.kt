/*
 * Overlay for editing news channels, with two four-column grids: the caller's own channels and the
 * remaining ones. A tap moves a channel between the grids and changes the caller's myChannels list
 * in place. It then notifies the listener with that same list and sends an edit request for the
 * channel id. Outside edit mode, a tap on one of the caller's channels selects it by position and
 * closes the overlay.
 */
package com.solbevex.news

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.news.model.NewsChannel
import com.solbevex.news.service.NewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 频道编辑：我的频道（编辑模式下点击删除）与更多频道（点击添加）
 */
class NewsChannelEdit(context: Context, private val myChannels: MutableList<NewsChannel>, moreChannels: List<NewsChannel>) :
    FrameLayout(context) {

    interface OnChannelViewListener {
        fun onChannelChanged(channels: MutableList<NewsChannel>)

        fun onChannelSelected(position: Int)

        fun onClose()
    }

    private var listener: OnChannelViewListener? = null
    private val myAdapter = NewsChannelAdapter(R.layout.news_channel_item, myChannels)
    /**
     * The more list is copied, so changes here never reach the caller's moreChannels, while
     * myChannels is shared and mutated directly.
     */
    private val moreAdapter = NewsMoreChannelAdapter(R.layout.news_channel_item, moreChannels.toMutableList())

    init {
        // Clickable, so the overlay consumes touches instead of passing them to views underneath.
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.news_channel_edit, this, true)
        val editBtn = findViewById<TextView>(R.id.news_channel_edit_btn)
        findViewById<RecyclerView>(R.id.news_channel_my).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = myAdapter
        }
        findViewById<RecyclerView>(R.id.news_channel_more).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = moreAdapter
        }
        editBtn.setOnClickListener {
            myAdapter.setEditMode(!myAdapter.isEditMode())
            editBtn.text = if (myAdapter.isEditMode()) "完成" else "编辑"
        }
        findViewById<ImageView>(R.id.news_channel_close).setOnClickListener { close() }
        myAdapter.setOnItemClickListener { _, _, position ->
            if (!myAdapter.isEditMode()) {
                listener?.onChannelSelected(position)
                close()
            } else if (myChannels.size > 1) {
                val channel = myChannels.removeAt(position)
                myAdapter.notifyDataSetChanged()
                moreAdapter.addData(channel)
                edit(channel)
            }
        }
        moreAdapter.setOnItemClickListener { _, _, position ->
            val channel = moreAdapter.data.removeAt(position)
            moreAdapter.notifyDataSetChanged()
            // Added channels go to the end of myChannels, so positions later passed to
            // onChannelSelected count them last.
            myChannels.add(channel)
            myAdapter.notifyDataSetChanged()
            edit(channel)
        }
    }

    fun setOnChannelViewListener(listener: OnChannelViewListener) {
        this.listener = listener
    }

    /**
     * Resets edit mode and the button label so the next opening starts in view mode; this method
     * does not change visibility itself.
     */
    fun close() {
        myAdapter.setEditMode(false)
        findViewById<TextView>(R.id.news_channel_edit_btn).text = "编辑"
        listener?.onClose()
    }

    private fun edit(channel: NewsChannel) {
        // The listener hears of the change before the request and whatever its outcome. The same
        // call serves both adding and removing, sending the saved userId and the channel id.
        // Replies and failures are only logged, so the local lists are never rolled back.
        listener?.onChannelChanged(myChannels)
        HttpInstance.newsService(NewsService::class.java)
            .editNewsChannel(SPUtils.getInstance().getString("userId"), channel.id)
            .enqueue(object : Callback<HttpResult<String>> {
                override fun onResponse(call: Call<HttpResult<String>>, response: Response<HttpResult<String>>) {
                    LogUtils.i("NewsChannelEdit", "editNewsChannel:${response.body()}")
                }

                override fun onFailure(call: Call<HttpResult<String>>, t: Throwable) {
                    LogUtils.e("NewsChannelEdit", "editNewsChannel:${t.message}")
                }
            })
    }
}
