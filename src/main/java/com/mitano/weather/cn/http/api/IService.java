/*
 * Retrofit API with two GET requests: each call passes the full URL and a map of query parameters,
 * and gets back an RxJava Observable of the parsed weather report or base weather bean.
 */
package com.mitano.weather.cn.http.api;

import com.mitano.weather.cn.bean.WeatherBaseInforBean;
import com.mitano.weather.cn.bean.WeatherReportBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IService {


    @GET
    Observable<WeatherReportBean> doGetWeatherReportInfor(@Url String url, @QueryMap Map<String,String> paramters);

    @GET
    Observable<WeatherBaseInforBean> doGetWeatherInfor(@Url String url, @QueryMap Map<String, String> paramters);
}
