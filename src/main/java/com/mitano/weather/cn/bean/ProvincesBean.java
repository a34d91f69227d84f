/*
 * Three-level region tree: each province holds districts, and each of those holds further named
 * districts. Every level's toString returns its name, so the objects can be shown directly as list
 * or picker labels.
 */
package com.mitano.weather.cn.bean;

import java.util.List;

public class ProvincesBean {

    private String name;
    private List<DistrictsBeanX> districts;

    public String getName() {
        return name;
    }

    public List<DistrictsBeanX> getDistricts() {
        return districts;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class DistrictsBeanX {

        private String name;
        private List<DistrictsBean> districts;

        public String getName() {
            return name;
        }

        public List<DistrictsBean> getDistricts() {
            return districts;
        }

        @Override
        public String toString() {
            return name;
        }

        public static class DistrictsBean {

            /**
             * The empty-string default means toString returns "" rather than null when no name is
             * filled in.
             */
            private String name = "";

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
