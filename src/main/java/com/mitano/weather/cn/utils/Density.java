/*
 * Rescales the display metrics so that dp units follow the screen's pixel width. setDensity
 * applies this at once to the application's metrics and registers lifecycle callbacks that repeat
 * it for every activity as it is created. The user's font scale is carried over in both cases.
 */
package com.mitano.weather.cn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * 以设计稿宽度（dp）适配屏幕：屏幕宽度恒为 designWidth 个 dp
 */
public class Density {

    public static void setDensity(@NonNull Application application, final float designWidth) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // This ratio is read before apply overwrites the metrics, so the user's text size setting
        // survives; for example, density 3 with scaledDensity 3.3 gives 1.1.
        final float fontScale = appMetrics.scaledDensity / appMetrics.density;
        apply(appMetrics, designWidth, fontScale);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                // Applied again per activity, because an activity's resources may carry a metrics
                // object separate from the application's.
                apply(activity.getResources().getDisplayMetrics(), designWidth, fontScale);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private static void apply(DisplayMetrics metrics, float designWidth, float fontScale) {
        // Example: a 1080-pixel-wide screen with designWidth 360 gives density 3 and densityDpi
        // 480, and with font scale 1.1 it gives scaledDensity 3.3.
        float targetDensity = metrics.widthPixels / designWidth;
        metrics.density = targetDensity;
        metrics.scaledDensity = targetDensity * fontScale;
        // The int cast truncates: density 2.75 gives 440, and 2.7777 gives 444.
        metrics.densityDpi = (int) (160 * targetDensity);
    }
}
