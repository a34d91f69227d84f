/*
 * Base screen for subclasses: it sets the layout the subclass names, binds its ButterKnife views,
 * then calls initView before initData, so views exist before data fills them. The bindings are
 * released in onDestroy.
 */
package com.mitano.weather.cn.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BarUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayout());
        // Binding has to follow setContentView, because the annotated views are looked up in the
        // layout that was just set.
        mUnbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        mUnbinder.unbind();
        super.onDestroy();
    }

    protected abstract int getActivityLayout();

    public abstract void initView();

    public abstract void initData();

    protected void showTransparentStatusBar() {
        BarUtils.transparentStatusBar(this);
    }
}
