/*
 * Lifecycle stages that RxHelper's lifecycle transformers watch for.
 */
package com.mitano.weather.cn.http.base;

/**
 * Description：RxLifecycle生命周期枚举
 */

public enum LifeCycleEvent {
    /**
     * DESTROY is the stage the single-argument overloads stop on.
     */
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
