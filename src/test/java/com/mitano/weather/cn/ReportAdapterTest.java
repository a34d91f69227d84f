/*
 * Checks ReportAdapter rows for forecast casts that Gson builds from JSON. It counts two items and
 * binds the second. Its week 6 shows as 周6 after the date, and its day temperature -1 keeps the
 * sign and gains a ℃ suffix.
 */
package com.mitano.weather.cn;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.mitano.weather.cn.adapter.ReportAdapter;
import com.mitano.weather.cn.bean.WeatherReportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportAdapterTest {

    @Test
    public void listsForecastCastsWithWeekAndDayTemperature() {
        Gson gson = new Gson();
        ReportAdapter adapter = new ReportAdapter(Arrays.asList(
                gson.fromJson("{\"date\":\"2026-12-11\",\"week\":\"5\",\"daytemp\":\"4\"}", WeatherReportBean.ForecastsBean.CastsBean.class),
                gson.fromJson("{\"date\":\"2026-12-12\",\"week\":\"6\",\"daytemp\":\"-1\"}", WeatherReportBean.ForecastsBean.CastsBean.class)));
        // The RecyclerView with a layout manager serves as the parent that createViewHolder needs
        // to inflate the row.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        assertEquals(2, adapter.getItemCount());
        // Uses the adapter's own view type for position 1, so the matching layout is inflated.
        BaseViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals("2026-12-12 周6", ((TextView) holder.getView(R.id.tv_name)).getText().toString());
        assertEquals("-1℃", ((TextView) holder.getView(R.id.tv_tem)).getText().toString());
    }
}
