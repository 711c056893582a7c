/*
 * Shows wallpapers and live wallpapers in one two-column grid and reports each item that scrolls
 * into view to analytics. onActivityCreated reads both lists from MainActivity into a single items
 * list, with a header entry between them, hands that list to WallpapersAdapter, and makes the
 * header span the full row. A LinearLayoutManagerTracker on the same layout manager calls back
 * with newly visible adapter positions, which are looked up in that same items list, so adapter
 * and tracker must share its order. onPause and onResume forward to the tracker.
 */
package com.app.wallpaperpack.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.wallpaperpack.MainActivity;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.adapters.WallpapersAdapter;
import com.app.wallpaperpack.analytics.LinearLayoutManagerTracker;
import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.analytics.UberAnalyticsConstants;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseFragment extends AnalyticsFragment {

    private View rootView;
    private LinearLayoutManagerTracker linearLayoutManagerTracker;

    public static ChooseFragment newInstance() {
        return new ChooseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is required to be MainActivity; the check below only stops work when AppUtils
        // judges the activity unusable, which leaves the tracker null.
        final MainActivity activity = ((MainActivity) getActivity());

        if (!AppUtils.isActivitySafe(activity)) {
            return;
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_wallpapers_list);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Order is fixed: wallpapers at 0..n-1, header at n, live wallpapers from n+1. With 5
        // wallpapers and 3 live ones, the header sits at 5 and the list holds 9 entries.
        final List<Object> items = new ArrayList<>();
        items.addAll(activity.getWallpapers());

        LiveWallpaper header = new LiveWallpaper();
        header.setHeader(true);

        items.add(header);
        items.addAll(activity.getLiveWallpapers());

        if (!items.isEmpty()) {
            recyclerView.setAdapter(new WallpapersAdapter(items, activity.isLargeDevice()));
        }

        // Only the header's position, equal to the wallpaper count, takes both columns; in the
        // example above position 5 fills a whole row and live items resume pairing from 6.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == activity.getWallpapers().size()) {
                    return 2;
                }
                return 1;
            }
        });

        linearLayoutManagerTracker = new LinearLayoutManagerTracker(activity, layoutManager) {
            @Override
            protected void onNewAdapterItemIsVisible(int newAdapterPosition) {
                // Positions are mapped through items, not through the adapter; any failure, such
                // as a position outside the list, is swallowed so analytics never breaks
                // scrolling.
                try {
                    Object item = items.get(newAdapterPosition);
                    if (item instanceof Wallpaper) {
                        Wallpaper wallpaper = (Wallpaper) item;
                        UberAnalytics.getInstance().sendStoreEventWallpaper(
                                UberAnalytics.ALL,
                                UberAnalyticsConstants.EVENT_VIEW_WALLPAPER,
                                getUniqueHash(), wallpaper.getId(),
                                wallpaper.getLowPreview(), newAdapterPosition);
                    } else if (item instanceof LiveWallpaper) {
                        LiveWallpaper liveWallpaper = (LiveWallpaper) item;
                        //ignore header
                        if (!liveWallpaper.isHeader()) {
                            // Live wallpapers report theme id and small icon, while plain
                            // wallpapers report id and low preview; both pass the adapter position
                            // as the slot.
                            UberAnalytics.getInstance().sendStoreEvent(
                                    UberAnalytics.ALL,
                                    UberAnalyticsConstants.EVENT_VIEW_STORE_ITEM,
                                    getUniqueHash(), liveWallpaper.getThemeId(),
                                    liveWallpaper.getSmallIcon(), newAdapterPosition);
                        }
                    }
                } catch (Throwable ignored) {}
            }

            @Override
            protected String getUniqueHash() {
                return UberAnalyticsConstants.SCREEN_WALLPAPERS;
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking stops and restarts along with the fragment's visibility. There is no tracker
        // when onActivityCreated left early.
        if (linearLayoutManagerTracker != null) {
            linearLayoutManagerTracker.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (linearLayoutManagerTracker != null) {
            linearLayoutManagerTracker.onResume();
        }
    }

    @Override
    public String getScreenName() {
        return UberAnalyticsConstants.SCREEN_WALLPAPERS;
    }
}
