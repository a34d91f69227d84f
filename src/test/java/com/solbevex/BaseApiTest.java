/*
 * Robolectric tests for BaseApi and login state: init copies the config into Base (the key into
 * both app key and app code, plus channel, version and device id), leaves the portal URL set by
 * SdkSupport, and restores a saved user into HttpInstance's token as "type token"; an expired
 * saved login is renewed through TaskRecorder.signIn, which stores the server's new user and an
 * expiry more than five days ahead.
 */
package com.solbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solbevex.base.Base;
import com.solbevex.base.HttpInstance;
import com.solbevex.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {
    private String portalUrl;

    @Before
    public void setUp() {
        // Kept to check that init leaves Base.url pointing at the portal.
        portalUrl = SdkSupport.setUp().url();
    }

    @Test
    public void initFillsBaseAndRestoresTheSavedLogin() {
        // what the last run saved when it signed in
        SPUtils.getInstance().put("task-user", "{\"user_id\":\"10001\",\"token_type\":\"bearer\",\"access_token\":\"saved-token\"}");
        // Runs after the user JSON is saved, since init reads the saved login from preferences.
        BaseApi.init(RuntimeEnvironment.getApplication(), new BaseConfig("key-7", "7"));
        assertEquals("key-7", Base.INSTANCE.getAppKey());
        assertEquals("key-7", Base.INSTANCE.getAppCode());
        assertEquals("7", Base.INSTANCE.getChannel());
        assertEquals("1.0.0", Base.INSTANCE.getVersion());
        assertEquals(DeviceUtils.getUniqueDeviceId(), Base.INSTANCE.getDeviceId());
        assertEquals(portalUrl, Base.INSTANCE.getUrl());
        // The HTTP token is token_type and access_token joined by one space.
        assertEquals("bearer saved-token", HttpInstance.INSTANCE.getToken());
    }

    @Test
    public void expiredLoginIsRenewedFromTheServer() {
        // Unique per run, so no earlier sign-in on the shared portal matches it.
        String token = "expired-" + System.nanoTime();
        User old = Base.INSTANCE.getGson().fromJson("{\"user_id\":\"local\",\"token_type\":\"bearer\",\"access_token\":\"old\",\"expires_in\":86400}", User.class);
        Base.INSTANCE.saveUser(old);
        Base.INSTANCE.saveToken(token);
        // The saved user alone does not count as logged in; signIn below must renew it from the
        // server.
        assertFalse(Base.INSTANCE.isLogin());

        User renewed = TaskRecorder.signIn(token);
        assertNotEquals("local", renewed.getUser_id());
        assertTrue(Base.INSTANCE.isLogin());
        // Five days in milliseconds is 5 × 86 400 000 = 432 000 000; the stored expiry must lie
        // more than that past now.
        assertTrue(SPUtils.getInstance().getLong("task-user-expired") > System.currentTimeMillis() + 5 * 86400_000L);
        assertEquals("bearer " + renewed.getAccess_token(), HttpInstance.INSTANCE.getToken());
    }
}
