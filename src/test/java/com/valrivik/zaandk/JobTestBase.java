package com.valrivik.zaandk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in servers of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    @BeforeClass
    public static void startStandIns() throws Exception {
        // Before MyApp.onCreate, which fetches the configuration and the home lists.
        StubServer.start();
    }

    /** What each site serves before the test, which may change it (StubServer.SITES). */
    private final Map<String, StubServer.Site> sites = new HashMap<>(StubServer.SITES);

    @After
    public void tearDown() {
        // MyApp's statics outlive the test: let its loading end before the next onCreate resets it.
        waitFor("MyApp's eleven requests", () -> MyApp.currentStep >= 11);
        // Let the screens' worker threads post back here rather than into the next test.
        long end = System.currentTimeMillis() + 10000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            waitFor("a moment", () -> true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Glide.tearDown();
        StubServer.SITES.clear();
        StubServer.SITES.putAll(sites);
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.valrivik.zaandk.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (background fetches
     * post back to it; the screens poll with delayed posts).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls,
                intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), cls));
        return controller.setup().get();
    }

    /** The next activity the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
