/*
 * Holds one process-wide OkHttpClient, created eagerly in the private constructor and reached
 * through a lazily loaded holder class. Each timeout is 60 seconds. The connection pool keeps up
 * to 32 idle connections, and each one lives for 60/12 = 5 minutes.
 */
package com.mitano.weather.cn.http.base;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpClientManager {

    /**
     * Shared by all three timeouts and, divided by 12, by the pool's keep-alive in minutes.
     */
    private static final int DEFAULT_TIMEOUT = 60;

    private OkHttpClient mOkHttpClient;
    private HttpClientManager(){
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(32, DEFAULT_TIMEOUT/12, TimeUnit.MINUTES))
                .build();
    }

    private static class SingletonHolder{
        private static final HttpClientManager INSTANCE = new HttpClientManager();
    }

    public static HttpClientManager getInstance(){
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
