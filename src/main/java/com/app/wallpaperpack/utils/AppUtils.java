/*
 * Static helpers for an Android app: version and memory checks, dp-to-pixel conversion, clipping a
 * bitmap to a circle, checking whether an activity can still be used, checking whether a package
 * is installed and enabled, spotting large screens, and building a store link for a LiveWallpaper.
 * Each method stands alone and reads only the Context, Activity, bitmap or wallpaper it is given.
 * The private constructor stops other classes from creating an instance.
 */
package com.app.wallpaperpack.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.wallpaperpack.data.LiveWallpaper;

public class AppUtils {

    private AppUtils() {
    }

    public static boolean atLeastLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds, so 8 dp at 480 dpi gives 8 * 3 =
     * 24 pixels.
     */
    public static int dpToPixels(Context c, int dp) {
        return Math.round(dp * (c.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static Bitmap generateCircularBitmap(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();

        // A new ARGB_8888 bitmap starts transparent, so pixels outside the clip circle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Path path = new Path();
        // Centre and radius use integer division. A 101 by 60 bitmap gets centre (50, 30) and
        // radius 30, so a non-square input is cut to the circle that fits its shorter side.
        path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CCW);

        Canvas canvas = new Canvas(output);
        canvas.clipPath(path);
        canvas.drawBitmap(input, 0, 0, null);
        return output;
    }

    public static boolean isLowRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        // The limit is 1024^3 bytes, so a device that reports less than 1 GiB of total memory
        // counts as low RAM.
        return totalMemory < Math.pow(1024, 3);
    }

    public static boolean isActivitySafe(Activity activity) {
        if (activity == null) {
            return false;
        }

        // isDestroyed exists only from API 17, so older versions can only check isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (!activity.isFinishing() && !activity.isDestroyed());
        } else {
            return !activity.isFinishing();
        }
    }


    public static boolean isPackageInstalledAndEnabled(Context context, String packageName) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // Flags 0 ask for no extra data. An unknown package throws NameNotFoundException,
            // which the method turns into false.
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
            return packageInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLargeDevice(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Both pixel sizes must reach their limits, so a 1080 by 1920 reading counts as large but
        // 1920 by 1080 does not.
        return width >= 1000 && height >= 1700;
    }

    public static Uri parseMarketUriFromTheme(@NonNull LiveWallpaper wallpaper) {
        return !TextUtils.isEmpty(wallpaper.getGooglePlayUrl()) ? Uri.parse(wallpaper.getGooglePlayUrl()) : Uri.parse("market://details?id=" + wallpaper.getPackageName());
    }

}
