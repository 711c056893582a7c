package com.app.wallpaperpack.data;

import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Transformation;

/**
 * Wallpaper Data
 */
public class Wallpaper {

    @SerializedName("id")
    private int mId;

    @SerializedName("low_quality_preview")
    private String mLowPreview;

    @SerializedName("large_preview")
    private String mLargePreview;

    @SerializedName("medium_quality_preview")
    private String mMediumPreview;

    /**
     * Custom Transformation to apply
     */
    private String transformationName;
    /**
     * Set together with transformationName through setTransformation, so the two stay paired.
     */
    private Transformation transformation;

    /**
     * Stays 0 for wallpapers read from JSON.
     */
    private int resourceId;

    /**
     * The no-argument constructor lets Gson build instances from JSON.
     */
    public Wallpaper() {
    }

    /**
     * Wallpaper given an resourceId
     *
     * @param resourceId resourceId
     */
    public Wallpaper(int resourceId) {
        // Built from a resource, so the id and preview URLs stay unset.
        this.resourceId = resourceId;
    }

    /**
     * Get the Transformation to apply to the image
     *
     * @return Transformation to apply
     */
    public Transformation getTransformation() {
        return transformation;
    }

    /**
     * Get Transformation name
     *
     * @return Name of the filer
     */
    public String getTransformationName() {
        return transformationName;
    }

    /**
     * Set Transformation in the current wallpaper
     *
     * @param transformation     transformation to apply
     * @param transformationName transformation name
     */
    public void setTransformation(Transformation transformation, String transformationName) {
        this.transformationName = transformationName;
        this.transformation = transformation;
    }

    public int getId() {
        return mId;
    }

    public String getLargePreview() {
        return mLargePreview;
    }

    public String getMediumPreview() {
        return mMediumPreview;
    }

    public String getLowPreview() {
        return mLowPreview;
    }

    public int getResourceId() {
        return resourceId;
    }
}
