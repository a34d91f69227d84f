/*
 * Parsed forecast reply as nested lists: forecasts, each holding casts, and each cast carrying
 * date, weekday and daytime temperature. All three are kept as strings, so callers must parse the
 * temperature before doing arithmetic on it.
 */
package com.mitano.weather.cn.bean;

import java.util.List;

public class WeatherReportBean {

    private List<ForecastsBean> forecasts;

    public List<ForecastsBean> getForecasts() {
        return forecasts;
    }

    public static class ForecastsBean {

        private List<CastsBean> casts;

        public List<CastsBean> getCasts() {
            return casts;
        }

        public static class CastsBean {

            private String date;
            private String week;
            private String daytemp;

            public String getDate() {
                return date;
            }

            public String getWeek() {
                return week;
            }

            public String getDaytemp() {
                return daytemp;
            }
        }
    }
}
