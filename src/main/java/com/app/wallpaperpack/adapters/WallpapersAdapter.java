/*
 * Shows a mixed list of static wallpapers, live wallpapers and live-wallpaper headers in a
 * RecyclerView, choosing a holder layout from each item's runtime type. Tapping a static wallpaper
 * makes it the current wallpaper, posts a selection event and marks it with a check overlay, and
 * lastCheckedPosition keeps at most one overlay shown. Tapping a live wallpaper opens its app when
 * installed, or its store page otherwise, and both paths send a store analytics event.
 * onCreateViewHolder must run before any click, because it records the RecyclerView that the click
 * handler searches for the previously checked holder.
 */
package com.app.wallpaperpack.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.wallpaperpack.R;
import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.analytics.UberAnalyticsConstants;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int WALLPAPER_VIEW = 101;
    private static final int LIVE_WALLPAPER_VIEW = 102;
    private static final int LIVE_WALLPAPER_VIEW_HEADER = 103;
    private List<Object> wallpapersList;
    private boolean isLargeDevice;
    /**
     * Adapter position of the selected static wallpaper, or -1 when none is selected. Binding and
     * click handling both read it, so recycled holders show the overlay only at this position.
     */
    private int lastCheckedPosition = -1;
    /**
     * Set from the parent in onCreateViewHolder, which assumes the adapter is only ever attached
     * to a RecyclerView.
     */
    private RecyclerView mRecyclerInstance;

    public WallpapersAdapter(List<Object> wallpapers, boolean isLargeDevice) {
        this.wallpapersList = wallpapers;
        this.isLargeDevice = isLargeDevice;
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView mPreview;
        FrameLayout checkLayout;

        WallpaperHolder(final View itemView) {
            super(itemView);
            mPreview = itemView.findViewById(R.id.iv_thumbnail);
            checkLayout = itemView.findViewById(R.id.fl_select);
            //resize mPreview to a third of the screen width
            int value = (int) (mPreview.getContext().getResources().getDisplayMetrics().widthPixels / 1.5);
            // Example: a 1080 px wide screen gives 1080 / 1.5 = 720, halved to 360 px. The
            // minimum, maximum and layout height are all set to this value so the image cannot
            // grow past it.
            int newDimens = value / 2;
            mPreview.setMinimumHeight(newDimens);
            mPreview.setMaxHeight(newDimens);
            mPreview.setAdjustViewBounds(false);
            // The cast requires the thumbnail's parent in the item layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
            layoutParams.height = newDimens;
            mPreview.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds a static header row; onBindViewHolder binds nothing to it.
     */
    static class LiveWallpaperHeaderHolder extends RecyclerView.ViewHolder {

        public LiveWallpaperHeaderHolder(final View itemView) {
            super(itemView);
        }
    }

    static class LiveWallpaperHolder extends RecyclerView.ViewHolder {

        AppCompatImageView mGooglePlayIcon;
        ImageView mPreview;

        LiveWallpaperHolder(final View itemView) {
            super(itemView);
            mGooglePlayIcon = itemView.findViewById(R.id.google_play_icon);
            mPreview = itemView.findViewById(R.id.iv_thumbnail);


            //resize mPreview to a third of the screen width
            int value = (int) (mPreview.getContext().getResources().getDisplayMetrics().widthPixels / 1.5);
            // Uses the same sizing as WallpaperHolder, so static and live thumbnails get equal
            // height.
            int newDimens = value / 2;
            mPreview.setMinimumHeight(newDimens);
            mPreview.setMaxHeight(newDimens);
            mPreview.setAdjustViewBounds(false);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
            layoutParams.height = newDimens;
            mPreview.setLayoutParams(layoutParams);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mRecyclerInstance = (RecyclerView) parent;
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case WALLPAPER_VIEW:
                return new WallpaperHolder(li.inflate(R.layout.wallpaper_item, parent, false));
            case LIVE_WALLPAPER_VIEW:
                return new LiveWallpaperHolder(li.inflate(R.layout.live_wallpaper_item, parent, false));
            case LIVE_WALLPAPER_VIEW_HEADER:
                return new LiveWallpaperHeaderHolder(
                        li.inflate(R.layout.live_wallpaper_item_header, parent, false));
            default:
                // Only the three constants returned by getItemViewType are expected here.
                throw new IllegalStateException("Wrong view type");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        if (holder instanceof WallpaperHolder) {
            final Wallpaper wlp = ((Wallpaper) wallpapersList.get(position));

            final WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;

            // The overlay is set in both branches on every bind because holders are reused. A
            // recycled holder that was checked would otherwise keep its overlay at a new position.
            if (position == lastCheckedPosition) {
                wallpaperHolder.checkLayout.setVisibility(View.VISIBLE);
            }
            else {
                wallpaperHolder.checkLayout.setVisibility(View.INVISIBLE);
            }

            // The low-resolution preview URL takes priority over the bundled resource. When
            // neither is present, no load is started.
            if (wlp.getLowPreview() != null) {
                Picasso.with(context).load(wlp.getLowPreview()).fit().into(wallpaperHolder.mPreview);
            } else if (wlp.getResourceId() != 0) {
                Picasso.with(context).load(wlp.getResourceId()).fit().into(wallpaperHolder.mPreview);
            }

            wallpaperHolder.mPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible overlay means this item is the selected one, so the tap deselects
                    // it and clears lastCheckedPosition.
                    if (wallpaperHolder.checkLayout.getVisibility() == View.VISIBLE) {
                        lastCheckedPosition = -1;
                        wallpaperHolder.checkLayout.setVisibility(View.INVISIBLE);
                    } else {
                        // getAdapterPosition is read at tap time rather than using the bound
                        // position, since items may have moved after binding.
                        WlpManager.getInstance().setCurrentWallpaper((Wallpaper) wallpapersList.get(wallpaperHolder.getAdapterPosition()));
                        EventBus.getDefault().post(new WallpaperEvent.Select());
                        wallpaperHolder.checkLayout.setVisibility(View.VISIBLE);

                        // The previous selection's holder can only be found while it is on screen;
                        // findViewHolderForAdapterPosition gives null for -1 or an off-screen
                        // position. An off-screen row is corrected by the check at bind time. The
                        // cast holds because only static wallpaper rows set lastCheckedPosition.
                        WallpaperHolder oldLastCheckedHolder = (WallpaperHolder) mRecyclerInstance.findViewHolderForAdapterPosition(lastCheckedPosition);
                        if (oldLastCheckedHolder != null) {
                            oldLastCheckedHolder.checkLayout.setVisibility(View.INVISIBLE);
                        }
                        // Updated only after the old overlay is hidden, since the lookup above
                        // needs the old value.
                        lastCheckedPosition = holder.getAdapterPosition();
                        UberAnalytics.getInstance().sendStoreEventWallpaper(UberAnalytics.ALL, UberAnalyticsConstants.EVENT_WALLPAPER_CHOOSE, UberAnalyticsConstants.SCREEN_WALLPAPERS, wlp.getId(), wlp.getLowPreview(), wallpaperHolder.getAdapterPosition());

                    }
                }
            });

        } else if (holder instanceof LiveWallpaperHolder) {
            final LiveWallpaperHolder liveWallpaperHolder = (LiveWallpaperHolder) holder;
            final LiveWallpaper theme = ((LiveWallpaper) wallpapersList.get(position));
            // Checked once per bind, so the icon state and the click handler below both use the
            // installed state from bind time.
            final boolean isInstalled = AppUtils.isPackageInstalledAndEnabled(context, theme.getPackageName());

            if (isInstalled) {
                liveWallpaperHolder.mGooglePlayIcon.setVisibility(View.GONE);
            } else {
                liveWallpaperHolder.mGooglePlayIcon.setVisibility(View.VISIBLE);
            }

            String imageUrl;
            // Large devices get the full icon, others the small one.
            if (isLargeDevice) {
                imageUrl = theme.getIcon();
            } else {
                imageUrl = theme.getSmallIcon();
            }

            // A null or empty URL leaves the preview unloaded. The Play icon drawable is set only
            // after the preview load succeeds.
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(context).load(imageUrl).fit().into(liveWallpaperHolder.mPreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        liveWallpaperHolder.mGooglePlayIcon.setImageResource(R.drawable.ic_play_store);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            liveWallpaperHolder.mPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInstalled) {
                        // Analytics
                        UberAnalytics.getInstance().sendStoreEvent(UberAnalytics.ALL, UberAnalyticsConstants.EVENT_OPEN_STORE_ITEM, UberAnalyticsConstants.SCREEN_WALLPAPERS, theme.getThemeId(), theme.getPreviewImage(), liveWallpaperHolder.getAdapterPosition());

                        PackageManager manager = context.getPackageManager();
                        // Null when the package has no launcher activity; in that case the tap
                        // does nothing beyond sending the analytics event.
                        Intent i = manager.getLaunchIntentForPackage(theme.getPackageName());

                        if (i != null) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that
                                // is not an Activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Analytics
                        UberAnalytics.getInstance().sendStoreEvent(UberAnalytics.ALL, UberAnalyticsConstants.EVENT_CLICK_STORE_ITEM, UberAnalyticsConstants.SCREEN_WALLPAPERS, theme.getThemeId(), theme.getPreviewImage(), liveWallpaperHolder.getAdapterPosition());

                        // The market URI is tried first. If no app handles it, the package's Play
                        // Store web page is opened instead, but only when some activity can
                        // resolve that intent.
                        Uri marketUri = AppUtils.parseMarketUriFromTheme(theme);
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                        } catch (ActivityNotFoundException anfe) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + theme.getPackageName()));
                            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(browserIntent);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return wallpapersList == null ? 0 : wallpapersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a LiveWallpaper is treated as a static wallpaper, and
        // onBindViewHolder casts it to Wallpaper.
        Object wall = wallpapersList.get(position);
        if (wall instanceof LiveWallpaper) {
            if (((LiveWallpaper) wall).isHeader()) {
                return LIVE_WALLPAPER_VIEW_HEADER;
            }
            return LIVE_WALLPAPER_VIEW;
        } else {
            return WALLPAPER_VIEW;
        }
    }
}
