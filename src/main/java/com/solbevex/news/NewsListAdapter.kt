/*
 * Binds a mixed news feed to recycled list rows, choosing a layout per item from its view type:
 * text with up to three images, text with one image, or an express ad slot. Layouts are registered
 * once at construction, and convert fills each recycled holder from one News item. The activity is
 * held weakly and handed to AdHelper when an ad row binds, and the ad callbacks can ask the
 * adapter to rebind that row.
 */
package com.solbevex.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbevex.ad.AdHelper
import com.solbevex.ad.Listener
import com.solbevex.ad.data.AdType
import com.solbevex.news.model.News
import com.solbevex.news.util.ImageLoader

import java.lang.ref.WeakReference
import kotlin.math.min

class NewsListAdapter(activity: Activity, data: MutableList<News>) :
    BaseMultiItemQuickAdapter<News, BaseViewHolder>(data) {

    val TAG = "NewsListAdapter"

    /**
     * Held weakly so the adapter does not by itself keep the activity alive.
     */
    var mActivity: WeakReference<Activity>? = WeakReference(activity)

    /**
     * Maps each view type to its layout; this must happen before any row is created or bound.
     */
    init {
        addItemType(News.ITEM_VIEW_TYPE_NORMAL, R.layout.news_item)
        addItemType(News.ITEM_VIEW_TYPE_NORMAL_1PIC, R.layout.news_item_1pic)
        addItemType(News.ITEM_VIEW_TYPE_AD, R.layout.news_item_ad)
    }

    override fun convert(holder: BaseViewHolder, item: News) {
        if (holder.itemViewType == News.ITEM_VIEW_TYPE_NORMAL) {
            val news_content_tv = holder.getView<TextView>(R.id.news_content_tv)
            val news_source_tv = holder.getView<TextView>(R.id.news_source_tv)
            val news_iv1 = holder.getView<ImageView>(R.id.news_iv1)
            val news_iv2 = holder.getView<ImageView>(R.id.news_iv2)
            val news_iv3 = holder.getView<ImageView>(R.id.news_iv3)
            // All three are hidden first because a recycled holder may still show images from the
            // item it displayed before.
            news_iv1.visibility = View.GONE
            news_iv2.visibility = View.GONE
            news_iv3.visibility = View.GONE
            val containers = listOf<ImageView>(news_iv1, news_iv2, news_iv3)
            news_content_tv.text = item.title
            news_source_tv.text = item.source
            if (item.imgList != null) {
                // Index of the last image to show: five URLs give min(5, 3) - 1 = 2, so slots 0 to
                // 2 are filled, and an empty list gives -1, so none are.
                val showImgCount = min(item.imgList.size, containers.size) - 1
                if (showImgCount >= 0) {
                    for (i in 0..showImgCount) {
                        containers[i].visibility = View.VISIBLE
                        ImageLoader.load(item.imgList[i], containers[i], R.mipmap.news_loading)
                    }
                }
            }
        } else if (holder.itemViewType == News.ITEM_VIEW_TYPE_NORMAL_1PIC) {
            val news_content_tv = holder.getView<TextView>(R.id.news_content_tv)
            val news_source_tv = holder.getView<TextView>(R.id.news_source_tv)
            val news_iv1 = holder.getView<ImageView>(R.id.news_iv1)
            news_content_tv.text = item.title
            news_source_tv.text = item.source
            if (item.imgList != null) {
                // This layout shows only the first URL in the list.
                ImageLoader.load(item.imgList[0], news_iv1, R.mipmap.news_loading)
            }
        }else {
            // The ad SDK renders its express view inside this container.
            val adView = holder.getView<View>(R.id.iv_listitem_express) as FrameLayout
            AdHelper.showExpress(
                mActivity?.get() as Activity, "news-list-feed",item.ad,
                adView as ViewGroup,
                object : Listener {
                    // When a GDT ad is exposed and its container is taller than 500 pixels, the
                    // row's position is rebound so the list lays it out again.
                    override fun onExposed() {
                        if (AdHelper.isAd(AdType.GDT)
                            && adView.height > 500
                        ) {
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }

                    // Failures are only logged, and the row keeps whatever the container already
                    // holds.
                    override fun onError(code: Int, msg: String) {
                        LogUtils.e(TAG,"code:$code msg:$msg")
                    }
                }
            )

        }

    }

}
