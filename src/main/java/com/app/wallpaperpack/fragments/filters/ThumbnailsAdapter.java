/*
 * Binds each filter item to a row that shows the current wallpaper's low-resolution preview
 * rendered through that filter, with the filter's title underneath. Every bind reads the current
 * wallpaper from WlpManager instead of storing it, so notifyDataSetChanged is enough to switch all
 * thumbnails to a new wallpaper. Taps are passed to the ThumbnailCallback with the row's filter.
 * Each row's thumbnail height is set from the screen width when its holder is created.
 */
package com.app.wallpaperpack.fragments.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wallpaperpack.R;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.widgets.NoTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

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

public class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ThumbnailItem> dataSet;
    private ThumbnailCallback thumbnailCallback;
    /**
     * Holds the row currently being bound. onBindViewHolder sets it before calling
     * applyTransformation, which loads into it, so those two steps must stay in that order.
     */
    private ThumbnailsAdapter.ThumbnailsViewHolder thumbnailsViewHolder;
    private Context context;

    public ThumbnailsAdapter(Context context, List<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback, Wallpaper wallpaper) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_thumbnail_item, parent, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the item by the holder's adapter position rather than by the position argument.
        final ThumbnailItem thumbnailItem = dataSet.get(holder.getAdapterPosition());
        // Every holder comes from onCreateViewHolder as a ThumbnailsViewHolder, so this cast
        // holds.
        thumbnailsViewHolder = (ThumbnailsViewHolder) holder;

        //noinspection ConstantConditions
        switch (thumbnailItem.getFilter()) {
            case ORIGINAL:
                applyTransformation(new NoTransformation());
                break;
            case TOON:
                applyTransformation(new ToonFilterTransformation(context));
                break;
            case SEPIA:
                applyTransformation(new SepiaFilterTransformation(context));
                break;
            case CONTRAST:
                applyTransformation(new ContrastFilterTransformation(context));
                break;
            case INVERT:
                applyTransformation(new InvertFilterTransformation(context));
                break;
            case PIXELATION:
                applyTransformation(new PixelationFilterTransformation(context));
                break;
            case SKETCH:
                applyTransformation(new SketchFilterTransformation(context));
                break;
            case SWIRL:
                applyTransformation(new SwirlFilterTransformation(context));
                break;
            case BRIGHTNESS:
                applyTransformation(new BrightnessFilterTransformation(context));
                break;
            case VIGNETTE:
                applyTransformation(new VignetteFilterTransformation(context));
                break;
            case BLUR:
                applyTransformation(new BlurTransformation(context));
                break;
            case GRAYSCALE:
                applyTransformation(new GrayscaleTransformation());
                break;
        }

        // The listener captures this item's filter and is replaced on every bind, so a recycled
        // row reports the filter of its new item.
        thumbnailsViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbnailCallback.onThumbnailClick(thumbnailItem.getFilter());
            }
        });
        thumbnailsViewHolder.title.setText(thumbnailItem.getTitle());
    }

    /**
     * Loads the low preview URL if there is one, otherwise the resource id when it is nonzero,
     * into the bound row's thumbnail. fit() scales the image to the thumbnail's bounds before the
     * filter runs.
     */
    private void applyTransformation(final Transformation transformation) {
        if (WlpManager.getInstance().getCurrentWallpaper().getLowPreview() != null) {
            Picasso.with(context)
                    .load(WlpManager.getInstance().getCurrentWallpaper().getLowPreview())
                    .fit()
                    .transform(transformation)
                    .into(thumbnailsViewHolder.thumbnail);
        } else if (WlpManager.getInstance().getCurrentWallpaper().getResourceId() != 0) {
            Picasso.with(context)
                    .load(WlpManager.getInstance().getCurrentWallpaper().getResourceId())
                    .fit()
                    .transform(transformation)
                    .into(thumbnailsViewHolder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    private static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        ThumbnailsViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.thumbnail_title);

            // The thumbnail height is the screen width divided by 1.5 and then halved, which is a
            // third of the width. For a 1080 px wide screen that gives 720, then 360 px.
            int h = (int) (thumbnail.getContext().getResources().getDisplayMetrics().widthPixels / 1.5);
            h = h / 2;
            thumbnail.setMinimumHeight(h);
            thumbnail.setMaxHeight(h);
            // setMaxHeight only takes effect when adjustViewBounds is true, so it is the fixed
            // layout height set below that holds the thumbnail at h.
            thumbnail.setAdjustViewBounds(false);
            // This cast requires the thumbnail's parent in list_thumbnail_item to be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
            params.height = h;
            thumbnail.setLayoutParams(params);
        }
    }
}
