/*
 * Ring view: a light grey full circle, with a red arc drawn clockwise over it from the top.
 */
package com.solbevex.news.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 阅读计时圆环：[value] / [maxValue] 为已填满的比例
 */
class CircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var maxValue = 30f

    var value = 0f
        set(value) {
            // The value is clamped against the current maxValue and the view redrawn; for example,
            // with maxValue 30, setting 45 stores 30 and setting -5 stores 0.
            field = value.coerceIn(0f, maxValue)
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()

    fun reset() {
        value = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke width, so the 8-pixel stroke stays inside the view bounds.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = Color.parseColor("#E5E5E5")
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#FC4457")
        // -90 starts the arc at the top. For example, value 15 of 30 sweeps 180 degrees.
        canvas.drawArc(oval, -90f, 360f * value / maxValue, false, paint)
    }
}
