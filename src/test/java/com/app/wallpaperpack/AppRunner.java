package com.app.wallpaperpack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.app.wallpaperpack.analytics.UberAnalytics;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the real MainActivity from the manifest and runs the main looper until things arrive. */
public abstract class AppRunner {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        onHost(controller::setup);
        waitFor(() -> pager() != null && pager().getAdapter() != null);
        idle(1500);
        return activity;
    }

    protected ViewPager pager() {
        return activity.findViewById(R.id.slides_view_pager);
    }

    /** Runs the main looper, letting background threads such as Picasso's work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle(long millis) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        onHost(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)));
    }

    /**
     * This host has no GPU: Picasso rethrows on the main thread the failure of each GPU filter
     * (gpu.*FilterTransformation), after its request took the error path. Those are let through.
     */
    public static void onHost(Runnable action) {
        while (true) {
            try {
                action.run();
                return;
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (!String.valueOf(cause.getMessage()).startsWith("OpenGL ES 2.0 is not supported")) {
                    throw e;
                }
                action = () -> shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @After
    public void stopApp() {
        if (controller != null) {
            onHost(() -> controller.pause().stop().destroy());
        }
        // The app's singletons outlive a test; the next test's application sets analytics up anew.
        ReflectionHelpers.setField(UberAnalytics.getInstance(), "initLibs", 0);
        System.clearProperty("tmelib.settings");
    }
}
