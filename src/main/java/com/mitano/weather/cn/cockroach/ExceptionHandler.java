/*
 * Callbacks the crash guard reports to. onEnterSafeMode runs when the main thread switches to its
 * restarting message loop, and main-thread errors after that arrive through
 * onBandageExceptionHappened.
 */
package com.mitano.weather.cn.cockroach;

public abstract class ExceptionHandler {

    /**
     * 子线程抛出异常，或主线程抛出异常进入安全模式之前
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * 安全模式下主线程抛出的异常
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    protected abstract void onEnterSafeMode();

    /**
     * 绘制或生命周期中抛出的异常，界面可能已黑屏
     */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
