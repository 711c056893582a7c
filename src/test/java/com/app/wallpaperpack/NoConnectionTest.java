/*
 * With no active network, the activity starts with an animated no-connection image in place of the
 * pager and the bottom bar, yet still holds two wallpapers. Pausing leaves no network callback
 * registered. After resuming, the test changes the settings to three wallpapers, reports a
 * connected Wi-Fi network and fires every registered callback. It then waits until the activity
 * has reloaded the three wallpapers and the normal screen has come back.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** No connection. */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest extends AppRunner {

    @Test
    public void offlineShowsTheNoConnectionImageUntilTheNetworkReturns() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network is the offline case, and it must be set before start() so that the
        // first check already sees it.
        connectivity.setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, pager().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_bottom).getVisibility());
        // noConnection is a private field of the activity, so it is read by reflection.
        ImageView noConnection = ReflectionHelpers.getField(activity, "noConnection");
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertTrue(noConnection.getDrawable() instanceof AnimatedVectorDrawable);
        assertEquals(2, activity.getWallpapers().size());

        controller.pause();
        // An empty list here means the callback fired below is one that resume() registered again.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
        controller.resume();

        // The new settings are in place before the network returns, so the reload after
        // onAvailable reads three wallpapers and an empty second list.
        settings("[" + wallpaper(1, "red") + ", " + wallpaper(2, "blue") + ", " + wallpaper(3, "yellow") + "]", "[]");
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The list is copied so that a callback which registers or unregisters during onAvailable
        // cannot disturb this loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            // The Network argument is null, so this passes only if the callback never uses it.
            callback.onAvailable(null);
        }
        // The reload finishes later than onAvailable, so the test polls until three wallpapers are
        // present before it checks the views.
        waitFor(() -> activity.getWallpapers().size() == 3);
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_bottom).getVisibility());
        assertEquals(View.GONE, noConnection.getVisibility());
    }
}
