/*
 * Second singleton Retrofit for the same base URL, built on HttpClientOtherManager's client, which
 * adds a TokenInterceptor. It uses Retrofit's standard GsonConverterFactory instead of the custom
 * one in APIServer, and it is created lazily through the holder idiom when get() is first called.
 */
package com.mitano.weather.cn.http.base;

import com.mitano.weather.cn.common.ApiConstant;
import com.mitano.weather.cn.http.api.IService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIServerOther {

    private APIServerOther(){
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.API_BASE_URL())
                .client(HttpClientOtherManager.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }


    public <T> T get(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }



    private static class SingletonHolder {
        private static final APIServerOther INSTANCE = new APIServerOther();
    }

    public static IService get() {
        return SingletonHolder.INSTANCE.get(IService.class);
    }



    private Retrofit mRetrofit;



}
