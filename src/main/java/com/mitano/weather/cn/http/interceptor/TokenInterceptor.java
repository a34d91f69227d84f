/*
 * OkHttp interceptor that adds a "token" header, read from stored preferences, to each request.
 * With nothing saved, the request passes through unchanged.
 */
package com.mitano.weather.cn.http.interceptor;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        String token = SPUtils.getInstance().getString("token");
        Request request = chain.request();
        // getString yields an empty string for a missing key, so this test covers both a missing
        // token and an empty saved one.
        if (!token.isEmpty()) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
