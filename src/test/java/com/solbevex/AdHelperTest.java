/*
 * Robolectric tests for AdHelper against the portal server: a splash ad goes through request,
 * loaded, exposed, clicked and closed callbacks and its exposure and click events reach the portal
 * with timing fields; closed ads and unknown slots are refused with error -1; the per-slot hourly
 * cap refuses the next show with error 100 and keeps a count in the "ad" preferences; and feed ads
 * from several requests are destroyed with their activity. Each test starts from
 * SdkSupport.setUp(), opens ads again, and uses a bare Activity whose content is one FrameLayout
 * serving as the ad container.
 */
package com.solbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.mitano.weather.cn.TestSupport;
import com.solbevex.ad.AdHelper;
import com.solbevex.ad.Listener;
import com.solbevex.stat.api.StatApi;
import com.solbevex.stat.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private PortalServer portal;
    private Activity activity;
    private FrameLayout container;
    /**
     * Records each callback as a string in arrival order, so tests can assert the exact sequence.
     */
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() {
        portal = SdkSupport.setUp();
        // SdkSupport.setUp closes ads; reopening them makes shows allowed unless a test closes
        // them again.
        AdHelper.open(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void splashShowsClicksClosesAndReportsTimedEvents() {
        assertTrue(AdHelper.showSplash(activity, container, "splash", listener));
        // Idling delivers the load and exposure callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("request", "loaded", "exposed"), listener.calls);
        container.getChildAt(0).performClick();
        long shown = System.currentTimeMillis();
        // Waits at least 20 ms of wall time after the click, so the exposure duration checked
        // below is at least 20.
        TestSupport.await(() -> System.currentTimeMillis() - shown >= 20);
        // Advances the looper clock three seconds so the splash's delayed close runs and removes
        // its view from the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("request", "loaded", "exposed", "clicked", "closed"), listener.calls);
        assertEquals(0, container.getChildCount());

        // Uuids of events stored locally are taken before the upload, so only this test's events
        // are matched among all the portal has received.
        List<String> ids = StatApi.INSTANCE.getDb().findAll(Event.class).stream().map(e -> e.getUuid()).collect(Collectors.toList());
        // The time-tick broadcast is what makes StatApi upload its stored events.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.await(() -> sent(ids).size() == 2);
        // Keyed by the "ec" field; toMap throws on a duplicate key, so the two sent events must be
        // of distinct kinds.
        Map<String, JsonObject> byKind = sent(ids).stream().collect(Collectors.toMap(e -> e.get("ec").getAsString(), e -> e));
        JsonObject exposure = byKind.get("exposure");
        assertEquals("YOUR_SPLASH_SLOT_ID", exposure.get("ad_id").getAsString());
        assertEquals(1, exposure.get("sdk_t").getAsInt());
        long duration = exposure.get("duration").getAsLong();
        assertTrue(duration >= 20);
        // The duration must equal the end timestamp minus the start timestamp exactly.
        assertEquals(exposure.get("et_e").getAsLong() - exposure.get("et_s").getAsLong(), duration);
        assertEquals("开屏点击", byKind.get("clicked").get("name").getAsString());
    }

    private List<JsonObject> sent(List<String> ids) {
        // Keeps only the portal's received events whose uuid is in the given list.
        return portal.events().stream().filter(e -> ids.contains(e.get("uuid").getAsString())).collect(Collectors.toList());
    }

    @Test
    public void closedAdsOrUnknownSlotAreRefused() {
        // With ads closed the banner is refused; after reopening, a slot name the code does not
        // know is refused as well, and both report error -1.
        AdHelper.open(false);
        assertFalse(AdHelper.showBanner(activity, container, "banner", listener));
        AdHelper.open(true);
        assertFalse(AdHelper.showReward(activity, "no-such-slot", listener));
        shadowOf(Looper.getMainLooper()).idle();
        // The two errors arrive after idling, one per refused call, in call order.
        assertEquals(List.of("error -1", "error -1"), listener.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void hourlyCapRefusesTheSlotOnceReached() {
        // Allows one show per slot per hour.
        AdHelper.max(1);
        assertTrue(AdHelper.showBanner(activity, container, "banner", listener));
        shadowOf(Looper.getMainLooper()).idle();
        // The second banner exceeds the cap and is reported as error 100 to the same listener.
        assertFalse(AdHelper.showBanner(activity, container, "banner", listener));
        // The splash slot has its own count, so it still shows; its separate listener keeps its
        // calls out of the asserted list.
        assertTrue(AdHelper.showSplash(activity, new FrameLayout(activity), "splash", new RecordingListener()));
        assertEquals(List.of("request", "loaded", "exposed", "error 100"), listener.calls);
        Map<String, ?> counts = activity.getSharedPreferences("ad", Context.MODE_PRIVATE).getAll();
        // The banner's count reaches 2, so the refused attempt is counted too; the key is found by
        // its ending with csjbanner.
        assertEquals(List.of(2), counts.entrySet().stream().filter(e -> e.getKey().endsWith("csjbanner")).map(Map.Entry::getValue).collect(Collectors.toList()));
    }

    @Test
    public void feedAdsOfEveryRequestAreDestroyedWithTheActivity() {
        // Two requests of one ad each for the same slot, both loaded by the idle below.
        assertTrue(AdHelper.getExpressList(activity, 1, "news-list-feed", listener));
        assertTrue(AdHelper.getExpressList(activity, 1, "news-list-feed", listener));
        shadowOf(Looper.getMainLooper()).idle();
        // The first list delivered through onLoaded(List) supplies the ad shown in the container.
        assertTrue(AdHelper.showExpress(activity, listener.ads.get(0).get(0), container, listener));
        assertEquals(1, container.getChildCount());
        // Destroying by activity removes ads from every request made for it, not only the last
        // one.
        AdHelper.destroyExpress2(activity);
        assertEquals(0, container.getChildCount());
    }

    static class RecordingListener implements Listener {
        final List<String> calls = new ArrayList<>();
        final List<List<?>> ads = new ArrayList<>();

        @Override public void onRequest() { calls.add("request"); }
        @Override public void onLoaded() { calls.add("loaded"); }
        @Override public void onLoaded(List<?> ads) { calls.add("loaded " + ads.size()); this.ads.add(ads); }
        @Override public void onError(int code, String msg) { calls.add("error " + code); }
        @Override public void onClicked() { calls.add("clicked"); }
        @Override public void onClosed() { calls.add("closed"); }
        @Override public void onExposed() { calls.add("exposed"); }
        @Override public void onVideoCached() { calls.add("cached"); }
        @Override public void onRewardVerify(boolean verify) { calls.add("reward"); }
    }
}
