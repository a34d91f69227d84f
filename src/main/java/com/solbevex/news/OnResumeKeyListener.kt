/*
 * Only direct children of the view are scanned. A visible channel editor consumes both the down
 * and up back events but is closed only on up, so one press closes it once.
 */
package com.solbevex.news

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

/**
 * 新闻页返回键：频道编辑打开时先关闭它
 */
object OnResumeKeyListener : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || v !is ViewGroup) return false
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            if (child is NewsChannelEdit && child.visibility == View.VISIBLE) {
                if (event.action == KeyEvent.ACTION_UP) child.close()
                return true
            }
        }
        return false
    }
}
