package com.app.wallpaperpack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.wallpaperpack.analytics.UberAnalytics;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the real MainActivity from the manifest and runs the main looper until things arrive. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {

    /** A settings document: "wallpapers" and "livewallpapers" are JSON arrays. */
    protected static void settings(String wallpapers, String livewallpapers) throws IOException {
        File file = File.createTempFile("settings", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"store-data\": {\"wallpapers\": " + wallpapers
                + ", \"livewallpapers\": " + livewallpapers + "}}").getBytes("UTF-8"));
        System.setProperty("tmelib.settings", file.toURI().toString());
    }

    /** The URL of a preview image in stubs/previews. */
    protected static String preview(String name) {
        return new File("stubs/previews/" + name + ".png").toURI().toString();
    }

    protected static String wallpaper(int id, String preview) {
        String url = preview(preview);
        return "{\"id\": " + id + ", \"low_quality_preview\": \"" + url + "\", \"medium_quality_preview\": \""
                + url + "\", \"large_preview\": \"" + url + "\"}";
    }

    /** The analytics events that reached the Kinesis stand-in, one JSON line each. */
    protected static List<String> events() throws IOException {
        KinesisFactory.submitEvents();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tme-user-events");
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
    }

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

    /** Draws the screen frame by frame for a second, as the display would: scrolls move on draws. */
    protected void frames() {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            onHost(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
            screen.draw(canvas);
        }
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
    public void stopApp() throws InterruptedException {
        if (controller != null) {
            onHost(() -> controller.pause().stop().destroy());
        }
        // Picasso's singleton would keep this test's context and let its loads end in the next test.
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (picasso != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            picasso.shutdown();
            ExecutorService loads = ReflectionHelpers.getField(ReflectionHelpers.getField(picasso, "dispatcher"), "service");
            loads.awaitTermination(10, TimeUnit.SECONDS);
            onHost(() -> shadowOf(Looper.getMainLooper()).idle());
        }
        // The app's singletons outlive a test: the next test's application sets analytics up anew,
        // and a snackbar of this test's activity must not hold the queue of the next one.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "snackbarManager", null);
        ReflectionHelpers.setField(UberAnalytics.getInstance(), "initLibs", 0);
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "tme-user-events").delete();
        System.clearProperty("tmelib.settings");
    }
}
