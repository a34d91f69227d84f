/*
 * Robolectric tests of the JavaScript bridge in TaskActivity: each test signs in, opens the task
 * page on the portal, launches the activity and waits for its WebView to load, then calls native
 * handlers through the "JsBridgeNative" interface as page script would and reads the reply from
 * the last JavaScript the WebView evaluated. Covered handlers are the secret key, system and user
 * info, sharing, closing the page, opening news, and a reward ad whose award reaches both the
 * portal and the page.
 */
package com.solbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.mitano.weather.cn.TestSupport;
import com.solbevex.ad.AdHelper;
import com.solbevex.model.User;
import com.solbevex.news.NewsActivity;
import com.solbevex.task.R;
import com.solbevex.task.TaskActivity;
import com.solbevex.task.api.TaskApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private PortalServer portal;
    private Application app;
    private User user;
    private TaskActivity activity;
    private ShadowWebView page;
    /**
     * Callback id counter; call() sends "js_" plus the incremented value and answer() expects the
     * same id back.
     */
    private int calls;

    @Before
    public void setUp() {
        portal = SdkSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        user = TaskRecorder.signIn("bridge-" + System.nanoTime());
        // The trailing slash makes the task page the portal's root; the origin check below
        // compares against it.
        TaskApi.open(portal.url() + "/");
        activity = TestSupport.launch(TaskActivity.class).get();
        page = shadowOf(activity.<WebView>findViewById(R.id.webview));
        // Waits until the WebView has loaded a URL, so the bridge is attached before any call.
        TestSupport.await(() -> page.getLastLoadedUrl() != null);
    }

    /** Calls a native handler the way the page's script does, through the bridge's JavaScript interface. */
    private void call(String handler, String data) throws Exception {
        Object bridge = page.getJavascriptInterface("JsBridgeNative");
        // Looked up by name with three string arguments: handler, JSON data and callback id;
        // setAccessible allows the call even when the class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, handler, data, "js_" + (++calls));
        // Handlers post their reply to the main looper; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON the bridge hands to the page's callback, or to the page's own handler. */
    private JSONObject answer(String call) throws JSONException {
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.contains(call));
        // Takes the text between the first '(' and the last ')', wraps it in brackets to parse the
        // call's arguments as a JSON array, and parses the second one as JSON; for
        // _answer("js_3","{\"a\":1}") the array is ["js_3","{\"a\":1}"] and element 1 yields
        // {"a":1}.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(1));
    }

    private JSONObject answer() throws JSONException {
        // Expects the reply addressed to the most recent call id.
        return answer("WebViewJavascriptBridge._answer(\"js_" + calls + "\",");
    }

    @Test
    public void infoHandlersAnswerThePage() throws Exception {
        call("getSecretKey", "{}");
        JSONObject secret = answer();
        // The expected secret is the lowercase MD5 hex of "{request_id:<id>}" followed by the
        // user's secret.
        String key = "{request_id:" + secret.getString("requestId") + "}" + user.getSecret();
        assertEquals(EncryptUtils.encryptMD5ToString(key).toLowerCase(), secret.getString("secret"));

        call("getSystemInfo", "{}");
        JSONObject system = answer();
        assertEquals("android", system.getString("platform"));
        assertEquals(DeviceUtils.getUniqueDeviceId(), system.getString("UUID"));

        call("getUserInfo", "{}");
        assertEquals(user.getUser_id(), answer().getString("user_id"));
    }

    @Test
    public void handlersAnswerOnlyTheTaskPagesOriginWithoutMixedContent() throws Exception {
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // After navigating to another origin the bridge must not reply to this call.
        web.loadUrl("http://other.example/");
        call("getUserInfo", "{}");
        // valueOf keeps the check working when nothing has been evaluated yet and the value is
        // null.
        assertFalse(String.valueOf(page.getLastEvaluatedJavascript()).contains("_answer"));
    }

    @Test
    public void shareCopiesAndOpensWeChatOrSaysItIsNotInstalled() throws Exception {
        // Sharing to provider "weixin" while its package is not installed only shows a toast.
        call("shareTo", "{\"provider\":\"weixin\",\"content\":\"邀请码 ABC\"}");
        assertEquals("尚未安装微信", TestSupport.toast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With a package of that name installed, the handler copies the content to the clipboard,
        // toasts, and starts that package's launcher activity.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        call("shareTo", "{\"provider\":\"weixin\",\"content\":\"邀请码 ABC\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", TestSupport.toast());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
    }

    @Test
    public void closeWebViewFinishesTheTaskCenter() throws Exception {
        call("closeWebView", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openInformationPageOpensTheNews() throws Exception {
        call("openInformationPage", "{}");
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("北京市", news.getStringExtra("city"));
    }

    @Test
    public void openAdPlaysTheRewardVideoThenAwardsCoinsToThePage() throws Exception {
        AdHelper.open(true);
        // Ads are opened first, since with ads closed the reward video would be refused.
        call("openAd", "{\"type\":\"limit_type\"}");
        // Waits for the page's onShowWebView call, which follows the video and the award.
        TestSupport.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("onShowWebView"));
        // The portal records an award of 50 coins for this user, matching awardTotal sent to the
        // page.
        assertEquals(50, portal.coins(user.getUser_id()));
        JSONObject shown = answer("WebViewJavascriptBridge._call(\"onShowWebView\",");
        assertEquals(50, shown.getInt("awardTotal"));
        assertEquals("limit_type", shown.getString("type"));
    }
}
