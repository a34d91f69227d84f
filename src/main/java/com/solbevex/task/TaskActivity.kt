/*
 * Hosts a TaskFragment that is built from the stored token and a URL passed in the Intent, under a
 * title bar with a back button. The back key is handed to the fragment. start() is the entry point
 * that supplies the URL extra.
 */
package com.solbevex.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.solbevex.base.Base

class TaskActivity : AppCompatActivity() {
    lateinit var url: String
    /**
     * Assigned in onCreate, so onBackPressed must not run before onCreate has finished.
     */
    lateinit var taskFragment: TaskFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_activity)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true).init()
        // If the extra is missing, toString() on the null value gives the literal text "null"
        // rather than throwing.
        url = intent.getStringExtra("url").toString()
        // Uses the activity's own title, not anything taken from the Intent.
        findViewById<TextView>(R.id.news_title_text).setText(title)
        val token= Base.token
        taskFragment = TaskFragment.newInstance(token, url)
        supportFragmentManager.beginTransaction()
            .replace(R.id.task_content, taskFragment).commit()
        findViewById<ImageView>(R.id.news_back)
            .setOnClickListener { finish() }
    }

    /**
     * super is not called, so the activity closes on back only if the fragment does that itself.
     */
    override fun onBackPressed() {
        taskFragment.onBackPressed()
    }
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }
    companion object{
        fun start(context: Context, url: String){
            val intent = Intent(context, TaskActivity::class.java)
            // Needed so callers can pass a non-Activity context, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url", url)
            context.startActivity(intent)

        }
    }

}
