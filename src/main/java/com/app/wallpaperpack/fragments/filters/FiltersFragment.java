/*
 * Shows the current wallpaper as a full-size image with a horizontal strip of filter thumbnails,
 * and re-renders the image through whichever filter is tapped. The adapter reports a tap through
 * onThumbnailClick, which builds the matching Picasso transformation and passes it to
 * applyTransformation. Only when that load succeeds is the transformation stored on the current
 * wallpaper and a change event posted. Both the direct call in onActivityCreated and EventBus
 * selection events go through onWallpaperSelectedEvent, which loads the unfiltered preview and
 * refreshes the strip. A shared preference flag decides whether a one-time info dialog appears
 * after a filter is applied, and tapping the image clears that flag while toggling the strip.
 */
package com.app.wallpaperpack.fragments.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.R;
import com.app.wallpaperpack.analytics.UberAnalytics;
import com.app.wallpaperpack.analytics.UberAnalyticsConstants;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.fragments.AnalyticsFragment;
import com.app.wallpaperpack.utils.AppUtils;
import com.app.wallpaperpack.widgets.NoTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FiltersFragment extends AnalyticsFragment implements ThumbnailCallback {

    /**
     * Preference key for the one-time info dialog. When the key is absent it reads as true,
     * meaning the dialog is shown; the dialog's OK button and any tap on the image both set it to
     * false.
     */
    private static final String SHOW_INFO_DIALOG = "com.app.wallpaperpack.fragments.filters.SHOW_INFO_DIALOG";

    private View rootView;
    private RecyclerView thumbnailsRecycler;
    private ProgressBar progressBar;
    private ImageView targetImage;
    private RelativeLayout thumbnailsRecyclerParent;
    /**
     * Starts false, so the first tap on the image fades the strip out. fadeRecycler flips it when
     * a fade starts, not when the fade ends.
     */
    private boolean isRecyclerHidden;
    private ThumbnailsAdapter thumbnailsAdapter;
    /**
     * Assigned at the end of onActivityCreated; fadeRecycler and showFullScreenInfo check it for
     * null before use.
     */
    private SharedPreferences preferences;

    public static FiltersFragment newInstance() {
        return new FiltersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filters, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = rootView.findViewById(R.id.progress_indicator);
        targetImage = rootView.findViewById(R.id.place_holder_imageview);

        targetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeRecycler();
            }
        });
        thumbnailsRecyclerParent = rootView.findViewById(R.id.recycler_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbnailsRecycler = rootView.findViewById(R.id.thumbnails_recycler);
        thumbnailsRecycler.setLayoutManager(layoutManager);
        thumbnailsRecycler.setHasFixedSize(true);
        // The adapter is attached before the first image load, so the success callback's
        // notifyDataSetChanged has rows to refresh.
        bindDataToAdapter();
        // Loads the unfiltered preview on start. The event argument is never read, so passing null
        // behaves the same as a real Select event.
        onWallpaperSelectedEvent(null);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Builds the fixed list of filters. List order sets the left-to-right order of the strip, and
     * each title is the label shown under its thumbnail.
     */
    private void bindDataToAdapter() {
        final List<ThumbnailItem> thumbnails = new ArrayList<>();
        thumbnails.add(new ThumbnailItem("Original", FILTERS.ORIGINAL));
        thumbnails.add(new ThumbnailItem("Toon", FILTERS.TOON));
        thumbnails.add(new ThumbnailItem("Sepia", FILTERS.SEPIA));
        thumbnails.add(new ThumbnailItem("Contrast", FILTERS.CONTRAST));
        thumbnails.add(new ThumbnailItem("Invert", FILTERS.INVERT));
        thumbnails.add(new ThumbnailItem("Pixelation", FILTERS.PIXELATION));
        thumbnails.add(new ThumbnailItem("Sketch", FILTERS.SKETCH));
        thumbnails.add(new ThumbnailItem("Swirl", FILTERS.SWIRL));
        thumbnails.add(new ThumbnailItem("Brightness", FILTERS.BRIGHTNESS));
        thumbnails.add(new ThumbnailItem("Vignette", FILTERS.VIGNETTE));
        thumbnails.add(new ThumbnailItem("Grayscale", FILTERS.GRAYSCALE));
        thumbnails.add(new ThumbnailItem("Blur", FILTERS.BLUR));
        thumbnailsAdapter = new ThumbnailsAdapter(getActivity(), thumbnails, this, WlpManager.getInstance().getCurrentWallpaper());
        thumbnailsRecycler.setAdapter(thumbnailsAdapter);
    }

    /**
     * Maps the tapped filter to a fresh transformation and starts rendering the full-size image
     * with it; no filter state is kept in this fragment. The name passed to the wallpaper and to
     * analytics is the enum constant's name, e.g. SEPIA. The analytics event is sent right away,
     * before the load finishes.
     */
    @Override
    public void onThumbnailClick(final FILTERS filter) {
        //noinspection ConstantConditions
        switch (filter) {
            case ORIGINAL:
                // NoTransformation stands for the unfiltered image, so choosing Original also goes
                // through the load-and-store path.
                applyTransformation(new NoTransformation(), filter.toString());
                break;
            case TOON:
                applyTransformation(new ToonFilterTransformation(getActivity()), filter.toString());
                break;
            case SEPIA:
                applyTransformation(new SepiaFilterTransformation(getActivity()), filter.toString());
                break;
            case CONTRAST:
                applyTransformation(new ContrastFilterTransformation(getActivity()), filter.toString());
                break;
            case INVERT:
                applyTransformation(new InvertFilterTransformation(getActivity()), filter.toString());
                break;
            case PIXELATION:
                applyTransformation(new PixelationFilterTransformation(getActivity()), filter.toString());
                break;
            case SKETCH:
                applyTransformation(new SketchFilterTransformation(getActivity()), filter.toString());
                break;
            case SWIRL:
                applyTransformation(new SwirlFilterTransformation(getActivity()), filter.toString());
                break;
            case BRIGHTNESS:
                applyTransformation(new BrightnessFilterTransformation(getActivity()), filter.toString());
                break;
            case VIGNETTE:
                applyTransformation(new VignetteFilterTransformation(getActivity()), filter.toString());
                break;
            case BLUR:
                applyTransformation(new BlurTransformation(getActivity()), filter.toString());
                break;
            case GRAYSCALE:
                applyTransformation(new GrayscaleTransformation(), filter.toString());
                break;
        }
        final Bundle params = new Bundle();
        params.putString(UberAnalyticsConstants.FILTER, filter.toString());
        UberAnalytics.getInstance().send(UberAnalytics.ALL, UberAnalyticsConstants.EVENT_FILTER_CHOOSE, params, null);
    }

    /**
     * Hides the strip and shows the spinner while Picasso renders the current wallpaper's preview
     * through the transformation into targetImage. The callback restores both views on success and
     * on error.
     */
    private void applyTransformation(final Transformation transformation, final String filter) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (thumbnailsRecyclerParent != null) {
            thumbnailsRecyclerParent.setVisibility(View.INVISIBLE);
        }
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // The wallpaper records the filter only after a successful render, so a failed
                // load leaves the previous filter in place. The Change event then tells
                // subscribers to pick up the new filter.
                WlpManager.getInstance().getCurrentWallpaper().setTransformation(transformation, filter);
                EventBus.getDefault().post(new WallpaperEvent.Change());
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (thumbnailsRecyclerParent != null) {
                    thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                }
                // The info dialog is offered only after a successful apply.
                showFullScreenInfo();
            }

            @Override
            public void onError() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (thumbnailsRecyclerParent != null) {
                    thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                }
                Snackbar.make(rootView, R.string.wallpaper_error, Snackbar.LENGTH_SHORT).show();
            }
        };
        String url = null;
        // isLargeDevice picks the large preview over the medium one. A null URL falls back to the
        // resource id, and a zero id means there is no local image either.
        if (isLargeDevice) {
            url = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        } else {
            url = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();
        }
        if (url != null) {
            // fit() sizes the decode to targetImage's measured bounds and centerCrop() fills them,
            // so the transformation runs on a bitmap the size of the view.
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .into(targetImage, callback);
        } else if (WlpManager.getInstance().getCurrentWallpaper().getResourceId() != 0) {
            Picasso.with(getActivity())
                    .load(WlpManager.getInstance().getCurrentWallpaper().getResourceId())
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .into(targetImage, callback);
        }
    }

    /**
     * Reloads the plain preview of whatever wallpaper WlpManager now holds. It reads nothing from
     * the event and applies no transformation, so the wallpaper's stored filter is not shown here.
     */
    @Subscribe
    public void onWallpaperSelectedEvent(WallpaperEvent.Select selectedEvent) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (thumbnailsRecyclerParent != null) {
            thumbnailsRecyclerParent.setVisibility(View.INVISIBLE);
        }
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (thumbnailsAdapter != null) {
                    // Rebinding every row makes each thumbnail reload the new current wallpaper's
                    // low preview through its filter.
                    thumbnailsAdapter.notifyDataSetChanged();
                }
                if (thumbnailsRecyclerParent != null) {
                    thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                    // Raises the strip above its siblings in its parent, so it is drawn over the
                    // image.
                    thumbnailsRecyclerParent.bringToFront();
                }
            }

            @Override
            public void onError() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (thumbnailsRecyclerParent != null) {
                    thumbnailsRecyclerParent.setVisibility(View.VISIBLE);
                }
                // The callback can run after the fragment has left its activity, so the Toast is
                // shown only while getActivity() is non-null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.wallpaper_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        String url;
        if (isLargeDevice) {
            url = WlpManager.getInstance().getCurrentWallpaper().getLargePreview();
        } else {
            url = WlpManager.getInstance().getCurrentWallpaper().getMediumPreview();
        }
        if (url != null) {
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(targetImage, callback);
        } else if (WlpManager.getInstance().getCurrentWallpaper().getResourceId() != 0) {
            Picasso.with(getActivity())
                    .load(WlpManager.getInstance().getCurrentWallpaper().getResourceId())
                    .fit()
                    .centerCrop()
                    .into(targetImage, callback);
        }
    }

    /**
     * Toggles the strip with a 700 ms fade. Every tap also turns the info dialog flag off, so once
     * the strip has been toggled, showFullScreenInfo stops offering the dialog.
     */
    private void fadeRecycler() {
        if (preferences != null && preferences.getBoolean(SHOW_INFO_DIALOG, true)) {
            preferences.edit().putBoolean(SHOW_INFO_DIALOG, false).apply();
        }
        if (isRecyclerHidden) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(700);
            // The view is made visible before fading in because the fade-out left it GONE.
            thumbnailsRecycler.setVisibility(View.VISIBLE);
            thumbnailsRecycler.startAnimation(fadeIn);
            isRecyclerHidden = false;
        } else {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(700);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only once the fade finishes, so the strip stays on screen while
                    // it animates.
                    thumbnailsRecycler.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            thumbnailsRecycler.startAnimation(fadeOut);
            // The flag flips now rather than at the end of the fade, so a second tap during the
            // fade-out takes the fade-in branch.
            isRecyclerHidden = true;
        }
    }

    /**
     * Shows the info dialog 200 ms later, but only while the preference flag is absent or true;
     * pressing OK turns the flag off. The delayed runnable checks the activity again because it
     * may be gone by the time it runs.
     */
    private void showFullScreenInfo() {
        if (preferences != null && preferences.getBoolean(SHOW_INFO_DIALOG, true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isActivitySafe(getActivity())) {
                        return;
                    }
                    new MaterialDialog.Builder(getActivity())
                            .iconRes(R.drawable.dialogs_information)
                            .backgroundColorRes(android.R.color.white)
                            .title(R.string.info_dialog_title)
                            .titleColorRes(R.color.colorPrimary)
                            .content(R.string.info_dialog_content)
                            .contentColorRes(R.color.colorPrimary)
                            .positiveText(android.R.string.ok)
                            .positiveColorRes(R.color.colorAccent)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    if (preferences != null) {
                                        preferences.edit().putBoolean(SHOW_INFO_DIALOG, false).apply();
                                    }
                                }
                            })
                            .show();
                }
            }, 200);
        }
    }

    /**
     * Registering here pairs with unregistering in onDetach. Select events therefore reach
     * onWallpaperSelectedEvent for the whole time the fragment is attached, including before
     * onActivityCreated has looked up the views.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each constant has a case in the switch in onThumbnailClick and in the one in
     * ThumbnailsAdapter. A new constant without a case there loads no thumbnail in the adapter and
     * applies nothing here.
     */
    enum FILTERS {
        ORIGINAL,
        TOON,
        SEPIA,
        CONTRAST,
        INVERT,
        PIXELATION,
        SKETCH,
        SWIRL,
        BRIGHTNESS,
        VIGNETTE,
        GRAYSCALE,
        BLUR
    }

    /**
     * Screen name that identifies this fragment to analytics.
     */
    @Override
    public String getScreenName() {
        return UberAnalyticsConstants.SCREEN_FILTERS;
    }
}
