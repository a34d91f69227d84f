/*
 * Tests the weather HTTP layer against a local HttpServer that each test starts on a free loopback
 * port. The handler records the token header of every request. It answers with a two-day forecast,
 * or with an error body when the query contains city=error. Recorder turns RxObserver callbacks
 * into one string, "ok <data>" or "error <code> <message>", which the tests compare directly.
 */
package com.mitano.weather.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitano.weather.cn.bean.BaseModel;
import com.mitano.weather.cn.bean.WeatherReportBean;
import com.mitano.weather.cn.http.base.APIServer;
import com.mitano.weather.cn.http.base.APIServerOther;
import com.mitano.weather.cn.http.base.RxHelper;
import com.mitano.weather.cn.http.base.RxObserver;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private static final String REPORT = "{\"status\":\"1\",\"forecasts\":[{\"city\":\"北京市\",\"casts\":["
            + "{\"date\":\"2026-12-11\",\"week\":\"5\",\"daytemp\":\"4\"},{\"date\":\"2026-12-12\",\"week\":\"6\",\"daytemp\":\"2\"}]}]}";

    private HttpServer server;
    private String base;
    private final List<String> tokens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; base is then
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/weather/weatherInfo", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("token"));
            String body = exchange.getRequestURI().getQuery().contains("city=error")
                    ? "{\"code\":500,\"msg\":\"服务器错误\"}" : REPORT;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written, so it is taken from the UTF-8
            // bytes; the Chinese text makes this differ from the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/weather/weatherInfo";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void apiServerReadsWeatherAndTurnsErrorCodesIntoApiErrors() {
        WeatherReportBean report = APIServer.get().doGetWeatherReportInfor(base, Collections.singletonMap("city", "北京市")).blockingFirst();
        WeatherReportBean.ForecastsBean.CastsBean cast = report.getForecasts().get(0).getCasts().get(1);
        // Index 1 picks the second cast, so week 6 and day temperature 2 are expected.
        assertEquals("2026-12-12 6 2", cast.getDate() + " " + cast.getWeek() + " " + cast.getDaytemp());

        Recorder<WeatherReportBean> recorder = new Recorder<>();
        // Asserted right after subscribe with no wait, so the error reply must reach doError
        // before subscribe returns; the body's code 500 and msg become code and message.
        APIServer.get().doGetWeatherReportInfor(base, Collections.singletonMap("city", "error")).subscribe(recorder);
        assertEquals("error 500 服务器错误", recorder.result);

        Recorder<WeatherReportBean> refused = new Recorder<>();
        // Port 1 on loopback is expected to refuse the connection. Only the 1000 prefix is fixed,
        // and the full result serves as the failure message.
        APIServer.get().doGetWeatherReportInfor("http://127.0.0.1:1/", Collections.singletonMap("city", "北京市")).subscribe(refused);
        TestSupport.await(() -> refused.result != null);
        assertTrue(refused.result, refused.result.startsWith("error 1000 "));
    }

    @Test
    public void apiServerOtherSendsTheSavedToken() {
        SPUtils.getInstance().put("token", "t-123");
        APIServerOther.get().doGetWeatherInfor(base, Collections.singletonMap("city", "北京市")).blockingFirst();
        // tokens gets one entry per request, so the single-element list also shows that exactly
        // one call was made.
        assertEquals(Collections.singletonList("t-123"), tokens);
    }

    @Test
    public void handleResultGivesDataOrTheErrorForReLoginAndMissingData() {
        assertEquals("ok [a]", handle("{\"code\":200,\"msg\":\"ok\",\"data\":[\"a\"]}"));
        // Code 401 becomes an error even though data is present.
        assertEquals("error 401 请重新登录", handle("{\"code\":401,\"msg\":\"请重新登录\",\"data\":[\"a\"]}"));
        // Code 200 without data is also an error, carrying the server's msg.
        assertEquals("error 200 暂无数据", handle("{\"code\":200,\"msg\":\"暂无数据\"}"));

        Recorder<Object> other = new Recorder<>();
        Observable.error(new IllegalStateException("bad")).subscribe(other);
        // A throwable that is not an API reply maps to code 1000 with its own message.
        assertEquals("error 1000 bad", other.result);
    }

    private String handle(String json) {
        // The TypeToken subclass keeps the generic List<String> type, so Gson builds a list for
        // data.
        BaseModel<List<String>> model = new Gson().fromJson(json, new TypeToken<BaseModel<List<String>>>() {
        }.getType());
        Recorder<List<String>> recorder = new Recorder<>();
        Observable.just(model).compose(RxHelper.<List<String>>handleResult()).subscribe(recorder);
        TestSupport.await(() -> recorder.result != null);
        return recorder.result;
    }

    private static class Recorder<T> extends RxObserver<T> {
        String result;

        @Override
        protected void doSuccess(T t) {
            result = "ok " + t;
        }

        @Override
        protected void doError(String error, int code) {
            // Fails if any callback already ran, so a success followed by an error, or two errors,
            // is caught.
            assertNull(result);
            result = "error " + code + " " + error;
        }
    }
}
