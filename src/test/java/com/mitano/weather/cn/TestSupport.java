/*
 * Shared helpers for Robolectric tests: a lazily started PortalServer whose URL is written into
 * Base, a polling wait that drains the main looper while real background threads finish, lookup of
 * views by type or exact text, a launcher for the activity the code under test last started, and a
 * reader for the latest toast. The server is held in a static field, so every test in the same JVM
 * reuses one instance, and portal() must run before code reads Base.url. Helpers that cannot find
 * what they look for fail with an AssertionError instead of returning null.
 */
package com.mitano.weather.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.base.Base;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

public final class TestSupport {

    /**
     * Shared by every test in the JVM; created on the first portal() call and never stopped here.
     */
    private static PortalServer server;

    private TestSupport() {
    }

    /** Starts the portal stand-in once and points Base.url at it. */
    public static PortalServer portal() {
        if (server == null) {
            // Port 0 lets the server choose a free port; url() then reports the chosen one.
            server = PortalServer.start(0);
        }
        // Written on every call, not only the first, because tests may point Base.url elsewhere
        // between calls.
        Base.INSTANCE.setUrl(server.url());
        return server;
    }

    /** Runs the main looper, letting real background work (OkHttp, AMap) finish, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Deadline of 15 seconds; each round idles the looper, checks the condition, then sleeps
        // 20 ms so background threads can post results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs callbacks that background threads posted since the last round, so
            // the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /**
     * Depth-first and pre-order: the root is checked first and counts itself when it matches, then
     * children in index order.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // contentEquals compares against the CharSequence, so styled text matches by content;
            // the first match in tree order wins.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** Builds and resumes the activity the code started last, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // Consumes the queued intent, so launching twice needs two starts by the code under test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume with the started intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Text of the latest toast, also when it shows a custom view (utilcode's ToastUtils). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A plain toast without a custom view falls back to the text the shadow recorded.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder text = new StringBuilder();
        // For a custom view, the texts of all its TextViews are joined in tree order.
        for (TextView view : find(toast.getView(), TextView.class)) {
            text.append(view.getText());
        }
        return text.toString();
    }
}
