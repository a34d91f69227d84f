/*
 * Shows the splash layout, then after a fixed 2200 ms delay opens MainActivity and finishes
 * itself. The delay runs on a Handler owned by the activity, and onDestroy clears that Handler so
 * a pending delay cannot start MainActivity after this activity is gone.
 */
package com.mitano.weather.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mitano.weather.cn.R;
import com.solbevex.ad.AdHelper;
import com.solbevex.ad.Listener;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    FrameLayout adContainer;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The delay is in milliseconds, and the lambda runs once.
        mHandler.postDelayed(()->{
            goToMain();
        },2200);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed goToMain.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests a splash ad into adContainer with the "splash" key. Only onClosed and onError move
     * on to MainActivity; the other callbacks do nothing.
     */
    private void showSplash() {
        AdHelper.INSTANCE.showSplash(this,adContainer ,"splash", new Listener() {
            @Override
            public void onClosed() {
                goToMain();
            }

            @Override
            public void onRewardVerify(boolean b) {

            }

            @Override
            public void onExposed() {

            }

            @Override
            public void onError(int i, String s) {
                goToMain();
            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onLoaded(List<?> list) {

            }

            @Override
            public void onRequest() {

            }
        });
    }

    private void goToMain() {
        startActivity(new Intent(this,MainActivity.class));
        // finish() removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }
}
