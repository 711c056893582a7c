/*
 * Sets up app-wide services when the process starts. It keeps the Application as a static context
 * and initializes TmeLib with a fixed configuration whose settings class is CustomSettings. It
 * then starts crash reporting and analytics and enables vector drawables from resources for
 * AppCompat.
 */
package com.app.wallpaperpack;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.data.CustomSettings;
import com.crashlytics.android.Crashlytics;
import com.timmystudios.tmelib.TmeLib;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {

  /**
   * The Application lives as long as the process, so holding it statically does not outlive it;
   * getContext returns null until onCreate has run.
   */
  @SuppressLint("StaticFieldLeak")
  protected static Context sContext;

  @Override
  public void onCreate() {
    super.onCreate();

    sContext = this;

    // Registering CustomSettings.class here is what allows MainActivity to cast the settings
    // result to CustomSettings.
    TmeLib.initialize(this,
            new TmeLib.ConfigBuilder().setBuildVersion(5)
                    .setCustomSettingsClass(CustomSettings.class)
                    .setExportId(17291)
                    .setThemeId(25950)
                    .setStore("googleplay")
                    .setPlatform("timmy")
                    .setProjectIdentifier("YOUR_PROJECT_IDENTIFIER")
                    .build()
    );

    Fabric.with(this, new Crashlytics());

    // analytics
    UberAnalytics.getInstance().init(this, UberAnalytics.ALL);

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  public static Context getContext() {
    return sContext;
  }
}
