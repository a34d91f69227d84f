/*
 * Runs one-time, process-wide setup when the app starts. attachBaseContext runs before onCreate
 * and installs MultiDex first. onCreate then stores the instance and sets screen density,
 * utilities and permission scope. Next come dialog defaults and the crash catcher, then the base
 * SDK, ads with stats, and the news and task modules, in that order. Finally it cross-links news
 * and task through listeners, so a news click of type task opens the task module and a task click
 * of type news opens the news module.
 */
package com.mitano.weather.cn.app;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.mitano.weather.cn.cockroach.Cockroach;
import com.mitano.weather.cn.cockroach.ExceptionHandler;
import com.mitano.weather.cn.permissions.XXPermissions;
import com.mitano.weather.cn.utils.Density;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.solbevex.BaseApi;
import com.solbevex.BaseConfig;
import com.solbevex.ad.AdHelper;
import com.solbevex.ad.data.AdType;
import com.solbevex.ad.data.Advertiser;
import com.solbevex.model.User;
import com.solbevex.news.api.NewsApi;
import com.solbevex.news.api.NewsListener;
import com.solbevex.stat.api.StatApi;
import com.solbevex.task.api.TaskApi;
import com.solbevex.task.api.TaskListener;

import java.util.LinkedHashMap;

import me.weishu.reflection.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public class MineApplication extends Application {


    private static MineApplication instance;

    /**
     * Passed with appId to BaseConfig in initBase; appId is also reused as the advertiser id in
     * initAd.
     */
    private String channel = "1";
    private String appId = "YOUR_APP_ID";


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Density.setDensity(this,375f);
        Utils.init(this);
        XXPermissions.setScopedStorage(true);
        initPlus();
        // The crash catcher is installed before the SDK initializers that follow it in this
        // method.
        installCarsh();
        initBase();
        initAd();
        initNews();
        initTask();
        initClick();
        // Called last, after AdHelper.init has run inside initAd.
        AdHelper.open(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class from a secondary dex is loaded, which is why it sits in
        // attachBaseContext rather than onCreate.
        MultiDex.install(base);
        Reflection.unseal(base);
    }

    private void initPlus() {
        DialogSettings.init();
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        DialogSettings.autoShowInputKeyboard = true;
        DialogSettings.DEBUGMODE = true;
        DialogSettings.titleTextInfo = new TextInfo().setBold(false);
        DialogSettings.tipTextInfo = new TextInfo().setFontSize(14);
    }

    private void initBase() {
        // Built from the two fields above; BaseApi.init runs before the ad, news and task modules
        // are initialized.
        BaseConfig config = new BaseConfig(appId, channel);
        BaseApi.debug(false);
        BaseApi.init(this, config);
    }

    private void initAd() {
        // A LinkedHashMap keeps the slots in insertion order. Keys are unique, but several keys
        // share the same banner slot value.
        LinkedHashMap<String, String> slots = new LinkedHashMap<>();
        slots.put("splash", "YOUR_SPLASH_SLOT_ID");
        slots.put("banner", "YOUR_BANNER_SLOT_ID");
        slots.put("reward", "YOUR_REWARD_SLOT_ID");
        slots.put("express", "YOUR_EXPRESS_SLOT_ID");
        slots.put("news-list-feed", "YOUR_NEWS_FEED_SLOT_ID");
        slots.put("news-detail-banner", "YOUR_BANNER_SLOT_ID");
        slots.put("task-banner", "YOUR_BANNER_SLOT_ID");
        slots.put("task-video", "YOUR_TASK_VIDEO_SLOT_ID");
        Advertiser csj = new Advertiser("csj", appId, AdType.CSJ, slots);

        AdHelper.init(this, csj);
        // Ad statistics are switched on before StatApi itself is initialized on the next line.
        AdHelper.stat(true);
        StatApi.init(this);
    }

    private void initNews() {
        NewsApi.init(this);
    }

    private void initTask() {
        TaskApi.init(this);
    }

    /**
     * Called after initNews and initTask in onCreate, so both modules are set up before their
     * listeners are added.
     */
    private void initClick() {
        NewsApi.add(new NewsListener() {
            @Override
            public void onNewsClick(View view, JSONObject jsonObject) {
                try {
                    // getString throws JSONException when the type key is missing; the catch below
                    // prints it and the click does nothing.
                    String type = jsonObject.getString("type");
                    // Any type other than task is ignored here.
                    if ("task".equals(type)) {
                        TaskApi.open();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNewsAuth(User user) {

            }

            @Override
            public void onNewsError(int i, String s) {

            }
        });
        TaskApi.add(new TaskListener() {
            @Override
            public void onTaskClick(View view, JSONObject jsonObject) {
                try {
                    String type = jsonObject.getString("type");
                    if ("news".equals(type)) {
                        NewsApi.open();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskAuth(User user) {

            }

            @Override
            public void onTaskError(int i, String s) {

            }
        });
    }

    private void installCarsh() {
        // Captured before Cockroach.install, so it still holds the handler that was the default
        // before installation.
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();
        Cockroach.install(this, new ExceptionHandler() {
            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", throwable);
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            protected void onEnterSafeMode() {

            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                // The failure may come from any thread, so it is reported against the main thread,
                // whose loop is the one at risk.
                Thread thread = Looper.getMainLooper().getThread();
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", e);
                //黑屏时建议直接杀死app
                if (sysExcepHandler != null) {
                    // Hands a new RuntimeException to the earlier default handler, which on
                    // Android normally ends the process; if there was none, nothing happens and
                    // the app keeps running.
                    sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
                }
            }
        });
    }

}
