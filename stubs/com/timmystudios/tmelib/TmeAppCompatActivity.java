// Stand-in for the maker's settings library (tmelib), which no registry serves: see README.
package com.timmystudios.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Stand-in for the maker's settings library: an AppCompatActivity that reads the custom settings.
 * In place of the maker's settings service it reads the JSON document that the system property
 * TmeLib.SETTINGS_URL_PROPERTY names, off the main thread, and parses it with Gson into the
 * registered custom settings class. The callback runs on the main thread, with null when no
 * document is set or it can't be read.
 */
public class TmeAppCompatActivity extends AppCompatActivity {

    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TmeCustomSettings settings = readSettings(System.getProperty(TmeLib.SETTINGS_URL_PROPERTY));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(settings);
                    }
                });
            }
        }).start();
    }

    private static TmeCustomSettings readSettings(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, TmeLib.getCustomSettingsClass());
        } catch (Exception e) {
            Log.w("TmeLib", "settings not read from " + url, e);
            return null;
        }
    }
}
