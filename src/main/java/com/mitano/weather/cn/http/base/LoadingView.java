/*
 * Start and stop callbacks for showing a loading indicator.
 */
package com.mitano.weather.cn.http.base;

/**
 * Description：显示加载View
 */

public interface LoadingView {

    void startLoading();


    void stopLoading();
}
