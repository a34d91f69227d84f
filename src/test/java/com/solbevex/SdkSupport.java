/*
 * Common setUp for the SDK tests: starts or reuses the portal server, gives the app's package a
 * signing certificate, clears saved preferences, closes ads with a cap of 100 per slot, and clears
 * the tokens in Base and HttpInstance, so each test begins signed out with ads closed whatever
 * earlier tests changed.
 */
package com.solbevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.blankj.utilcode.util.SPUtils;
import com.mitano.weather.cn.TestSupport;
import com.solbevex.ad.AdHelper;
import com.solbevex.base.Base;
import com.solbevex.base.HttpInstance;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import portal.PortalServer;

final class SdkSupport {
    private SdkSupport() {
    }

    /** Starts each test from the app's wiring: portal stand-in, ads closed, nobody signed in, a signed package. */
    static PortalServer setUp() {
        PortalServer portal = TestSupport.portal();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric installs the app unsigned; Base.appSign() reads the signing certificate
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        ShadowSigningInfo shadow = Shadow.extract(signing);
        shadow.setSignatures(new Signature[] {new Signature("0a1b2c3d")});
        // The mutable package info is what later package lookups return, so the signing info set
        // here is the one read.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = signing;
        // Clears the default SPUtils store, which holds the saved user and its expiry.
        SPUtils.getInstance().clear();
        AdHelper.open(false);
        // A cap high enough that tests not about the cap never reach it.
        AdHelper.max(100);
        Base.INSTANCE.setToken("");
        Base.INSTANCE.setMax(false);
        HttpInstance.INSTANCE.setToken("");
        return portal;
    }
}
