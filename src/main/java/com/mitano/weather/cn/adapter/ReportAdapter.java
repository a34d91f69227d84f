/*
 * Shows each daily forecast entry as one item_weather_report row, with the date and weekday in one
 * text view and the daytime temperature in the other.
 */
package com.mitano.weather.cn.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mitano.weather.cn.R;
import com.mitano.weather.cn.bean.WeatherReportBean;

import java.util.List;

public class ReportAdapter extends BaseQuickAdapter<WeatherReportBean.ForecastsBean.CastsBean, BaseViewHolder> {

    public ReportAdapter(List<WeatherReportBean.ForecastsBean.CastsBean> mTaskList){
        super(R.layout.item_weather_report,mTaskList);
    }

    @Override
    protected void convert(BaseViewHolder helper, WeatherReportBean.ForecastsBean.CastsBean item) {

        // Joins the date, a space, the 周 prefix and the week value into a single label.
        helper.setText(R.id.tv_name,item.getDate()+" 周"+item.getWeek());
        // Only the daytime temperature is shown, with a ℃ suffix.
        helper.setText(R.id.tv_tem,item.getDaytemp()+"℃");
    }
}
