/*
 * Walks the first launch end to end and prints each screen instead of asserting, so it fails only
 * on crashes or missing views. The splash runs past its delay, and the activity it starts is
 * launched from that same intent. Then the agreement is confirmed and location is granted with
 * granted results delivered. Finally the main looper is pumped until weather text or a toast
 * appears.
 */
package com.mitano.weather.cn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitano.weather.cn.activity.MainActivity;
import com.mitano.weather.cn.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app in Robolectric against the portal stand-in and prints what the screens show.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("portal server (Base.url): " + TestSupport.portal().url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("SplashActivity", splash.getWindow().getDecorView());
        // 2200 ms of looper time passes the splash delay, which MainActivityTest pins between 2100
        // and 2200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        print("agreement dialog", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.tv_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granting on the shadow application first keeps later permission checks consistent with
        // the granted results passed in below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        long end = System.currentTimeMillis() + 20000;
        // Stops at the first toast, such as an error message, once the weather field has text, or
        // after 20 seconds of real time. Each pass advances the looper 500 ms and sleeps briefly
        // so background threads can finish.
        while (ShadowToast.getTextOfLatestToast() == null && text(main, R.id.weather).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        print("MainActivity", main.getWindow().getDecorView());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Prints every shown TextView that has an id or text. Views with an id are labelled by
     * resource entry name, and continuation lines of multi-line text are indented.
     */
    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        for (TextView view : TestSupport.find(root, TextView.class)) {
            if (view.isShown() && (view.getId() != View.NO_ID || view.getText().length() > 0)) {
                String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
                System.out.println("  " + name + view.getText().toString().replace("\n", "\n    "));
            }
        }
    }
}
