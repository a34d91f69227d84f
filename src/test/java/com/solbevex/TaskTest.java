/*
 * Robolectric tests that drive TaskApi end to end. They cover sign-in and what it stores, reuse of
 * a saved user, failure reporting, the task centre web page with its back navigation and offline
 * retry, device registration, and the new-user red packet. setUp takes the PortalServer from
 * SdkSupport, whose url the pages are opened from, and registers this test's TaskRecorder, which
 * tearDown removes. Results that arrive asynchronously are polled with TestSupport.await. A few
 * checks run right after the call, so they expect a synchronous answer.
 */
package com.solbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mitano.weather.cn.TestSupport;
import com.solbevex.base.Base;
import com.solbevex.base.HttpInstance;
import com.solbevex.model.User;
import com.solbevex.task.R;
import com.solbevex.task.TaskActivity;
import com.solbevex.task.TaskRedPackageActivity;
import com.solbevex.task.api.TaskApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private PortalServer portal;
    private Application app;
    /**
     * JUnit makes a new TaskTest for each test method, so each test starts with an empty recorder.
     */
    private final TaskRecorder recorder = new TaskRecorder();

    @Before
    public void setUp() {
        portal = SdkSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        TaskApi.add(recorder);
    }

    @After
    public void tearDown() {
        TaskApi.remove(recorder);
    }

    @Test
    public void authSavesTheServerUserWithItsTokenAndExpiry() {
        // The nanoTime suffix keeps the token unlike any saved one, so auth goes to the server
        // instead of reusing a stored user as in sameTokenReusesTheSavedUser.
        String token = "auth-" + System.nanoTime();
        TaskApi.auth(token);
        TestSupport.await(() -> !recorder.users.isEmpty());
        User user = recorder.users.get(0);
        // The expected expiry is now plus expires_in less one day, in milliseconds. With
        // expires_in 604800 that is 518400 s, so about 518,400,000 ms ahead.
        long expiry = System.currentTimeMillis() + (user.getExpires_in() - 86400) * 1000;
        // The 60,000 ms tolerance absorbs the time between the save and this line.
        assertEquals(expiry, SPUtils.getInstance().getLong("task-user-expired"), 60_000);
        assertTrue(Base.INSTANCE.isLogin());
        assertEquals(token, SPUtils.getInstance().getString("task-token"));
        assertEquals(user.getUser_id(), Base.INSTANCE.getUser().getUser_id());
        assertEquals("bearer " + user.getAccess_token(), HttpInstance.INSTANCE.getToken());
    }

    @Test
    public void sameTokenReusesTheSavedUser() {
        User saved = Base.INSTANCE.getGson().fromJson("{\"user_id\":\"saved\",\"token_type\":\"bearer\",\"access_token\":\"a\",\"expires_in\":604800}", User.class);
        // Saving a user together with the token "same" lets auth("same") answer from storage.
        Base.INSTANCE.saveUser(saved);
        Base.INSTANCE.saveToken("same");
        TaskApi.auth("same");
        // There is no await here, so the saved user must reach the recorder before auth returns,
        // and only once.
        assertEquals(1, recorder.users.size());
        assertEquals("saved", recorder.users.get(0).getUser_id());
    }

    @Test
    public void authFailureReachesOnTaskError() {
        // Nothing normally listens on port 1 of loopback, so the auth request fails.
        Base.INSTANCE.setUrl("http://127.0.0.1:1");
        TaskApi.auth("unreachable-" + System.nanoTime());
        TestSupport.await(() -> !recorder.errors.isEmpty());
        // The failure is expected with code 0, read through the recorder's "code message" format.
        assertTrue(recorder.errors.get(0).startsWith("0 "));
        assertTrue(recorder.users.isEmpty());
        assertFalse(Base.INSTANCE.isLogin());
    }

    @Test
    public void openWithoutTokenIsRefused() {
        TaskApi.open(portal.url());
        assertEquals("未获取认证，请先获取认证", TestSupport.toast());
        // A refused open must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void taskCenterSignsInLoadsThePageAndGoesBackInHistory() {
        // the app handed its token over; the sign-in has not happened yet
        Base.INSTANCE.setToken("center-" + System.nanoTime());
        TaskApi.open(portal.url() + "/");
        TaskActivity activity = TestSupport.launch(TaskActivity.class).get();
        WebView web = activity.findViewById(R.id.webview);
        // Loading waits on the sign-in, so the URL is polled; once it loads, the user is logged
        // in.
        TestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(portal.url() + "/", shadowOf(web).getLastLoadedUrl());
        assertTrue(Base.INSTANCE.isLogin());

        ShadowWebView page = shadowOf(web);
        // Two history entries make the first back press return to the previous page instead of
        // closing.
        page.pushEntryToHistory(portal.url() + "/");
        page.pushEntryToHistory(portal.url() + "/page/101.html");
        activity.onBackPressed();
        assertEquals(portal.url() + "/", web.getUrl());
        assertFalse(activity.isFinishing());
        // With no earlier page left, the next back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineViewRetriesOnceBackOnline() {
        TaskRecorder.signIn("offline-" + System.nanoTime());
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network makes the device look
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TaskApi.open(portal.url() + "/");
        TaskActivity activity = TestSupport.launch(TaskActivity.class).get();
        WebView web = activity.findViewById(R.id.webview);
        View offline = activity.findViewById(R.id.task_empty_view);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // While offline, the empty view shows and no URL is loaded.
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is back, clicking the empty view hides it and loads the page.
        offline.performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(portal.url() + "/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registerUploadsTheClientInfo() {
        TaskApi.register();
        String device = DeviceUtils.getUniqueDeviceId();
        // Registration uploads asynchronously, so the portal's device map is polled until this
        // device's id is a key.
        TestSupport.await(() -> portal.devices().containsKey(device));
        Map<String, String> info = portal.devices().get(device);
        assertEquals("android", info.get("platName"));
        assertEquals(device, info.get("imei"));
        assertEquals(DeviceUtils.getManufacturer(), info.get("brand"));
        assertEquals("YOUR_APP_ID", info.get("appCode"));
    }

    @Test
    public void redPacketShowsTheAmountAndMoreOpensTheTaskCenter() {
        TaskRecorder.signIn("red-" + System.nanoTime());
        TaskApi.INSTANCE.redPackage();
        // The red packet activity starts asynchronously, so the next started activity is peeked,
        // not consumed, until it is present.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        TaskRedPackageActivity red = TestSupport.launch(TaskRedPackageActivity.class).get();
        TestSupport.text(red.getWindow().getDecorView(), "恭喜您获得新用户红包");
        TestSupport.text(red.getWindow().getDecorView(), "1.88");
        red.findViewById(R.id.red_package_more).performClick();
        assertTrue(red.isFinishing());
        TestSupport.launch(TaskActivity.class);
    }

    @Test
    public void redPacketIsGivenOnlyOnceAndOnlyWhenSignedIn() {
        TaskApi.INSTANCE.redPackage();
        // Before sign-in, the red packet is refused with a toast.
        assertEquals("未获取认证、无法领取红包", TestSupport.toast());
        TaskRecorder.signIn("once-" + System.nanoTime());
        TaskApi.INSTANCE.redPackage();
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestSupport.launch(TaskRedPackageActivity.class);

        TaskApi.INSTANCE.redPackage();
        // A second claim answers with the already-claimed toast and starts nothing.
        TestSupport.await(() -> "已领取".equals(TestSupport.toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Opened directly after the claim, the page shows the already-claimed text and hides the
        // red_package_count_ll row.
        TaskRedPackageActivity.Companion.start(app);
        TaskRedPackageActivity again = TestSupport.launch(TaskRedPackageActivity.class).get();
        TestSupport.text(again.getWindow().getDecorView(), "您已经领取过红包了哦");
        assertEquals(View.GONE, again.findViewById(R.id.red_package_count_ll).getVisibility());
    }
}
