/*
 * Same singleton OkHttpClient setup as HttpClientManager, with 60-second timeouts and a pool of 32
 * idle connections kept 5 minutes. It also registers a TokenInterceptor as an application
 * interceptor, so every request through this client passes through it. APIServerOther builds its
 * Retrofit on this client.
 */
package com.mitano.weather.cn.http.base;

import com.mitano.weather.cn.http.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpClientOtherManager {

    private static final int DEFAULT_TIMEOUT = 60;

    private OkHttpClient mOkHttpClient;
    private HttpClientOtherManager(){
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(32, DEFAULT_TIMEOUT/12, TimeUnit.MINUTES))
                .addInterceptor(new TokenInterceptor())
                .build();
    }

    private static class SingletonHolder{
        private static final HttpClientOtherManager INSTANCE = new HttpClientOtherManager();
    }

    public static HttpClientOtherManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient(){
        if(mOkHttpClient == null){
            synchronized (OkHttpClient.class){
                if(mOkHttpClient == null){
                    new OkHttpClient();
                }
            }
        }
        return mOkHttpClient;
    }






}
