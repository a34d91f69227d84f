/*
 * Parsed live-weather reply: a list of entries, each exposing only its weather text.
 */
package com.mitano.weather.cn.bean;

import java.util.List;

public class WeatherBaseInforBean {

    private List<LivesBean> lives;

    public List<LivesBean> getLives() {
        return lives;
    }

    public static class LivesBean {

        private String weather;

        public String getWeather() {
            return weather;
        }
    }
}
