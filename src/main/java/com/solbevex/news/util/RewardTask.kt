/*
 * Shows a floating timer overlay on the current activity and fills a circular progress one step
 * per second, but only while the last qualifying upward fling is less than 3000 ms old. When the
 * progress is full, it resets and calls the listener registered under the current tag. The object
 * holds shared state: createReward stores the activity, tag and views and starts a self-restarting
 * countdown, and destroyReward cancels that countdown and clears the views. onFling refreshes
 * touchTime, which each tick checks. Separately, count() caps calls per clock hour with a
 * preference counter and shows a slider captcha whose success clears that counter.
 */
package com.solbevex.news.util

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.luozm.captcha.Captcha
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.solbevex.base.Base
import com.solbevex.news.R
import com.solbevex.news.api.NewsApi

import org.json.JSONObject

object RewardTask: GestureDetector.SimpleOnGestureListener() {

    /**
     * 根据type自定义不同类型的任务
     */
    interface RewardTaskListener {
        fun onRewardTaskCompleted(type:String,timerA: LottieAnimationView, timerTv: TextView) {}
    }

    /**
     * tag and fl are stored but never read here; onTick works on the object's shared touchTime,
     * continued, count and curTag.
     */
    class TimeCount(val tag:String,val timer: CircleProgress,val fl: FrameLayout,val timerA: LottieAnimationView,val timerTv: TextView, future: Long, interval: Long) : CountDownTimer(future, interval) {


        /**
         * Example: a fling 2500 ms ago gives 2500 < 3000, so the progress advances. At 3500 ms the
         * tick does nothing except set tips.
         */
        override fun onTick(millisUntilFinished: Long) {
            //check the time interval of touch or scroll
            if (System.currentTimeMillis() - touchTime < expireTime){
                if(timer.value < timer.maxValue) {
                    if (continued) {
                        count += 1f

                        timer.value = count
                    }
                    tips = false
                }else{
                    // Stops counting after a completion. Counting resumes only when the Lottie
                    // animation ends or is cancelled, or when continued() is called.
                    continued = false
                    timer.reset()
                    count = 0f
                    // Scans every listener but notifies only the one whose key equals curTag,
                    // passing this timer's animation and text views.
                    for ((key, listener) in rewardListeners){
                        if ( key == curTag) {
                            listener.onRewardTaskCompleted(taskType,timerA,timerTv)

                        }
                    }



                }
            }else{
                if (!tips) {
                    tips = true
                }
            }


        }

        override fun onFinish() {
            // Restarting on finish makes the countdown endless until destroyReward cancels it.
            start()
        }
    }

    private var tips = false
    var prefix = "tips"
    fun addListener(tag:String,listener: RewardTaskListener){
        // The first listener for a tag wins, and later adds with the same tag are ignored until
        // removeListener. A listener registered under a tag also needs createReward with that tag
        // for it to be notified.
        if(!rewardListeners.containsKey(tag)) {
            rewardListeners[tag] = listener
        }

    }

    fun removeListener(tag: String){
        rewardListeners.remove(tag)
    }

    private var rewardListeners = HashMap<String,RewardTaskListener>()
    //several listeners
    private var activity:Activity? = null
    private var fl:FrameLayout? = null
    private var timerA: LottieAnimationView? = null
    private var timerTv:TextView? = null
    private var timer: CircleProgress? = null
    private var timers = HashMap<String, TimeCount>()

    val NEWS = "news"
    val DETAIL = "detail"

    /**
     * Only the tag from the latest createReward; showReward, hideReward and the completion check
     * all use it.
     */
    private var curTag:String? = null
    private var handlers = HashMap<String, Handler>()
    private var continued:Boolean = true
    //if you want to stop,set it to false;otherwise,set it true
    private var count = 0f

    /**
     * Set by createReward and by a qualifying onFling; onTick measures elapsed time against
     * expireTime from here.
     */
    private var touchTime = 0L
    private var expireTime = 3000L
    private var max = 20
    var taskType = ""

    /**
     * Overwrites the shared tag, type, activity and views. The countdown is stored per tag,
     * though, so earlier tags keep their own running timers.
     */
    fun createReward(activity: Activity, curTag: String, taskType: String) {
        RewardTask.curTag = curTag
        RewardTask.taskType = taskType
        RewardTask.activity = activity

        EasyFloat.with(activity)
            .setTag(curTag).setGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT, 50, -300)
            .setAnimator(null).setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setLayout(R.layout.news_main_timer)
            .registerCallback {
                createResult { _, _, _ ->

                }
                show {

                }
                hide {

                }
                dismiss {

                }
            }
            .show()
        // Views are looked up after show(). The !! calls below throw if the float view or any of
        // the four ids is not found.
        val floatView = EasyFloat.getFloatView(activity, curTag)
        fl = floatView?.findViewById<FrameLayout>(R.id.mainNews)
        timer = floatView?.findViewById<CircleProgress>(R.id.mainTimer)
        timerA = floatView?.findViewById<LottieAnimationView>(R.id.main_timer_a)
        timerTv = floatView?.findViewById<TextView>(R.id.main_timer_tv)
        var last = 0L
        fl?.setOnClickListener {
            // Clicks within 3000 ms of the last accepted click are ignored. Accepted clicks send
            // {"type":"task"} to every NewsApi listener, and any exception is swallowed.
            if(System.currentTimeMillis() - last > 3000) {
                last = System.currentTimeMillis()
                try {
                    val data = JSONObject()
                    data.put("type", "task")

                    val listeners = NewsApi.listeners
                    for (listener in listeners) {
                        listener.onNewsClick(
                            it, data
                        )
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }
        timerA?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

                timerTv?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // The end of the completion animation re-enables counting, hides the text and
                // rewinds the animation for the next run.
                continued = true
                timerTv?.visibility = View.GONE
                timerA?.progress = 0f
            }

            override fun onAnimationCancel(animation: Animator) {

                continued = true
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        val time = TimeCount(curTag,timer!!,fl!!,timerA!!,timerTv!!,60000L,1000L)
        time.start()
        timers[curTag] = time
        // Marking the current time as a touch lets the timer count for the first 3 seconds without
        // any fling.
        continued = true
        touchTime = System.currentTimeMillis()

    }

    fun showReward() {
        EasyFloat.show(activity,curTag)
    }

    fun hideReward() {
        EasyFloat.hide(activity,curTag)
    }

    fun isShow(tag: String) = activity?.let { EasyFloat.isShow(it,tag) } == true

    /**
     * Dismissal and map cleanup use the given tag, but the shared view fields are cleared whatever
     * that tag is.
     */
    fun destroyReward(activity: Activity, curTag: String) {
        EasyFloat.dismiss(activity,curTag)
        if (handlers.contains(curTag)) {
            handlers[curTag]?.removeCallbacksAndMessages(null)
            handlers.remove(curTag)
        }
        if (timers.contains(curTag)) {
            timers[curTag]?.cancel()
            timers.remove(curTag)
        }
        fl = null
        timerTv = null
        timer = null
        timerA = null
    }


    /**
     * Clears the type and the shared progress count; the progress view itself is not reset here.
     */
    fun reset(){
        taskType = ""
        count = 0F
    }

    fun continued(){
        continued = true
    }

    fun destroyTask(activity: Activity){
        EasyFloat.dismiss(activity,"task")
    }

    fun createTask(activity: Activity){
        // Shared by the click handler below, which only records accepted clicks at least 2000 ms
        // apart.
        var last = 0L
        EasyFloat.with(activity)
            .setTag("task")
            .setAnimator(null)
            .setGravity(Gravity.BOTTOM or Gravity.RIGHT, -10, -600)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setLayout(R.layout.news_main_task_float) { view ->
                val fl = view.findViewById<FrameLayout>(R.id.main_fuli_fl)
                fl.setOnClickListener {
                    if(System.currentTimeMillis() - last > 2000) {
                        last = System.currentTimeMillis()
                    }
                }
            }
            .show()

    }

    /**
     * Returns true only when this hour's limit is exceeded and the captcha is shown. It returns
     * false without counting when Base.isMax is false.
     */
    fun count():Boolean{

        if(!Base.isMax){
            return false
        }
        // The key changes each clock hour, so the limit applies per hour. Example with Base.max =
        // 3: the first three calls read 1, 2 and 3 and store 2, 3 and 4, and the fourth call reads
        // 4 > 3 and is blocked.
        val id = prefix + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd-HH")
        val count = SPUtils.getInstance().getInt(id, 1)
        if(count > Base.max){
            tips()
            return true
        }else{
            SPUtils.getInstance().put(id,count + 1)
        }
        return false
    }

    private fun tips(){
        // Does nothing until createReward has stored an activity.
        activity?.let {
            val view = it.layoutInflater?.inflate(R.layout.news_main_tips_dialog,null)
            val dialog = AlertDialog.Builder(it)
                .setView(view).show()
            // The dialog cannot be cancelled, so only passing the captcha closes it.
            dialog.setCancelable(false)
            val window = dialog.window
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            window?.setBackgroundDrawable(colorDrawable)
            val captcha = view?.findViewById<Captcha>(R.id.news_main_tips)
            captcha?.setMode(2)
            captcha?.setCaptchaListener(object: Captcha.CaptchaListener {
                override fun onAccess(time: Long): String {
                    dialog.dismiss()
                    val id = prefix + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd-HH")
                    // Passing removes this hour's counter, so count() starts again from 1.
                    SPUtils.getInstance().remove(id)
                    return "验证通过,耗时" + time + "毫秒"
                }

                override fun onFailed(count: Int): String {
                    return "验证失败,已失败" + count + "次"
                }

                override fun onMaxFailed(): String {
                    return "验证失败,请稍等片刻"
                }
            })
        }


    }



    fun touch(){
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if(null != e1 && null != e2) {
            // Example: e1.y = 900 and e2.y = 500 is a 400 px upward drag, over 300, and it counts
            // only if the previous fling was also upward.
            if(e1.y - e2.y > 300 && up){
                touchTime = System.currentTimeMillis()
            }
            // Negative vertical velocity means upward, which is remembered for the next fling.
            up = velocityY < 0

        }
        return super.onFling(e1, e2, velocityX, velocityY)
    }
    var up = true
    /**
     * Uses this object as its listener, so touch events must be passed to detector for onFling to
     * refresh touchTime.
     */
    var detector = GestureDetector(this)



}
