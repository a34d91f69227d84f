// Stands in for the portal server behind Base.url (com.solbevex.base.Base), which is not served here:
// news channels and news, sign-in, reading and task awards, the new-user red packet, client info and
// stat reports, answered in the HttpResult shape {code, msg, data} with the state kept in memory.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {

    static class Channel {
        String id;
        String name;
        int type;
        int isDefault;
        long dataTime;
        int isDel;
        int sort;
    }

    static class Item {
        String id;
        String title;
        String source;
        int pics;
    }

    static class User {
        String tenant_id, account, user_name, real_name, nick_name, avatar, access_token, Secret,
                refresh_token, user_id, invitecode, appCode, channel, version, jti, token_type, client_id,
                role_name, role_id, scope, license, post_id, oauth_id, dept_id;
        long expires_in;
        int isFirst;
        float isReceiveAwardCash;
        float newUserAwardCash;
        transient long coins;
    }

    static class Award {
        long awardId;
        String awardName;
        int awardType;
        long awardTime;
        int awardCount;
        float awardCash;
    }

    record Reply(int status, String type, byte[] body) {
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAIAAADajyQQAAAAWklEQVR42u3PAQ0AAAgDoPc0mrnsYw4dGwVI9bwUMTExMTExMT"
                    + "ExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMTExMbGrFp/+UN1xZxU2AAAAAElFTkSuQmCC");
    private static final Pattern IMG = Pattern.compile("/img/[\\w-]+\\.png");
    private static final Pattern PAGE = Pattern.compile("/page/(\\w+)\\.html");
    private static final String TASK_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>福利中心</title></head>
            <body>
            <h1>福利中心</h1>
            <button onclick="call('getUserInfo', {})">我的信息</button>
            <button onclick="call('openAd', {type: 'limit_type'})">看视频领金币</button>
            <button onclick="call('openInformationPage', {})">读新闻领金币</button>
            <button onclick="call('closeWebView', {})">关闭</button>
            <pre id="out"></pre>
            <script>
            function call(name, data) {
              window.WebViewJavascriptBridge.callHandler(name, JSON.stringify(data), function (r) {
                document.getElementById('out').textContent = name + ': ' + r;
              });
            }
            </script>
            </body></html>
            """;

    private final HttpServer server;
    private final List<Channel> channels;
    private final Map<String, List<Item>> news;
    private final Map<String, Item> newsById = new HashMap<>();
    private final long loaded = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Set<String>> myChannels = new HashMap<>();
    private final Map<String, User> usersByAppToken = new HashMap<>();
    private final Map<String, User> usersByAccessToken = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextAwardId = 1;

    private PortalServer(int port) throws IOException {
        channels = load("channels.json", new TypeToken<List<Channel>>() { });
        channels.sort(Comparator.comparingInt(c -> c.sort));
        news = load("news.json", new TypeToken<Map<String, List<Item>>>() { });
        news.values().forEach(items -> items.forEach(item -> newsById.put(item.id, item)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
    }

    public static PortalServer start(int port) {
        try {
            PortalServer portal = new PortalServer(port);
            portal.server.start();
            return portal;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(portal.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> events() {
        return events.stream().map(JsonObject::deepCopy).toList();
    }

    public synchronized Map<String, Map<String, String>> devices() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        devices.forEach((id, info) -> copy.put(id, new LinkedHashMap<>(info)));
        return copy;
    }

    public synchronized long coins(String userId) {
        User user = usersById.get(userId);
        return user == null ? 0 : user.coins;
    }

    private static <T> T load(String name, TypeToken<T> type) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not found beside PortalServer");
            }
            try (Reader reader = new InputStreamReader(in, UTF_8)) {
                return GSON.fromJson(reader, type);
            }
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Blade-Auth"), body);
        } catch (IllegalArgumentException e) {
            reply = result(400, 400, "bad request: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = result(500, 500, "server error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private synchronized Reply route(String method, URI uri, String auth, String body) {
        String path = uri.getPath();
        if (method.equals("GET")) {
            if (path.equals("/")) {
                return new Reply(200, HTML, TASK_PAGE.getBytes(UTF_8));
            }
            if (IMG.matcher(path).matches()) {
                return new Reply(200, "image/png", PNG);
            }
            Matcher page = PAGE.matcher(path);
            if (page.matches() && newsById.containsKey(page.group(1))) {
                return newsPage(newsById.get(page.group(1)), form(uri.getRawQuery()).get("city"));
            }
            return notFound();
        }
        if (!method.equals("POST")) {
            return notFound();
        }
        if (path.equals("/client-track/report/event/runtime")) {
            return report(body);
        }
        Map<String, String> form = form(body);
        return switch (path) {
            case "/s10/myChannel/get" -> channels(form);
            case "/s10/myChannel/edit/MyChannel" -> editChannel(form);
            case "/s10/journalism/get" -> newsList(form);
            case "/blade-inspire/app/oauth/getAuth" -> signIn(form);
            case "/blade-inspire/task/readnews/do" -> award(auth, "阅读新闻奖励", 1, 10);
            case "/blade-inspire/task/limit/do" -> award(auth, "任务奖励 " + form.getOrDefault("taskType", ""), 2, 50);
            case "/blade-inspire/app/receive/award_cash" -> awardCash(auth);
            case "/blade-inspire/app/client_info/upload" -> clientInfo(form);
            default -> notFound();
        };
    }

    private Set<String> myChannels(String imei) {
        return myChannels.computeIfAbsent(imei, key -> {
            Set<String> ids = new LinkedHashSet<>();
            channels.stream().filter(c -> c.isDefault == 1).forEach(c -> ids.add(c.id));
            return ids;
        });
    }

    private Reply channels(Map<String, String> form) {
        String imei = form.getOrDefault("imeiId", "");
        if (imei.isEmpty()) {
            return fail("缺少imeiId");
        }
        Set<String> mine = myChannels(imei);
        List<Channel> my = new ArrayList<>();
        List<Channel> others = new ArrayList<>();
        for (Channel channel : channels) {
            (mine.contains(channel.id) ? my : others).add(channel);
        }
        JsonObject data = new JsonObject();
        data.add("myChannel", GSON.toJsonTree(my));
        data.add("channel", GSON.toJsonTree(others));
        return ok(data);
    }

    private Reply editChannel(Map<String, String> form) {
        String imei = form.getOrDefault("imeiId", "");
        String channelId = form.getOrDefault("channelId", "");
        if (imei.isEmpty()) {
            return fail("缺少imeiId");
        }
        if (channels.stream().noneMatch(c -> c.id.equals(channelId))) {
            return fail("频道不存在");
        }
        Set<String> mine = myChannels(imei);
        if (mine.remove(channelId)) {
            return ok("已删除");
        }
        mine.add(channelId);
        return ok("已添加");
    }

    private Reply newsList(Map<String, String> form) {
        List<Item> items = news.getOrDefault(form.getOrDefault("channeType", ""), List.of());
        int page = number(form.get("page"), 1);
        int rows = number(form.get("rows"), 10);
        String city = form.getOrDefault("city", "");
        if (city.isEmpty()) {
            city = "本地";
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(items.size(), page * rows); i++) {
            list.add(news(items.get(i), i, city));
        }
        return ok(list);
    }

    private JsonObject news(Item item, int index, String city) {
        JsonObject news = new JsonObject();
        news.addProperty("id", item.id);
        news.addProperty("title", item.title.replace("{city}", city));
        news.addProperty("source", item.source.replace("{city}", city));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= item.pics; i++) {
            images.add(url() + "/img/" + item.id + "-" + i + ".png");
        }
        news.add("imgList", images);
        String page = url() + "/page/" + item.id + ".html";
        if (item.title.contains("{city}")) {
            page += "?city=" + URLEncoder.encode(city, UTF_8);
        }
        news.addProperty("journalismUrl", page);
        news.addProperty("time", loaded - (index + 1) * 20 * 60_000L);
        news.addProperty("mtype", 0);
        return news;
    }

    private Reply newsPage(Item item, String city) {
        String place = city == null || city.isEmpty() ? "本地" : city;
        String title = escape(item.title.replace("{city}", place));
        String source = escape(item.source.replace("{city}", place));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1><p>" + source + "</p></body></html>\n";
        return new Reply(200, HTML, html.getBytes(UTF_8));
    }

    private Reply signIn(Map<String, String> form) {
        String appToken = form.getOrDefault("appToken", "");
        if (appToken.isEmpty()) {
            return fail("appToken不能为空");
        }
        User user = usersByAppToken.get(appToken);
        if (user == null) {
            user = newUser(form);
            usersByAppToken.put(appToken, user);
            usersByAccessToken.put(user.access_token, user);
            usersById.put(user.user_id, user);
        }
        return ok(user);
    }

    private User newUser(Map<String, String> form) {
        User user = new User();
        user.user_id = String.valueOf(nextUserId++);
        user.tenant_id = "000000";
        user.account = "user" + user.user_id;
        user.user_name = user.account;
        user.real_name = "用户" + user.user_id;
        user.nick_name = user.real_name;
        user.avatar = url() + "/img/avatar.png";
        user.access_token = token();
        user.Secret = token();
        user.refresh_token = token();
        user.jti = token();
        user.invitecode = token().substring(0, 6).toUpperCase();
        user.appCode = form.getOrDefault("appCode", "");
        user.channel = "1";
        user.version = "1.0.0";
        user.token_type = "bearer";
        user.client_id = form.getOrDefault("platName", "android");
        user.role_name = "user";
        user.role_id = "1";
        user.scope = "all";
        user.license = "portal stand-in";
        user.post_id = "1";
        user.oauth_id = form.getOrDefault("deviceId", "");
        user.dept_id = "1";
        user.expires_in = 604800;
        user.isFirst = 1;
        return user;
    }

    private User user(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "bearer ", 0, 7)) {
            return null;
        }
        return usersByAccessToken.get(auth.substring(7).trim());
    }

    private Reply award(String auth, String name, int type, int count) {
        User user = user(auth);
        if (user == null) {
            return unauthorized();
        }
        user.coins += count;
        Award award = new Award();
        award.awardId = nextAwardId++;
        award.awardName = name.trim();
        award.awardType = type;
        award.awardTime = System.currentTimeMillis();
        award.awardCount = count;
        return ok(Map.of("awardList", List.of(award)));
    }

    private Reply awardCash(String auth) {
        User user = user(auth);
        if (user == null) {
            return unauthorized();
        }
        if (user.isReceiveAwardCash == 1) {
            return fail("已领取");
        }
        user.isReceiveAwardCash = 1;
        user.newUserAwardCash = 1.88f;
        return ok(Map.of("newUserAwardCash", 1.88));
    }

    private Reply clientInfo(Map<String, String> form) {
        String deviceId = form.getOrDefault("deviceId", "");
        if (deviceId.isEmpty()) {
            return fail("缺少deviceId");
        }
        devices.put(deviceId, form);
        return ok("已记录");
    }

    private Reply report(String body) {
        JsonElement received;
        try {
            received = JsonParser.parseString(body).getAsJsonObject().get("events");
        } catch (RuntimeException e) {
            return fail("上报内容不是JSON对象");
        }
        if (received == null || !received.isJsonArray()) {
            return fail("缺少events");
        }
        int count = 0;
        for (JsonElement event : received.getAsJsonArray()) {
            if (event.isJsonObject()) {
                events.add(event.getAsJsonObject());
                count++;
            }
        }
        return ok(count);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    private static int number(String value, int fallback) {
        try {
            return Math.max(1, Math.min(Integer.parseInt(value), 10_000));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply ok(Object data) {
        return result(200, 200, "操作成功", data);
    }

    private static Reply fail(String msg) {
        return result(200, 400, msg, null);
    }

    private static Reply unauthorized() {
        return result(401, 401, "请求未授权", null);
    }

    private static Reply notFound() {
        return result(404, 404, "not found", null);
    }

    private static Reply result(int status, int code, String msg, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", GSON.toJsonTree(data));
        }
        return new Reply(status, JSON, GSON.toJson(result).getBytes(UTF_8));
    }
}
