/*
 * Gives every analytics-tracked fragment a screen name and a flag, read from the hosting activity,
 * for whether the device counts as large.
 */
package com.app.wallpaperpack.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.app.wallpaperpack.MainActivity;

public abstract class AnalyticsFragment extends Fragment {

    protected boolean isLargeDevice;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays false when the host is not MainActivity; subclasses must call super before reading
        // it.
        isLargeDevice = getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isLargeDevice();
    }

    /**
     * Each fragment must implement the getScreenName()
     *
     * @return custom screen name
     */
    public abstract String getScreenName();
}
