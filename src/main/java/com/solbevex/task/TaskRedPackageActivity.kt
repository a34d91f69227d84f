/*
 * Shows the new-user red-packet award once. It then marks the stored user so that later openings
 * show an "already received" message. The user is read from Base, updated, and saved back during
 * onCreate, and the "more" button calls TaskApi before closing.
 */
package com.solbevex.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.solbevex.base.Base
import com.solbevex.model.User
import com.solbevex.task.api.TaskApi

class TaskRedPackageActivity : AppCompatActivity() {
    var TAG: String = "TaskRedPackageActivity"
    var tips: TextView? = null
    var count: TextView? = null
    var countLl: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_red_package_activity)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.init()
        initView()
        initUser()
        initListener()
    }

    fun initView() {
        tips = findViewById(R.id.red_package_tips)
        count = findViewById(R.id.red_package_count)
        countLl = findViewById(R.id.red_package_count_ll)

    }

    fun initUser() {
        // The cast throws if getUser returns anything other than a User.
        val user = Base.getUser() as User
        // 0f means the award has not been received yet.
        if (user.isReceiveAwardCash == 0f) {
            tips?.text = "恭喜您获得新用户红包"
            // Shows two decimals, so an award of 5.0 is displayed as "5.00".
            count?.text = String.format("%.2f", user.newUserAwardCash)
            countLl?.visibility = View.VISIBLE
            user.isFirst = 0
            Base.saveUser(user)
        } else {
            tips?.text = "您已经领取过红包了哦"
            countLl?.visibility = View.GONE
        }
        // This runs in both branches. It stores true under the user id and sets isReceiveAwardCash
        // to 1f, so the next launch takes the else branch.
        user?.user_id?.let { SPUtils.getInstance().put(it,true) }
        user?.isReceiveAwardCash = 1f
        Base.saveUser(user)
    }

    fun initListener() {
        findViewById<ImageView>(R.id.mineBack).setOnClickListener { finish()}
        findViewById<ImageView>(R.id.red_package_more).setOnClickListener        {
            TaskApi.open("")
            finish()
        }
    }

    companion object{
        /**
         * NEW_TASK allows starting the activity from a non-Activity context.
         */
        fun start(context: Context){
            val intent = Intent(context, TaskRedPackageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
