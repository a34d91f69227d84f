/*
 * Shows live and forecast weather for one city on the main screen, using AMap location to find the
 * city and AMap weather search to fetch the data. On first launch the agreement dialog must be
 * accepted before permissions are requested. Later launches go straight to the permission request,
 * and a grant starts location. The located, picked or refreshed city is stored in cityname, which
 * every live and forecast query reads. Each query's result comes back through the two search
 * callbacks, which write the text views. A three-level picker built from the bundled city.json
 * lets the user switch cities.
 */
package com.mitano.weather.cn.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.mitano.weather.cn.R;
import com.mitano.weather.cn.bean.ProvincesBean;
import com.mitano.weather.cn.permissions.OnPermissionCallback;
import com.mitano.weather.cn.permissions.Permission;
import com.mitano.weather.cn.permissions.XXPermissions;
import com.mitano.weather.cn.utils.GetJsonDataUtil;
import com.mitano.weather.cn.utils.ToastUtil;
import com.mitano.weather.cn.view.CustomDialog;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.solbevex.ad.AdHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own pull-to-refresh listener and weather search listener, so both searches report
 * back to onWeatherLiveSearched and onWeatherForecastSearched here.
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, WeatherSearch.OnWeatherSearchListener {

    /**
     * Each view field below is filled by the view binder from the id in its annotation.
     */
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.adContainer)
    FrameLayout adContainer;
    @BindView(R.id.city)
    TextView tvLocation;
    @BindView(R.id.forecast)
    TextView forecasttv;
    @BindView(R.id.reporttime1)
    TextView reporttime1;
    @BindView(R.id.reporttime2)
    TextView reporttime2;
    @BindView(R.id.weather)
    TextView weather;
    @BindView(R.id.temp)
    TextView Temperature;
    @BindView(R.id.wind)
    TextView wind;
    @BindView(R.id.humidity)
    TextView humidity;
    @BindView(R.id.tv_protocol)
    TextView mProtocol;
    @BindView(R.id.tv_policy)
    TextView mPolicy;

    /**
     * Stays null until the first getLocation call, which is why onDestroy checks it before
     * releasing.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * These three lists run in parallel: province j, then city i of that province, then that
     * city's districts. The picker reads them by the same indexes.
     */
    private List<ProvincesBean> mProvinceList = new ArrayList<>();
    private List<List<ProvincesBean.DistrictsBeanX>> mCityList = new ArrayList<>();
    private List<List<List<ProvincesBean.DistrictsBeanX.DistrictsBean>>> mCountyList = new ArrayList<>();
    /**
     * Each search call replaces both fields, so they only hold the latest query, which is the
     * forecast one when both searches run.
     */
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    private LocalWeatherLive weatherlive;
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;

    /**
     * Default city, used until location or the picker supplies another. It is also the fallback
     * when location fails.
     */
    private String cityname = "北京市";

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_main;
    }


    @Override
    public void initView() {
        showTransparentStatusBar();
        BarUtils.addMarginTopEqualStatusBarHeight(tvLocation);
        //设置在刷新的时候监听
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
//        获取协议
        String readUser = getString(R.string.protocol_u);
        String readPolicy = getString(R.string.protocol_t);

        // Built as HTML so that only the agreement titles render white on the screen's two link
        // labels.
        String strReadUser = "查看  <font color='#FFFFFF'>" + readUser + "</font>";
        String strReadPolicy = "和<font color='#FFFFFF'>" + readPolicy + "</font>";

        mProtocol.setText(Html.fromHtml(strReadUser));
        mPolicy.setText(Html.fromHtml(strReadPolicy));

        //        首次启动显示协议框
        boolean isfirst = SPUtils.getInstance().getBoolean("isfirst", false);
        if (!isfirst) {
            showAgreenmentDialog();
        } else {
            //检查权限并定位
            checkPermissions();

        }
    }

    @OnClick({R.id.city, R.id.tv_policy, R.id.tv_protocol})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.city:
                // Tapping the city label parses city.json again and opens the picker each time.
                initJsonData();
                break;
            case R.id.tv_protocol:
                intent = new Intent(this, WebActivity.class);

                intent.putExtra("url", "http://agreement.example/yhxy.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.tv_policy:
                intent = new Intent(this, WebActivity.class);

                intent.putExtra("url", "http://agreement.example/ysxy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);

                break;
        }
    }

    private void showBanner() {
        AdHelper.INSTANCE.showBanner(this, adContainer, "banner", null);
    }

    private void showReward() {
        AdHelper.INSTANCE.showReward(this, "reward", null);
    }

    private void checkPermissions() {
        // Asks for fine and coarse location plus the storage group in one request. getLocation is
        // called here without looking at the all flag.
        XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {

                getLocation();
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {

                // On denial the app cannot locate, so the user is sent toward system settings
                // instead.
                showDialogMPermission();

            }


        });
    }

    private void showDialogMPermission() {
        MessageDialog.build(this).setCancelable(false).setTitle("提示信息").setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。").setCancelButton("取消").setOkButton("确定", (baseDialog, v) -> {
            //跳转到本APP的权限设置界面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI makes the settings screen open on this app's own details page.
            intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
            startActivity(intent);
            return false;
        }).show();
    }

    /***
     * 获取当前位置
     */
    public void getLocation() {
        //初始化client
        if (locationClient == null) {
            // The client is built with the application context, so it does not hold onto the
            // activity.
            locationClient = new AMapLocationClient(this.getApplicationContext());
            //设置定位参数
            locationOption = getDefaultOption();
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
            // Options and listener are set only when the client is first made. Every call then
            // stops and restarts it, so calling again restarts the request instead of adding a
            // second one.
            locationClient.setLocationOption(locationOption);
        }
        // 先停止
        locationClient.stopLocation();
        //启动定位
        locationClient.startLocation();
    }

    //高德地图的默认定位参数
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        mOption.setGpsFirst(true);//可选，设置gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        // A 2000 ms interval with once-location off would repeat fixes, but the listener stops the
        // client on its first callback. In practice each getLocation gives one fix.
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        // This setter is static, so it applies to the location protocol for all clients, not just
        // this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选，设置网络请求的协议
        mOption.setSensorEnable(true);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }

    //高德地图的注册监听事件
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Stopped first, so later repeating fixes do not start new searches.
            locationClient.stopLocation();
            if (location != null) {
                // Error code 0 means success. Any other code, or a null location, queries 北京市
                // without changing the label.
                if (location.getErrorCode() == 0) {
                    tvLocation.setText(location.getCity());
                    cityname = location.getCity();
                    searchliveweather();
                    searchforcastsweather();
                } else {
                    cityname = "北京市";
                    searchliveweather();
                    searchforcastsweather();
                }
            } else {
                cityname = "北京市";
                searchliveweather();
                searchforcastsweather();
            }
        }
    };


    @Override
    public void onRefresh() {
        // The spinner is hidden at once, before the async searches return.
        swipeRefreshLayout.setRefreshing(false);
        // Refresh re-queries whatever city the label shows, which is the last located or picked
        // one.
        cityname = tvLocation.getText().toString();
        searchliveweather();
        searchforcastsweather();
    }

    private void initJsonData() {
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        // Read from the app's bundled city.json. The text is handed straight to parseData.
        String JsonData = getJsonDataUtil.getJson(this, "city.json");//获取city.json文件数据
        mProvinceList = parseData(JsonData);
        //选择地址 三级联动
        showCityDialog();
    }

    /**
     * 解析json
     */
    public ArrayList<ProvincesBean> parseData(String result) {
        ArrayList<ProvincesBean> detail = new ArrayList<>();
        try {
            // Any parse failure is caught, and the provinces parsed so far are returned. This may
            // be an empty list, which gives the picker nothing to show.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ProvincesBean provincesBean = gson.fromJson(data.optJSONObject(i).toString(), ProvincesBean.class);
                detail.add(provincesBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    //  选择城市布局
    private void showCityDialog() {
        // Cleared so that opening the picker again does not append a second copy of every
        // province.
        mCityList.clear();
        mCountyList.clear();
        for (int j = 0; j < mProvinceList.size(); j++) {        // 遍历省份
            List<ProvincesBean.DistrictsBeanX> city = new ArrayList<>();  // 该省的城市列表（第二级）
            List<List<ProvincesBean.DistrictsBeanX.DistrictsBean>> district2 = new ArrayList<>();   // 该省各城市的地区列表（第三级）
            for (int i = 0; i < mProvinceList.get(j).getDistricts().size(); i++) {           // 遍历该省份的所有城市

                /*添加城市*/
                city.add(mProvinceList.get(j).getDistricts().get(i));

                /*该城市的所有地区列表*/
                List<ProvincesBean.DistrictsBeanX.DistrictsBean> district3 = new ArrayList<>();
                // A city without district data gets one empty placeholder entry, so the third
                // column still has an item at that index.
                if ((null == mProvinceList.get(j).getDistricts()) || (null == mProvinceList.get(j).getDistricts().get(i).getDistricts())) {
                    /*没有地区数据时添加空项*/
                    district3.add(new ProvincesBean.DistrictsBeanX.DistrictsBean());

                } else {
                    /*添加该城市所有地区数据*/
                    district3.addAll(mProvinceList.get(j).getDistricts().get(i).getDistricts());

                }
                /*添加该省所有地区数据*/
                district2.add(district3);
            }

            /*添加城市数据*/
            mCityList.add(city);

            /*添加地区数据*/
            mCountyList.add(district2);
        }

        setAddress(mProvinceList, mCityList, mCountyList);
    }


    private void setAddress(final List<ProvincesBean> provinceList, final List<List<ProvincesBean.DistrictsBeanX>> cityList, final List<List<List<ProvincesBean.DistrictsBeanX.DistrictsBean>>> countyList) {
        //条件选择器
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            // options1 is the province index and option2 the city index. The district choice is
            // ignored, and the city's name becomes the weather query.
            cityname = cityList.get(options1).get(option2).getName();
            tvLocation.setText(cityname);
            searchliveweather();
            searchforcastsweather();
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .build();
        // The three lists must share the province and city indexing built in showCityDialog, or
        // the linked columns go out of step.
        pvNoLinkOptions.setPicker(provinceList, cityList, countyList);
        pvNoLinkOptions.show();
    }


    private void searchforcastsweather() {
        // Same setup as the live search but with the forecast type. Both share the class-wide
        // listener, so results are told apart only by which callback fires.
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
        mweathersearch = new WeatherSearch(this);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn();
    }

    private void searchliveweather() {
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        mweathersearch = new WeatherSearch(this);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn();
    }


    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
        // Only CODE_AMAP_SUCCESS fills the views. Other codes go to ToastUtil.showerror with the
        // raw code.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                weatherlive = localWeatherLiveResult.getLiveResult();
                reporttime1.setText(weatherlive.getReportTime() + "发布");
                weather.setText(weatherlive.getWeather());
                Temperature.setText(weatherlive.getTemperature() + "°");
                wind.setText(weatherlive.getWindDirection() + "风     " + weatherlive.getWindPower() + "级");
                humidity.setText("湿度         " + weatherlive.getHumidity() + "%");
            } else {
                ToastUtil.show(MainActivity.this, "对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtil.showerror(this, i);
        }
    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            // A non-empty day list is required, so fillforecast can read weatherforecast and
            // forecastlist without more checks.
            if (localWeatherForecastResult != null && localWeatherForecastResult.getForecastResult() != null && localWeatherForecastResult.getForecastResult().getWeatherForecast() != null && localWeatherForecastResult.getForecastResult().getWeatherForecast().size() > 0) {
                weatherforecast = localWeatherForecastResult.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();
                fillforecast();
            } else {
                ToastUtil.show(MainActivity.this, "对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtil.showerror(this, i);
        }
    }

    private void fillforecast() {
        // Reads the fields set just before in onWeatherForecastSearched, so it must only run after
        // a successful forecast result.
        reporttime2.setText(weatherforecast.getReportTime() + "发布");
        String temps;
        String tips = "";
        for (int i = 0; i < forecastlist.size(); i++) {
            LocalDayWeatherForecast localDayWeatherForecast = forecastlist.get(i);
            String weeks = null;
            // The week comes as a string from 1 to 7. Any other number leaves weeks null, which
            // the concatenation below prints as null.
            switch (Integer.valueOf(localDayWeatherForecast.getWeek())) {
                case 1: {
                    weeks = "周一";
                    break;
                }
                case 2: {
                    weeks = "周二";
                    break;
                }
                case 3: {
                    weeks = "周三";
                    break;
                }
                case 4: {
                    weeks = "周四";
                    break;
                }
                case 5: {
                    weeks = "周五";
                    break;
                }
                case 6: {
                    weeks = "周六";
                    break;
                }
                case 7: {
                    weeks = "周日";
                    break;
                }
            }
            // Pads day and night to three characters each. For example, day 25 and night 8 give
            // "25°" left-justified and " 8°" right-justified, so the line reads "25°/ 8°".
            temps = String.format("%-3s/%3s", localDayWeatherForecast.getDayTemp() + "°", localDayWeatherForecast.getNightTemp() + "°");
            // Each day becomes one line followed by a blank line. Lines are appended in the order
            // the forecast list returns them.
            String detail = localDayWeatherForecast.getDate() + "  " + weeks + "                       " + temps + "\n\n";
            tips = tips + detail;

        }
        forecasttv.setText(tips);
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            // Releases the location client when the screen is destroyed. This only happens if
            // getLocation ever created it.
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    //协议dialog
    public void showAgreenmentDialog() {
        // The dialog is three quarters of the screen wide: for example, 1080 px wide gives 810.
        // Its height wraps the content.
        CustomDialog customDialog = new CustomDialog(MainActivity.this, ScreenUtils.getScreenWidth() * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_agreement, R.style.Theme_dialog, Gravity.CENTER);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        TextView confirm = customDialog.findViewById(R.id.tv_dialog_confirm);
        TextView cancel = customDialog.findViewById(R.id.tv_dialog_cancel);
        TextView text = customDialog.findViewById(R.id.tv_dialog_content);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请你务必审慎阅读、充分理解”用户协议“和”隐私政策“各条款，包括但不限于：为了向你提供当前定位等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在”设置“查看、变更、删除个人信息并管理你的授权。\r\n你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击”同意“开始接受我们的服务。");
        // The click and color spans cover fixed character ranges, 108 to 114 here and 115 to 121
        // below. Editing the agreement text shifts which characters these ranges mark.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this,WebActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","http://agreement.example/yhxy.html");
                startActivity(intent);

            }
        }, 108, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FC4457")), 108, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(ssb);

        // This second span is added after the first setText, so setText runs again below to show
        // the text with both links.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this,WebActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","http://agreement.example/ysxy.html");
                startActivity(intent);
            }
        }, 115, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FC4457")), 115, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(ssb);


        confirm.setOnClickListener(view -> {
            // Storing the flag before the permission request means the dialog will not appear
            // again, whatever the user answers next.
            SPUtils.getInstance().put("isfirst", true);
            //检查权限并定位
            checkPermissions();
            customDialog.dismiss();
        });
        // Declining closes the activity without setting the flag, so the dialog returns on the
        // next launch.
        cancel.setOnClickListener(view -> {
            customDialog.dismiss();
            finish();
        });
    }


}
