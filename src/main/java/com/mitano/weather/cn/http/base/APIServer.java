/*
 * Builds one Retrofit instance on first use and hands out generated service proxies from it. The
 * instance uses the shared client from HttpClientManager, the base URL from ApiConstant, a custom
 * Gson converter and the RxJava 2 call adapter, so service methods can return Observables.
 */
package com.mitano.weather.cn.http.base;

import com.mitano.weather.cn.common.ApiConstant;
import com.mitano.weather.cn.http.api.IService;
import com.mitano.weather.cn.http.body.CustomGsonConverterFactory;
import com.mitano.weather.cn.interfaces.ProgressRequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class APIServer {

    /**
     * Runs once, when SingletonHolder is first loaded; JVM class initialisation makes that lazy
     * and single even across threads.
     */
    private APIServer(){
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.API_BASE_URL())
                .client(HttpClientManager.getInstance().getOkHttpClient())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }


    public <T> T get(Class<T> clazz) {
        // Retrofit builds a fresh dynamic proxy on each call; the Retrofit instance behind it is
        // shared.
        return mRetrofit.create(clazz);
    }


    public <T> T get(Class<T> clazz, ProgressRequestBody requestBody) {
        return mRetrofit.create(clazz);
    }

    private static class SingletonHolder {
        private static final APIServer INSTANCE = new APIServer();
    }

    /**
     * Entry point most callers use: the holder's instance creates an IService proxy.
     */
    public static IService get() {
        return SingletonHolder.INSTANCE.get(IService.class);
    }

    public static IService getProgress(ProgressRequestBody requestBody) {
        return SingletonHolder.INSTANCE.get(IService.class, requestBody);
    }



    private Retrofit mRetrofit;



}
