/*
 * Supplies the base URL that weather service requests are resolved against.
 */
package com.mitano.weather.cn.common;

public class ApiConstant {

    /**
     * 高德 Web 服务（天气查询 v3/weather/weatherInfo）
     */
    public static String API_BASE_URL() {
        return "https://restapi.amap.com/";
    }
}
