/*
 * Shows a news screen for one city. The city and title arrive as intent extras, which the
 * companion's start method sets. onCreate styles the status bar, shows the title, and places a
 * NewsMainFragment built for that city into the content container. Every touch the activity
 * receives is passed to that fragment first.
 */
package com.solbevex.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

class NewsActivity : AppCompatActivity() {

    lateinit var newsMainFragment : NewsMainFragment
    lateinit var city: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_activity)

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)//解决状态栏和布局重叠问题，任选其一，默认为false
            .statusBarDarkFont(true)  //修改状态栏字体为黑色，默认为白色
            .init()

        city = intent.getStringExtra("city").toString()
        title = intent.getStringExtra("title")

        var title_tv = findViewById<TextView>(R.id.news_title_text)
        title_tv.setText(title)

        // The fragment gets the city only once, when it is created, so an empty value is replaced
        // here, before the fragment is built.
        if (city.isEmpty()) {
            city = "北京市"
        }

        newsMainFragment = NewsMainFragment.newInstance(city)

        supportFragmentManager.beginTransaction()
            .replace(R.id.news_content, newsMainFragment)
            .commit()

        val backIv = this.findViewById<ImageView>(R.id.news_back)
        backIv.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(context: Context, city: String, title: String) {
            val starter = Intent(context, NewsActivity::class.java)
            // This flag allows start to be called from a Context that is not an Activity.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.putExtra("city", city)
            starter.putExtra("title", title)
            context.startActivity(starter)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches can reach this method only after onCreate has set newsMainFragment. The
        // fragment's result is ignored, so it sees each event but cannot consume it.
        newsMainFragment.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
