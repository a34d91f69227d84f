/*
 * Drives the app's activities under Robolectric, from first launch to weather display. SPUtils is
 * cleared before each test so the agreement dialog appears, and startMainAgreed stores isfirst to
 * skip it. Permission results are delivered by calling onRequestPermissionsResult, and weather
 * results by calling the search callbacks directly. The private fields mquery and locationClient
 * are read by reflection to see which city MainActivity queried and whether location runs.
 */
package com.mitano.weather.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.blankj.utilcode.util.SPUtils;
import com.mitano.weather.cn.activity.MainActivity;
import com.mitano.weather.cn.activity.SplashActivity;
import com.mitano.weather.cn.activity.WebActivity;
import com.mitano.weather.cn.app.MineApplication;
import com.mitano.weather.cn.view.CustomDialog;
import com.solbevex.stat.api.StatApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used both to grant location up front and to check that the request made after agreeing asks
     * for both.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() {
        // Each test starts with no stored isfirst, so the agreement dialog shows unless
        // startMainAgreed sets it.
        SPUtils.getInstance().clear();
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startMainAgreed() {
        // true is the value that confirming the dialog stores, as firstStartAgreementLinksAndAgree
        // checks.
        SPUtils.getInstance().put("isfirst", true);
        return startMain();
    }

    private Intent nextStarted() {
        // Each call consumes the next queued intent, so a second call returns the one started
        // after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String query(MainActivity activity) throws Exception {
        // The private query is read by reflection, so renaming the field breaks this only at run
        // time; a null query throws from getCity.
        Field field = MainActivity.class.getDeclaredField("mquery");
        field.setAccessible(true);
        return ((WeatherSearchQuery) field.get(activity)).getCity();
    }

    @Test
    public void appStartsAndSplashOpensMainAfterDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MineApplication);
        assertNotNull(StatApi.INSTANCE.getDb());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms of looper time is not enough and 100 ms more is, so the splash delay lies in
        // (2100, 2200] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAgreementLinksAndAgree() {
        MainActivity activity = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        Spanned text = (Spanned) content.getText();
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Clicking the privacy span must start WebActivity, carrying the page title and address as
        // extras.
        links[1].onClick(content);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("title"));
        assertEquals("http://agreement.example/ysxy.html", web.getStringExtra("url"));

        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Idling runs the work the confirm click posted. After that the flag is stored, the dialog
        // is gone and location has been requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtils.getInstance().getBoolean("isfirst"));
        assertFalse(dialog.isShowing());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));
    }

    @Test
    public void disagreeClosesAndLaterStartSkipsAgreement() {
        MainActivity first = startMain();
        // Cancel finishes the activity without storing isfirst, so the next plain launch would
        // show the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("isfirst"));

        // reset() clears the remembered latest dialog, so the null check below sees only the
        // second launch.
        ShadowDialog.reset();
        MainActivity later = startMainAgreed();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsOfferAppSettings() {
        MainActivity activity = startMainAgreed();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records the request but does not answer it, so the test builds an all-denied
        // result of matching length and delivers it.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open this app's details page in system settings and dismiss the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedPermissionsLocateThenAskWeather() throws Exception {
        // Granted before launch, so locating can start without any result being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SPUtils.getInstance().put("isfirst", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Field field = MainActivity.class.getDeclaredField("mquery");
        field.setAccessible(true);
        // The work that sets mquery finishes asynchronously. The loop alternates 500 ms of looper
        // time with short real sleeps until mquery is set or 30 s of real time pass.
        long end = System.currentTimeMillis() + 30000;
        while (field.get(activity) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals("北京市", query(activity));

        Field client = MainActivity.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        AMapLocationClient locating = (AMapLocationClient) client.get(activity);
        assertTrue(locating.isStarted());
        // Running the lifecycle to destroy must stop the location client; the await allows for a
        // stop that completes later.
        controller.pause().stop().destroy();
        TestSupport.await(() -> !locating.isStarted());
    }

    @Test
    public void weatherResultsFillTheScreen() {
        MainActivity activity = startMainAgreed();
        WeatherSearchQuery query = new WeatherSearchQuery("北京市", WeatherSearchQuery.WEATHER_TYPE_LIVE);
        LocalWeatherLive live = new LocalWeatherLive();
        live.setReportTime("2026-12-11 10:00:00");
        live.setWeather("晴");
        live.setTemperature("5");
        live.setWindDirection("北");
        live.setWindPower("≤3");
        live.setHumidity("40");
        // Code 1000 is handled as a result to display, while 1804 further down produces the
        // unknown-host toast instead.
        activity.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(query, live), 1000);
        assertEquals("2026-12-11 10:00:00发布", text(activity, R.id.reporttime1));
        assertEquals("晴", text(activity, R.id.weather));
        assertEquals("5°", text(activity, R.id.temp));
        // Wind joins direction, 风, five spaces, power and 级; humidity gets its label, padding
        // spaces and a % suffix.
        assertEquals("北风     ≤3级", text(activity, R.id.wind));
        assertEquals("湿度         40%", text(activity, R.id.humidity));

        LocalWeatherForecast forecast = new LocalWeatherForecast();
        forecast.setReportTime("2026-12-11 11:00:00");
        // Week strings map 7 to 周日 and 1 to 周一. Each day shows day and night temperatures as in 3°
        // /-4°, and entries are separated by blank lines.
        forecast.setWeatherForecast(Arrays.asList(day("2026-12-13", "7", "3", "-4"), day("2026-12-14", "1", "6", "-2")));
        activity.onWeatherForecastSearched(LocalWeatherForecastResult.createPagedResult(query, forecast), 1000);
        assertEquals("2026-12-11 11:00:00发布", text(activity, R.id.reporttime2));
        String[] lines = text(activity, R.id.forecast).split("\n\n");
        assertEquals("2026-12-13  周日                       3° /-4°", lines[0]);
        assertEquals("2026-12-14  周一                       6° /-2°", lines[1]);

        // A result without a live report shows the no-data toast; a null result with 1804 shows
        // the unknown-host text.
        activity.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(query, null), 1000);
        assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
        activity.onWeatherForecastSearched(null, 1804);
        assertEquals("未知主机 - UnKnowHostException", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshAsksWeatherForTheCityShown() throws Exception {
        MainActivity activity = startMainAgreed();
        ((TextView) activity.findViewById(R.id.city)).setText("上海市");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        // Refreshing is switched on first so the test can see onRefresh switch it off.
        refresh.setRefreshing(true);
        activity.onRefresh();
        assertFalse(refresh.isRefreshing());
        // The query city is taken from the text currently shown in the city view.
        assertEquals("上海市", query(activity));
    }

    @Test
    public void cityPickerShowsAndAsksTheChosenCity() throws Exception {
        MainActivity activity = startMainAgreed();
        activity.findViewById(R.id.city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first three NumberPickers in the dialog act as cascading wheels.
        List<NumberPicker> wheels = TestSupport.find(picker.getWindow().getDecorView(), NumberPicker.class);
        assertEquals("北京市", wheels.get(0).getDisplayedValues()[0]);
        // NumberPicker.setValue does not fire the change listener, so the test calls the listener
        // through the shadow to make the next wheel refill.
        wheels.get(0).setValue(2);
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, 2);
        // Value 2 on the first wheel selects the entry whose cities are 广州市 and 深圳市; index 1 then
        // selects 深圳市, with 福田区 first among its districts.
        assertEquals(Arrays.asList("广州市", "深圳市"), Arrays.asList(wheels.get(1).getDisplayedValues()));
        wheels.get(1).setValue(1);
        shadowOf(wheels.get(1)).getOnValueChangeListener().onValueChange(wheels.get(1), 0, 1);
        assertEquals("福田区", wheels.get(2).getDisplayedValues()[0]);
        // Confirming writes the chosen city into the city view and issues a new query for it.
        TestSupport.text(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("深圳市", text(activity, R.id.city));
        assertEquals("深圳市", query(activity));
    }

    @Test
    public void termsLinksOpenWebPageWithTitle() {
        MainActivity activity = startMainAgreed();
        assertEquals("查看 用户协议", text(activity, R.id.tv_protocol));
        activity.findViewById(R.id.tv_protocol).performClick();
        Intent intent = nextStarted();
        assertEquals("用户协议", intent.getStringExtra("title"));
        // Launching WebActivity with the captured intent checks the receiving side: the extra
        // becomes the activity title, and the page loads in the WebView.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户协议", web.getTitle().toString());
        android.webkit.WebView page = TestSupport.find(web.findViewById(R.id.web_content), android.webkit.WebView.class).get(0);
        assertEquals("http://agreement.example/yhxy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void crashGuardHandsUncaughtExceptionsToTheHandler() throws Exception {
        // The uncaught exception on a fresh thread must reach the handler the app installs, which
        // logs under AndroidRuntime at error level with the exception attached. join makes sure it
        // has run before the logs are read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        assertTrue(ShadowLog.getLogsForTag("AndroidRuntime").stream().anyMatch(log ->
                log.type == Log.ERROR && log.msg.contains("onUncaughtExceptionHappened") && "boom".equals(log.throwable.getMessage())));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a day forecast with only the four fields the forecast text uses.
     */
    private static LocalDayWeatherForecast day(String date, String week, String dayTemp, String nightTemp) {
        LocalDayWeatherForecast day = new LocalDayWeatherForecast();
        day.setDate(date);
        day.setWeek(week);
        day.setDayTemp(dayTemp);
        day.setNightTemp(nightTemp);
        return day;
    }
}
