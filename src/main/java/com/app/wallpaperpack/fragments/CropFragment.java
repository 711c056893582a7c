/*
 * Lets the user crop the current wallpaper and apply it to the home screen, lock screen or both,
 * then offers a promoted live wallpaper. The image comes from WlpManager through Picasso into a
 * CropImageView, and the bottom bar switches the crop mode. An EventBus Apply event either opens a
 * chooser dialog (Android N and later) or applies to both screens directly, in each case running
 * ApplyWallpaperTask off the main thread. Completion is observed through the system
 * wallpaper-changed broadcast, which hides the progress bar and shows a snackbar whose dismissal
 * opens the promotion dialog. EventBus registration spans onAttach to onDetach; the broadcast
 * receiver spans onActivityCreated to onDetach.
 */
package com.app.wallpaperpack.fragments;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.MainActivity;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.analytics.Paranoic;
import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.analytics.UberAnalyticsConstants;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.utils.AppUtils;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CropFragment extends AnalyticsFragment {

    /**
     * Internal codes telling ApplyWallpaperTask which screens to set; they are mapped to
     * WallpaperManager calls there, not passed to it.
     */
    private static final int BOTH = 0;
    private static final int HOME = 1;
    private static final int LOCK = 2;
    private View rootView;
    private MaterialDialog recommendedDialog;
    private CropImageView cropImage;
    /**
     * Mirrors the last value given to setAspectRatio by the tab listener; the apply event reports
     * free crop for -3 and full crop for any other value, so the start value matches free crop.
     */
    protected int cropStyle = -3;
    /**
     * Set to the first live wallpaper when createRecommendedDialog finds one; recommendedDialog is
     * only built once this is non-null, which the snackbar callback relies on.
     */
    private LiveWallpaper mPromotedTheme;

    /**
     * Rebuilt on every Apply event on Android N and later; dismissed by dialogListener and in
     * onDetach.
     */
    private MaterialDialog wallpaperDialog;
    private View.OnClickListener dialogListener;

    private Target target;
    private ProgressBar wallpaperProgressBar;
    private BroadcastReceiver wallpaperChangedReceiver;

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cropImage = rootView.findViewById(R.id.crop_image_view);
        cropImage.setAutoZoomEnabled(false);
        wallpaperProgressBar = rootView.findViewById(R.id.wallpaper_progress_bar);

        // Only successful loads reach the crop view; failures and placeholders are ignored, so a
        // failed load leaves the previous image in place.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (cropImage != null) {
                    cropImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Keeps a strong reference to the Picasso target
        cropImage.setTag(target);

        BottomBar bottomBar = rootView.findViewById(R.id.crop_bar);

        bottomBar.selectTabAtPosition(1);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                Bundle data;
                // Each known tab updates the crop view and cropStyle together and logs
                // EVENT_CROP_CHOOSE with the chosen style; any other tab id changes nothing.
                switch (tabId) {
                    case R.id.tab_full_crop:
                        cropImage.setAspectRatio(-1);
                        cropStyle = -1;
                        data = new Bundle();
                        data.putString(UberAnalyticsConstants.CROP_STYLE, UberAnalyticsConstants.CROP_STYLE_FULL);
                        UberAnalytics.getInstance().send(UberAnalytics.ALL,
                                UberAnalyticsConstants.EVENT_CROP_CHOOSE, data, null);
                        break;
                    case R.id.tab_free_crop:
                        cropImage.setAspectRatio(-3);
                        cropStyle = -3;
                        data = new Bundle();
                        data.putString(UberAnalyticsConstants.CROP_STYLE, UberAnalyticsConstants.CROP_STYLE_FREE);
                        UberAnalytics.getInstance().send(UberAnalytics.ALL,
                                UberAnalyticsConstants.EVENT_CROP_CHOOSE, data, null);
                        break;
                }
            }
        });

        // Fires on any wallpaper change the system broadcasts, not only those from
        // ApplyWallpaperTask, and is the only place the progress bar is hidden again.
        wallpaperChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (wallpaperProgressBar != null) {
                    wallpaperProgressBar.setVisibility(View.INVISIBLE);
                }

                Snackbar.make(rootView, R.string.wallpaper_applied_successfully, Snackbar.LENGTH_SHORT)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // Clears any vertical offset left on the window's root view once
                                // the snackbar is gone, before the promotion dialog appears.
                                rootView.getRootView().setTranslationY(0f);
                                // The promotion view event is logged each time the dialog is
                                // shown, with slot 0.
                                if (recommendedDialog != null) {
                                    UberAnalytics.getInstance().sendStoreEvent(
                                        UberAnalytics.ALL,
                                        UberAnalyticsConstants.EVENT_VIEW_STORE_ITEM,
                                        UberAnalyticsConstants.PROMOTE, mPromotedTheme.getThemeId(),
                                        mPromotedTheme.getPreviewImage(), 0);
                                    recommendedDialog.show();
                                }
                                super.onDismissed(snackbar, event);
                            }
                        }).show();
            }
        };
        // Registered on the activity, so it must be removed in onDetach through
        // unregisterWallpaperReceiver.
        registerWallpaperReceiver();

        // Shared by the three rows of wallpaperDialog; the clicked row's id picks the screen flag,
        // and the crop is taken at click time so it reflects the current crop frame.
        dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cropped bitmap, no task starts and the progress bar stays hidden.
                Bitmap bitmap = cropImage.getCroppedImage();
                if (bitmap != null) {
                    switch (v.getId()) {
                        case R.id.ll_home:
                            new ApplyWallpaperTask(v.getContext(), HOME).execute(bitmap);
                            break;
                        case R.id.ll_lock:
                            new ApplyWallpaperTask(v.getContext(), LOCK).execute(bitmap);
                            break;
                        case R.id.ll_both:
                            new ApplyWallpaperTask(v.getContext(), BOTH).execute(bitmap);
                            break;
                    }
                    // Shown only once a task has started; the broadcast receiver hides it when the
                    // system reports the change.
                    if (wallpaperProgressBar != null) {
                        wallpaperProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Dismissed whether or not a task started, so a click with no crop still closes
                // the chooser.
                if (wallpaperDialog != null) {
                    wallpaperDialog.dismiss();
                }
            }
        };

        // The initial load reuses the event handler; the event argument is never read, so null is
        // passed.
        onWallpaperChangedEvent(null);
        // Built after the receiver, but shown only from the snackbar callback.
        createRecommendedDialog();
    }

    @Subscribe
    public void onWallpaperChangedEvent(WallpaperEvent.Change event) {
        // Picks the preview by size: large devices load the large preview, others the medium one,
        // and the result replaces the crop view's bitmap through target.
        Wallpaper wallpaper = WlpManager.getInstance().getCurrentWallpaper();
        String filePath;
        if (isLargeDevice) {
            filePath = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        } else {
            filePath = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();
        }
        // A transformed wallpaper always loads the medium preview, whatever the device size;
        // without a preview path the bundled resource id is used, and with neither nothing is
        // loaded.
        if (filePath != null) {
            if (wallpaper.getTransformation() == null) {
                Picasso.with(getActivity())
                        .load(filePath)
                        .into(target);
            } else {
                // NOTE: medium preview used for transformation
                Picasso.with(getActivity())
                        .load(wallpaper.getMediumPreview())
                        .transform(wallpaper.getTransformation())
                        .into(target);
            }
        } else if (wallpaper.getResourceId() != 0) {
            if (wallpaper.getTransformation() == null) {
                Picasso.with(getActivity())
                        .load(wallpaper.getResourceId())
                        .into(target);
            } else {
                Picasso.with(getActivity())
                        .load(wallpaper.getResourceId())
                        .transform(wallpaper.getTransformation())
                        .into(target);
            }
        }
    }

    @Subscribe
    public void onWallpaperAppliedEvent(WallpaperEvent.Apply event) {
        // setBitmap with a which-flag, needed for home-only and lock-only, exists from API 24 (N);
        // older devices skip the chooser.
        boolean isFlagSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // An unusable activity stops everything, including the analytics below.
        if (!AppUtils.isActivitySafe(getActivity())) {
            return;
        }

        if (isFlagSupported) {
            // A new dialog is built for each Apply event and wired to the shared dialogListener;
            // the task starts only once a row is clicked.
            wallpaperDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.wallpaper_custom_dialog, false)
                    .build();
            wallpaperDialog.findViewById(R.id.ll_home)
                    .setOnClickListener(dialogListener);
            wallpaperDialog.findViewById(R.id.ll_lock)
                    .setOnClickListener(dialogListener);
            wallpaperDialog.findViewById(R.id.ll_both)
                    .setOnClickListener(dialogListener);

            wallpaperDialog.show();
        } else {
            if (wallpaperProgressBar != null) {
                wallpaperProgressBar.setVisibility(View.VISIBLE);
            }
            // Older versions apply to both screens at once, taking the crop now.
            new ApplyWallpaperTask(getContext(), BOTH).execute(cropImage.getCroppedImage());
        }

        // Analytics is sent when the apply is requested, not when the wallpaper is set, and on N
        // and later even if the chooser is closed without a choice.
        Wallpaper wallpaper = WlpManager.getInstance().getCurrentWallpaper();
        String transformationName = wallpaper.getTransformationName();

        Bundle bundle = new Bundle();
        bundle.putString(UberAnalyticsConstants.CROP_STYLE, cropStyle == -3 ? UberAnalyticsConstants.CROP_STYLE_FREE : UberAnalyticsConstants.CROP_STYLE_FULL);
        bundle.putString(UberAnalyticsConstants.FILTER, Paranoic.getString(transformationName));
        bundle.putString(UberAnalyticsConstants.WALLPAPER_ID, Paranoic.getInt(wallpaper.getId()));
        UberAnalytics.getInstance().send(UberAnalytics.ALL,
                UberAnalyticsConstants.EVENT_APPLY, bundle, null);
    }

    /**
     * Builds the promotion dialog without showing it; any early return leaves recommendedDialog
     * null, so the snackbar callback then shows nothing.
     */
    @SuppressLint("StringFormatInvalid")
    private void createRecommendedDialog() {
        // getActivity() may be null or another activity
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();

        if (!AppUtils.isActivitySafe(activity)) {
            return;
        }

        // The first live wallpaper in MainActivity's list is always the one promoted.
        if (!activity.getLiveWallpapers().isEmpty()) {
            mPromotedTheme = activity.getLiveWallpapers().get(0);
        }

        if (mPromotedTheme == null) {
            return;
        }

        recommendedDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.cross_promo_dialog, false)
                .build();
        ((TextView) recommendedDialog.findViewById(R.id.tv_promo))
                .setText(getString(R.string.cross_promo_title, mPromotedTheme.getThemeName()));

        recommendedDialog.findViewById(R.id.iv_promo_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recommendedDialog.dismiss();
                    }
                });
        AppCompatImageView iv_preview =
                (AppCompatImageView) recommendedDialog.findViewById(R.id.iv_promo_preview);
        Picasso.with(getContext()).load(mPromotedTheme.getPreviewImage()).into(iv_preview);

        // Checked once when the dialog is built, so label and action keep that answer even if the
        // package is installed or removed later.
        final boolean isInstalled = AppUtils.isPackageInstalledAndEnabled(activity,
                mPromotedTheme.getPackageName());

        if (isInstalled) {
            TextView downloadOption = ((TextView) recommendedDialog.findViewById(R.id.tv_download));
            downloadOption.setText(getString(R.string.cross_promo_button_open));
            downloadOption.setPadding(0, 24, 0, 24);
            recommendedDialog.findViewById(R.id.google_play_icon).setVisibility(View.GONE);
        }

        recommendedDialog.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendedDialog.dismiss();
                // Installed: log an open event and start the package's launch activity in a new
                // task; a missing launch intent or a failed start does nothing beyond a printed
                // trace.
                if (isInstalled) {
                    UberAnalytics.getInstance().sendStoreEvent(
                            UberAnalytics.ALL,
                            UberAnalyticsConstants.EVENT_OPEN_STORE_ITEM,
                            UberAnalyticsConstants.PROMOTE, mPromotedTheme.getThemeId(),
                            mPromotedTheme.getPreviewImage(), 0);
                    Intent intent = activity.getPackageManager()
                            .getLaunchIntentForPackage(mPromotedTheme.getPackageName());
                    if (intent != null) {
                        try {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CropFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Not installed: log a click event and open the store link for the theme; if
                    // no app handles it, fall back to the web store page for the package, started
                    // only when some activity resolves it.
                    UberAnalytics.getInstance().sendStoreEvent(
                            UberAnalytics.ALL,
                            UberAnalyticsConstants.EVENT_CLICK_STORE_ITEM,
                            UberAnalyticsConstants.PROMOTE, mPromotedTheme.getThemeId(),
                            mPromotedTheme.getPreviewImage(), 0);
                    Uri marketUri = AppUtils.parseMarketUriFromTheme(mPromotedTheme);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                        CropFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        String market_url = "https://play.google.com/store/apps/details?id=" + mPromotedTheme.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            CropFragment.this.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both @Subscribe handlers receive events from here until onDetach unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Dismissed before detaching so the dialogs' windows do not outlive the activity.
        if (recommendedDialog != null && recommendedDialog.isShowing()) {
            recommendedDialog.dismiss();
        }
        if (wallpaperDialog != null && wallpaperDialog.isShowing()) {
            wallpaperDialog.dismiss();
        }
        super.onDetach();
        // Stops EventBus delivery and the wallpaper broadcast, the two outside sources registered
        // for this fragment.
        EventBus.getDefault().unregister(this);
        unregisterWallpaperReceiver();
    }

    private void registerWallpaperReceiver() {
        getActivity().registerReceiver(wallpaperChangedReceiver,
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }

    private void unregisterWallpaperReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged.
        if (wallpaperChangedReceiver != null) {
            try {
                getActivity().unregisterReceiver(wallpaperChangedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and holding the context weakly, the task keeps no reference to the fragment while the
     * bitmap is written off the main thread; it has no result and reports nothing back.
     */
    private static class ApplyWallpaperTask extends AsyncTask<Bitmap, Void, Void> {

        private int flag;
        private WeakReference<Context> contextWeakReference;

        ApplyWallpaperTask(Context context, int flag) {
            this.flag = flag;
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            try {
                // HOME and LOCK call the four-argument setBitmap with a null crop hint (whole
                // bitmap), allowBackup true and a single which-flag, and do nothing below N; BOTH
                // uses the one-argument form on any version. An IOException is only printed.
                switch (flag) {
                    case HOME:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            WallpaperManager.getInstance(contextWeakReference.get())
                                    .setBitmap(bitmaps[0], null, true,
                                            WallpaperManager.FLAG_SYSTEM);
                        }
                        break;
                    case LOCK:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            WallpaperManager.getInstance(contextWeakReference.get())
                                    .setBitmap(bitmaps[0], null, true,
                                            WallpaperManager.FLAG_LOCK);
                        }
                        break;
                    case BOTH:
                        WallpaperManager.getInstance(contextWeakReference.get()).setBitmap(bitmaps[0]);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public String getScreenName() {
        return UberAnalyticsConstants.SCREEN_CROP;
    }
}
