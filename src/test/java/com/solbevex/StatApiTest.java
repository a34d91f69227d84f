/*
 * Tests StatApi's upload in two rounds: events first go to a local HttpServer that records request
 * bodies and replies with code 500 in the body, so they stay in the local database; then to the
 * portal, which takes them, after which StatApi removes them locally. The test checks that the
 * report carries the signed-in user's data and the event's uuid, and that the portal received the
 * event's fields.
 */
package com.solbevex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitano.weather.cn.TestSupport;
import com.solbevex.base.Base;
import com.solbevex.model.User;
import com.solbevex.stat.api.StatApi;
import com.solbevex.stat.model.Event;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StatApiTest {
    private PortalServer portal;
    /**
     * Answers HTTP 200 but with code 500 in the JSON body.
     */
    private HttpServer busy;
    /**
     * Filled on the server's thread and read on the test thread, hence a thread-safe list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        portal = SdkSupport.setUp();
        // Bound to loopback; port 0 picks a free port and backlog 0 uses the system default.
        busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] reply = "{\"code\":500,\"msg\":\"busy\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        busy.start();
    }

    @After
    public void tearDown() {
        busy.stop(0);
    }

    @Test
    public void reportSendsEventsWithUserDataAndDropsOnlyWhatTheServerTook() {
        User user = TaskRecorder.signIn("stat-" + System.nanoTime());
        StatApi.init(RuntimeEnvironment.getApplication());
        String uuid = StatApi.onEvent("page-home", "首页", Map.of("ec", "show", "el", "weather"));

        // Points the upload at the busy server before the tick triggers it.
        Base.INSTANCE.setUrl("http://127.0.0.1:" + busy.getAddress().getPort());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.await(() -> !bodies.isEmpty());
        JsonObject report = JsonParser.parseString(bodies.get(0)).getAsJsonObject();
        JsonObject data = report.getAsJsonObject("user");
        assertEquals(user.getUser_id(), data.get("userId").getAsString());
        assertEquals(DeviceUtils.getUniqueDeviceId(), data.get("deviceId").getAsString());
        assertEquals("1", data.get("channel").getAsString());
        // The first event in the report is the one just recorded.
        assertEquals(uuid, report.getAsJsonArray("events").get(0).getAsJsonObject().get("uuid").getAsString());

        Base.INSTANCE.setUrl(portal.url());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Once the portal takes the events the local store empties; after the busy server's reply
        // it had kept them.
        TestSupport.await(() -> StatApi.INSTANCE.getDb().findAll(Event.class).isEmpty());
        JsonObject taken = portal.events().stream().filter(e -> uuid.equals(e.get("uuid").getAsString())).findFirst().orElseThrow();
        assertEquals("weather", taken.get("el").getAsString());
        // The event time is a positive timestamp.
        assertTrue(taken.get("et").getAsLong() > 0);
    }
}
