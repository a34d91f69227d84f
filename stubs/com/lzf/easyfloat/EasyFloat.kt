// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): a float view inflated into the activity's window content
// (android.R.id.content) at a gravity and offset, then found again by its tag to show, hide or dismiss it.
package com.lzf.easyfloat

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern

/**
 * Floats in this stub are plain child views of the activity's content frame, found again by
 * scanning its children for a matching tag. They cannot be dragged, unlike EasyFloat's floats,
 * which can be dragged by default.
 */
object EasyFloat {
    private const val DEFAULT_TAG = "default"

    private class FloatLayout(context: Context, val floatTag: String, val callbacks: Callbacks) : FrameLayout(context)

    class Callbacks internal constructor() {
        internal var onCreated: ((Boolean, String?, View?) -> Unit)? = null
        internal var onShow: ((View) -> Unit)? = null
        internal var onHide: ((View) -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null

        fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) {
            onCreated = action
        }

        fun show(action: (view: View) -> Unit) {
            onShow = action
        }

        fun hide(action: (view: View) -> Unit) {
            onHide = action
        }

        fun dismiss(action: () -> Unit) {
            onDismiss = action
        }
    }

    class Builder internal constructor(private val activity: Activity) {
        private var tag: String? = null
        private var gravity = Gravity.TOP or Gravity.START
        private var offsetX = 0
        private var offsetY = 0
        private var animator: Animator? = null
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null
        private val callbacks = Callbacks()

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun setGravity(gravity: Int, offsetX: Int, offsetY: Int) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setAnimator(animator: Animator?) = apply { this.animator = animator }

        /**
         * The pattern is ignored, so every float lives in the current activity's content view;
         * EasyFloat can also show floats as system windows outside the activity.
         */
        fun setShowPattern(showPattern: ShowPattern) = this

        fun setLayout(layoutId: Int, invokeView: ((view: View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun registerCallback(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }

        fun show() {
            val content = content(activity)
            val key = tag ?: DEFAULT_TAG
            if (content == null || find(activity, key) != null) {
                callbacks.onCreated?.invoke(false, if (content == null) "no window content" else "tag $key exists", null)
                return
            }
            val float = FloatLayout(activity, key, callbacks)
            val view = LayoutInflater.from(activity).inflate(layoutId, float, false)
            float.addView(view)
            float.translationX = offsetX.toFloat()
            float.translationY = offsetY.toFloat()
            content.addView(float, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
            invokeView?.invoke(view)
            animator?.run {
                setTarget(float)
                start()
            }
            callbacks.onCreated?.invoke(true, null, view)
            callbacks.onShow?.invoke(view)
        }
    }

    private fun content(activity: Activity?): ViewGroup? = activity?.findViewById(android.R.id.content)

    private fun find(activity: Activity?, tag: String?): FloatLayout? {
        val content = content(activity) ?: return null
        val key = tag ?: DEFAULT_TAG
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<FloatLayout>().firstOrNull { it.floatTag == key }
    }

    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    @JvmStatic
    fun getFloatView(activity: Activity?, tag: String?): View? = find(activity, tag)?.getChildAt(0)

    @JvmStatic
    fun isShow(activity: Activity?, tag: String?): Boolean = find(activity, tag)?.visibility == View.VISIBLE

    @JvmStatic
    fun show(activity: Activity?, tag: String?) {
        val float = find(activity, tag) ?: return
        float.visibility = View.VISIBLE
        float.callbacks.onShow?.invoke(float.getChildAt(0))
    }

    @JvmStatic
    fun hide(activity: Activity?, tag: String?) {
        val float = find(activity, tag) ?: return
        float.visibility = View.GONE
        float.callbacks.onHide?.invoke(float.getChildAt(0))
    }

    @JvmStatic
    fun dismiss(activity: Activity?, tag: String?) {
        val float = find(activity, tag) ?: return
        (float.parent as ViewGroup).removeView(float)
        float.callbacks.onDismiss?.invoke()
    }
}
